/*
 * Keeps the driver's location fresh from the device's LocationManager. Building a fetcher
 * registers it at once, and connect can be called again to re-register. Each fix, including the
 * provider's last known one sent right after registering, is saved through saveLatLngToSP and then
 * handed to the LocationUpdate with this fetcher's priority. destroy ends the updates, and the
 * static getters read back the saved coordinates.
 */
package product.clicklabs.jugnoo.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Asks the device for location updates at the interval given and hands each one to a
 * {@link LocationUpdate}; the last one is kept in the preferences. Priority 2 asks for GPS
 * accuracy, anything else for the network provider.
 */
public class LocationFetcher implements LocationListener {

	private static final String TAG = "LocationFetcher";
	private static final String SP_LAT = "driver_last_latitude";
	private static final String SP_LNG = "driver_last_longitude";

	private final Context context;
	private final LocationUpdate locationUpdate;
	/**
	 * Minimum time between updates, in milliseconds, as LocationManager takes it.
	 */
	private final long requestInterval;
	private final int priority;

	/** The listener is the context itself, which implements LocationUpdate. */
	public LocationFetcher(Context context, long requestInterval, int priority) {
		// The context must implement LocationUpdate, or this cast throws ClassCastException.
		this(context, (LocationUpdate) context, requestInterval, priority);
	}

	public LocationFetcher(Context context, LocationUpdate locationUpdate, long requestInterval, int priority) {
		this.context = context;
		this.locationUpdate = locationUpdate;
		this.requestInterval = requestInterval;
		this.priority = priority;
		connect();
	}

	@SuppressLint("MissingPermission")
	public void connect() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = priority == 2 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// Drops any earlier request of this listener, so calling connect again leaves a single
			// request on the current provider.
			manager.removeUpdates(this);
			// A distance of 0 means updates come by time alone, and the main looper delivers them
			// on the UI thread.
			manager.requestLocationUpdates(provider, requestInterval, 0, this, Looper.getMainLooper());
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				// Gives the listener a position at once instead of waiting one interval for the
				// first fix.
				onLocationChanged(last);
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// A missing permission or a provider the device lacks ends here with only a log line,
			// and no updates arrive.
			Log.e(TAG, "location updates not allowed: " + e);
		}
	}

	public void destroy() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		saveLatLngToSP(context, location);
		if (locationUpdate != null) {
			locationUpdate.onLocationChanged(location, priority);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/** Keeps the location as the driver's last known one (the preferences and Database2). */
	public static void saveLatLngToSP(Context context, Location location) {
		Prefs.with(context).save(SP_LAT, String.valueOf(location.getLatitude()));
		Prefs.with(context).save(SP_LNG, String.valueOf(location.getLongitude()));
		Database2.getInstance(context).updateDriverCurrentLocation(location);
	}

	public static double getSavedLatFromSP(Context context) {
		// Before any fix is saved this gives 0.0; String.valueOf and parseDouble give back exactly
		// the double that was stored.
		return Double.parseDouble(Prefs.with(context).getString(SP_LAT, "0"));
	}

	public static double getSavedLngFromSP(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(SP_LNG, "0"));
	}
}
