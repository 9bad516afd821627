/*
 * Receives the fused location broadcasts registered by FusedLocationFetcherBackgroundHigh. From
 * each batch it keeps only the newest fix, saves it through LocationUtils, and passes it to the
 * GpsDistanceCalculator listener when one is set. Broadcasts that carry only availability are
 * logged when location is unavailable.
 */
package obvalin.metering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import obvalin.location.LocationUtils;
import obvalin.utility.Log;

public class FusedLocationReceiverBackgroundHigh extends BroadcastReceiver {

    /**
     * Must match the action set in FusedLocationFetcherBackgroundHigh.getPendingIntent; intents
     * with any other action are ignored.
     */
    static final String LOCATION_ACTION = "com.obvalin.location_fused";
    private static final String TAG = FusedLocationReceiverBackgroundHigh.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LOCATION_ACTION.equals(intent.getAction())) {
            LocationResult locationResult;
            if (LocationResult.hasResult(intent) && (locationResult = LocationResult.extractResult(intent)) != null) {
                List<Location> locList = locationResult.getLocations();
                // Batched fixes arrive oldest first, so the last one is the newest; earlier fixes
                // in the batch are neither saved nor forwarded.
                Location loc = locList.get(locList.size() - 1); //Getting Last available location
                Log.e(TAG, "onReceive: " + loc + "-- Total Len :" + locList.size());
                LocationUtils.saveLocation(context, loc);// saving the updated location
                // The listener is a static field that may be unset, in which case the fix is only
                // saved.
                if (GpsDistanceCalculator.gpsLocationUpdate != null)
                    GpsDistanceCalculator.gpsLocationUpdate.onGPSLocationChanged(loc);
            } else if (LocationAvailability.hasLocationAvailability(intent)) {
                LocationAvailability locationAvailability = LocationAvailability.extractLocationAvailability(intent);
                if (!locationAvailability.isLocationAvailable()) {
                    Log.d("devlog", "Opps ::: " + locationAvailability);
                }
            }
        }
    }
}
