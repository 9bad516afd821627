/*
 * Starts and stops high-accuracy fused location updates, which Google Play services delivers as
 * broadcasts to FusedLocationReceiverBackgroundHigh. connect() first removes any earlier request.
 * Then, if the GPS or network provider is on and location permission is granted, it builds a
 * request from the app's current location mode and registers it against a broadcast PendingIntent.
 * destroy() removes that request by passing an equal PendingIntent.
 */
package obvalin.metering;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import obvalin.appdata.AppManager;
import obvalin.utility.Log;

public class FusedLocationFetcherBackgroundHigh {
    private static final String TAG = FusedLocationFetcherBackgroundHigh.class.getSimpleName();
    private LocationRequest locationrequest;
    private Context context;

    /**
     * Request code of the broadcast PendingIntent; with the fixed intent it makes every
     * getPendingIntent call refer to the same PendingIntent, so removal matches registration.
     */
    private static final int LOCATION_PI_ID = 6981;
    private FusedLocationProviderClient fusedLocationProviderClient;

    FusedLocationFetcherBackgroundHigh(Context context) {
        this.context = context;
    }

    /**
     * True when either the GPS or the network provider is enabled in system settings; any
     * exception counts as disabled.
     */
    private boolean isLocationEnabled(Context context) {
        Log.e(TAG, "isLocationEnabled");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
            boolean netStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
            return gpsStatus || netStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void connect() {
        Log.e(TAG, "connect");
        // Removes any request this object's client already holds, so each connect starts with no
        // active request.
        destroy();

        if (isLocationEnabled(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            createLocationRequest();

            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

            // This check needs both fine and coarse permission, while the outer check needs only
            // fine; without both, no updates are requested.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationProviderClient.requestLocationUpdates(locationrequest, getPendingIntent())
                        .addOnFailureListener(e -> Log.w(TAG, String.valueOf(((ApiException) e).getStatusCode())));
            }
        }
    }


    void destroy() {
        Log.e(TAG, "destroy");
        try {
            // Only a client created by an earlier connect on this object can have updates to
            // remove.
            if (fusedLocationProviderClient != null) {
                fusedLocationProviderClient.removeLocationUpdates(getPendingIntent());
            }
        } catch (Exception e) {
            Log.e("e", "=" + e.toString());
        }
    }

    private void createLocationRequest() {
        Log.e(TAG, "createLocationRequest");
        locationrequest = LocationRequest.create();
        // The desired and fastest intervals come from the current location mode, in milliseconds
        // as LocationRequest takes them.
        locationrequest.setInterval(AppManager.getInstance().getLocationMode(context).getLocationRefreshFrequency());
        locationrequest.setFastestInterval(AppManager.getInstance().getLocationMode(context).getMinRefreshRate());
        locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, FusedLocationReceiverBackgroundHigh.class);
        intent.setAction(FusedLocationReceiverBackgroundHigh.LOCATION_ACTION);
        // FLAG_MUTABLE lets Play services add the location extras to the delivered intent, and
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        return PendingIntent.getBroadcast(context, LOCATION_PI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

}
