/*
 * Turns fused location broadcasts into app location events. The last location of each result is
 * dropped if null or mocked. Otherwise it goes to the static
 * GpsDistanceCalculator.gpsLocationUpdate listener when one is set, or is re-broadcast locally
 * under the internal action, and is then stored through LocationFetcher.saveLatLngToSP.
 */
package product.clicklabs.jugnoo.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * Broadcast received when active location updates from Fused location provider
 */
public class FusedLocationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_LOCATION_UPDATES = "product.clicklabs.jugnoo.driver.ACTION_LOCATION_UPDATES";
    /**
     * Sent only through LocalBroadcastManager, so it reaches receivers registered in this app
     * process.
     */
    public static final String ACTION_LOCATION_UPDATES_INTERNAL = "product.clicklabs.jugnoo.driver.ACTION_LOCATION_UPDATES_INTERNAL";
    private static final String TAG = "FusedLocationBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOCATION_UPDATES.equals(action)) {
                // Yields null when the intent carries no location result, in which case the
                // broadcast is ignored.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    Location location = result.getLastLocation();
                    Log.writeLogToFile(TAG, "onReceive location=" + location + " , GpsDistanceCalculator.gpsLocationUpdate = " + GpsDistanceCalculator.gpsLocationUpdate);

                    if (location != null && !Utils.mockLocationEnabled(location)) {
                        // The static listener is read on every broadcast, so setting or clearing
                        // it switches delivery between the callback and the local broadcast.
                        if (GpsDistanceCalculator.gpsLocationUpdate != null) {
                            GpsDistanceCalculator.gpsLocationUpdate.onGPSLocationChangedBR(location);
                        } else {
                            // no direct listener, forward to in-app receivers
                            Intent intentInternal = new Intent(ACTION_LOCATION_UPDATES_INTERNAL);
                            // Copying all extras keeps the location result, so local receivers can
                            // extract it the same way.
                            intentInternal.putExtras(intent);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentInternal);
                        }
                        LocationFetcher.saveLatLngToSP(context, location);
                    }
                }
            }
        }
    }
}
