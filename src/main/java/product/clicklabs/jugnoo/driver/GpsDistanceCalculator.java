package product.clicklabs.jugnoo.driver;

/**
 * Where the ride meter listens for locations: FusedLocationBroadcastReceiver hands each fused
 * location straight to gpsLocationUpdate while one is set, else forwards it in-app.
 */
public class GpsDistanceCalculator {

	public static GPSLocationUpdate gpsLocationUpdate;
}
