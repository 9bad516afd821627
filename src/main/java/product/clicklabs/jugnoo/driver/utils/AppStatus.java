/*
 * Answers whether the device is connected, through one lazily created shared instance that asks
 * the system connectivity service on each call.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection. */
public class AppStatus {

	private static AppStatus instance;

	public static synchronized AppStatus getInstance(Context context) {
		if (instance == null) {
			instance = new AppStatus();
		}
		return instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// The result is false when the service is missing, when no network is active, or when the
		// active network is not yet connected.
		return info != null && info.isConnected();
	}
}
