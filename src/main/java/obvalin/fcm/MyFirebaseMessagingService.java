/*
 * Receives Firebase Cloud Messaging pushes, parses the "message" data field into an
 * AppNotification with Gson and routes it by its integer flag. Some flags are handled quietly and
 * end there: restarting location updates, setting the location mode, or passing the push to the
 * current screen. The rest may be saved, then shown either in-app or as a system notification,
 * depending on the app status that AppManager reports. After routing succeeds, the raw message is
 * also wrapped in JSON and sent as one UDP datagram when AppManager enables UDP. The notification
 * manager and channel live in static fields that are created on first use and reused by later
 * pushes and by clearNotification.
 */
package obvalin.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import obvalin.activities.FreeLancerTaskActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.receiver.NotificationReceiver;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * This service receive the notifications
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Overwritten from AppManager on every routed push; null means no status is known, and such a
     * push is handled like one arriving in the background.
     */
    private static          Constants.AppStatus appStatus;
    private static final String                 TAG = MyFirebaseMessagingService.class.getName();
    /**
     * Set lazily by sendNotification and kept for the process lifetime; clearNotification uses it
     * when present.
     */
    public static NotificationManager notificationManager;
    /**
     * Built only once on Android O and later, so the vibration length and tone read when the first
     * notification was shown stay on this object for later pushes.
     */
    public static NotificationChannel notificationChannel;


    /**
     * Clears notification
     *
     * @param mContext Instance of context required to create instance of
     *                 {@link NotificationManager notificationManager}
     */
    public static void clearNotification(Context mContext) {
        try {
            // Before any notification has been shown in this process the cached manager is null,
            // so the manager is fetched from the caller's context instead.
            if (notificationManager != null) {
                notificationManager.cancelAll();
            } else {
                NotificationManager nMgr =
                        (NotificationManager) mContext.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancelAll();
                }
            }
        } catch (Exception e) {
            // Any failure while cancelling is only logged, so callers never see an exception.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Set before parsing, so the push is recorded even when the payload turns out to be
        // invalid.
        AppManager.getInstance().setFirebasePush(true);
        try {
            // If routing throws, for example when a null or empty message makes Gson return null
            // and the next call fails, the UDP report is skipped and the error is only logged.
            resolvePushNotification(remoteMessage);
            informServerViaUDP((String) remoteMessage.getData().get("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Runs whatever routing did and logs null when the payload has no "message" key.
        Log.e(TAG, "Received a GCM: " + (String) remoteMessage.getData().get("message"));


    }

    /**
     * Does nothing unless AppManager enables UDP. Otherwise it sends one datagram holding device
     * type, fleet id, a fixed flag of 1 and the parsed push under "data". No reply is awaited, and
     * any failure is only logged.
     */
    private void informServerViaUDP(String msg) {
        if (!AppManager.getInstance().isUdpEnable(this)) {
            return;
        }
        DatagramSocket ds=null;
        try {
            JSONObject jObjPacket = new JSONObject();
            jObjPacket.put("device_type", Dependencies.getDeviceType(this));
            jObjPacket.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));
            jObjPacket.put("flag", 1);
            // JSONObject throws if msg is not a JSON object, which stops the send before any
            // socket is opened.
            jObjPacket.put("data", new JSONObject(msg));
            String s = jObjPacket.toString();
            // An unbound socket on an ephemeral port; the finally block closes it whether the send
            // succeeds or fails.
            ds = new DatagramSocket();
            InetAddress local = InetAddress.getByName("udp.service.example");
            // The packet covers the whole byte array, so its length is the UTF-8 byte count of the
            // JSON text, not its character count.
            byte[] message = s.getBytes();
            int msg_length = message.length;
            DatagramPacket p = new DatagramPacket(message, msg_length, local,
                    8015);
            ds.send(p);
            Log.i("Message", "==" + s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }


    /**
     * FCM message is parsed according to its flag
     *
     * @param mRemoteMessage Input parameter of type mRemoteMessage
     */
    private void resolvePushNotification(RemoteMessage mRemoteMessage) throws Exception {
        String    message             = mRemoteMessage.getData().get("message");
        AppNotification mAppNotification;
        int tempFlag;
        Log.e(TAG, "Message: " + message);

        mAppNotification = new Gson().fromJson(message, AppNotification.class);
        // Stamps the local arrival time as a decimal string of milliseconds, overwriting any value
        // in the payload.
        mAppNotification.setArrived_at(Long.toString(System.currentTimeMillis()));

        tempFlag = mAppNotification.getFlag();
        Log.e(TAG, "flag: " + tempFlag);
        // Flags 9, 10, 14 and 26 return here and end handling; flags 15 and 25 and every unlisted
        // flag fall through to the saving and display steps below.
        switch (tempFlag) {
            case 9:
                return;

            case 10:
                // The restart happens only when getActivityStillStatus is false and a user is
                // logged in; otherwise the push is dropped silently.
                if (!Dependencies.getActivityStillStatus(this) &&
                        AppManager.getInstance().isLoggedIn(this)) {
                    AppManager.getInstance().restartLocationUpdateService(getApplicationContext());
                }
                return;

            case 14:
                AppManager appManager = AppManager.getInstance();
                // The mode from battery_usage is stored before the restart check, so it takes
                // effect even when the service is not restarted.
                appManager.setLocationMode(getApplicationContext(),
                        mAppNotification.getBattery_usage());
                if (!Dependencies.getActivityStillStatus(this) &&
                        AppManager.getInstance().isLoggedIn(this)) {
                    appManager.restartLocationUpdateService(getApplicationContext());
                }
                return;

            case 15:
                // The push reaches the screen only if it is the activity AppManager currently
                // holds; either way handling continues below.
                if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
                    VerificationActivity verificationActivity =
                            (VerificationActivity) AppManager.getInstance().getActivity();
                    verificationActivity.updateRegistrationStatus(mAppNotification);
                }
                break;

            case 25:
                if (AppManager.getInstance().getActivity() instanceof
                        FreeLancerTaskActivity) {
                    FreeLancerTaskActivity freeLancerTaskActivity =
                            (FreeLancerTaskActivity) AppManager.getInstance().getActivity();
                    freeLancerTaskActivity.managePush(mAppNotification);
                }
                break;

            // Same hand-off as flag 25, but this flag returns, so it is never saved or shown as a
            // notification.
            case 26:
                if (AppManager.getInstance().getActivity() instanceof
                        FreeLancerTaskActivity) {
                    FreeLancerTaskActivity freeLancerTaskActivity =
                            (FreeLancerTaskActivity) AppManager.getInstance().getActivity();
                    freeLancerTaskActivity.managePush(mAppNotification);
                }
                return;

            default:
                break;
        }
        Log.e(TAG, "not return: " + tempFlag);
        // Only flags 2, 4 and 6 are stored in the database, and the home badge is refreshed only
        // when HomeActivity is the current screen.
        if (tempFlag == 2 || tempFlag == 6 || tempFlag == 4) {
            mAppNotification.saveToDatabase(getApplicationContext());
            if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) AppManager.getInstance().getActivity();
                activity.manageNotificationBadge();
            }
        }
        appStatus = AppManager.getInstance().getAppStatus();

        if (appStatus == null) {
            resolveNotificationAction(mAppNotification);
        } else {
            // A status other than these two matches no case, so the push is neither shown in-app
            // nor posted.
            switch (appStatus) {
                case IN_FOREGROUND:
                    analyseNotification(mAppNotification);
                    break;

                case IN_BACKGROUND:
                    resolveNotificationAction(mAppNotification);
                    break;
            }
        }
    }

    /**
     * FCM message is parsed and an appropriate alert is shown to user
     *
     * @param mAppNotification Input parameter of type mAppNotification
     */
    private void analyseNotification(AppNotification mAppNotification) {
        // With LauncherActivity in front the push becomes a system notification; any other
        // foreground screen gets the in-app display from AppManager, with sound and vibration
        // first unless the flag is 8.
        AppManager mAppManager = AppManager.getInstance();
        Activity   mActivity   = mAppManager.getActivity();

        if (mActivity instanceof LauncherActivity) {
            sendNotification(mAppNotification);

        } else {
            if (mAppNotification.getFlag() != 8) {
                ringtone();
            }
            mAppManager.showNotification(mAppNotification);
        }
    }

    /**
     * Prepares the notification alert for the user
     *
     * @param mAppNotification Input parameter of type mAppNotification
     */
    private void resolveNotificationAction(AppNotification mAppNotification) {
        // In the background flag 8 stays silent. Flag 7 plays the tone, posts the notification and
        // stores fleet availability, so is_available 1 gives true and 0 or any other value gives
        // false. Every other flag is only posted.
        switch (mAppNotification.getFlag()) {
            case 8:
                break;

            case 7:
                ringtone();
                sendNotification(mAppNotification);
                AppManager.getInstance().setFleetStatus(getApplicationContext(),
                        mAppNotification.getIs_available() == 1);
                break;

            default:
                sendNotification(mAppNotification);
                break;
        }
    }

    /**
     * Shows the notification
     *
     * @param mAppNotification Input parameter of type mAppNotification.
     */
    private void sendNotification(final AppNotification mAppNotification) {

        // The notification is keyed by NotificationReceiver's class name, so the receiver can read
        // it back under that key.
        Bundle bundle = new Bundle();
        bundle.putParcelable(NotificationReceiver.class.getName(), mAppNotification);

        Intent accept = getNotificationIntent();
        accept.putExtras(bundle);

        Intent decline = getNotificationIntent();
        decline.setAction("decline");
        decline.putExtras(bundle);

        Intent openApp = getNotificationIntent();
        openApp.setAction("open");
        openApp.addCategory(Intent.CATEGORY_LAUNCHER);
        openApp.putExtras(bundle);

        // accept_button 0, 1 and 2 choose acknowledge, accept and ok; any other value leaves the
        // accept intent with no action.
        if (mAppNotification.getAccept_button() == 0) {
            accept.setAction("acknowledge");

        } else if (mAppNotification.getAccept_button() == 1) {
            accept.setAction("accept");
        } else if (mAppNotification.getAccept_button() == 2) {
            accept.setAction("ok");
        }
        // Flag 8 is never posted as a system notification. It is passed to the current activity
        // only if that activity implements the listener, posted to the UI thread because FCM
        // delivers messages off the main thread.
        if (mAppNotification.getFlag() == 8) {
            try {
                final Activity activity = AppManager.getInstance().getActivity();
                if (activity instanceof TaskNotificationDialog.Listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TaskNotificationDialog.Listener) activity)
                                    .onTaskStatusChanged(mAppNotification.getFlag(),
                                            null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Context mContext = getApplicationContext();

        // Every flag except 1 is saved to shared preferences, and this happens even when
        // notifications are turned off below.
        if (mAppNotification.getFlag() != 1) {

            mAppNotification.saveToSharedPreferences(mContext);
        }

        // Flag 16 first saves itself above, then calls resetNotification on the stored
        // notification data.
        if (mAppNotification.getFlag() == 16) {
            AppNotification.resetNotification(mContext);
        }

        // With the notifications setting off, handling stops here, after saving, and no system
        // notification is built.
        if (!AppManager.getInstance().getSetting(mContext,
                Keys.Setting.NOTIFICATIONS)) {
            return;
        }

        String message = mAppNotification.getMessage();

        message = Utils.assign(message, getString(R.string.obvalin_notification));
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent launchIntent = new Intent(this, LauncherActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        // Flags 1, 2, 4 and 6 also schedule a home refresh whose job name ends in the flag, so
        // flag 4 gives "home_refresh_background_push_job_4".
        if (mAppNotification.getFlag() == 1 || mAppNotification.getFlag() == 2 || mAppNotification.getFlag() == 6 || mAppNotification.getFlag() == 4) {
            AppManager.getInstance().refreshHomeData(this,"home_refresh_background_push_job_"+mAppNotification.getFlag());
        }
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which always opens LauncherActivity with no push data attached.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("notification_channel", getString(R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT);
                // The pattern waits 0 ms and then vibrates for 3000 ms when the vibration setting
                // is 0, and for 500 ms for any other value.
                notificationChannel.setVibrationPattern(new long[]{0, AppManager.getInstance().getNotificationVibration(mContext) == 0 ? 3000 : 500});
                // Configure the notification channel.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);
                String tone = AppManager.getInstance().getNotificationTone(mContext);
                if (Utils.isEmpty(tone)) {
                    // With no tone set, the tone falls back to the bundled raw resource, addressed
                    // by its android.resource URI.
                    tone = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
                }
                notificationChannel.setSound(Uri.parse(tone), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            if (notificationManager != null) {
                // This is called on every notification; Android keeps an existing channel with the
                // same id, so the sound and vibration it was first created with stay in effect.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "notification_channel")
                        .setLargeIcon(BitmapFactory.decodeResource(
                                mContext.getResources(), R.mipmap.ic_tkn_launcher))
                        .setSmallIcon(R.mipmap.ic_tkn_notif)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message)).setContentText(message).setChannelId("notification_channel");
        mBuilder.setContentIntent(pendingIntent);

        int notificationVibration = AppManager.getInstance().getNotificationVibration(mContext);
        // These builder settings apply on versions before O, where channels do not exist: 0 gives
        // a 3-second vibration, and any other value uses the system default.
        if (notificationVibration == 0) {
            mBuilder.setVibrate(new long[]{0, 3000});
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        String tone = AppManager.getInstance().getNotificationTone(mContext);
        if (Utils.isEmpty(tone)) {
            tone = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
        }
        mBuilder.setSound(Uri.parse(tone));
        Notification notification = mBuilder.build();

        // Auto-cancel removes the notification when tapped; the insistent flag makes its sound
        // repeat until it is dismissed.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (AppManager.getInstance().getSetting(mContext,
                Keys.Setting.REPEAT_NOTIFICATIONS)) {
            notification.flags |=
                    Notification.FLAG_INSISTENT;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // The id is always 0, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);

    }

    /**
     * Plays the ringtone and vibrates the device
     */
    private void ringtone() {

        try {
            // The work is posted to the main looper so that the Handler created inside binds to
            // the main thread and the delayed stop can run.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(() -> {
                try {
                    final Vibrator vibrator =
                            (Vibrator) getApplicationContext()
                                    .getSystemService(Context.VIBRATOR_SERVICE);

                    if (vibrator != null) vibrator.vibrate(1000);
                    Log.v("Start play", "Play");
                    String tone = AppManager.getInstance().getNotificationTone(getApplicationContext());
                    if (Utils.isEmpty(tone)) {
                        tone = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
                    }
                    final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(tone));
                    mp.start();

                    // A Handler built without a looper uses the current thread's, which is the
                    // main thread here. After 2000 ms it stops playback and cancels any vibration
                    // still running.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        mp.stop();
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }, 2000);
                    Log.v("Play", "Play");


                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates Intent instance to be used for {@link NotificationReceiver broadcast receiver}
     * class
     *
     * @return {@link Intent}
     */
    private Intent getNotificationIntent() {
        // Each call returns a new Intent, so the actions and extras a caller sets on one intent do
        // not affect the others.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
