package product.clicklabs.jugnoo.driver;

import android.content.Context;

import product.clicklabs.jugnoo.driver.utils.Prefs;

/** Keeps when the driver last gave up a ride, and how (2: he cancelled it). */
public class DriverTimeoutCheck {

	public void timeoutBuffer(Context context, int type) {
		Prefs.with(context).save("driver_timeout_type", type);
		Prefs.with(context).save("driver_timeout_time", String.valueOf(System.currentTimeMillis()));
	}
}
