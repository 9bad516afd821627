package product.clicklabs.jugnoo.driver;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

/** The driver's ride-request alerts: the request notifications and the ring that comes with them. */
public class GCMIntentService {

	private static MediaPlayer ringPlayer;

	/** Removes the app's notifications from the status bar. */
	public static void clearNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/** Silences the request ring, if one is playing. */
	public static void stopRing(boolean force, Context context) {
		if (ringPlayer != null) {
			try {
				ringPlayer.stop();
			} catch (IllegalStateException ignored) {
				// it was not playing
			}
			ringPlayer.release();
			ringPlayer = null;
		}
	}
}
