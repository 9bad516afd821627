/*
 * Wraps the fused location provider so a screen gets fixes on the main thread at a set interval.
 * The constructor stores its settings and calls connect. connect first drops any earlier
 * registration and then registers the one shared callback, but only if fine or coarse location is
 * granted. destroy unregisters that callback. The callback passes each result's last location to
 * the listener, along with the stored priority.
 */
package obvalin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Foreground location updates for a screen: connects on construction, hands every fix to the
 * listener with the priority it was asked with, and stops on destroy (connect starts again).
 */
public class LocationFetcher {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int priority);
    }

    private final Context context;
    private final long intervalMs;
    private final int priority;
    private final OnLocationChangedListener listener;
    private FusedLocationProviderClient client;

    /**
     * The same callback instance is used to request and to remove updates, so
     * removeLocationUpdates finds the registration that connect made.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // Results without a location are dropped, so the listener never receives null.
            if (result != null && result.getLastLocation() != null) {
                listener.onLocationChanged(result.getLastLocation(), priority);
            }
        }
    };

    public LocationFetcher(Context context, long intervalMs, int priority, OnLocationChangedListener listener) {
        this.context = context;
        this.intervalMs = intervalMs;
        this.priority = priority;
        this.listener = listener;
        connect();
    }

    public void connect() {
        // Clearing first keeps repeated connect calls from stacking registrations of the same
        // callback.
        destroy();
        // Either permission is enough. With neither, no client is created and no fixes arrive
        // until connect is called again after a grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest request = LocationRequest.create()
                .setInterval(intervalMs)
                .setFastestInterval(intervalMs / 2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = LocationServices.getFusedLocationProviderClient(context);
        // Updates are delivered on the main looper, so listener code runs on the UI thread.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
    }

    public void destroy() {
        if (client != null) {
            client.removeLocationUpdates(callback);
            // Nulling the client makes a second destroy do nothing.
            client = null;
        }
    }
}
