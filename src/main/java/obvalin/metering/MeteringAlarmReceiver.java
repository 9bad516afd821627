/*
 * Runs on each metering alarm and returns at once unless the stored metering state is ON. It then
 * retries the upload of unacknowledged path rows. If the calculator's last good fix is older than
 * two minutes, it posts a notification that opens location settings. sendNotification and
 * cancelNotification share one id, so each post replaces the last and a cancel clears it.
 */
package obvalin.metering;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * The meter's watchdog. On each alarm it retries pending path uploads and, when no location was
 * metered for a while, posts a notification asking to turn location on. A fix cancels it.
 */
public class MeteringAlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1101;
    private static final String CHANNEL_ID = "metering_channel";
    /**
     * Two minutes against a one-minute alarm. For example, a last fix 150 s ago gives 150000 >
     * 120000 and a notification; a fix 90 s ago gives none.
     */
    private static final long STALE_AFTER = 2 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DatabaseMM.ON.equals(DatabaseMM.getInstance(context).getMetringState())) {
            return;
        }
        // Called with false and no reason. A receiver context is not a task activity, so no status
        // change follows the upload.
        PathUploadReceiver.retrievePaths(context, false, null);
        if (System.currentTimeMillis() - GpsDistanceCalculator.lastGoodLocationTime > STALE_AFTER) {
            sendNotification(context);
        }
    }

    public static void sendNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O. Creating a channel with an id that
            // already exists does not add a second one, so every post can call this.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Restring.getString(context, R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent settings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The notification id also serves as the request code, and FLAG_UPDATE_CURRENT reuses the
        // same PendingIntent. The posted notification auto-cancels when tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, settings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_tkn_notif)
                .setContentTitle(Restring.getString(context, R.string.app_name))
                .setContentText(Restring.getString(context, R.string.location_updates_stopped))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
