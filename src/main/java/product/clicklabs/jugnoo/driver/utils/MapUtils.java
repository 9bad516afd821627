package product.clicklabs.jugnoo.driver.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/** Map arithmetic the driver screens share. */
public class MapUtils {

	/** The distance in metres along the earth between the two points (0 when either is unknown). */
	public static double distance(LatLng from, LatLng to) {
		if (from == null || to == null) {
			return 0;
		}
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}
}
