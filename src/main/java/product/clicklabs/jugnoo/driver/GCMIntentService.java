/*
 * Turns each push into driver-side state and alerts. onMessageReceived reads the JSON "message"
 * and its flag on the messaging thread, then hands off to the main looper, where the handler for
 * that flag runs. Ride, scheduled-ride and car-rental requests are all kept in the shared lists on
 * Data, and the open driver home is reached through HomeActivity.appInterruptHandler. Every
 * notification goes through the "Notifications" channel. One static MediaPlayer carries the ring:
 * startRing and stopRing are both synchronized on the class, and any caller can stop it or test it
 * with isRinging.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.fixedroutes.BlankActivity;
import product.clicklabs.jugnoo.driver.fixedroutes.FixedRouteHomeActivity;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.home.RingtoneTypes;
import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduleRideIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * The driver's push handler. A ride request (data "message", flag {@link #FLAG_NEW_RIDE_REQUEST})
 * joins Data's requests; the open driver home is told, else the lock-screen request list opens.
 * A request the customer withdrew or that timed out ({@link #FLAG_REQUEST_REMOVED}) leaves them.
 * A chat message ({@link #FLAG_CHAT_MESSAGE}) posts a notification whose tap opens the chat.
 * A scheduled-ride or car-rental pickup/delivery request ({@link #FLAG_SCHEDULE_RIDE_REQUEST},
 * {@link #FLAG_CR_PICKUP_DELIVERY_REQUEST}; the message is the request) joins Data's list and
 * posts a notification with accept and decline actions.
 * A shuttle journey offered to the driver ({@link #FLAG_SHUTTLE_REQUEST}, the journey as "routeData")
 * opens on its request.
 */
public class GCMIntentService extends FirebaseMessagingService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Each flag is matched against the push's "flag" value in onMessageReceived. A push with any
	 * other flag is read and then dropped.
	 */
	public static final int FLAG_NEW_RIDE_REQUEST = 0;
	public static final int FLAG_REQUEST_REMOVED = 1;
	public static final int FLAG_CHAT_MESSAGE = 5;
	public static final int FLAG_SCHEDULE_RIDE_REQUEST = 6;
	public static final int FLAG_CR_PICKUP_DELIVERY_REQUEST = 7;
	public static final int FLAG_SHUTTLE_REQUEST = 70;
	/**
	 * This is the one notification slot shared by ride requests and shuttle journeys. A new one
	 * replaces the last, and stopRing(true) clears it. Scheduled-ride and car-rental notifications
	 * use their own request ids instead.
	 */
	static final int REQUEST_NOTIFICATION_ID = 1001;
	static final int CHAT_NOTIFICATION_ID = 1002;

	/**
	 * A non-null player means a ring is in progress or was started. Both ring methods reset this
	 * field under the class lock.
	 */
	private static MediaPlayer mediaPlayer;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			// A push with no "message" entry, or one that is not JSON, fails here and only reaches
			// the log below.
			JSONObject message = new JSONObject(remoteMessage.getData().get("message"));
			int flag = message.getInt("flag");
			// The journey is parsed only for flag 70, and before the hand-off, so that bad
			// routeData is caught here rather than on the main thread.
			Routes shuttleRoute = flag == FLAG_SHUTTLE_REQUEST ? Routes.newInstance(message.getString("routeData"), new Gson()) : null;
			// The handlers run on the main thread because they change the home's views and
			// adapters through appInterruptHandler. An exception thrown inside this runnable
			// happens later, outside this try.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (flag == FLAG_NEW_RIDE_REQUEST) {
					onRideRequest(this, customerInfo(message));
				} else if (flag == FLAG_REQUEST_REMOVED) {
					onRequestRemoved(this, message.optString("engagement_id"));
				} else if (flag == FLAG_SHUTTLE_REQUEST) {
					onShuttleRequest(this, shuttleRoute);
				} else if (flag == FLAG_CHAT_MESSAGE) {
					onChatMessage(this, message.optString("message"));
				} else if (flag == FLAG_SCHEDULE_RIDE_REQUEST) {
					onScheduleRideRequest(this, message.toString());
				} else if (flag == FLAG_CR_PICKUP_DELIVERY_REQUEST) {
					onCRPickupDeliveryRequest(this, message.toString());
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "push not read: " + e);
		}
	}

	/**
	 * Copies the push's fields into a fresh request. Missing ints become 0 and missing strings
	 * become "". Latitude and longitude have no default, so each becomes NaN when absent.
	 * reverse_bid counts only when it equals exactly 1; for example, 1 gives a reverse bid, while
	 * 0 or an absent key gives a plain request. startTime is the moment of receipt. Status 0 marks
	 * the request as not yet answered, which is what getAssignedCustomerInfosListForStatus(0)
	 * selects.
	 */
	static CustomerInfo customerInfo(JSONObject message) {
		CustomerInfo info = new CustomerInfo();
		info.engagementId = message.optInt("engagement_id");
		info.userId = message.optInt("user_id");
		info.referenceId = message.optInt("reference_id");
		info.name = message.optString("user_name");
		info.image = message.optString("user_image");
		info.phoneNo = message.optString("phone_no");
		info.userIdentifier = message.optString("user_identifier");
		info.vehicleTypeName = message.optString("vehicle_name");
		info.pickupAddress = message.optString("pickup_address");
		info.dropAddress = message.optString("drop_address");
		info.rideType = message.optInt("ride_type");
		info.estimatedDriverFare = message.optString("estimated_driver_fare");
		info.currencyUnit = message.optString("currency");
		info.dryDistance = message.optDouble("dry_distance", 0);
		info.perfectRide = message.optInt("perfect_ride");
		info.requestlLatLng = new LatLng(message.optDouble("latitude"), message.optDouble("longitude"));
		info.setReverseBid(message.optInt("reverse_bid") == 1);
		info.initialBidValue = message.optDouble("initial_bid_value", 0);
		info.incrementPercent = message.optDouble("increment_percent", 0);
		info.stepSize = message.optDouble("step_size", 0);
		info.pickupTime = message.optString("pickup_time");
		info.customerNotes = message.optString("customer_notes");
		info.vendorMessage = message.optString("vendor_message");
		info.startTime = DateOperations.getCurrentTime();
		info.status = 0;
		return info;
	}

	private static void onRideRequest(Context context, CustomerInfo info) {
		// If a push for an engagement that is already held repeats, nothing happens: no second
		// entry, ring or notification.
		if (Data.getCustomerInfo(String.valueOf(info.engagementId)) != null) {
			return;
		}
		Data.assignedCustomerInfos.add(info);
		// When the home is open, it redraws its list and the ring starts. Otherwise a notification
		// is posted and the lock-screen list is used instead.
		if (HomeActivity.appInterruptHandler != null) {
			HomeActivity.appInterruptHandler.onRideRequestsChanged();
			startRing(context, String.valueOf(info.engagementId), info.rideType);
		} else {
			Intent intent = new Intent(context, WakeUpNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notify(context, info, intent);
			// If the lock-screen list is not open, the list screen is started. If it is already
			// open, it is told to reload through an app-only broadcast.
			if (!Data.lockOpened) {
				context.startActivity(intent);
			} else {
				context.sendBroadcast(new Intent("UPDATE_NOTIFICATION_LIST").setPackage(context.getPackageName()));
			}
		}
	}

	private static void onRequestRemoved(Context context, String engagementId) {
		CustomerInfo info = Data.getCustomerInfo(engagementId);
		// Only an unanswered request (status 0) can be withdrawn. An accepted ride with the same
		// engagement stays in the list.
		if (info == null || info.status != 0) {
			return;
		}
		Data.assignedCustomerInfos.remove(info);
		// The ring stops, and the request notification clears, only once no unanswered request
		// remains. For example, with two pending requests, removing one keeps the ring going.
		if (Data.getAssignedCustomerInfosListForStatus(0).isEmpty()) {
			stopRing(true, context);
		}
		if (HomeActivity.appInterruptHandler != null) {
			HomeActivity.appInterruptHandler.onRideRequestsChanged();
		} else if (Data.lockOpened) {
			context.sendBroadcast(new Intent("UPDATE_NOTIFICATION_LIST").setPackage(context.getPackageName()));
		}
	}

	/** The chat opens at the driver home's next start or return (PushClickAction), where the notification's tap leads. */
	private static void onChatMessage(Context context, String text) {
		// The flag is what opens the chat. The tap itself only starts the splash screen.
		Prefs.with(context).save("open_chat", true);
		Intent open = new Intent(context, DriverSplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chat notification has its own id, so a newer chat replaces the older one without
		// touching a request's notification.
		getNotificationManager(context, "Notifications").notify(CHAT_NOTIFICATION_ID, builder(context, text, open).build());
	}

	private static void onScheduleRideRequest(Context context, String payload) {
		ScheduleRideRequest request = ScheduleRideRequest.Companion.newInstance(payload, new Gson());
		// Whether a request is a duplicate is decided by the request type's equals.
		if (Data.scheduleRideRequests.contains(request)) {
			return;
		}
		Data.scheduleRideRequests.add(request);
		// The pickup id serves as the notification id. The unchanged payload goes to the answer
		// service: code 1 means accept and code 0 means decline.
		notifyRequest(context, request.getPickupId().intValue(), request.getPickupAddress(),
				ScheduleRideIntentHandlerService.Companion.createIntent(context, 1, payload),
				ScheduleRideIntentHandlerService.Companion.createIntent(context, 0, payload));
		if (HomeActivity.appInterruptHandler != null) {
			HomeActivity.appInterruptHandler.onScheduleRideRequestsChanged();
		}
	}

	private static void onCRPickupDeliveryRequest(Context context, String payload) {
		CRPickupDeliveryRequest request = CRPickupDeliveryRequest.Companion.newInstance(payload, new Gson());
		if (Data.crPickupDeliveryRequests.contains(request)) {
			return;
		}
		Data.crPickupDeliveryRequests.add(request);
		// The engagement id serves as the notification id, following the same pattern as scheduled
		// rides.
		notifyRequest(context, request.getEngagementId().intValue(), request.getPickupAddress(),
				CRPickupDeliveryRequestIntentHandlerService.Companion.createIntent(context, 1, payload),
				CRPickupDeliveryRequestIntentHandlerService.Companion.createIntent(context, 0, payload));
		if (HomeActivity.appInterruptHandler != null) {
			HomeActivity.appInterruptHandler.onCRPickupDeliveryRequestsChanged();
		}
	}

	/**
	 * The request's notification (its id, as the answer services cancel it) with the accept and
	 * decline actions, which start those services; its tap opens the driver home. It rings.
	 */
	private static void notifyRequest(Context context, int id, String text, Intent accept, Intent decline) {
		// Each request uses request codes 2*id and 2*id+1. PendingIntents whose intents differ
		// only in extras would otherwise be the same one. For example, id 15 gives 30 and 31, and
		// id 16 gives 32 and 33, so no two requests collide.
		Notification.Builder builder = builder(context, text, new Intent(context, DriverSplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
				.addAction(new Notification.Action.Builder(null, context.getString(R.string.home_screen_btn_accept),
						PendingIntent.getService(context, 2 * id, accept, PendingIntent.FLAG_IMMUTABLE)).build())
				.addAction(new Notification.Action.Builder(null, context.getString(R.string.home_screen_btn_reject),
						PendingIntent.getService(context, 2 * id + 1, decline, PendingIntent.FLAG_IMMUTABLE)).build());
		getNotificationManager(context, "Notifications").notify(id, builder.build());
		// The ride type is always 0 here, and the id is passed only for the log.
		startRing(context, String.valueOf(id), 0);
	}

	/** A notification of the app's with the text given; its tap starts the screen given. */
	private static Notification.Builder builder(Context context, String text, Intent open) {
		// The request code is always 0 and there is no update flag, so an equal intent reuses an
		// existing PendingIntent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
		// Before Android 8 no channel is given, because the channel constructor is missing there.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, "Notifications") : new Notification.Builder(context);
		return builder.setContentTitle(context.getString(R.string.app_name)).setContentText(text)
				.setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(pending).setAutoCancel(true);
	}

	/**
	 * The journey's screen opens on the request; its notification opens it too, and its Accept
	 * starts the app (BlankActivity, then the splash) on the request with auto-accept.
	 */
	private static void onShuttleRequest(Context context, Routes route) {
		int requested = ShuttleRideStatus.REQUESTED.getType();
		Intent open = FixedRouteHomeActivity.callingIntent(context, route, requested, false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// BlankActivity gets the extras of the auto-accept intent for the journey screen, plus
		// action "ACCEPT".
		Intent accept = new Intent(context, BlankActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtras(FixedRouteHomeActivity.callingIntent(context, route, requested, true)).putExtra("action", "ACCEPT");
		// FLAG_UPDATE_CURRENT makes each new journey's extras replace the previous journey's in
		// the PendingIntents. Request codes 1 and 2 keep the tap and the Accept action apart.
		int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		getNotificationManager(context, "Notifications").notify(REQUEST_NOTIFICATION_ID, builder(context, route.getRoute_name(), open)
				.setContentIntent(PendingIntent.getActivity(context, 1, open, flags))
				.addAction(new Notification.Action.Builder(null, context.getString(R.string.shuttle_home_screen_btn_accept_request),
						PendingIntent.getActivity(context, 2, accept, flags)).build()).build());
		// The journey screen opens at once as well as through the notification.
		context.startActivity(open);
	}

	private static void notify(Context context, CustomerInfo info, Intent open) {
		// This uses the shared request slot, so each new ride request's notification replaces the
		// previous one.
		getNotificationManager(context, "Notifications").notify(REQUEST_NOTIFICATION_ID, builder(context, info.pickupAddress, open).build());
	}

	/** The notification manager, with the channel made (Android 8 and later). */
	public static NotificationManager getNotificationManager(Context context, String channelId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created only if missing. Its name is the same as its id, and its
		// importance is high.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
		}
		return manager;
	}

	/** Rings the driver's chosen tone, looping, until stopRing. */
	public static synchronized void startRing(Context context, String engagementId, int rideType) {
		// A ring already playing is left as it is, so a second request does not restart it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return;
		}
		// Releases any earlier player that has stopped, without clearing the notification.
		stopRing(false, context);
		// A stored 0 means no tone was chosen, and RING_TYPE_2 plays in that case. Any other value
		// is taken as the tone itself.
		int ringType = Prefs.with(context).getInt("ring_type", 0);
		mediaPlayer = RingtoneTypes.getMediaPlayerFromRingtone(context,
				ringType == 0 ? RingtoneTypes.RING_TYPE_2 : ringType, true);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		Log.i(TAG, "ringing for " + engagementId + " (ride type " + rideType + ")");
	}

	/** Stops the ring; {@code clearNotification} also takes the request notification away. */
	public static synchronized void stopRing(boolean clearNotification, Context context) {
		if (mediaPlayer != null) {
			try {
				// stop() throws IllegalStateException when the player is not in a state that can
				// stop. The exception is ignored so that release still runs.
				mediaPlayer.stop();
			} catch (IllegalStateException ignored) {
			}
			mediaPlayer.release();
			// Clearing the field is what makes isRinging false and lets startRing create a new
			// player.
			mediaPlayer = null;
		}
		if (clearNotification) {
			clearNotificationID(context, REQUEST_NOTIFICATION_ID);
		}
	}

	public static boolean isRinging() {
		return mediaPlayer != null;
	}

	public static void clearNotifications(Context context) {
		// This cancels every notification of the app, chats and requests alike.
		getNotificationManager(context, "Notifications").cancelAll();
	}

	public static void clearNotificationID(Context context, int notificationId) {
		getNotificationManager(context, "Notifications").cancel(notificationId);
	}
}
