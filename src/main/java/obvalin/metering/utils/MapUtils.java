/*
 * Static helpers. Distances come from Location.distanceBetween in metres, divided for kilometres
 * or miles. Polyline decoding is left to PolylineOperations, and the address comes from the device
 * Geocoder on the calling thread.
 */
package obvalin.metering.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import obvalin.plugin.PolylineOperations;

/**
 * Distances between points, route polyline decoding and the address of a point.
 */
public final class MapUtils {

    private static final double METERS_PER_MILE = 1609.344;

    private MapUtils() {
    }

    public static double distanceInMeters(LatLng source, LatLng destination) {
        float[] results = new float[1];
        Location.distanceBetween(source.latitude, source.longitude, destination.latitude, destination.longitude, results);
        // results[0] holds the distance in metres; a one-slot array asks for nothing else.
        return results[0];
    }

    public static double distanceInKM(LatLng source, LatLng destination) {
        return distanceInMeters(source, destination) / 1000d;
    }

    public static double distanceInMiles(LatLng source, LatLng destination) {
        // For example, 3218.688 m / 1609.344 = 2 miles.
        return distanceInMeters(source, destination) / METERS_PER_MILE;
    }

    public static List<LatLng> decodeDirectionsPolyline(String encoded) {
        return PolylineOperations.decode(encoded);
    }

    /**
     * The first address line the device's geocoder knows for the point, or "" when it knows none.
     */
    public static String getGAPIAddress(Context context, LatLng latLng) {
        try {
            // Geocoder errors and a null point both throw inside the try, so both end in "".
            List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
