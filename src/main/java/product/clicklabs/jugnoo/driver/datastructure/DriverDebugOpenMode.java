package product.clicklabs.jugnoo.driver.datastructure;

/** Why the login screen's password popup was opened. */
public enum DriverDebugOpenMode {
	DEBUG
}
