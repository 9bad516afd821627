package product.clicklabs.jugnoo.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Runs in the foreground while the driver is online and keeps his location fresh (LocationFetcher
 * saves each fix where the app's other parts read it).
 */
public class DriverLocationUpdateService extends Service {

	static final String CHANNEL_ID = "driver_location";

	private LocationFetcher locationFetcher;

	/** Long interval, network accuracy; MeteringService asks for GPS. */
	protected int priority() {
		return 1;
	}

	protected int notificationId() {
		return 101;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(notificationId(), notification(this));
		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(this, (location, priority) -> { }, 10000L, priority());
		}
		return START_STICKY;
	}

	static Notification notification(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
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
		if (locationFetcher != null) {
			locationFetcher.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
