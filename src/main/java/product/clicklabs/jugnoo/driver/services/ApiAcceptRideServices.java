/*
 * Runs a ride acceptance in the background when started with an accept intent. It builds the
 * request parameters on the calling thread and makes a blocking call to the accept-ride endpoint
 * on a new worker thread. It then posts back to the main thread to update the shared customer
 * list, notify the lock-screen list, show the server's message and stop. Each start is handled on
 * its own and stops itself by its own start id.
 */
package product.clicklabs.jugnoo.driver.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.GCMIntentService;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * Accepts a ride request without opening a screen (from the lock-screen list while the driver
 * home is closed): extras type "accept", engagement_id, referrence_id, user_id. The lock-screen
 * list is told once the server answered.
 */
public class ApiAcceptRideServices extends Service {

	private static final String TAG = "ApiAcceptRideServices";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, a different type or no logged-in user ends this start at once, with no
		// network call.
		if (intent == null || !"accept".equals(intent.getStringExtra("type")) || Data.userData == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String engagementId = intent.getStringExtra("engagement_id");
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("customer_id", intent.getStringExtra("user_id"));
		// referrence_id is read as an int extra and sent as text. When the extra is missing, the
		// request carries 0.
		params.put("reference_id", String.valueOf(intent.getIntExtra("referrence_id", 0)));
		HomeUtil.putDefaultParams(params);
		Handler main = new Handler(Looper.getMainLooper());
		// callApiSync blocks, so it runs on its own thread rather than the main one.
		new Thread(() -> {
			String message;
			boolean accepted = false;
			try {
				JSONObject answer = new JSONObject(RestClient.bodyOf(RestClient.getApiServices()
						.callApiSync(ApiName.ACCEPT_RIDE.getPath(), params)));
				// The ride counts as accepted only when the answer's flag equals ACTION_COMPLETE's
				// ordinal. A missing flag gives 0 from optInt.
				accepted = answer.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal();
				message = answer.optString("message");
			} catch (Exception e) {
				// Any failure, network or JSON, leaves accepted false and the message empty. It
				// then takes the rejection path below and shows no toast.
				Log.e(TAG, "accept failed: " + e);
				message = "";
			}
			final boolean done = accepted;
			final String text = message;
			// The shared Data state, the broadcast and the toast are handled on the main looper,
			// not on the worker.
			main.post(() -> {
				CustomerInfo info = Data.getCustomerInfo(engagementId);
				if (info != null) {
					if (done) {
						info.status = 1;
						Data.setCurrentEngagementId(engagementId);
					} else {
						// When the ride is not accepted, the customer is dropped from
						// assignedCustomerInfos, whether the server refused or the call failed.
						Data.assignedCustomerInfos.remove(info);
					}
				}
				GCMIntentService.stopRing(true, this);
				// the lock-screen list (WakeUpNotificationActivity) closes on it
				sendBroadcast(new Intent("UPDATE_NOTIFICATION_LIST").setPackage(getPackageName()));
				if (!text.isEmpty()) {
					Utils.showToast(this, text);
				}
				// stopSelf with this start id ends the service only if no later start has arrived,
				// so a second acceptance still in flight keeps it alive.
				stopSelf(startId);
			});
		}).start();
		// Returns before the worker finishes. START_NOT_STICKY means the system does not restart
		// the service if its process dies meanwhile.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
