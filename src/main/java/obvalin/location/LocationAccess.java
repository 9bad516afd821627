package obvalin.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import obvalin.agent.sdk.R;
import obvalin.dialog.OptionsDialog;

/**
 * Asks the agent to turn location on (high accuracy) when the location mode needs more than the
 * device gives, and opens the system location settings on consent.
 */
public class LocationAccess {

    public static void showImproveAccuracyDialog(final Activity activity) {
        new OptionsDialog.Builder(activity)
                .message(R.string.improve_location_accuracy_text)
                .positiveButton(R.string.settings)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                }).build().show();
    }
}
