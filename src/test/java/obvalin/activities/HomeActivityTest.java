/*
 * Robolectric tests that drive HomeActivity against a local backend started for each test. Each
 * test edits that backend's seeded JSON, before or after opening the screen, and then reads the
 * same JSON back to check what the app sent. setUp advances the clock, clears the static click
 * guard and starts the server. It also moves the seed's dates to today and points the app's
 * preferences at the server with a token, a device token and location permissions; tearDown undoes
 * the server and the guard. open builds the screen and waits for the task list to fill. Helpers
 * then read list counts, the map, started intents and texts, while later idles the main looper so
 * debounced clicks and delayed work can run.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.fcm.MyFirebaseMessagingService;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The task SDK's home screen, its jobs run against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Formatted once per test instance in the default time zone. It rewrites the seed's dates and
     * builds new tasks' datetimes, and its characters from index 8 give the day of the month for
     * the calendar test, e.g. "07" parses to 7.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    /**
     * Started fresh in each setUp and stopped in tearDown, so no backend state carries from one
     * test to the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // the screen's one-second debounce counts from boot, as on a device long past it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // Cleared before any click so an earlier test's tap, in this same process, cannot swallow
        // this test's first click.
        resetClickGuard();
        server = Backend.start();
        // the seed's 2025-01-15 tasks move to today, the date the screen opens on
        for (JsonElement e : tasks()) {
            JsonObject task = e.getAsJsonObject();
            for (String key : new String[]{"job_pickup_datetime", "job_delivery_datetime"}) {
                // Only keys the task actually has are touched, and only the date part is swapped,
                // so each task keeps its time of day.
                if (task.has(key)) task.addProperty(key, task.get(key).getAsString().replace("2025-01-15", today));
            }
        }
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        // The trailing slash keeps the app's relative endpoint paths resolving under the server
        // URL rather than replacing its last segment.
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        // A token the seeded backend accepts; aRefusedTokenLeavesTheScreen overwrites it with one
        // it refuses.
        Dependencies.saveAccessToken(context, "token-asha");
        Dependencies.saveDeviceToken(context, "device-1");
        // the location the home asks for, granted: an agent on duty needs it (AppManager.setFleetStatus)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Reset again so a test's last click never reaches into a later test class sharing the
        // process.
        resetClickGuard();
    }

    /** The SDK's double-tap guard is process-wide, while the clock starts again for each test. */
    private static void resetClickGuard() throws Exception {
        java.lang.reflect.Field lastClick = obvalin.utility.Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Halving MIN_VALUE leaves room so that a clock reading minus it stays positive instead of
        // wrapping: for example, 5000 minus (Long.MIN_VALUE / 2) is about 4.6e18.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    private JsonArray tasks() {
        // The live array of the "obvalin" area, so adding to it or editing its objects changes
        // what the server returns on the next request.
        return server.area("obvalin").getAsJsonArray("tasks");
    }

    private JsonObject agent() {
        return server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    private HomeActivity open() {
        // setup() runs create, start and resume, and the wait then requires at least one of
        // today's tasks to show; a test whose data leaves today empty cannot use open().
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.await(() -> listCount(activity) > 0);
        return activity;
    }

    /** Runs the main looper on past the screen's debounces and animations. */
    private static void later(int seconds) {
        // Advances the shadow clock by the given seconds and runs every main-looper task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int listCount(HomeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A task list inside a hidden bottom sheet counts as empty, so waiting for a count above
        // zero also waits for the sheet to be shown.
        boolean shown = list.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.frameBottomSheet).getVisibility() == View.VISIBLE;
        // A missing adapter reads as 0 rather than throwing, which lets the waits poll before the
        // first load has finished.
        return list.getAdapter() == null || !shown ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(HomeActivity activity) {
        // A one-slot array is used because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        // Idling gives the map's callback a chance to run; if it has not run, the method returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Intent started(HomeActivity activity, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        // Each call pops entries off the shadow's queue, so intents ahead of the first match are
        // consumed and lost, and null means no match was left.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    private static void swipe(HomeActivity activity) throws Exception {
        // The library offers no public way to fire the refresh, so its private listener is read by
        // reflection and its onRefresh is called directly, with no gesture or spinner involved.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    private JsonObject addTask(int id, String fleet, String status, String time) {
        // A deep copy of the second seeded task keeps its other fields while sharing no JSON with
        // the original.
        JsonObject task = tasks().get(1).getAsJsonObject().deepCopy();
        task.addProperty("job_id", id);
        task.addProperty("fleet_id", fleet);
        task.addProperty("job_status", status);
        // Each added task gets a relationship of its own, e.g. id 5005 gives "rel-5005".
        task.addProperty("pickup_delivery_relationship", "rel-" + id);
        task.addProperty("job_pickup_datetime", today + " " + time);
        task.addProperty("job_delivery_datetime", today + " " + time);
        // Appended to the served array, so the new task appears only after the screen loads again.
        tasks().add(task);
        return task;
    }

    @Test
    public void opensWithTheTokenLoginAndShowsTodaysTasksTheirCountsAndMarkers() {
        HomeActivity activity = open();
        assertEquals("101", Dependencies.getLoginData(context).getFleetInfo().get(0).getFleet_id());
        // After the date shift, two seeded tasks belong to today, and the list, the assigned count
        // and the map all reflect those two.
        assertEquals(2, listCount(activity));
        assertEquals("2", text(activity, R.id.tvAssignedCount));
        assertEquals("0", text(activity, R.id.tvSuccessfulCount));
        assertEquals(2, map(activity).getMarkers().size());
        assertEquals("5001", map(activity).getMarkers().get(0).getTitle());
    }

    @Test
    public void aRefusedTokenLeavesTheScreen() {
        Dependencies.saveAccessToken(context, "no-such-token");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The backend rejects this token, and the test passes only once the screen has started
        // finishing.
        Backend.await(activity::isFinishing);
    }

    @Test
    public void pullToRefreshReloadsTheDayThenOnlyTheNewTaskCount() throws Exception {
        HomeActivity activity = open();
        addTask(5005, "101", "1", "18:00:00");
        // Two seconds pass first so the screen's one-second debounce does not drop the pull.
        later(2);
        swipe(activity);
        Backend.await(() -> listCount(activity) == 3);
        // a second pull within six seconds asks only for the new tasks
        addTask(5006, "", "0", "19:00:00");
        later(2);
        swipe(activity);
        Backend.await(() -> text(activity, R.id.btnNewOrder).startsWith("2 "));
        assertEquals(3, listCount(activity));
    }

    @Test
    public void theRefreshBroadcastReloadsTheDay() {
        HomeActivity activity = open();
        addTask(5005, "101", "1", "18:00:00");
        // The action name and extra key the screen listens for; the test expects the extra's value
        // not to matter.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("home_refresh_data").putExtra("home_refresh", "test"));
        later(2);
        Backend.await(() -> listCount(activity) == 3);
    }

    @Test
    public void newTasksOpenTheNewTaskListAndAnAcceptedTaxiTaskOpensItsScreen() {
        HomeActivity activity = open();
        // the day's load opens the list of new tasks by itself, and leaves the button showing
        Intent list = started(activity, NewTaskActivity.class);
        assertNotNull(list);
        assertTrue(list.getBooleanExtra("is_from_home", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNewOrder).getVisibility());
        assertTrue(text(activity, R.id.btnNewOrder).startsWith(activity.getString(R.string.one_new)));
        // The wait clears the click debounce started by the automatic opening.
        later(2);
        activity.findViewById(R.id.btnNewOrder).performClick();
        assertNotNull(started(activity, NewTaskActivity.class));

        Bundle result = new Bundle();
        // The first time-sorted task is handed back as if accepted in the offer list, and the
        // screen is expected to open TaxiActivity with should_api_hit set.
        result.putParcelable(obvalin.model.Task.class.getName(),
                activity.getTimeSortedTaskList().get(0));
        shadowOf(activity).receiveResult(new Intent(activity, NewTaskActivity.class), Activity.RESULT_OK,
                new Intent().putExtras(result));
        Intent taxi = started(activity, TaxiActivity.class);
        assertNotNull(taxi);
        assertTrue(taxi.getBooleanExtra("should_api_hit", false));
    }

    @Test
    public void theArrowsMoveThroughTheTasksAndARowOpensItsTask() {
        HomeActivity activity = open();
        GoogleMap map = map(activity);
        // The camera starts on the first task. The next arrow moves it to the second task and then
        // hides itself, because with two tasks there is no further one.
        assertEquals(12.9716, map.getCameraPosition().target.latitude, 1e-6);
        later(1);
        activity.findViewById(R.id.imgNextTask).performClick();
        assertEquals(12.9352, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.GONE, activity.findViewById(R.id.imgNextTask).getVisibility());

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        later(1);
        list.getChildAt(0).findViewById(R.id.rlTask).performClick();
        Intent details = started(activity, TaskDetailsActivity.class);
        assertNotNull(details);
        assertEquals("5001", details.getStringExtra("job_id"));
    }

    @Test
    public void theFilterPanelSearchesFiltersByStatusAndTemplate() {
        // Tags the first task's first custom field with the template "Parcel" before opening, so
        // the template filter later has one task to keep.
        tasks().get(0).getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("custom_field")
                .get(0).getAsJsonObject().addProperty("template_id", "Parcel");
        HomeActivity activity = open();
        activity.findViewById(R.id.llFilterIcon).performClick();
        later(1);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("meena");
        activity.findViewById(R.id.btnApplyFilter).performClick();
        later(1);
        assertEquals(1, listCount(activity));
        // The applied filter is also saved, so the keyword can be read back from Dependencies.
        assertEquals("meena", Dependencies.getFilters(context).getKeyword());

        // cleared keyword, only the started tasks: none today
        activity.findViewById(R.id.llFilterIcon).performClick();
        later(1);
        activity.findViewById(R.id.rlClearKeyword).performClick();
        activity.findViewById(R.id.rlFilterStarted).performClick();
        activity.findViewById(R.id.btnApplyFilter).performClick();
        later(1);
        assertEquals(0, listCount(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameNoTask).getVisibility());

        // the fleet's templates from the server; ticking one keeps the tasks made with it
        activity.findViewById(R.id.llFilterIcon).performClick();
        later(1);
        // The status filter is cleared so that only the template decides which tasks remain.
        activity.findViewById(R.id.rlClearStatus).performClick();
        LinearLayout templates = activity.findViewById(R.id.llTemplateParent);
        assertEquals(2, templates.getChildCount());
        assertEquals("Parcel", ((TextView) templates.getChildAt(0).findViewById(R.id.tvTemplate)).getText().toString());
        // Clicking the first row selects the "Parcel" template, so only the tagged task is kept.
        templates.getChildAt(0).performClick();
        activity.findViewById(R.id.btnApplyFilter).performClick();
        later(1);
        assertEquals(1, listCount(activity));
    }

    @Test
    public void theCalendarShowsTheMonthsCountsAndOpensADay() {
        HomeActivity activity = open();
        activity.findViewById(R.id.llDate).performClick();
        // The month's counts load from the server; the grid is read only after its loader is gone.
        Backend.await(() -> activity.findViewById(R.id.pbLoadingCalendar).getVisibility() == View.GONE);
        later(1);
        GridView grid = activity.findViewById(R.id.gvCalendar);
        // Six rows of seven days.
        assertEquals(42, grid.getAdapter().getCount());
        int day = Integer.parseInt(today.substring(8));
        int cell = -1;
        // Finds the first cell not marked extra whose day equals today's, stopping as soon as one
        // is found.
        for (int i = 0; i < 42 && cell < 0; i++) {
            obvalin.model.DateInfo info = (obvalin.model.DateInfo) grid.getAdapter().getItem(i);
            if (!info.isExtra() && info.getDateItem().getDay() == day) cell = i;
        }
        // getView builds a fresh cell for that position and clicks it, which fills the chosen
        // day's summary.
        grid.getAdapter().getView(cell, null, grid).performClick();
        assertEquals("2", text(activity, R.id.tvPendingTasksValue));
        assertEquals("2", text(activity, R.id.tvTotalTasksValue));

        addTask(5005, "101", "1", "18:00:00");
        // Viewing the day's tasks loads again from the server, so the task added after the
        // calendar opened also appears.
        activity.findViewById(R.id.btnViewTasks).performClick();
        later(2);
        Backend.await(() -> listCount(activity) == 3);
    }

    @Test
    public void goingOnDutyTellsTheServer() {
        HomeActivity activity = open();
        // the screen opens on duty (nothing saved yet reads as on duty), so the driver goes off first
        CompoundButton duty = activity.findViewById(R.id.vFleetStatus);
        assertTrue(duty.isChecked());
        // Sets the server side to available so the switch-off is seen as a change to 0.
        agent().addProperty("is_available", 1);
        duty.setChecked(false);
        // Also waits for the switch to be enabled, so the next toggle is not sent while it is
        // still disabled.
        Backend.await(() -> agent().get("is_available").getAsInt() == 0 && duty.isEnabled());
        assertEquals(activity.getString(R.string.off_duty), text(activity, R.id.tvOnlineStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fleet_status).getVisibility());
        duty.setChecked(true);
        Backend.await(() -> agent().get("is_available").getAsInt() == 1 && duty.isEnabled());
        assertEquals(activity.getString(R.string.on_duty), text(activity, R.id.tvOnlineStatus));
    }

    @Test
    public void aScannedBarcodeAssignsItsTask() {
        // The seed's open order gets the barcode that the scan returns below.
        tasks().get(3).getAsJsonObject().addProperty("barcode", "PKG-5004");
        HomeActivity activity = open();
        later(1);
        activity.findViewById(R.id.btnScanTasks).performClick();
        Intent scan = started(activity, CustomScannerActivity.class);
        assertNotNull(scan);
        // the scanner's answer comes back under the integrator's own request code
        activity.onActivityResult(com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "PKG-5004"));
        JsonObject task = tasks().get(3).getAsJsonObject();
        // The scan assigns the task to fleet 101 with status "1" on the server.
        Backend.await(() -> "101".equals(task.get("fleet_id").getAsString()));
        assertEquals("1", task.get("job_status").getAsString());
        // the answer comes with the offer to scan another code (the server has the task before the app has the answer)
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog again = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Accepting the offer is expected to start the scanner again.
        again.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(activity, CustomScannerActivity.class));
    }

    @Test
    public void theTravelSummaryDrawsTheDaysRoute() {
        // Two points two hours apart, so the summary reports 2.0 hours and the route has two
        // points.
        JsonArray path = new JsonArray();
        for (String[] p : new String[][]{{"12.9716", "77.5946", "09:00:00"}, {"12.9352", "77.6245", "11:00:00"}}) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", Double.parseDouble(p[0]));
            point.addProperty("lng", Double.parseDouble(p[1]));
            point.addProperty("timestamp", today + " " + p[2]);
            path.add(point);
        }
        agent().add("path", path);
        HomeActivity activity = open();
        activity.findViewById(R.id.btnTravelSummary).performClick();
        later(1);
        // The route is drawn only after the path request returns, hence the wait for the single
        // polyline.
        Backend.await(() -> map(activity).getPolylines().size() == 1);
        later(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_travel_summary).getVisibility());
        assertEquals("2.0", text(activity, R.id.tvHours));
        assertEquals(2, map(activity).getPolylines().get(0).getPoints().size());
    }

    @Test
    public void theTutorialStepsThroughAndCloses() {
        HomeActivity activity = open();
        activity.findViewById(R.id.tvTutorialSideMenu).performClick();
        later(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTutorialsParent).getVisibility());
        // Six taps on next step through the tutorial and close it.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.tvTutorialsNext).performClick();
            later(1);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.rlTutorialsParent).getVisibility());
    }

    @Test
    public void createTaskOpensTheCreateScreenAndItsResultReloads() {
        HomeActivity activity = open();
        later(1);
        activity.findViewById(R.id.createTaskFAB).performClick();
        Intent create = started(activity, CreateTaskActivity.class);
        assertNotNull(create);
        addTask(5005, "101", "1", "18:00:00");
        // The reload flag in the result makes the screen fetch the day again, which picks up the
        // added task.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("reload_tasks_list", true));
        Backend.await(() -> listCount(activity) == 3);
    }

    @Test
    public void theBottomTabsSwitchToHistoryAndOpenNotifications() {
        HomeActivity activity = open();
        // Each two-second wait clears the debounce before the next tab tap.
        later(2);
        activity.findViewById(R.id.nv_historyLL).performClick();
        later(2);
        Backend.await(() -> listCount(activity) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvHistoryHeader).getVisibility());
        later(2);
        activity.findViewById(R.id.nv_notificationLL).performClick();
        Intent notifications = started(activity, NotificationsActivity.class);
        assertNotNull(notifications);
        assertTrue(notifications.getBooleanExtra("opened_from_home_side_menu", false));
        later(2);
        activity.findViewById(R.id.nv_homeLL).performClick();
        later(2);
        Backend.await(() -> listCount(activity) > 0);
        // Returning to the home tab hides the history header and reloads today's list.
        assertEquals(View.GONE, activity.findViewById(R.id.tvHistoryHeader).getVisibility());
    }

    @Test
    public void theSideMenusHistoryEntryOpensTheHistoryScreen() {
        // With active_task set, the side menu's history entry is expected to be visible.
        agent().addProperty("active_task", 1);
        HomeActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHistory).getVisibility());
        activity.findViewById(R.id.llHistory).performClick();
        // History opens as another HomeActivity flagged as opened from the side menu.
        Intent history = started(activity, HomeActivity.class);
        assertNotNull(history);
        assertTrue(history.getBooleanExtra("opened_from_home_side_menu", false));
    }

    @Test
    public void anOnDemandFleetOnDutyStartsTheFirstTask() {
        agent().addProperty("is_on_demand", 1);
        // The first task starts at status "3"; opening the screen for an on-demand agent is
        // expected to move it to "4" and leave the second task at "1".
        tasks().get(0).getAsJsonObject().addProperty("job_status", "3");
        open();
        Backend.await(() -> "4".equals(tasks().get(0).getAsJsonObject().get("job_status").getAsString()));
        assertEquals("1", tasks().get(1).getAsJsonObject().get("job_status").getAsString());
    }

    @Test
    public void goingOnDutyWithoutAFaceProfileImageOffersTheProfile() {
        agent().addProperty("face_authentication", 1);
        agent().addProperty("face_profile_image", 0);
        // Saved as off duty so that checking the switch counts as going on duty.
        Prefs.with(context).save("obvalin_fleet_online_status", false);
        HomeActivity activity = open();
        ((CompoundButton) activity.findViewById(R.id.vFleetStatus)).setChecked(true);
        // The switch reverts at once when the agent has no face profile image, and a dialog offers
        // the profile instead.
        assertFalse(((CompoundButton) activity.findViewById(R.id.vFleetStatus)).isChecked());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The wait clears the debounce before the dialog button is clicked.
        later(1);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(activity, ProfileActivity.class));
        // The server never hears of the duty change, so availability stays 0.
        assertEquals(0, agent().get("is_available").getAsInt());
    }

    @Test
    public void aPushedNotificationRaisesTheBadge() {
        HomeActivity activity = open();
        Bundle data = new Bundle();
        // The push payload is a JSON string under "message", carrying a flag, text and job id.
        data.putString("message", "{\"flag\":2,\"message\":\"Task 5002 updated\",\"job_id\":5002}");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The push goes through the real messaging service rather than the screen, and the running
        // screen's badge is expected to show one.
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNotificationsCount).getVisibility());
        assertEquals("1", text(activity, R.id.tvNotificationsCount));
    }

    @Test
    public void backClosesTheOpenPanelsBeforeLeaving() {
        HomeActivity activity = open();
        activity.findViewById(R.id.llFilterIcon).performClick();
        later(1);
        // The first back press only closes the open filter panel; the second leaves the screen.
        activity.onBackPressed();
        later(1);
        assertEquals(View.GONE, activity.findViewById(R.id.llFilter).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
