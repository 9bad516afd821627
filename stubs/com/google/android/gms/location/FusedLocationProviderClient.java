// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device. Locations come from the
// platform's LocationManager (on Robolectric, what a run sets on its GPS or network provider): each
// request listens to both providers and hands every fix on to its PendingIntent (as a LocationResult
// extra) or LocationCallback, and tells it when no provider is enabled any more.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Status code of a call refused for want of the location permission. */
    private static final int DEVELOPER_ERROR = 10;

    /** Requests by their PendingIntent or LocationCallback, shared by every client as in the service. */
    private static final Map<Object, LocationListener> REQUESTS = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        return register(pendingIntent, request, Looper.getMainLooper(), new Receiver() {
            @Override
            void deliver(String extra, Parcelable value) {
                try {
                    pendingIntent.send(context, 0, new Intent().putExtra(extra, value));
                } catch (PendingIntent.CanceledException e) {
                    unregister(pendingIntent);
                }
            }
        });
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return register(callback, request, looper != null ? looper : Looper.myLooper(), new Receiver() {
            @Override
            void deliver(String extra, Parcelable value) {
                if (value instanceof LocationResult) callback.onLocationResult((LocationResult) value);
                else callback.onLocationAvailability((LocationAvailability) value);
            }
        });
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    /** The newest last known location of the providers, or null when none has one. */
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(new ApiException(DEVELOPER_ERROR, e.getMessage()));
        }
    }

    private abstract class Receiver implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            deliver(LocationResult.EXTRA, LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            deliver(LocationAvailability.EXTRA, new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!anyProviderEnabled()) deliver(LocationAvailability.EXTRA, new LocationAvailability(false));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        abstract void deliver(String extra, Parcelable value);
    }

    private boolean anyProviderEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) return true;
        }
        return false;
    }

    /** A new request with the same key replaces the old one, as in the service. */
    private Task<Void> register(Object key, LocationRequest request, Looper looper, Receiver receiver) {
        unregister(key);
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getProvider(provider) != null) {
                    locationManager.requestLocationUpdates(provider, request.fastestIntervalMs, 0f, receiver, looper);
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(receiver);
            return Tasks.forException(new ApiException(DEVELOPER_ERROR, e.getMessage()));
        }
        synchronized (REQUESTS) {
            REQUESTS.put(key, receiver);
        }
        return Tasks.forResult(null);
    }

    private void unregister(Object key) {
        LocationListener listener;
        synchronized (REQUESTS) {
            listener = REQUESTS.remove(key);
        }
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
