/*
 * Runs AppManager's jobs against a live HomeActivity backed by the local BackendServer. setUp
 * moves the seed's task days to today, points the app in manual mode at the server's URL, stores
 * tokens, grants location permissions, starts the home screen and waits for its first task list.
 * Each test then edits the server's JSON in place through agent() and task(), triggers an
 * AppManager call, and polls the server or the screen with Backend.await. tearDown stops the
 * server and clears the queued new-task data, because appManager comes from getInstance rather
 * than being built per test.
 */
package obvalin.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.activities.HomeActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.listener.AWSUploadListener;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** AppManager's jobs as the task screens use them, with the home screen open on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    /**
     * tearDown resets this instance's new-task data so that a job queued by one test is not seen
     * by the next.
     */
    private final AppManager appManager = AppManager.getInstance();
    private BackendServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        server = Backend.start();
        // Seed tasks carry a fixed day, and swapping it for today keeps them in the day's list
        // that the home screen loads; a task without one of the two keys is left unchanged.
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            for (String key : new String[]{"job_pickup_datetime", "job_delivery_datetime"}) {
                if (task.has(key)) task.addProperty(key, task.get(key).getAsString().replace("2025-01-15", today));
            }
        }
        agent().add("aws", JsonParser.parseString("{\"aws_access_key_id\":\"key\",\"aws_secret_key\":\"secret\"}"));
        // In MANUAL mode with a stored URL, Config returns that URL, as ConfigTest shows, so the
        // app's requests go to this server.
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        // The stored access and device tokens let the home screen load as a logged-in agent; the
        // logout and expiry tests expect them to be cleared.
        Dependencies.saveAccessToken(context, "token-asha");
        Dependencies.saveDeviceToken(context, "device-1");
        // The duty test later denies fine location to check that going on duty is refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Items in the list mean the first task load has finished, so every test starts from a
        // loaded screen.
        Backend.await(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerview);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        ShadowActivity shadow = shadowOf(home);
        // Each call removes one queued start, so the loop ends once none are left and later tests
        // read only the starts they cause themselves.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screen may open the new-task list for the seed's open offer; start clean
        }
    }

    @After
    public void tearDown() {
        server.stop();
        appManager.setGlobalNewTaskData(null);
    }

    /**
     * Returns the live JsonObject inside the server's data, so edits made through it change what
     * the server answers next, and values the server records can be read back from it.
     */
    private JsonObject agent() {
        return server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    /**
     * Finds a seed task by numeric job_id with a linear scan and returns null when no task
     * matches; the result is also a live object.
     */
    private JsonObject task(long id) {
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The refresh broadcast, then the second the home screen waits before it reloads. */
    private void refreshHome() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        appManager.refreshHomeData(home, "home_refresh_test");
        // The first idle delivers the broadcast, and idleFor advances the looper clock by two
        // seconds so the delayed reload runs too.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void screensReportResumeAndPauseAndAStoredPushIsHandledOnResume() {
        // The started home screen is the current activity and is in the foreground; pausing it
        // through the controller must switch the status to background.
        assertEquals(home, appManager.getActivity());
        assertEquals(Constants.AppStatus.IN_FOREGROUND, appManager.getAppStatus());
        controller.pause();
        assertEquals(Constants.AppStatus.IN_BACKGROUND, appManager.getAppStatus());

        // a duty change pushed while the app was away
        new Gson().fromJson("{\"flag\":7,\"is_available\":1,\"message\":\"On duty\"}", AppNotification.class)
                .saveToSharedPreferences(home);
        // Duty is forced off first, so after resume only the stored push with is_available 1 can
        // turn it back on; handling the push must also remove it from prefs.
        appManager.setFleetStatus(home, false);
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(appManager.getFleetStatus(home));
        assertFalse(AppNotification.isAvailableInPrefs(home));
    }

    @Test
    public void newJobPushIsQueuedWithItsTimerAndOpensTheNewTaskList() {
        // A flag 1 push with an accept button and a 30-second timer. The first queued task is
        // expected to carry the push's own job_id 5004, not the inner jobs entry's 0, with
        // time_left_in_seconds equal to the timer.
        appManager.showNotification(new Gson().fromJson("{\"flag\":1,\"accept_button\":1,\"timer\":30,\"job_id\":5004,"
                + "\"timestamp\":\"" + today + " 10:00:00\",\"jobs\":[{\"job_id\":0,\"job_type\":1}]}", AppNotification.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("5004", appManager.getGlobalNewTaskData().getNewTasks().get(0).get(0).getJob_id());
        assertEquals(30, appManager.getGlobalNewTaskData().getNewTasks().get(0).get(0).getTime_left_in_seconds());
        // The new-task list is expected to be started for result with code 540 and with
        // is_from_home set to true.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewTaskActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(540, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("is_from_home", false));
    }

    @Test
    public void onDutyTracksAndSendsTheLocationAndDutyPingToTheServer() {
        // Background location mode plus going on duty lets restartLocationUpdateService send the
        // LocationUtils coordinates, which the server stores as a path point on the agent.
        appManager.setLocationMode(home, Constants.LocationMode.BACKGROUND_MODE.code);
        appManager.setFleetStatus(home, true);
        assertTrue(appManager.getFleetStatus(home));

        LocationUtils.LATITUDE = 12.5;
        LocationUtils.LONGITUDE = 77.25;
        appManager.restartLocationUpdateService(home);
        Backend.await(() -> agent().has("path"));
        JsonArray path = agent().getAsJsonArray("path");
        assertEquals("12.5", path.get(path.size() - 1).getAsJsonObject().get("lat").getAsString());

        LocationUtils.LATITUDE = 13.0;
        // updateCurrentLocation sends a fresh ping, and the server writes the new latitude onto
        // the agent record.
        appManager.updateCurrentLocation(home);
        Backend.await(() -> agent().get("latitude").getAsDouble() == 13.0);

        // going on duty without the location permissions keeps the agent off duty
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        appManager.setFleetStatus(home, true);
        assertFalse(appManager.getFleetStatus(home));
    }

    @Test
    public void anExpiredTokenOnTheLocationPingEndsTheSessionAfterTheNotice() {
        // Same duty setup as above, but with a token the server rejects, so the location ping
        // itself sets off the expired-session handling.
        appManager.setLocationMode(home, Constants.LocationMode.BACKGROUND_MODE.code);
        appManager.setFleetStatus(home, true);
        LocationUtils.LATITUDE = 12.5;
        LocationUtils.LONGITUDE = 77.25;
        Dependencies.saveAccessToken(home, "token-revoked");
        appManager.restartLocationUpdateService(home);
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The login data is already gone while the notice shows; the remaining steps wait for its
        // OK.
        assertNull(Dependencies.getLoginData(home));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(appManager.isLoggedIn(home));
        assertTrue(Prefs.with(home).getBoolean("is_session_expired", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAsksFirstThenLogsOutAtTheServer() {
        // The confirmation's positive button starts the server logout, and the home screen
        // finishing marks the point where the app side is done.
        appManager.askUserToLogout(home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(home::isFinishing);

        assertFalse(appManager.isLoggedIn(home));
        assertEquals("", Dependencies.getAccessToken(home));
        assertEquals("", agent().get("device_token").getAsString());
    }

    @Test
    public void aStartedTaskWithAnArriveStepIsMarkedArrivedWhenTheAgentIsNear() {
        JsonObject pickup = task(5001);
        // Status 4 puts the task in the started state, which the wait below checks, and the
        // optional fields turn on the arrive step with an auto-arrival distance of 200.
        pickup.addProperty("job_status", "4");
        pickup.getAsJsonObject("fields").add("app_optional_fields", JsonParser.parseString(
                "[{\"label\":\"arrived\",\"value\":\"1\"},{\"label\":\"auto_arrival_distance\",\"value\":\"200\"}]"));
        refreshHome();
        Backend.await(() -> home.getTimeSortedTaskList() != null && !home.getTimeSortedTaskList().isEmpty()
                && home.getTimeSortedTaskList().get(0).getTaskStatus() == Constants.TaskStatus.STARTED);

        // The test expects this point to lie within that distance of the task, so the task moves
        // to status 5.
        appManager.updateTaskStatus(new LatLng(12.9720, 77.5946));
        Backend.await(() -> pickup.get("job_status").getAsString().equals("5"));
    }

    @Test
    public void permissionRequestsKeepTheScreensRequestCode() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With camera denied, the call returns false and requests the permission under the
        // caller's code 2; with fine location granted in setUp, it returns true and accepts a null
        // rationale.
        assertFalse(appManager.askUserToGrantPermission(home, new String[]{Manifest.permission.CAMERA}, "camera", 2));
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(appManager.askUserToGrantPermission(home, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, null, 1));
    }

    @Test
    public void anUploadLandsInTheBucketFolderAndReportsItsUrl() throws Exception {
        // The file name has a space, which the expected URL drops: the stored name is four letters
        // or digits, then digits, then the name without the space.
        File photo = new File(context.getCacheDir(), "my photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicReference<String> url = new AtomicReference<>();
        appManager.updateImage(home, photo.getPath(), "task_images", new AWSUploadListener() {
            @Override
            public void onUploaded(String link) {
                url.set(link);
            }

            @Override
            public void onError(String message) {
                // Errors also fill the reference, so the wait ends on failure and the assertion's
                // message shows the error text.
                url.set("error: " + message);
            }
        });
        Backend.await(() -> url.get() != null);
        assertTrue(url.get(), url.get().matches("file:.*/obvalin/task_images/[a-zA-Z0-9]{4}\\d+-myphoto\\.png"));
        assertTrue(new File(android.net.Uri.parse(url.get()).getPath()).isFile());
    }

    @Test
    public void theRefreshBroadcastReloadsTheHomeList() {
        // Assigning task 5004 to fleet 101 with status 1 is expected to add it to the agent's
        // list, which then holds three tasks after the refresh.
        task(5004).addProperty("fleet_id", "101");
        task(5004).addProperty("job_status", "1");
        refreshHome();
        Backend.await(() -> home.getTimeSortedTaskList().size() == 3);
    }

    @Test
    public void noticesShowOnTheScreenInFront() {
        appManager.showMockLocationDialog();
        AlertDialog mock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(mock.isShowing());
        // A second show while one dialog is up keeps the same dialog instead of creating another.
        appManager.showMockLocationDialog();
        assertEquals(mock, ShadowAlertDialog.getLatestAlertDialog());
        appManager.dismissMockLocationDialog();
        assertFalse(mock.isShowing());

        // Turning GPS off is expected to post a system notification once the main looper runs.
        appManager.notifyStateChange(Constants.StateChange.GPS_STATE_CHANGED, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(context.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void settingsStatusNamesLanguageCachingAnalyticsAndDataFolder() {
        assertEquals(Constants.TaskStatus.CANCELED.value, AppManager.getTaskStatus(home, "Cancelled"));
        assertEquals(Constants.TaskStatus.ARRIVED.value, AppManager.getTaskStatus(home, "arrived"));
        // A name that matches no status gives 0.
        assertEquals(0, AppManager.getTaskStatus(home, "lost"));

        appManager.setLanguage(home, "hi");
        assertFalse(appManager.isEnglishLanguage(home));
        // setLanguage also changes the JVM's default locale, so switching back to en keeps later
        // tests in English.
        assertEquals("hi", Locale.getDefault().getLanguage());
        appManager.setLanguage(home, "en");
        assertTrue(appManager.isEnglishLanguage(home));

        appManager.setCaching(home, true);
        // With caching on, the network error code calls for caching and 200 does not; caching is
        // turned off again so later tests run without it.
        assertTrue(appManager.isCachingRequired(home, Codes.StatusCode.NETWORK_ERROR.getStatusCode()));
        assertFalse(appManager.isCachingRequired(home, 200));
        appManager.setCaching(home, false);

        appManager.logFirebaseEvent(home, "task_list_opened");
        assertEquals("task_list_opened", FirebaseAnalytics.getInstance(home).getLoggedEvents()
                .get(FirebaseAnalytics.getInstance(home).getLoggedEvents().size() - 1).first);

        // The data folder defaults to the app's external files folder; the override is static, so
        // it is set back to null at the end.
        assertEquals(home.getExternalFilesDir(null), AppManager.getObvalinDataDir());
        File other = new File(context.getFilesDir(), "data");
        AppManager.setObvalinDataDir(other);
        assertEquals(other, AppManager.getObvalinDataDir());
        AppManager.setObvalinDataDir(null);
    }
}
