/*
 * Exercises the push service end to end inside Robolectric. setUp starts a local backend and moves
 * its seeded task dates to today. It then points the SDK at that backend in MANUAL mode with saved
 * tokens and opens HomeActivity, waiting until its task list has loaded. Each test delivers a JSON
 * message through push, then checks what followed: a started activity, a posted system
 * notification, inbox rows, the saved notification-available flag or the fleet status. A test
 * pauses the controller before the push to put the app in the background.
 */
package obvalin.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.database.NotificationOperations;
import obvalin.model.AppNotification;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** Pushes as the messaging service gets them, reaching the open screen, the inbox and the system notification. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept so tests can pause and resume HomeActivity, which changes whether a push is handled as
     * in front or in background.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The service keeps its NotificationManager in a static field, so it is cleared here to
        // stop one test's manager from carrying into the next.
        MyFirebaseMessagingService.notificationManager = null;
        server = Backend.start();
        // Both pickup and delivery times of every seeded task have their fixed date replaced by
        // today's date before HomeActivity loads them.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            for (String key : new String[]{"job_pickup_datetime", "job_delivery_datetime"}) {
                task.addProperty(key, task.get(key).getAsString().replace("2025-01-15", today));
            }
        }
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        Dependencies.saveDeviceToken(context, "device-1");
        // setup() takes the activity through create, start and resume, so it stays in the
        // foreground until a test pauses it.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Blocks until the adapter exists and holds at least one task, so each test begins after
        // the home screen's first load has finished.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the service with an intent carrying the raw text under "message", runs onCreate and
     * one onStartCommand, and returns the instance so a caller can check whether it stopped
     * itself. A null message puts a null extra in the intent.
     */
    private MyFirebaseMessagingService push(String message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newTaskPushInFrontOpensTheNewTaskScreen() {
        push("{\"flag\":1,\"message\":\"New task\",\"job_id\":501,\"accept_button\":1,\"timer\":30,"
                + "\"timestamp\":\"2026-01-01 10:00:00\",\"jobs\":[{\"job_id\":\"501\"}]}");
        AtomicBoolean opened = new AtomicBoolean();
        // Each poll drains every queued activity intent. compareAndSet keeps opened true once any
        // of them targeted NewTaskActivity, even if a later intent points elsewhere.
        Backend.await(() -> {
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                opened.compareAndSet(false, i.getComponent() != null
                        && i.getComponent().getClassName().equals(NewTaskActivity.class.getName()));
            }
            return opened.get();
        });
        // in front, no system notification is posted
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void statusChangePushInBackgroundIsNotifiedKeptAndShownOnReturn() {
        controller.pause();
        push("{\"flag\":2,\"message\":\"Task 501 was cancelled\",\"job_id\":501,\"accept_button\":0}");
        // Waits because the notification can be posted after startCommand has returned.
        Backend.await(() -> shadowOf(notifications()).size() == 1);
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Task 501 was cancelled", shadowOf(posted).getContentText().toString());
        // The notification cancels itself when tapped, and its content intent leads to
        // LauncherActivity.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // kept in the inbox and for the screen that comes to the front next
        assertEquals(1, new NotificationOperations(context).getAllNotifications().size());
        assertTrue(AppNotification.isAvailableInPrefs(context));
        // Resuming the activity consumes the saved flag, as the next assertion shows.
        controller.resume();
        assertFalse(AppNotification.isAvailableInPrefs(context));
    }

    @Test
    public void dutyStatusPushInBackgroundSetsTheFleetStatus() {
        // The status starts as online, so a false reading afterwards can only come from the push
        // carrying is_available 0.
        Prefs.with(context).save("obvalin_fleet_online_status", true);
        controller.pause();
        push("{\"flag\":7,\"message\":\"You are off duty\",\"is_available\":0}");
        Backend.await(() -> shadowOf(notifications()).size() == 1);
        assertFalse(AppManager.getInstance().getFleetStatus(context));
        // Unlike the status change push, this one leaves no row in the inbox.
        assertEquals(0, new NotificationOperations(context).getAllNotifications().size());
    }

    @Test
    public void silentAndMalformedPushesPostNothing() {
        controller.pause();
        // A flag that is not notified, text that is not JSON, and a null message: for each one the
        // service must stop itself, and nothing is posted or flagged.
        for (String message : new String[]{"{\"flag\":9,\"message\":\"sync\"}", "not json", null}) {
            MyFirebaseMessagingService service = push(message);
            Backend.await(() -> shadowOf(service).isStoppedBySelf());
        }
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(AppNotification.isAvailableInPrefs(context));
    }
}
