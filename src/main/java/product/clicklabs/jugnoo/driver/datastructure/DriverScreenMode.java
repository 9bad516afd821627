package product.clicklabs.jugnoo.driver.datastructure;

/** The state the driver home screen is in; saved as its number under Prefs "driverScreenMode". */
public enum DriverScreenMode {
	D_OFFLINE,
	D_INITIAL,
	D_REQUEST_ACCEPT,
	D_RIDE_END;

	public int getOrdinal() {
		return ordinal();
	}
}
