/*
 * Keeps the agent's position in static fields and in preferences. Reads of the last position go
 * through load, which fills the statics from the saved bits only while both are zero, so after a
 * restart the first read returns the stored fix. saveLocation updates the statics and the
 * preferences together. The last good position uses the filtered pair, or the last position while
 * that pair is still zero. The other helpers turn a LatLng into a Location, read the mock flag and
 * ask LocationManager whether the GPS or network provider is on.
 */
package obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import obvalin.utility.Prefs;

/**
 * The agent's last known position. The latest fix is kept in LATITUDE/LONGITUDE and in the
 * obvalin_latitude/obvalin_longitude preferences (raw long bits, as ObvalinAgentConfig saves the
 * host's position), so it outlives the process; LAST_FILTERED_LAT/LONG hold the last fix that the
 * distance meter accepted.
 */
public class LocationUtils {

    public static double LATITUDE, LONGITUDE;
    public static double LAST_FILTERED_LAT, LAST_FILTERED_LONG;

    public static double getLATITUDE(Context context) {
        load(context);
        return LATITUDE;
    }

    public static double getLONGITUDE(Context context) {
        load(context);
        return LONGITUDE;
    }

    /** Before the first fix of this process, the saved position. */
    private static void load(Context context) {
        // Zero in both coordinates means nothing is loaded yet, so a position of exactly 0,0 is
        // looked up in the preferences again on every call.
        if (LATITUDE == 0 && LONGITUDE == 0) {
            // With nothing saved, the default of 0 bits reads as 0.0, so the position stays 0,0.
            LATITUDE = Double.longBitsToDouble(Prefs.with(context).getLong("obvalin_latitude", 0));
            LONGITUDE = Double.longBitsToDouble(Prefs.with(context).getLong("obvalin_longitude", 0));
        }
    }

    public static LatLng getLastLatLng(Context context) {
        return new LatLng(getLATITUDE(context), getLONGITUDE(context));
    }

    public static Location getLastLocation(Context context) {
        return toLocation(getLastLatLng(context));
    }

    public static LatLng getLastGoodLatLng(Context context) {
        // Until the meter has accepted a fix, the unfiltered last position stands in.
        if (LAST_FILTERED_LAT == 0 && LAST_FILTERED_LONG == 0) {
            return getLastLatLng(context);
        }
        return new LatLng(LAST_FILTERED_LAT, LAST_FILTERED_LONG);
    }

    public static Location getLastGoodLocation(Context context) {
        return toLocation(getLastGoodLatLng(context));
    }

    public static void saveLocation(Context context, Location location) {
        if (location == null) {
            return;
        }
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        // Raw long bits keep the whole double, so load reads back exactly the value saved.
        Prefs.with(context).save("obvalin_latitude", Double.doubleToRawLongBits(LATITUDE));
        Prefs.with(context).save("obvalin_longitude", Double.doubleToRawLongBits(LONGITUDE));
    }

    public static Location toLocation(LatLng latLng) {
        // The provider is GPS whatever the source. A null LatLng leaves the Location at its
        // default 0,0.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        if (latLng != null) {
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }
        return location;
    }

    public static Location getLocationFromLatLng(LatLng latLng) {
        return toLocation(latLng);
    }

    public static boolean isMockLocation(Context context, Location location) {
        // A null location counts as not mock.
        return location != null && location.isFromMockProvider();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager service counts as disabled.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
