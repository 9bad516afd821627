package obvalin.metering.interfaces;

/**
 * The meter's location listener: the same two methods as the app's own GPSLocationUpdate, which
 * it extends.
 */
public interface GPSLocationUpdate extends product.clicklabs.jugnoo.driver.GPSLocationUpdate {
}
