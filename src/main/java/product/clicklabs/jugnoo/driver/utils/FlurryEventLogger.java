package product.clicklabs.jugnoo.driver.utils;

import product.clicklabs.jugnoo.driver.MyApplication;

/** Records an analytics event, as the application's logEvent does. */
public class FlurryEventLogger {

	public static void event(String event) {
		MyApplication.getInstance().logEvent(event, null);
	}
}
