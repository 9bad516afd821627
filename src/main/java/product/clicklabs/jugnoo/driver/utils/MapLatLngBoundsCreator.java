package product.clicklabs.jugnoo.driver.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera bounds that never zoom in closer than a given span. */
public class MapLatLngBoundsCreator {

	/**
	 * The builder's bounds, widened about their centre until the diagonal is at least the given
	 * metres (so that points close together don't zoom the map in to street level).
	 */
	public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder, double minDiagonalMeters) {
		LatLngBounds bounds = builder.build();
		float[] diagonal = new float[1];
		Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
				bounds.northeast.latitude, bounds.northeast.longitude, diagonal);
		if (diagonal[0] >= minDiagonalMeters) {
			return bounds;
		}
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		// Half the diagonal each way, split evenly between latitude and longitude.
		double side = minDiagonalMeters / 2 / Math.sqrt(2);
		double dLat = side / 111320d;
		double dLng = side / (111320d * Math.max(0.01, Math.cos(Math.toRadians(center.latitude))));
		return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng),
				new LatLng(center.latitude + dLat, center.longitude + dLng));
	}
}
