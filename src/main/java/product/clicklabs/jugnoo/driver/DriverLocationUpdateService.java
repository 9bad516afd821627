/*
 * Keeps a foreground service running and registers one fused-location request that delivers fixes
 * to a broadcast receiver every 10 seconds. Each start command puts the service in the foreground
 * with the shared notification; the request is registered on the first start only and removed in
 * onDestroy. Subclasses can override priority and notificationId to change accuracy and keep their
 * own notification and PendingIntent apart.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Runs in the foreground while the driver is online and keeps his location fresh: the fused
 * location client sends each fix to FusedLocationBroadcastReceiver, which saves it where the app's
 * other parts read it and hands it on.
 */
public class DriverLocationUpdateService extends Service {

	static final String CHANNEL_ID = "driver_location";

	private PendingIntent locationUpdates;

	/** Balanced power accuracy; MeteringService asks for GPS. */
	protected int priority() {
		return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
	}

	protected int notificationId() {
		return 101;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(notificationId(), notification(this));
		// Later start commands reuse the existing registration instead of adding a second one.
		if (locationUpdates == null) {
			// The notification id doubles as the request code, so services with different ids get
			// distinct PendingIntents; FLAG_MUTABLE lets the location system add the fix to the
			// intent it fires.
			locationUpdates = PendingIntent.getBroadcast(this, notificationId(),
					new Intent(this, FusedLocationBroadcastReceiver.class).setAction(FusedLocationBroadcastReceiver.ACTION_LOCATION_UPDATES),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(LocationRequest.create()
					.setInterval(10000L).setFastestInterval(10000L).setPriority(priority()), locationUpdates);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and registers anew.
		return START_STICKY;
	}

	static Notification notification(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			// Channels exist from Android O on; creating one whose id already exists adds nothing,
			// so repeating this on each start leaves a single channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(android.R.drawable.ic_menu_mylocation).build();
	}

	@Override
	public void onDestroy() {
		if (locationUpdates != null) {
			LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationUpdates);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
