package product.clicklabs.jugnoo.driver.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/** Distances on the map. */
public class MapUtils {

	/** The distance in metres between the two places. */
	public static double distance(LatLng from, LatLng to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		return result[0];
	}
}
