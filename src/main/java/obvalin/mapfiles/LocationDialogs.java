package obvalin.mapfiles;

import android.app.Activity;

import obvalin.agent.sdk.R;
import obvalin.dialog.AlertDialog;
import obvalin.location.LocationAccess;
import obvalin.location.LocationUtils;

/**
 * The map screens' prompts: Play services missing, and location turned off.
 */
public class LocationDialogs {

    public void showGooglePlayErrorAlert(Activity activity) {
        new AlertDialog.Builder(activity).message(R.string.google_play_services_error_text).build().show();
    }

    /**
     * Asks for location to be turned on when neither GPS nor network location is.
     */
    public void showLocationSettingsAlert(Activity activity) {
        if (!LocationUtils.isGPSEnabled(activity) && !LocationUtils.isNetworkEnabled(activity)) {
            LocationAccess.showImproveAccuracyDialog(activity);
        }
    }
}
