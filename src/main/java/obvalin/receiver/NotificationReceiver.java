package obvalin.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the actions of a task push notification ("acknowledge", "accept", "ok", "decline",
 * "open"; the AppNotification rides under this class's name). Each one clears the notification
 * and brings the app to the front, where the task is answered.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.getExtras() != null) {
                launch.putExtras(intent.getExtras());
            }
            context.startActivity(launch);
        }
    }
}
