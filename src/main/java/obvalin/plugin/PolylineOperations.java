package obvalin.plugin;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Route polylines as the server sends them, in the encoded polyline format (each coordinate a
 * delta from the previous one, in 1e-5 degrees, written 5 bits per character from '?').
 */
public final class PolylineOperations {

    private PolylineOperations() {
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = next(encoded, index);
            lat += result[0];
            result = next(encoded, result[1]);
            lng += result[0];
            index = result[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /** The delta starting at index, and the index after it. */
    private static int[] next(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), index};
    }
}
