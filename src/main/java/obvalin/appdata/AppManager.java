/*
 * Keeps one process-wide AppManager that remembers the last activity passed to resume or pause,
 * and uses that activity for push handling, dialogs, uploads and server calls. User settings,
 * login state, duty status and location mode are read and written through Prefs under fixed keys.
 * Fleet tracking (the Meter plus activity recognition updates) is started or stopped from the
 * location mode, login and duty status. Push notifications are dispatched by flag on the UI
 * thread, and their job offers are merged into globalNewTaskData, which NewTaskActivity displays
 * after showNewTaskActivity ages the timers. Location fixes drive automatic arrival: a task within
 * its arrival distance is set to ARRIVED locally first and restored if the server call fails.
 */
package obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.database.NotificationOperations;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.NotificationDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.fcm.MyFirebaseMessagingService;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.OtpListener;
import obvalin.location.LocationAccess;
import obvalin.location.LocationUtils;
import obvalin.metering.Meter;
import obvalin.metering.MeteringAlarmReceiver;
import obvalin.metering.utils.MapUtils;
import obvalin.model.AppNotification;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.model.Translation;
import obvalin.receiver.UserActivityRecognitionReceiver;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.GeanieView;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * A singleton that holds screen-bound state. Its fields are changed from lifecycle hooks,
 * UI-thread runnables and network callbacks, and only invalidateSession is synchronized.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * Created lazily by getInstance and kept for the life of the process. Static code such as
     * getObvalinDataDir reads it directly.
     */
    private static AppManager appManager;
    /**
     * Only stored and returned by its accessors; nothing in this class branches on it.
     */
    private boolean isFirebasePush = false;
    /**
     * The last activity given to pause or resume. pause does not clear it, so it can be a paused
     * screen. Methods that take no context fall back to it and mostly return early when it is
     * null.
     */
    private Activity activity;
    /**
     * Created lazily by whichever of startFleetTracker or stopFleetTracker runs first, using that
     * call's context, and reused after that.
     */
    private Meter meter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A cached task that getCurrentTask returns only when its job id matches; setCurrentTask also
     * writes it to Realm.
     */
    private Task currentTask = null;
    // AlertDialog for Irregular Time
    private AlertDialog timeDialogAlert;
    /**
     * Kept so showMockLocationDialog shows at most one dialog at a time and
     * dismissMockLocationDialog can close it.
     */
    private AlertDialog dialogMockLocation;
    /**
     * True between resume and pause; getAppStatus and notifyStateChange use it to decide whether
     * the user can see a snackbar.
     */
    private boolean isForeground;
    /**
     * An in-memory override. When it is null, the getFleetInfo methods fall back to the copy
     * stored by Dependencies.
     */
    private FleetInfo fleetInfo;
    /**
     * Pending job offers, grouped per notification: each inner list holds the jobs of one push.
     * New groups are added at the front, and expired groups are removed by showNewTaskActivity.
     */
    private NewTaskData globalNewTaskData;
    /**
     * One dialog reused for every notification, so showing a new one first dismisses the previous
     * one.
     */
    private NotificationDialog notificationDialog;
    /**
     * The highest index getTaskStatus reads from TaskStatus.values(). Because the loop is
     * inclusive, the enum must declare at least this many plus one constants or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int TOTAL_TASKS_COUNT = 13;

    /**
     * Creates the instance on the first call. After that, every caller shares the same fields,
     * including activity and globalNewTaskData.
     */
    public static AppManager getInstance() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    /**
     * Static guard for automatic arrival. changeTaskStatus sets it before sending the request, and
     * both callbacks clear it, so updateTaskStatus sends no second request while one is in flight.
     */
    private static boolean isHitInProgress = false;

    /**
     * Maps a status name to its numeric value, ignoring case. For example, "Accepted" returns
     * TaskStatus.ACCEPTED.value. When no constant matches, the result is 0, and a null name throws
     * at the first equalsIgnoreCase.
     */
    public static int getTaskStatus(Context context, String selectedTaskStatus) {
        // The spelling "cancelled" is rewritten to the enum constant's name so that the same
        // comparison below matches it.
        if (selectedTaskStatus.equalsIgnoreCase("cancelled")) {
            selectedTaskStatus = Constants.TaskStatus.CANCELED.name();
        }

        int status = 0;
        // The loop does not break on a match, so it scans every index up to TOTAL_TASKS_COUNT
        // inclusive and keeps the last matching value.
        for (int i = 0; i <= TOTAL_TASKS_COUNT; i++) {

            Constants.TaskStatus taskStatus = Constants.TaskStatus.values()[i];
            if (taskStatus.name().equalsIgnoreCase(selectedTaskStatus)) {
                status = taskStatus.value;
            }
        }
        return status;
    }

    public Task getCurrentTask(Context context, String jobId) {
        // The job id is compared ignoring case. On a miss, or when nothing is cached, the task is
        // read from Realm instead.
        return currentTask != null && currentTask.getJob_id().equalsIgnoreCase(jobId) ?
                currentTask : RealmOperations.getTaskViaId(context, jobId);
    }

    public void setCurrentTask(Task currentTask) {

        this.currentTask = currentTask;
        // Writes through to Realm using the stored activity as the context, not a context passed
        // by the caller.
        RealmOperations.updateTaskIfExist(activity, currentTask);
    }

    public boolean isFirebasePush() {
        return isFirebasePush;
    }

    public void setFirebasePush(boolean firebasePush) {
        isFirebasePush = firebasePush;
    }


    public ArrayList<Task> getRelatedTaskList(Context context, Task task) {
        return RealmOperations.getRelatedTask(context, task);
    }

    public boolean isTimeAutomatic(Context c) {
        // A missing setting reads as 0, so the device counts as not using automatic time.
        return Settings.Global.getInt(c.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1;
    }

    public boolean isLoggedIn(Context context) {
        // Defaults to false, so a fresh install reads as logged out.
        return Prefs.with(context).getBoolean("login_status", false);
    }

    public void setLoggedIn(Context context, boolean status) {
        Prefs.with(context).save("login_status", status);
    }

    public boolean getSetting(Context context, Keys.Setting setting) {
        // The default is cast to boolean, so this only works for settings whose default value is a
        // Boolean; any other type throws ClassCastException.
        return Prefs.with(context).getBoolean(setting.getKey(), (boolean) setting.getDefaultValue());
    }

    public void saveSetting(Context context, Keys.Setting setting, boolean isEnabled) {
        Prefs.with(context).save(setting.getKey(), isEnabled);
    }

    /**
     * Called from each activity on onPause. Stops the fleet tracker when location is
     * tracked in foreground only or the user is logged out.
     *
     * @param activity
     */
    public void pause(Activity activity) {
        this.activity = activity;
        this.isForeground = false;
        // In foreground-only location mode, tracking stops as soon as any screen pauses.
        // Logged-out users never keep tracking.
        if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE || !isLoggedIn(activity)) {
            stopFleetTracker(activity);
        }
        Log.e(TAG, activity.getClass().getSimpleName() + ": " + "PAUSED");
    }

    /**
     * This method is called from each activity on onResume.
     * 1) Checks if any notification is received outside app
     * 2) Checks if the time is not automatic (release builds only)
     * 3) Validates location settings on location dependent screens
     *
     * @param activity
     */
    public void resume(Activity activity) {
        this.activity = activity;
        // Any screen of the app coming to the front stops the GeanieView service.
        activity.stopService(new Intent(activity, GeanieView.class));

        this.isForeground = true;
        Log.e(TAG, activity.getClass().getSimpleName() + ": RESUMED");

        // The saved language is reapplied on every resume so that resources on this screen resolve
        // in that locale.
        setLanguage(activity, Dependencies.getStringLocale(activity));

        // LauncherActivity skips both the replay of stored notifications and the network-time
        // check.
        boolean checkForNotifications = !(activity instanceof LauncherActivity);

        if (checkForNotifications) {
            checkForNotifications(activity);
            if (Config.isRelease()) {
                buildTimeSettingsAlertDialog(activity);
            }
        }
        // Location settings are validated only on the screens that show or use the rider's
        // position.
        boolean checkForLocation = (activity instanceof HomeActivity || activity instanceof TaskDetailsActivity
                || activity instanceof TaxiActivity);
        if (checkForLocation) {
            validatePreRequisites(activity);
        }
        // Status-bar notifications are cleared once any screen is visible.
        MyFirebaseMessagingService.clearNotification(activity);
    }

    /**
     * Prompts user to improve location accuracy when GPS is required by the location mode
     * but disabled, or when neither GPS nor network location is enabled.
     *
     * @param activity
     * @return false if the prompt was shown
     */
    public boolean validatePreRequisites(Activity activity) {
        // Example: if the mode requires GPS and GPS is off, the dialog appears even with network
        // location on. If the mode does not require GPS, network location alone is enough.
        boolean isGPSEnabled = LocationUtils.isGPSEnabled(activity);
        boolean isNetworkEnabled = LocationUtils.isNetworkEnabled(activity);
        boolean gpsRequired = getLocationMode(activity).requireGps();
        if ((!isGPSEnabled && gpsRequired) || (!isNetworkEnabled && !isGPSEnabled)) {
            LocationAccess.showImproveAccuracyDialog(activity);
            return false;
        }
        return true;
    }

    /**
     * Uses the stored activity. It does nothing when there is no activity, on the launcher screen,
     * or while the same dialog is already showing.
     */
    public void showMockLocationDialog() {
        if (activity == null || activity instanceof LauncherActivity) {
            return;
        }
        if (dialogMockLocation != null && dialogMockLocation.isShowing()) {
            return;
        }
        String msgText = Restring.getString(activity, R.string.fake_locations_text) + " "
                + Restring.getString(activity, R.string.app_name) + ". "
                + Restring.getString(activity, R.string.mock_locations_setting_path);
        dialogMockLocation = new AlertDialog.Builder(activity).message(msgText).button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        // If the developer settings screen cannot be opened, the snackbar shows
                        // the error together with the settings path so the user can get there by
                        // hand.
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Utils.snackBar(activity, e.getMessage() + " " + Restring.getString(activity, R.string.mock_locations_setting_path), 0);
                        }
                    }
                })
                .build();
        dialogMockLocation.show();
    }

    /**
     * Builds an alert dialog
     *
     * @param activity for which Alert dialog has to be build
     */
    private void buildTimeSettingsAlertDialog(final Activity activity) {
        // Any failure while building or showing the dialog is logged and swallowed so that resume
        // continues.
        try {
            if (!isTimeAutomatic(activity)) {
                // A new dialog is built only when none is showing, so calling resume repeatedly
                // keeps a single dialog on screen.
                if (timeDialogAlert == null || !timeDialogAlert.isShowing()) {
                    timeDialogAlert = new AlertDialog.Builder(activity)
                            .message(Restring.getString(activity, R.string.app_needs_network_time))
                            .button(Restring.getString(activity, R.string.go_to_settings_text))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle backpack) {
                                    activity.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                                }
                            })
                            .build();
                    timeDialogAlert.show();
                }
            } else if (timeDialogAlert != null && timeDialogAlert.isShowing()) {
                timeDialogAlert.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if a notification is kept in shared preferences,
     * parses the notification and performs the required action
     *
     * @param activity
     */
    private void checkForNotifications(Activity activity) {
        // A notification kept in preferences is replayed once on the next non-launcher resume.
        boolean isNotificationAvailable = AppNotification.isAvailableInPrefs(activity);
        if (!isNotificationAvailable) {
            return;
        }
        AppNotification notification = AppNotification.fromSharedPreferences(activity);
        if (notification != null) {
            showNotification(notification);
        }
        // The stored entry is reset even when parsing returned null, so the same entry is not read
        // again on the next resume.
        AppNotification.resetNotification(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns at once when already logged out. Stored login data and the SDK agent's access token
     * are blanked before anything else. An expired session waits for the user to confirm the
     * dialog before the rest of the logout; a voluntary logout completes right away.
     */
    public synchronized void invalidateSession(Activity activity, boolean isSessionExpired) {
        if (!isLoggedIn(activity)) {
            return;
        }

        Dependencies.saveLoginData(activity, null);
        if (Dependencies.getSDKAgentData(activity) != null) {
            Dependencies.getSDKAgentData(activity).saveAccessToken("");
            Dependencies.saveSDKAgentData(activity, Dependencies.getSDKAgentData(activity));
        }

        if (isSessionExpired) {
            showLogoutMessageToUser(activity);
        } else {
            performPreLogoutAction(activity, false);
            performLogoutAction(activity);
        }
    }

    /**
     * The login flag and stored data are cleared only when the user taps OK, and the
     * session-expired flag is saved as true.
     */
    private void showLogoutMessageToUser(final Activity activity) {
        new AlertDialog.Builder(activity)
                .message(R.string.please_re_login_session_expired)
                .button(R.string.ok_text)
                .listener((purpose, backpack) -> {
                    performPreLogoutAction(activity, true);
                    performLogoutAction(activity);
                })
                .build()
                .show();
    }

    /**
     * On the launcher screen the failure is reported through onLoginFailed with the invalid-token
     * code; any other screen is finished with a slide-out animation.
     */
    private void performLogoutAction(Activity activity) {
        if (activity instanceof LauncherActivity) {
            ((LauncherActivity) activity).onLoginFailed(Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode());
        } else {
            activity.finish();
            activity.overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
        }
    }

    /**
     * Resets everything tied to the signed-in fleet: preferences, stored tokens and ids,
     * notifications, filters, counters and Realm offline data. isSessionExpired is saved under
     * "is_session_expired" for the next screen to read.
     */
    private void performPreLogoutAction(Activity activity, boolean isSessionExpired) {
        setLoggedIn(activity, false);
        Prefs.with(activity).save("is_session_expired", isSessionExpired);
        Prefs.with(activity).save("is_floating_tutorial_showed", false);
        Dependencies.saveDeviceType(activity, 0);
        Dependencies.setSignupEnable(activity, false);
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveLoginData(activity, null);
        Dependencies.saveFleetId(activity, null);
        Dependencies.setStripeConnectSkipped(activity, false);
        MyFirebaseMessagingService.clearNotification(activity);
        new NotificationOperations(activity).deleteAllNotifications();
        AppNotification.resetNotification(activity);
        // Because setLoggedIn(false) ran first, the logged-out check inside stopFleetTracker
        // holds, so activity recognition updates are removed as well.
        stopFleetTracker(activity);
        Dependencies.saveFilters(activity, null);
        Prefs.with(activity).save("hit_in_progress", false);
        Prefs.with(activity).save("path_summary_counts", 0);
        RealmOperations.clearOfflineData(activity);
    }

    /**
     * Starts the meter (and activity recognition if the metering service is not running)
     * when background tracking applies, otherwise stops the fleet tracker.
     *
     * @param context : where is initiated
     */
    private void startFleetTracker(Context context) {
        Log.e(TAG, "startFleetTracker");
        // The same rule as pause: with foreground-only mode or no login, this turns into a stop.
        if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE || (!isLoggedIn(context))) {
            stopFleetTracker(context);
            return;
        }

        if (meter == null) {
            meter = new Meter(context);
        }

        meter.start();
        // Records when metering started, in epoch milliseconds.
        Prefs.with(context).save("timestamp_battery_meter_started", System.currentTimeMillis());

        // Activity recognition is registered only when MeteringService does not appear among the
        // running services.
        if (!isServiceRunning(context) && isLoggedIn(context)) {
            if (meter == null) {
                meter = new Meter(context);

            }
            meter.start();
            getInstance().initActivityRecognition(context);
            Prefs.with(context).save("timestamp_battery_meter_started", System.currentTimeMillis());
        }
    }

    /**
     * The meter is always stopped; if none exists yet, one is created just to call stop. Activity
     * recognition updates are removed only in foreground mode, when off duty, or when logged out.
     */
    public void stopFleetTracker(Context context) {
        Log.e(TAG, "stopFleetTracker");
        if (meter == null) {
            meter = new Meter(context);
        }
        meter.stop();
        if (activity != null) {
            // Cancelling the metering notification needs an activity, so it is skipped before the
            // first pause or resume.
            MeteringAlarmReceiver.cancelNotification(activity);
        }

        if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE || !getFleetStatus(context) || (!isLoggedIn(context))) {
            Intent intent = new Intent(context, UserActivityRecognitionReceiver.class);
            // Removal only works on the registration whose PendingIntent matches, so the receiver
            // class, request code 0 and flags must stay the same as in initActivityRecognition.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            client.removeActivityUpdates(pendingIntent);
        }

    }

    public Constants.AppStatus getAppStatus() {
        return isForeground ? Constants.AppStatus.IN_FOREGROUND : Constants.AppStatus.IN_BACKGROUND;
    }

    /**
     * Runs on the stored activity's UI thread and is dropped when no activity is known. Flag 1
     * carries jobs, flag 7 changes duty status, flag 8 is only forwarded, and any other flag shows
     * the dialog and refreshes home.
     */
    public void showNotification(final AppNotification notification) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "GLOBAL TASK DATA :: " + new Gson().toJson(globalNewTaskData));
                switch (notification.getFlag()) {
                    case 1:
                        // When accept_button is 2, the notification is shown as a dialog and home
                        // is refreshed; no offer is queued.
                        if (notification.getAccept_button() == 2) {
                            showNotificationDialog(notification);
                            if (activity instanceof HomeActivity) {
                                refreshHomeData(activity, "home_refresh_push_job_assign_accept_button_2");
                            }
                        } else {
                            try {
                                if (notification.getJobs() != null && !notification.getJobs().isEmpty()) {
                                    // With no offers pending, this notification's jobs become the
                                    // only group. Otherwise they are stamped the same way and
                                    // merged by setNewTaskData.
                                    if (globalNewTaskData == null || Utils.isEmpty(globalNewTaskData.getNewTasks())) {
                                        List<List<NewTask>> newTaskList = new ArrayList<List<NewTask>>();

                                        List<NewTask> newTaskData = notification.getJobs();
                                        for (NewTask task : newTaskData) {
                                            // Each job is marked as just received and gets the
                                            // notification's timer, its accept button and vertical
                                            // 1 for taxi tasks (0 otherwise). The push time is
                                            // parsed from the "yyyy-MM-dd HH:mm:ss" timestamp, and
                                            // m is inherited only when the job has none.
                                            task.setJust_now(1);
                                            task.setTime_left_in_seconds(notification.getTimer());
                                            task.setParentJobTimer(notification.getTimer());
                                            task.setAccept_button(notification.getAccept_button());
                                            task.setVertical(notification.isTaxiTask() ? 1 : 0);
                                            Log.e(TAG, "Task Timer : 2 :: " + notification.getTimer());
                                            task.setM(task.getM() == null ? notification.getM() : task.getM());
                                            task.setPush_time(DateUtils.getInstance().getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));

                                            // A job whose id is empty or "0" takes the
                                            // notification's job id, so setNewTaskData can match
                                            // it by id later.
                                            if (Utils.isEmpty(task.getJob_id()) || task.getJob_id().equals("0")) {
                                                task.setJob_id(notification.getJob_id());
                                            }
                                            // Appointment and mobile-workforce jobs take their
                                            // start and end times, address and customer name from
                                            // the notification. The address falls back to the "no
                                            // address" text, and an existing customer name is
                                            // kept.
                                            if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                                task.job_pickup_datetime = notification.getStart_time();
                                                task.job_delivery_datetime = notification.getEnd_time();
                                                task.job_address = Utils.assign(notification.getEnd_address(),
                                                        Restring.getString(activity, R.string.no_address_specified));
                                                task.name = Utils.isEmpty(task.getCustomerName()) ? Utils.assign(notification.getCust_name()) : task.getCustomerName();


                                            }
                                        }
                                        // Adds the same list object whose jobs were just stamped,
                                        // so the stamped values are what NewTaskActivity sees.
                                        newTaskList.add(notification.getJobs());

                                        globalNewTaskData = new NewTaskData();
                                        globalNewTaskData.setNewTasks(newTaskList);
                                    } else {
                                        for (NewTask task : notification.getJobs()) {
                                            task.setJust_now(1);
                                            task.setTime_left_in_seconds(notification.getTimer());
                                            task.setAccept_button(notification.getAccept_button());
                                            task.setVertical(notification.isTaxiTask() ? 1 : 0);
                                            task.setParentJobTimer(notification.getTimer());
                                            Log.e(TAG, "Task Timer : 1 :: " + notification.getTimer());
                                            if (Utils.isEmpty(task.getJob_id()) || task.getJob_id().equals("0")) {
                                                task.setJob_id(notification.getJob_id());
                                            }
                                            task.setPush_time(DateUtils.getInstance().getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));

                                            task.setM(task.getM() == null ? notification.getM() : task.getM());
                                            if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                                task.job_pickup_datetime = notification.getStart_time();
                                                task.job_delivery_datetime = notification.getEnd_time();
                                                task.job_address = Utils.assign(notification.getEnd_address(),
                                                        Restring.getString(activity, R.string.no_address_specified));
                                                task.name = Utils.isEmpty(task.getCustomerName()) ? Utils.assign(notification.getCust_name()) : task.getCustomerName();
                                            }
                                        }
                                        setNewTaskData(globalNewTaskData, notification);

                                    }
                                } else {
                                    // A flag-1 push with no jobs clears every pending offer.
                                    appManager.setGlobalNewTaskData(null);
                                }
                            } catch (Exception e) {
                                // A failure while building offers is logged; the screen handling
                                // below still runs.
                                e.printStackTrace();
                            }

                            // NewTaskActivity is told to refresh in place rather than reopened.
                            // TaxiActivity gets nothing, and every other screen opens
                            // NewTaskActivity.
                            if (activity instanceof NewTaskActivity) {
                                ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), null);
                            } else if (!(activity instanceof TaxiActivity)) {
                                showNewTaskActivity();
                            }
                        }
                        break;
                    case 7:
                        // is_available 1 means on duty. setFleetStatus saves the value and starts
                        // or stops tracking; without location permission it forces off duty, but
                        // the home toggle and message below still use the pushed value.
                        boolean isOnline = notification.getIs_available() == 1;
                        setFleetStatus(activity, isOnline);
                        if (activity != null && activity instanceof HomeActivity && !activity.isFinishing()) {
                            try {
                                ((HomeActivity) activity).setFleetStatus(isOnline);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        final String status = Restring.getString(activity, (isOnline ? R.string.on_duty : R.string.off_duty));
                        final String message = Utils.assign(Utils.assign(notification.getMessage(), Restring.getString(activity, R.string.obvalin_notification)),
                                Restring.getString(activity, R.string.your_status_was_changed_to_text) + status);

                        Utils.snackBar(activity, message, 2);
                        break;
                    case 8:
                        // Flag 8 is only forwarded to a screen that listens for task status
                        // changes; nothing else is shown.
                        if (activity instanceof TaskNotificationDialog.Listener) {
                            ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), null);
                        }
                        break;
                    default:
                        showNotificationDialog(notification);
                        try {
                            Bundle bundle = new Bundle();
                            // The whole notification travels to the listener in a Bundle, keyed by
                            // the AppNotification class name.
                            bundle.putParcelable(AppNotification.class.getName(), notification);
                            if (activity instanceof TaskNotificationDialog.Listener) {
                                ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Compares the simple class name, so the refresh broadcast is sent from
                        // every screen except one named HomeActivity.
                        if (!activity.getClass().getSimpleName().equals("HomeActivity")) {
                            refreshHomeData(activity, "home_refresh_default_flag");
                        }
                        break;
                }
                MyFirebaseMessagingService.clearNotification(activity);
            }
        });
    }

    /**
     * Replaces the first group that shares any job id (ignoring case) with the incoming jobs;
     * otherwise it inserts them at the front. Example: [[A,B],[C]] plus [C'] gives [[A,B],[C']],
     * while [D] gives [[D],[A,B],[C]].
     */
    private void setNewTaskData(NewTaskData oldTaskData, AppNotification notification) {
        boolean isTaskFound = false;
        outerLoop:
        for (int i = 0; i < oldTaskData.getNewTasks().size(); i++) {
            List<NewTask> newTaskList = oldTaskData.getNewTasks().get(i);
            for (NewTask singleNewTask : newTaskList) {
                List<NewTask> newTasks = notification.getJobs();
                for (NewTask task : newTasks) {
                    if (singleNewTask.getJob_id().equalsIgnoreCase(task.getJob_id())) {
                        // It writes to globalNewTaskData, not to the parameter; at its one caller
                        // these are the same object.
                        globalNewTaskData.getNewTasks().set(i, newTasks);
                        isTaskFound = true;
                        // The labelled break leaves all three loops, so at most one group is
                        // replaced even if several match.
                        break outerLoop;
                    }
                }
            }

        }

        if (!isTaskFound) {
            globalNewTaskData.getNewTasks().add(0, notification.getJobs());
        }
        Log.e(TAG, "IS TASK FOUND :: " + isTaskFound);
    }

    /**
     * Saves the fleet duty status and starts or stops the fleet tracker.
     * Going on duty requires the location permissions to be granted.
     *
     * @param context
     */
    public void setFleetStatus(Context context, boolean isEnabled) {
        // Both coarse and fine location must be granted. If either is missing, the status is
        // forced off and a snackbar is shown; that path casts context to Activity, so a
        // non-activity context throws there.
        if (isEnabled) {
            boolean permissionsGranted = true;
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            for (String per : permissions) {
                permissionsGranted =
                        ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED;
                if (!permissionsGranted) {
                    break;
                }
            }
            if (!permissionsGranted) {
                isEnabled = false;
                Utils.snackBar((Activity) context, Restring.getString(context, R.string.please_grant_permission_location_text), 0);
            }
        }
        // The saved value is the effective one, which is false when permission was refused.
        Prefs.with(context).save("obvalin_fleet_online_status", isEnabled);
        if (isEnabled) {
            startFleetTracker(context);
        } else {
            stopFleetTracker(context);
        }

    }

    public boolean getFleetStatus(Context context) {
        // The default is true, so until a status is saved the fleet counts as on duty.
        return Prefs.with(context).getBoolean("obvalin_fleet_online_status", true);
    }

    public Constants.LocationMode getLocationMode(Context context) {
        // When nothing has been saved, mode code 1 is used.
        int locationModeType = Prefs.with(context).getInt("obvalin_location_mode", 1);
        return Constants.LocationMode.getLocationMode(locationModeType);
    }

    public void setLocationMode(Context context, int modeType) {
        Prefs.with(context).save("obvalin_location_mode", modeType);
    }

    /**
     * Builds a fixed English message. When GPS turns off while the app is in the foreground, the
     * metering notification is also posted; the snackbar appears only with a visible activity.
     */
    public void notifyStateChange(Constants.StateChange stateChange, boolean isEnabled) {
        String message = null;
        switch (stateChange) {
            case GPS_STATE_CHANGED:
                message = "Location settings changed: GPS " + (isEnabled ? "Enabled" : "Disabled");
                if (!isEnabled && activity != null && getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
                    MeteringAlarmReceiver.sendNotification(activity);
                }
                break;
            case NETWORK_STATE_CHANGED:
                message = "Internet status: " + (isEnabled ? "Connected" : "Disconnected");
                break;
        }

        if (activity != null && getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
            Utils.snackBar(activity, message, 2);
        }
    }

    public void saveCredentials(Activity activity, String email) {
        // Only the email is kept, under "obvalin_user_email".
        Prefs.with(activity).save("obvalin_user_email", email);
    }

    public void loadCredentials(Activity activity, EditText etEmail) {
        // With nothing saved, the field is set to an empty string; adjustCursor is then called on
        // it.
        etEmail.setText(Prefs.with(activity).getString("obvalin_user_email", ""));
        Utils.adjustCursor(etEmail);
    }

    public void setNotificationTone(Context context, String value) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE.getKey(), value);
    }

    public void setNotificationToneName(Context context, String value) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), value);
    }

    public String getNotificationToneName(Context context) {
        Keys.Setting setting = Keys.Setting.NOTIFICATIONS_TONE_NAME;
        // The default stored for this setting is a string resource id, which is resolved through
        // Restring.
        return Prefs.with(context).getString(setting.getKey(),
                Restring.getString(context, (int) setting.getDefaultValue()));
    }

    public String getNotificationTone(Context context) {
        Keys.Setting setting = Keys.Setting.NOTIFICATIONS_TONE;
        // null means no tone has been chosen.
        return Prefs.with(context).getString(setting.getKey(), null);
    }

    public void setNotificationVibration(Context context, int value) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), value);
    }

    public int getNotificationVibration(Context context) {
        Keys.Setting setting = Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL;
        return Prefs.with(context).getInt(setting.getKey(), (int) setting.getDefaultValue());
    }

    public boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean askUserToGrantPermission(Activity activity, String permission, String explanation,
                                            int requestCode) {
        // Below API 33, WRITE_EXTERNAL_STORAGE is always requested together with the given
        // permission. From API 33 the three READ_MEDIA permissions take its place, and the given
        // permission is appended unless it is the storage one. Example: CAMERA on API 33 requests
        // images, video, audio and camera.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, permission};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        permission
                };
            }
        }
        return askUserToGrantPermission(activity, permissions, explanation, requestCode);
    }

    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String explanation,
                                            int requestCode) {
        // Calls the full overload with the rationale check left in force.
        return getInstance().askUserToGrantPermission(activity, permissions, explanation, requestCode, false);
    }

    /**
     * Asks user to grant permission. You should override onRequestPermissionsResult in the
     * activity from where you are calling the method.
     * Performs following actions
     * 1) Checks whether the permissions are already granted, if yes, will return true
     * 2) Checks whether explanation is needed for the first missing permission, if not
     * (or if it is overridden) then asks permissions, otherwise shows the explanation
     * 3) returns false if any permission is missing
     *
     * @param activity
     * @param explanation
     * @param requestCode
     * @return
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String explanation,
                                            int requestCode, boolean overrideShouldShowExplanation) {
        String permissionFound = null;

        // The first missing permission decides whether a rationale is due, but the request below
        // asks for the whole array, including permissions already granted.
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                permissionFound = permission;
                break;
            }
        }
        if (permissionFound == null) {
            return true;
        }

        // shouldShowRequestPermissionRationale is false on the first request and after "don't ask
        // again", so in both cases the system dialog is requested instead of the explanation.
        final boolean explanationRequired = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionFound);
        Log.e(TAG, "askUserToGrantPermission: explanationRequired(" + explanationRequired + "): " + permissionFound);
        if (!explanationRequired || overrideShouldShowExplanation) {
            // show request permission dialog
            Log.e(TAG, "Request permissions");
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            //show explanation
            Utils.snackBar(activity, explanation == null ? Restring.getString(activity, R.string.please_grant_permission) : explanation,
                    0);
        }
        // Also returns false when a request was just made; the outcome arrives later in the
        // activity's onRequestPermissionsResult.
        return false;
    }

    public void setLanguage(Context context, String language) {
        Keys.Setting setting = Keys.Setting.LANGUAGE;
        // The language code is saved before it is applied, so getLanguage returns it even if
        // updating resources fails.
        Prefs.with(context)
                .save(setting.getKey(), language);

        Locale myLocale = new Locale(language);
        // Changes the JVM default locale as well as this context's resources, so locale-dependent
        // formatting follows the choice too.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        Resources res = context.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

    }

    public void setLanguageStrings(Context context, Translation translation, String locale) {
        setLanguage(context, locale);
        // The locale is applied before the translated strings are stored for Restring.
        Restring.saveStrings(context, translation);
    }

    public String getLanguage(Context context) {
        Keys.Setting setting = Keys.Setting.LANGUAGE;
        return Prefs.with(context).getString(setting.getKey(), (String) setting.getDefaultValue());
    }

    public boolean isEnglishLanguage(Context context) {
        String language = (String) Keys.Setting.LANGUAGE.getDefaultValue();
        // True when the saved language equals the setting's default value, and also when nothing
        // has been saved.
        return getLanguage(context).equals(language);
    }

    public void setNavigationApp(Context context, int position) {
        Keys.Setting setting = Keys.Setting.NAVIGATION_APP;
        // Stores the chosen position as an int; getNavigationApp falls back to the setting's
        // default.
        Prefs.with(context).save(setting.getKey(), position);
    }

    public int getNavigationApp(Context context) {
        Keys.Setting setting = Keys.Setting.NAVIGATION_APP;
        return Prefs.with(context).getInt(setting.getKey(), (int) setting.getDefaultValue());
    }

    public int getMapStyleApp(Context context) {
        // Stores the map style as a position index, with the setting's default when unset.
        Keys.Setting setting = Keys.Setting.MAP_STYLE;
        return Prefs.with(context).getInt(setting.getKey(), (int) setting.getDefaultValue());
    }

    public void setMapStyleApp(Context context, int position) {
        Keys.Setting setting = Keys.Setting.MAP_STYLE;
        Prefs.with(context).save(setting.getKey(), position);
    }

    public boolean isRoutingEnabled(Context context) {
        // The routing, invoicing, caching and UDP flags all default to false when never saved.
        return Prefs.with(context).getBoolean("is_routing_enabled", false);
    }

    public void setRouting(Context context, boolean flag) {
        Prefs.with(context).save("is_routing_enabled", flag);
    }

    public boolean isInVoicingModuleEnabled(Context context) {
        return Prefs.with(context).getBoolean("is_inVoice_enabled", false);
    }

    public void setInvoicingModule(Context context, boolean flag) {
        Prefs.with(context).save("is_inVoice_enabled", flag);
    }

    public boolean isCachingEnable(Context context) {
        return Prefs.with(context).getBoolean("is_caching_enabled", false);
    }

    public void setCaching(Context context, boolean flag) {
        Prefs.with(context).save("is_caching_enabled", flag);
    }

    public void restartLocationUpdateService(Context context) {
        // Login is checked through the stored activity while the mode uses the context. With
        // foreground mode or no login, tracking stops; otherwise work is done only when on duty.
        if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE || (!isLoggedIn(activity))) {
            stopFleetTracker(context);
        } else if (getFleetStatus(context)) {
            boolean permissionsGranted = true;
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            for (String per : permissions) {
                permissionsGranted =
                        ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED;
                if (!permissionsGranted) {
                    break;
                }
            }
            if (permissionsGranted) {
                startFleetTracker(context);
                Log.i(TAG, "Service restart");
            } else {
                // Without location permission, tracking is not restarted, but the online status
                // below is still sent.
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_grant_permission_location_text), 0);
            }
            sendOnlineStatus(context);
        }
    }

    /**
     * Sends the last known location, battery level and GPS state to the server
     *
     * @param context
     */
    private void sendOnlineStatus(Context context) {
        // Sends one location sample with latitude, longitude, battery level, GPS on (1) or off (0)
        // and d_acc 1. It returns early when either coordinate is exactly 0, which is taken as no
        // fix yet.
        JSONArray locationDataArr = null;
        try {
            if (LocationUtils.LATITUDE == 0 || LocationUtils.LONGITUDE == 0) {
                return;
            }
            locationDataArr = new JSONArray();
            JSONObject locationData = new JSONObject();
            locationData.put("lat", Double.toString(LocationUtils.LATITUDE));
            locationData.put("lng", Double.toString(LocationUtils.LONGITUDE));
            locationData.put("bat_lvl", Utils.getBatteryLevel(context));
            locationData.put("gps", LocationUtils.isGPSEnabled(context) ? 1 : 0);
            locationData.put("d_acc", 1);
            locationDataArr.put(locationData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "locationDataArr" + locationDataArr.toString());

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("location", locationDataArr)
                .add("fleet_id", Dependencies.getFleetId(context))
                .build();

        RestClient.getApiInterface(context).updateFleetLocation(commonParams.getMap()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                try {
                    CommonResponse commonResponse = response.body();
                    // An invalid-token reply stops tracking and, when a screen is known, runs the
                    // expired-session logout with its dialog.
                    if (commonResponse.getStatus() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                        AppManager appManager = AppManager.getInstance();
                        if (appManager != null) {
                            appManager.stopFleetTracker(context);
                            Activity currentActivity = appManager.getActivity();
                            if (currentActivity != null) {
                                appManager.invalidateSession(currentActivity, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Example: caching on and offline gives true; caching on and online gives false, so requests
     * go to the server.
     */
    public boolean isCachingRequired(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    public boolean isNetworkOrCacheEnable(Activity context) {
        // Passes when either caching is on or the device is online; only when both fail is a
        // snackbar shown and false returned.
        boolean isCacheEnable = (isCachingEnable(context) || NetworkUtils.isDeviceOnline(context));
        if (!isCacheEnable) {
            Utils.snackBar(context, Restring.getString(context, R.string.not_connected_to_internet_text), 0);
            return false;
        } else {
            return true;
        }
    }

    public boolean isCachingRequired(Context context, int responseCode) {
        // Reads the caching flag through the stored activity and is true only when the response
        // code maps to NETWORK_ERROR.
        return isCachingEnable(activity) && Codes.StatusCode.get(responseCode) == Codes.StatusCode.NETWORK_ERROR;

    }

    /**
     * Both getFirebaseInstance overloads fill the same field, so whichever context is used first
     * creates the instance that all later calls share.
     */
    private FirebaseAnalytics getFirebaseInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }

        return mFirebaseAnalytics;
    }

    private FirebaseAnalytics getFirebaseInstance(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        return mFirebaseAnalytics;
    }

    /**
     * Events are logged only in release builds and with an empty bundle. Errors, such as a null
     * stored activity, are caught and logged.
     */
    public void logFirebaseEvent(String eventType) {
        if (Config.isRelease()) {
            Bundle bundle = new Bundle();
            try {
                getFirebaseInstance().logEvent(eventType, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logFirebaseEvent(Context context, String eventType) {
        if (Config.isRelease()) {
            Bundle bundle = new Bundle();
            try {
                getFirebaseInstance(context).logEvent(eventType, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logFirebaseEvent(String eventType, Bundle bundle) {
        if (Config.isRelease()) {
            try {
                getFirebaseInstance().logEvent(eventType, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public FleetInfo getFleetInfo() {
        // Falls back to the stored copy, using the stored activity as the context.
        return fleetInfo == null ? Dependencies.getFleetInfo(getActivity()) : fleetInfo;
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public FleetInfo getFleetInfo(Context context) {
        return fleetInfo == null ? Dependencies.getFleetInfo(context) : fleetInfo;
    }

    /**
     * Returns the fleet's own name for a task when fleet info exists; otherwise, or if reading it
     * throws, the default task string.
     */
    public String callTaskas(Context context) {
        String task;
        try {
            if (getFleetInfo() != null) {
                FleetInfo fleetInfo = getFleetInfo();
                task = fleetInfo.getTaskName(context);
            } else {
                task = Restring.getString(context, R.string.task);
            }
        } catch (Exception e) {
            task = Restring.getString(context, R.string.task);
        }

        return task;
    }

    public void dismissMockLocationDialog() {
        try {
            if (dialogMockLocation != null && dialogMockLocation.isShowing()) {
                dialogMockLocation.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUdpMode(Context context, boolean isEnabled) {
        Prefs.with(context).save("is_udp_enabled", isEnabled);
    }

    public boolean isUdpEnable(Context context) {
        return Prefs.with(context).getBoolean("is_udp_enabled", false);
    }

    /**
     * Uses the stored activity. It first ages pending offers by the seconds since the last
     * refresh, then refreshes NewTaskActivity in place or opens it for a result.
     */
    public void showNewTaskActivity() {
        if (activity != null) {
            long lastHitTime = (System.currentTimeMillis() - Dependencies.getLastRefreshTime(activity)) / 1000;
            // Integer division makes anything under one second 0, and then no timer is changed.
            if (lastHitTime > 0) {
                List<List<NewTask>> deletedTaskList = new ArrayList<>();
                if (globalNewTaskData != null && !Utils.isEmpty(globalNewTaskData.getNewTasks())) {
                    for (List<NewTask> newTaskList : globalNewTaskData.getNewTasks()) {
                        for (NewTask task : newTaskList) {
                            // Only jobs with time left and no push time are aged. Example: 30 s
                            // left and 12 s elapsed leaves 18; 40 s elapsed drops the job's whole
                            // group.
                            if (task.getTime_left_in_seconds() > 0 && task.getPush_time() == 0) {
                                long timeDifference = task.getTime_left_in_seconds() - lastHitTime;
                                if (timeDifference > 0) {
                                    task.setTime_left_in_seconds(timeDifference);
                                    task.setParentJobTimer(timeDifference);
                                } else {
                                    deletedTaskList.add(newTaskList);
                                }
                            }
                        }
                    }
                    // Expired groups are removed after the loops so the list is not changed while
                    // it is being iterated; a group listed twice is removed once.
                    globalNewTaskData.getNewTasks().removeAll(deletedTaskList);
                }
            }
            if (activity instanceof NewTaskActivity) {
                try {
                    ((NewTaskActivity) activity).refreshData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Open New Task Activity");
                Intent intent = new Intent(activity, NewTaskActivity.class);
                // Tells NewTaskActivity whether it was opened from HomeActivity.
                intent.putExtra("is_from_home", activity instanceof HomeActivity);
                // Request code OPEN_NEW_TASK_ACTIVITY identifies the result coming back from
                // NewTaskActivity.
                activity.startActivityForResult(intent, Codes.Request.OPEN_NEW_TASK_ACTIVITY);
                activity.overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);
            }
        }
    }

    public NewTaskData getGlobalNewTaskData() {
        return globalNewTaskData;
    }

    public void setGlobalNewTaskData(NewTaskData newTaskData) {
        this.globalNewTaskData = newTaskData;
    }

    /**
     * Any dialog already open is dismissed before the new notification is shown, so only the
     * latest one is visible.
     */
    private void showNotificationDialog(AppNotification notification) {
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
            notificationDialog.showDialog(activity, notification);
        } else {
            notificationDialog = new NotificationDialog();
            notificationDialog.showDialog(activity, notification);
        }
    }

    public void dismissNotificationDialog() {
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
        }
    }

    /**
     * Marks a task as arrived automatically when the given location is within
     * the task's auto arrival distance.
     */
    public void updateTaskStatus(LatLng latLng) {
        // Works only on HomeActivity and TaskDetailsActivity. A task qualifies when the fix is
        // closer than its positive auto-arrival distance and no request is in flight; for example,
        // 60 m away with a 100 m distance qualifies. Any exception is logged.
        try {
            if (activity instanceof HomeActivity) {
                ArrayList<Task> tasksList = ((HomeActivity) activity).getTimeSortedTaskList();
                if (tasksList == null || tasksList.size() == 0) {
                    return;
                }
                for (Task currentTask : tasksList) {
                    // Because && binds tighter than ||, this reads as (accepted and taxi) or (has
                    // arrive option, started and not taxi).
                    if (currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED && currentTask.isTaxiTask() ||
                            (currentTask.hasArriveOption() && currentTask.getTaskStatus() == Constants.TaskStatus.STARTED &&
                                    !currentTask.isTaxiTask())) {

                        Log.e(TAG, "Auto Arrival Distance ::" + currentTask.getAutoArrivalDistance());
                        Log.e(TAG, "Current Distance ::" + MapUtils.distanceInMeters(latLng, currentTask.getLatLng()));
                        if ((currentTask.getAutoArrivalDistance() > 0) && MapUtils.distanceInMeters(latLng, currentTask.getLatLng())
                                < currentTask.getAutoArrivalDistance() && !isHitInProgress
                                && getFleetInfo(activity).getVerify_otp_before_job_status() != Constants.TaskStatus.ARRIVED.value) {
                            changeTaskStatus(currentTask, tasksList);
                        }
                    }
                }
            } else if (activity instanceof TaskDetailsActivity) {
                final Task currentTask = ((TaskDetailsActivity) activity).getCurrentTask();
                if (currentTask != null && (currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED && currentTask.isTaxiTask() ||
                        (currentTask.hasArriveOption() && currentTask.getTaskStatus() == Constants.TaskStatus.STARTED &&
                                !currentTask.isTaxiTask()))) {
                    Log.e(TAG, "Auto Arrival Distance ::" + currentTask.getAutoArrivalDistance());
                    Log.e(TAG, "Current Distance ::" + MapUtils.distanceInMeters(latLng, currentTask.getLatLng()));
                    if ((currentTask.getAutoArrivalDistance() > 0) && MapUtils.distanceInMeters(latLng, currentTask.getLatLng())
                            < currentTask.getAutoArrivalDistance() && !isHitInProgress) {

                        if ((((TaskDetailsActivity) activity).otpDialog != null) && (((TaskDetailsActivity) activity).otpDialog.isShowing())) {
                            if (fleetInfo.getVerify_otp_before_job_status() != Constants.TaskStatus.ARRIVED.value && !((TaskDetailsActivity) activity).otpDialog.isShowing()) {
                                changeTaskStatus(currentTask, null);
                            }
                        } else {
                            ((TaskDetailsActivity) activity).performChangeTaskStatus(true, "", false, new OtpListener() {
                                @Override
                                public void onOtpSuccess(Task task) {
                                    changeTaskStatus(task, null);
                                }

                                @Override
                                public void onOtpFailure() {
                                    if (((TaskDetailsActivity) activity).otpDialog != null) {
                                        ((TaskDetailsActivity) activity).otpDialog.clearOtp();
                                        ((TaskDetailsActivity) activity).otpDialog.hide();
                                    }
                                }
                            });
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optimistic update: the task is marked ARRIVED in memory and in Realm before the request.
     * Success pushes it to the visible screen, and failure restores the previous status. tasksList
     * is null when called from the details screen and is read only on the home branch.
     */
    private void changeTaskStatus(final Task currentTask, final ArrayList<Task> tasksList) {

        final int previousStatus = currentTask.getTaskStatus().value;
        final int intendedStatus = Constants.TaskStatus.ARRIVED.value;
        currentTask.setJob_status("" + intendedStatus);
        RealmOperations.updateTaskIfExist(activity, currentTask);
        isHitInProgress = true;

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", intendedStatus)
                .add("job_id", currentTask.getJob_id())
                .add("reason", "")
                .add("custom_fields", getUpdatableCustomFields(intendedStatus, currentTask))
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("is_auto_arrival_status", 1)
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity)).build();

        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        isHitInProgress = false;
                        if (activity instanceof TaskDetailsActivity) {
                            ((TaskDetailsActivity) activity).setCurrentTask(currentTask);
                        } else if (activity instanceof HomeActivity) {

                            // The home list entry with the same job id (ignoring case) is replaced
                            // and the list handed back to HomeActivity; only the first match is
                            // replaced.
                            for (int i = 0; i < tasksList.size(); i++) {
                                if (currentTask.getJob_id().equalsIgnoreCase(tasksList.get(i).getJob_id())) {
                                    tasksList.set(i, currentTask);
                                    ((HomeActivity) activity).setTimeSortedTasksList(tasksList);
                                    break;
                                }
                            }

                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // The status saved before the request is written back to memory and Realm
                        // so the screen does not show ARRIVED for a change the server refused.
                        currentTask.setJob_status("" + previousStatus);
                        RealmOperations.updateTaskIfExist(activity, currentTask);
                        if (activity instanceof TaskDetailsActivity) {
                            ((TaskDetailsActivity) activity).setCurrentTask(currentTask);
                        }
                        isHitInProgress = false;
                    }
                });

    }

    private JSONArray getUpdatableCustomFields(int status, Task task) {
        Log.e(TAG, "getUpdatableCustomFields");
        // Custom fields are sent only for the SUCCESSFUL status; any other status returns null.
        if (status!= Constants.TaskStatus.SUCCESSFUL.value){
            return null;
        }

        JSONArray pendingCustomFields = new JSONArray();
        if (task.hasCustomFields()) {
            for (CustomField field : task.getFields().getCustom_field()) {
                if (field.needsUpdate()) {
                    try {
                        String label = field.getLabel();
                        String value = Utils.assign(field.getUpdatedValue(), "", Utils.assign(field.getFleet_data(), field.getData()));
                        JSONObject singleCustomField = new JSONObject();
                        singleCustomField.put("custom_field_label", label);
                        singleCustomField.put("data", value);
                        // The sent value is stored back on the field as fleet data, so the task
                        // keeps what was submitted.
                        field.setFleet_data(value);
                        pendingCustomFields.put(singleCustomField);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.e(TAG, "getUpdatableCustomFields: Pending Custom Fields: " + pendingCustomFields);
        // An empty array is returned as null, so callers get either null or at least one field.
        return pendingCustomFields.length() != 0 ? pendingCustomFields : null;
    }

    public void askUserToLogout(final Activity activity) {
        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout");
        // Logout is blocked while caching is on and the device is offline, so offline work is not
        // lost.
        if (isCachingRequired(activity)) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.not_connected_to_internet_text));
            return;
        }
        new OptionsDialog.Builder(activity)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // When online with pending offline tasks, those are synced (tagged
                        // "logout") instead of logging out in this tap.
                        if (NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)) {
                            RealmOperations.syncPendingTask(activity, false, "logout");
                        } else {
                            AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_yes");

                            CommonParams commonParams = new CommonParams.Builder()
                                    .add("access_token", Dependencies.getAccessToken(activity))
                                    .build();
                            RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).
                                    enqueue(new ResponseResolver<CommonResponse>(activity,
                                            true, true) {

                                        @Override
                                        public void success(CommonResponse commonResponse) {
                                            // The session is cleared only after the server accepts
                                            // the logout; on failure the user stays logged in.
                                            AppManager.getInstance().invalidateSession(activity, false);
                                        }

                                        @Override
                                        public void failure(APIError error) {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_no");
                    }
                })
                .build()
                .show();
    }

    public void updateCurrentLocation(Activity activity) {
        // Skips destroyed screens. Both the success and failure callbacks are empty, so the result
        // is ignored.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        LatLng latLng = LocationUtils.getLastLatLng(activity);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("latitude", latLng.latitude)
                .add("longitude", latLng.longitude)
                .build();
        RestClient.getApiInterface(activity).updateOnDutyLocation(commonParams.getMap()).enqueue(
                new ResponseResolver<CommonResponse>(activity) {
                    @Override
                    protected void success(CommonResponse commonResponse) {

                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                }
        );
    }

    public String getDirectionApiTravelMode() {
        // A transport type that cannot be parsed is read as code 0. Bicycle and foot map to the
        // matching Directions API mode names; everything else uses driving.
        int code = Utils.toInt(getFleetInfo().getTransport_type(), 0);
        Constants.TransportType type = Constants.TransportType.getTransportTypeByCode(code);
        if (type == Constants.TransportType.BICYCLE) {
            return "bicycling";
        } else if (type == Constants.TransportType.FOOT) {
            return "walking";
        }
        return "driving";
    }

    /**
     * Splits at the last dot, keeps only ASCII letters and digits in the base, then prepends four
     * random alphanumerics and the epoch milliseconds. Example: "my photo.jpg" becomes "Xy7Q" plus
     * the millisecond count, then "-myphoto.jpg".
     */
    private String getUniqueFileName(String fileName) {
        String extension = "";
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf('.'));
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        fileName = fileName.replaceAll("[^a-zA-Z0-9]", "");

        final long TS = System.currentTimeMillis();
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        final int N = AB.length();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(AB.charAt((int) Math.floor(Math.random() * N)));
        }
        return sb.toString() + TS + "-" + fileName + extension;
    }

    public void updateImage(final Activity activity, String imagePath, String folder, final AWSUploadListener awsUploadListener) {
        try {
            // When offline, the listener gets the error message at once and nothing is uploaded.
            if (!NetworkUtils.isDeviceOnline(activity)) {
                awsUploadListener.onError(activity.getString(R.string.not_connected_to_internet_text));
                return;
            }
            final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            File file = new File(imagePath);
            // The S3 client is built from the access key pair in the current fleet info, so this
            // throws (and reports the generic error) when that info or its AWS block is missing.
            final AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(getFleetInfo().getAws().getAws_access_key_id()
                    , getFleetInfo().getAws().getAws_secret_key()));

            // The object key is the folder plus the unique name. The upload goes to the "obvalin"
            // bucket with public-read access.
            final String key = folder + "/" + getUniqueFileName(file.getName());
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(activityWeakReference.get())
                    .s3Client(s3Client)
                    .build();

            TransferObserver uploadObserver;
            try {
                uploadObserver =
                        transferUtility.upload(
                                "obvalin",
                                key,
                                file, CannedAccessControlList.PublicRead);

            } catch (IllegalArgumentException e) {
                // A file the transfer utility rejects is reported with its path as the error text.
                awsUploadListener.onError(imagePath);
                return;
            }
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.e(TAG, "Transfer State :: " + state.name());
                    if (TransferState.COMPLETED == state) {

                        // The reported URL is the resource URL for the key in the same bucket.
                        String permanentURL = s3Client.getResourceUrl("obvalin", key);

                        try {
                            awsUploadListener.onUploaded(permanentURL);
                        } catch (Exception e) {
                            // If the listener's own onUploaded throws, the listener is told to
                            // retry through onError.
                            awsUploadListener.onError(activity.getString(R.string.some_error_occurred_please_retry));
                        }

                        Log.e(TAG, "URL :: " + permanentURL);
                    } else if (TransferState.FAILED == state ||
                            TransferState.CANCELED == state) {
                        // Failed and cancelled transfers are both reported with the slow-internet
                        // message.
                        awsUploadListener.onError(activity.getString(R.string.slow_internet));
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // The percentage is computed only for the progress log.
                    float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                    int percentDone = (int) percentDonef;

                    Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                            + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
                }

                @Override
                public void onError(int id, Exception ex) {

                    Log.e(TAG, "AWS ERROR :: ");
                    ex.printStackTrace();
                    // Handle errors
                    awsUploadListener.onError(ex.getMessage());
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
            awsUploadListener.onError(activity.getString(R.string.some_error_occurred));
        }
    }

    public void refreshHomeData(Context context, String filterValue) {

        // A local broadcast with action "home_refresh_data"; the "home_refresh" extra is added
        // only when filterValue has data.
        Intent intent = new Intent("home_refresh_data");
        if (Utils.hasData(filterValue)) {
            intent.putExtra("home_refresh", filterValue);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public void initActivityRecognition(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registers only when the accelerometer, gyroscope and magnetic field sensors all exist;
        // otherwise it returns without registering.
        if (null != sensorManager && null != sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                && null != sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
                && null != sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        ) {
            // Requests both entering and leaving STILL, and only entering for the running,
            // bicycle, foot, vehicle and walking activities.
            List<ActivityTransition> transitions = new ArrayList<>();
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.STILL)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.STILL)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());


            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.RUNNING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_BICYCLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_FOOT)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.WALKING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);
            ActivityRecognitionClient activityRecognitionClient = ActivityRecognition.getClient(context);
            // The PendingIntent here (receiver class, request code 0, FLAG_MUTABLE) is the one
            // stopFleetTracker rebuilds to remove these updates.
            activityRecognitionClient.requestActivityTransitionUpdates(request,
                    PendingIntent.getBroadcast(context, 0, new Intent(context, UserActivityRecognitionReceiver.class), PendingIntent.FLAG_MUTABLE)).addOnSuccessListener(
                    aVoid -> Log.d("alex", "success"));

            Log.e(TAG, "Activity Recognition Called");
        }


    }

    /**
     * Matches running services by the exact class name "obvalin.metering.MeteringService". Since
     * API 26, getRunningServices reports only the app's own services.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            Log.e(TAG, "Running Services:: ");
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                Log.e(TAG, service.service.getClassName());
                if ("obvalin.metering.MeteringService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cached result of getObvalinDataDir; setObvalinDataDir can replace it.
     */
    private static File obvalinDataDir;

    /**
     * Returns the directory used for app data files, resolved on first use:
     * the app specific external files dir on API 29+, the external storage
     * directory otherwise.
     */
    public static File getObvalinDataDir() {
        try {
            if (obvalinDataDir == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Reads the singleton's stored activity directly, so the instance must exist
                    // and have seen a pause or resume. Otherwise the exception is caught and null
                    // is returned.
                    obvalinDataDir = appManager.activity.getExternalFilesDir(null);
                } else {
                    obvalinDataDir = Environment.getExternalStorageDirectory();
                }
            }
            return obvalinDataDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setObvalinDataDir(File obvalinDataDir) {
        // Logs the new directory under the BaseApplication tag.
        Log.i("### BaseApplication ###", "Obvalin Data Directory set to " + obvalinDataDir);
        // Overrides the cached directory, including one already resolved by getObvalinDataDir.
        AppManager.obvalinDataDir = obvalinDataDir;
    }
}
