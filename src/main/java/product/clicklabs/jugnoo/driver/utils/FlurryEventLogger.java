package product.clicklabs.jugnoo.driver.utils;

/** Records an analytics event (to the log; no analytics service is part of this build). */
public class FlurryEventLogger {

	public static void event(String event) {
		Log.i("event", event);
	}
}
