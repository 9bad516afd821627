/*
 * Robolectric tests for TaskDetailsActivity, run against a local BackendServer whose seeded data
 * the tests edit in place and read back to see what the screen sent. setUp points manual mode at
 * the server and logs in once through call to save fleet info; tearDown stops the server and
 * zeroes the static tap guard. open fetches the task with viewTaskViaId, makes it current while a
 * tracked activity is paused, and launches the screen with the task list's extras. Tests then tap
 * views, answer dialogs or started intents through Robolectric shadows, and poll with
 * Backend.await until the server data or a view shows the change. Helpers seed custom fields,
 * options and app-optional fields before open, and savedData reads the first custom field's data
 * back.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.AppNotification;
import obvalin.model.LoginData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The task screen, opened as the task list opens it, its jobs run against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TaskDetailsActivityTest {

    /**
     * The Robolectric application context shared by setup, helpers and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Registers Picasso's content provider so Picasso can obtain its context when the screen
        // loads images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = Backend.start();
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        // The token is saved before any request; the login call below also sends it as a
        // parameter.
        Dependencies.saveAccessToken(context, "token-asha");
        // This login only supplies fleet info. Unlike SignedInAgent, it stores no login data and
        // sets nothing in AppManager.
        LoginData login = call(c -> RestClient.getApiInterface(c).fleetAccessTokenLogin(
                new CommonParams.Builder().add("access_token", "token-asha").build().getMap())).toResponseModel(LoginData.class);
        // Only the first fleet entry is saved.
        Dependencies.saveFleetInfo(context, login.getFleetInfo().get(0));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The tap guard is static, so it outlives the activity and would otherwise block the next
        // test's first tap.
        clearTapGuard();
    }

    /** The app's one-second tap guard is static: cleared for the next tap or test. */
    private static void clearTapGuard() throws Exception {
        // Reflection on the private static field: zero makes the next tap count as more than a
        // second after the last accepted one. Renaming the field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field lastClick = obvalin.utility.Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /**
     * Builds a Retrofit call from an Activity, so call can supply a fresh one for each request.
     */
    private interface Api {
        retrofit2.Call<CommonResponse> call(Activity activity);
    }

    /** One SDK call through its own resolver, answered by the stand-in. */
    private CommonResponse call(Api api) {
        // Each call gets its own resumed activity, because the resolver is tied to one.
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // Typed as Object because either the response or the APIError is stored.
        AtomicReference<Object> answer = new AtomicReference<>();
        api.call(activity).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            protected void success(CommonResponse response) {
                answer.set(response);
            }

            @Override
            protected void failure(APIError error) {
                // The error is stored so the wait below ends; the cast on return then throws
                // ClassCastException and the test fails there.
                answer.set(error);
            }
        });
        Backend.await(() -> answer.get() != null);
        return (CommonResponse) answer.get();
    }

    private JsonObject seedTask(long jobId) {
        // Returns the live object in the server's data. Changes made to it are what the server
        // serves next, and reads see what the server stored.
        for (com.google.gson.JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsLong() == jobId) return e.getAsJsonObject();
        }
        // An unknown id fails the test at once instead of returning null.
        throw new AssertionError("no task " + jobId);
    }

    /** Fetches the task as the list has it, makes it current and opens the screen with the list's extras (and the flags given, set). */
    private ActivityController<TaskDetailsActivity> open(long jobId, String... flags) {
        // viewTaskViaId answers with an array of tasks; only the first is used.
        Task[] tasks = call(c -> RestClient.getApiInterface(c).viewTaskViaId(new CommonParams.Builder()
                .add("access_token", "token-asha").add("job_id", jobId).build().getMap())).toResponseModel(Task[].class);
        // the task list runs inside a tracked (paused or resumed) screen when it makes the task current
        AppManager.getInstance().pause(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
        // The task is made current before the activity is built, so it is already there during
        // onCreate.
        AppManager.getInstance().setCurrentTask(tasks[0]);
        Intent intent = new Intent(context, TaskDetailsActivity.class)
                .putExtra("job_id", tasks[0].getJob_id())
                .putExtra("is_task_in_progress", false)
                .putExtra("is_filter_available", false)
                .putExtra("isFromHistory", false);
        // Each extra flag name is put as true alongside the fixed extras above.
        for (String flag : flags) intent.putExtra(flag, true);
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        // Idling runs the work posted during create and resume, so views are filled before the
        // test reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Casts the found view to TextView; an id of another view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndRendersTheTask() {
        // Task 5002 is seeded on the server.
        TaskDetailsActivity activity = open(5002).get();
        assertEquals("5002", text(activity, R.id.tvTaskId));
        assertEquals("Meena Shah", text(activity, R.id.tvName));
        assertTrue(text(activity, R.id.tvAddress).contains("7 Lake View"));
    }

    @Test
    public void callOpensTheDialerWithTheCustomersNumber() {
        TaskDetailsActivity activity = open(5002).get();
        // getNextStartedActivity consumes the dial intent, so each started intent is checked once.
        activity.findViewById(R.id.rlCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        assertTrue(dial.getDataString().endsWith("+912222222222"));
    }

    @Test
    public void positiveActionMovesTheTaskToItsNextStatusAtTheServer() {
        TaskDetailsActivity activity = open(5002).get();
        // The expected status is read before the tap, because the tap changes the current task.
        int next = activity.getCurrentTask().getNextPositiveStatus().value;
        activity.findViewById(R.id.rlPositiveAction).performClick();
        // Waits until the server's status leaves 1, then checks that it became exactly the next
        // positive status.
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() != 1);
        assertEquals(next, seedTask(5002).get("job_status").getAsInt());
    }

    @Test
    public void referenceImagesAreListed() {
        JsonObject fields = new JsonObject();
        JsonArray images = new JsonArray();
        // Image addresses point at the local server so any load goes there.
        images.add(server.url() + "/ref1.png");
        images.add(server.url() + "/ref2.png");
        fields.add("ref_images", images);
        // The seeded task's fields are replaced before open, so the screen reads only these
        // reference images.
        seedTask(5002).add("fields", fields);
        TaskDetailsActivity activity = open(5002).get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rvRefrenceImages);
        // No wait is needed: the list is filled by the time open has idled the looper.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void invoiceIsFetchedAndShown() {
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlViewInvoice).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invoice = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceWebView.class.getName(), invoice.getComponent().getClassName());
    }

    @Test
    public void aPushAboutTheTaskReloadsItFromTheServer() {
        TaskDetailsActivity activity = open(5002).get();
        // The name changes only after the screen has loaded, so only a reload from the server can
        // show it.
        seedTask(5002).addProperty("customer_username", "Meena S. Shah");
        android.os.Bundle backpack = new android.os.Bundle();
        backpack.putParcelable(AppNotification.class.getName(),
                new Gson().fromJson("{\"flag\":2,\"job_id\":5002}", AppNotification.class));
        // The status-change callback is invoked directly, as a delivered push would invoke it.
        activity.onTaskStatusChanged(0, backpack);
        Backend.await(() -> text(activity, R.id.tvName).equals("Meena S. Shah"));
    }

    @Test
    public void backReturnsTheResultTheHomeScreenReads() {
        TaskDetailsActivity activity = open(5002).get();
        // The back control must finish the screen with RESULT_OK and the extras checked below.
        activity.findViewById(R.id.llBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("should_api_hit"));
        // This passes whenever the reload_tasks_list key is present, whatever its value.
        assertTrue(result.getBooleanExtra("reload_tasks_list", false) || result.hasExtra("reload_tasks_list"));
    }

    /** The task's fields object at the server, with the app-optional fields named shown on the task. */
    private JsonObject fields(long jobId, String... optional) {
        JsonObject task = seedTask(jobId);
        if (!task.has("fields")) task.add("fields", new JsonObject());
        JsonArray list = new JsonArray();
        for (String label : optional) {
            JsonObject field = new JsonObject();
            field.addProperty("label", label);
            field.addProperty("value", "1");
            field.addProperty("show", 1);
            list.add(field);
        }
        task.getAsJsonObject("fields").add("app_optional_fields", list);
        return task.getAsJsonObject("fields");
    }

    private JsonObject lastHistory(long jobId) {
        JsonArray history = seedTask(jobId).getAsJsonArray("task_history");
        // Null when history is missing or empty; otherwise the entry added last.
        return history == null || history.size() == 0 ? null : history.get(history.size() - 1).getAsJsonObject();
    }

    @Test
    public void messageOpensTheMessagingAppWithTheCustomersNumber() {
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlMessage).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // SENDTO with the smsto scheme opens a messaging app addressed to the customer.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+912222222222", sms.getDataString());
    }

    @Test
    public void collapsedSheetShowsTheTaskOnTheMapAndNavigationGoesThere() {
        TaskDetailsActivity activity = open(5002).get();
        // The bottom sheet is the parent of the content view; BottomSheetBehavior.from throws
        // IllegalArgumentException if that view has no such behavior.
        View sheet = (View) activity.findViewById(R.id.content_task_details).getParent();
        com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet)
                .setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AtomicReference<com.google.android.gms.maps.GoogleMap> map = new AtomicReference<>();
        ((com.google.android.gms.maps.SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.google_map)).getMapAsync(map::set);
        // getMapAsync delivers the map through the main looper, so idling is needed before map is
        // set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first marker is titled with the task's job id.
        assertEquals("5002", map.get().getMarkers().get(0).getTitle());

        activity.findViewById(R.id.fabNavigation).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        // The navigation URI must carry the location the test expects for the task.
        assertTrue(navigation.getDataString().contains("12.9352,77.6245"));
    }

    @Test
    public void navigationLeavesTheFloatingBubbleWhoseTapBringsTheDriverBack() {
        // With overlay drawing allowed, the navigation tap also starts the GeanieView service,
        // checked below.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.fabNavigation).performClick();
        Intent bubble = shadowOf(activity).getNextStartedService();
        assertEquals(obvalin.services.GeanieView.class.getName(), bubble.getComponent().getClassName());

        // Creating the service adds its view to the WindowManager; the view added last is the
        // bubble.
        Robolectric.buildService(obvalin.services.GeanieView.class, bubble).create();
        android.view.WindowManager windows = (android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
        View view = views.get(views.size() - 1);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the bubble.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The bubble starts the screen from the application context, so it is read from the
        // application's shadow.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void slidingToTheEndMovesTheTaskOnAtTheServer() {
        // The "slider" optional field shows the slider layout instead of the buttons alone.
        fields(5002, "slider");
        TaskDetailsActivity activity = open(5002).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSlider).getVisibility());
        int next = activity.getCurrentTask().getNextPositiveStatus().value;
        android.widget.SeekBar slider = activity.findViewById(R.id.slider);
        // Robolectric cannot drag, so progress is set to 90 and the stop-tracking callback is
        // called directly; 90 counts as reaching the end.
        slider.setProgress(90);
        activity.onStopTrackingTouch(slider);
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() != 1);
        assertEquals(next, seedTask(5002).get("job_status").getAsInt());
    }

    /** Opens the overflow menu and picks the item, as a tap on it does. */
    private void pickMenuItem(TaskDetailsActivity activity, int itemId) {
        // The real tap comes first so the screen's state matches a user's; the item is then taken
        // from a separate PopupMenu inflated from the same menu resource and passed to the
        // activity's click handler.
        activity.findViewById(R.id.ivMoreOptions).performClick();
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(activity, activity.findViewById(R.id.vHiddenView));
        menu.inflate(R.menu.tkn_menu_task);
        activity.onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void aTaskJustCreatedWhileOfflineStartsOnTheDeviceAndWaitsToSync() {
        // The status is seeded as the string "3"; getAsInt still reads it as 3.
        seedTask(5001).addProperty("job_status", "3");
        // With caching on, updates made offline are kept on the device and marked pending for
        // sync.
        AppManager.getInstance().setCaching(context, true);
        goOffline();
        TaskDetailsActivity activity = open(5001, "is_come_from_create_task").get();
        // The task starts on the device: the screen shows STARTED and a pending entry exists,
        // while the server keeps status 3.
        assertEquals(obvalin.appdata.Constants.TaskStatus.STARTED, activity.getCurrentTask().getTaskStatus());
        assertTrue(obvalin.database.RealmOperations.isPending(context));
        assertEquals(3, seedTask(5001).get("job_status").getAsInt());
    }

    @Test
    public void aStatusThatNeedsTheCustomersCodeGivesTheSliderBackWhileOffline() {
        seedTask(5002).addProperty("job_status", "5");
        seedTask(5002).addProperty("is_otp_generated", 1);
        // A copy of the first agent, so the seeded agent stays unchanged, with customer codes on
        // and verification required before status 6.
        JsonObject agent = server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject().deepCopy();
        agent.addProperty("customer_otp", 1);
        agent.addProperty("verify_otp_before_job_status", 6);
        // Only AppManager's in-memory fleet info gets these settings; the finally block clears it
        // for later tests.
        AppManager.getInstance().setFleetInfo(BackendServer.GSON.fromJson(agent, obvalin.model.FleetInfo.class));
        try {
            TaskDetailsActivity activity = open(5002).get();
            // Going offline only after open lets the task load from the server first.
            goOffline();
            android.widget.SeekBar slider = activity.findViewById(R.id.slider);
            slider.setProgress(90);
            activity.onStopTrackingTouch(slider);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The slider is back, the progress bar hidden and the server still at 5, so the move
            // was refused without a request.
            assertEquals(View.VISIBLE, slider.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            assertEquals(5, seedTask(5002).get("job_status").getAsInt());
        } finally {
            AppManager.getInstance().setFleetInfo(null);
        }
    }

    @Test
    public void changeStatusFromTheMenuSetsTheChosenStatusAtTheServer() {
        TaskDetailsActivity activity = open(5002).get();
        pickMenuItem(activity, R.id.menu_change_status);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // List position 3 is STARTED, which the server stores as 4.
        dialog.getListView().performItemClick(null, 3, 3); // STARTED
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is checked first, then the screen's own task, which updates only after the
        // answer.
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() == 4);
        Backend.await(() -> activity.getCurrentTask().getTaskStatus() == obvalin.appdata.Constants.TaskStatus.STARTED);
    }

    @Test
    public void editFromTheMenuOpensTheEditScreenForTheTask() {
        TaskDetailsActivity activity = open(5002).get();
        pickMenuItem(activity, R.id.menu_edit_task);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        // The job id travels as a string extra.
        assertEquals("5002", edit.getStringExtra("job_id"));
    }

    @Test
    public void exportFromTheMenuDownloadsTheTasksPdf() throws Exception {
        // Storage and media permissions are granted so the export does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        TaskDetailsActivity activity = open(5002).get();
        pickMenuItem(activity, R.id.menu_export_task);
        Backend.await(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent download = shadowOf(activity).getNextStartedService();
        // toUri(0) flattens the intent with its extras, so the check finds the file name wherever
        // it is carried.
        assertTrue(download.toUri(0).contains("job_5002.pdf"));

        // the download job runs on the intent the screen started; from Android 10 on the download manager
        // refuses the app's own folder under the public storage, so the service hands the address to a viewer
        Robolectric.buildService(obvalin.services.DownloadService.class, download).create().startCommand(0, 1);
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(download.getStringExtra("download_path"), opened.getDataString());
        // The file is fetched from the server address and must begin with the PDF header;
        // ISO-8859-1 maps each byte to one character.
        try (java.io.InputStream pdf = new java.net.URL(opened.getDataString()).openStream()) {
            assertTrue(new String(pdf.readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
        }
    }

    @Test
    public void relatedTaskFromTheMenuShowsTheOtherTaskOfTheChain() {
        TaskDetailsActivity activity = open(5002).get();
        pickMenuItem(activity, R.id.menu_related_task);
        // The screen replaces its task with the other task of the chain, 5001, and shows its
        // details.
        Backend.await(() -> text(activity, R.id.tvTaskId).equals("5001"));
        assertEquals("City Bakery", text(activity, R.id.tvName));
    }

    @Test
    public void aNoteIsAddedToTheTaskAtTheServer() {
        // Status 5 is the arrived state in which the task's fields can be edited.
        seedTask(5002).addProperty("job_status", "5");
        fields(5002, "notes");
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlAddNote).performClick();
        android.view.ViewGroup notes = activity.findViewById(R.id.llNotes);
        ((TextView) notes.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("Gate code 42");
        notes.getChildAt(0).findViewById(R.id.tvSave).performClick();
        Backend.await(() -> lastHistory(5002) != null);
        // A saved note becomes a text_added history entry whose description is the note.
        assertEquals("text_added", lastHistory(5002).get("type").getAsString());
        assertEquals("Gate code 42", lastHistory(5002).get("description").getAsString());
    }

    @Test
    public void aRequiredNoteSavedOnATaskWithoutHistoryLetsTheTaskComplete() {
        seedTask(5002).addProperty("job_status", "5");
        // The notes field is marked required, so completing needs a note.
        fields(5002, "notes").getAsJsonArray("app_optional_fields").get(0).getAsJsonObject().addProperty("required", 1);
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlAddNote).performClick();
        android.view.ViewGroup notes = activity.findViewById(R.id.llNotes);
        ((TextView) notes.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("Handed to guard");
        notes.getChildAt(0).findViewById(R.id.tvSave).performClick();
        // The task started with no history, so the screen's own list must hold exactly the new
        // entry.
        Backend.await(() -> activity.getCurrentTask().getTask_history().size() == 1);
        assertEquals("text_added", activity.getCurrentTask().getTask_history().get(0).getType());
        activity.findViewById(R.id.rlPositiveAction).performClick();
        // With the note saved, completing moves the server to 6.
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() == 6);
    }

    @Test
    public void aTypedBarcodeIsAddedToTheTaskAtTheServer() {
        seedTask(5002).addProperty("job_status", "5");
        fields(5002, "barcode");
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlBarCode).performClick();
        android.view.ViewGroup codes = activity.findViewById(R.id.llBarcode);
        ((TextView) codes.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("PKG-77");
        // A typed code becomes a barcode_added history entry, as the next lines check.
        codes.getChildAt(0).findViewById(R.id.tvSave).performClick();
        Backend.await(() -> lastHistory(5002) != null);
        assertEquals("barcode_added", lastHistory(5002).get("type").getAsString());
        assertEquals("PKG-77", lastHistory(5002).get("description").getAsString());
    }

    @Test
    public void anAddedImageShowsInTheStripOpensInTheViewerAndIsDeletedAtTheServer() {
        seedTask(5002).addProperty("job_status", "5");
        fields(5002, "images");
        JsonObject image = new JsonObject();
        image.addProperty("id", "h9");
        image.addProperty("type", "image_added");
        // An image history entry keeps the image address in its description.
        image.addProperty("description", server.url() + "/parcel.png");
        image.addProperty("caption", "Left at the door");
        JsonArray history = new JsonArray();
        history.add(image);
        seedTask(5002).add("task_history", history);
        TaskDetailsActivity activity = open(5002).get();
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(R.id.rvImages);
        // measure(0, 0) uses UNSPECIFIED specs; the layout to 1000 by 1000 then creates the
        // strip's child views.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 1000);
        assertEquals(1, strip.getChildCount());

        strip.getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        android.app.Dialog viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The viewer dialog holds a ViewPager under android.R.id.list.
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(android.R.id.list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView caption = pager.getChildAt(0).findViewById(R.id.tvCaptions);
        assertEquals("Left at the door", caption.getText().toString());
        // A tap on the image in the viewer hides its caption.
        pager.getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        assertEquals(View.GONE, caption.getVisibility());
        viewer.dismiss();

        strip.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        // Confirming the delete must empty the server's history.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> seedTask(5002).getAsJsonArray("task_history").size() == 0);
    }

    @Test
    public void theFirstImagePickedOnATaskWithoutHistoryIsUploadedIntoItsHistory() throws Exception {
        seedTask(5002).addProperty("job_status", "5");
        fields(5002, "images");
        TaskDetailsActivity activity = open(5002).get();
        pickImage(activity, "parcel.png");
        Backend.await(() -> lastHistory(5002) != null);
        // The second wait is for the screen's entry to receive the id the server assigned, which
        // must match the server's entry.
        Backend.await(() -> activity.getCurrentTask().getTask_history().get(0).getId() != null);
        assertEquals(lastHistory(5002).get("id").getAsString(), activity.getCurrentTask().getTask_history().get(0).getId());
    }

    @Test
    public void anImageUploadThatFailsLeavesTheOneUploadingAfterItInPlace() throws Exception {
        seedTask(5002).addProperty("job_status", "5");
        fields(5002, "images");
        TaskDetailsActivity activity = open(5002).get();
        // The screen's own history list, held directly so later checks see its changes.
        java.util.ArrayList<obvalin.model.TaskHistory> history = activity.getCurrentTask().getTask_history();
        // the first image's upload is answered with a failure once the second image is uploading too
        java.util.concurrent.CountDownLatch firstArrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch secondPicked = new java.util.concurrent.CountDownLatch(1);
        BackendServer.Handler add = server.handler("/addTaskDetails");
        server.route("/addTaskDetails", r -> {
            if (firstArrived.getCount() == 0) return add.handle(r);
            firstArrived.countDown();
            secondPicked.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return BackendServer.Reply.json(500, new JsonObject());
        });
        pickImage(activity, "first.png");
        Backend.await(() -> firstArrived.getCount() == 0);
        pickImage(activity, "second.png");
        secondPicked.countDown();
        // Waits until the failed image is gone, one entry remains and it carries the id the server
        // gave the second upload.
        Backend.await(() -> history.size() == 1 && lastHistory(5002) != null && history.get(0).getId() != null && !history.get(0).getId().isEmpty());
        assertEquals(lastHistory(5002).get("id").getAsString(), history.get(0).getId());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }

    /** Picks an image of that name from the gallery for the task's images. */
    private void pickImage(TaskDetailsActivity activity, String name) throws Exception {
        // Each pick taps the add button; clearing the guard lets two picks within a second both
        // count.
        clearTapGuard();
        activity.findViewById(R.id.rlAddImages).performClick();
        // Item 1 of the source chooser is the gallery.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // An 8 by 8 PNG in the cache directory is returned as the picked image.
        java.io.File png = new java.io.File(context.getCacheDir(), name);
        try (java.io.OutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers RESULT_OK with the file Uri to the activity's result handler.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
    }

    @Test
    public void completingARatedTaskOpensTheEarningsScreen() {
        seedTask(5002).addProperty("job_status", "5");
        // No labels gives an empty optional field list; the rating flag is set on the fields.
        fields(5002).addProperty("is_rating_comment_enabled", 1);
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlPositiveAction).performClick();
        // The earnings screen opens after completion, and by then the server has status 6.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(6, seedTask(5002).get("job_status").getAsInt());
        Intent earnings = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskEarningDetailsActivity.class.getName(), earnings.getComponent().getClassName());
        assertEquals("5002", earnings.getStringExtra("job_id"));
    }

    /**
     * Builds a custom field shown on the app side, with the label also as its display name and
     * data as the stored value.
     */
    private static JsonObject field(String label, String type, String data) {
        JsonObject field = new JsonObject();
        field.addProperty("label", label);
        field.addProperty("display_name", label);
        field.addProperty("data_type", type);
        field.addProperty("app_side", "1");
        field.addProperty("data", data);
        return field;
    }

    /** Opens task 5002, arrived (so its fields can be edited), with the one custom field given. */
    private View openWithField(JsonObject field) {
        seedTask(5002).addProperty("job_status", "5");
        JsonArray customFields = new JsonArray();
        customFields.add(field);
        // The custom field list is replaced, so the screen shows only this field.
        fields(5002).add("custom_field", customFields);
        TaskDetailsActivity activity = open(5002).get();
        // The field's row is the first child of the custom fields container.
        return ((android.view.ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(0);
    }

    private String savedData() {
        JsonObject field = seedTask(5002).getAsJsonObject("fields").getAsJsonArray("custom_field").get(0).getAsJsonObject();
        // An empty string when the server holds no data for the field.
        return field.has("data") ? field.get("data").getAsString() : "";
    }

    private static void clickDialogButton(int which) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Idling after the click lets the dialog's handler and posted work finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aVehicleNumberThatIsNoPlateGivesTheSliderBack() {
        // The Vehicle_No label triggers a plate check, which "AB12" fails.
        View row = openWithField(field("Vehicle_No", "Text", "AB12"));
        TaskDetailsActivity activity = (TaskDetailsActivity) row.getContext();
        android.widget.SeekBar slider = activity.findViewById(R.id.slider);
        slider.setProgress(90);
        activity.onStopTrackingTouch(slider);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The slider returns and the server keeps status 5, so nothing was sent.
        assertEquals(5, seedTask(5002).get("job_status").getAsInt());
    }

    @Test
    public void anUnsavedFieldGoesAgainWithTheRetryOfAFailedCompletion() throws Exception {
        View row = openWithField(field("cf_note", "Text", ""));
        // The first tap only opens the field for editing; the text is typed but never saved.
        row.findViewById(R.id.llEditSave).performClick();
        ((TextView) row.findViewById(R.id.etCustomFieldValue)).setText("Gate code 42");
        java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        BackendServer.Handler change = server.handler("/changeJobStatus");
        server.route("/changeJobStatus", r -> {
            // Records the custom_fields parameter of each status change. The first call is
            // answered with 500; later ones go to the original handler.
            sent.add(String.valueOf(r.get("custom_fields")));
            return sent.size() == 1 ? BackendServer.Reply.json(500, new JsonObject()) : change.handle(r);
        });
        View complete = row.getRootView().findViewById(R.id.rlPositiveAction);
        complete.performClick();
        // The complete button reappears once the failed call is handled, so it can be tapped
        // again.
        Backend.await(() -> sent.size() == 1 && complete.getVisibility() == View.VISIBLE);
        // The retry comes within a second of the first tap, so the guard is cleared.
        clearTapGuard();
        complete.performClick();
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() == 6);
        // The retry must carry the unsaved text; the second request is shown if the check fails.
        assertTrue(sent.get(1), sent.get(1).contains("Gate code 42"));
    }

    @Test
    public void aMalformedEmailStaysInEditAndAWellFormedOneIsSaved() {
        View row = openWithField(field("cf_email", "Email", ""));
        row.findViewById(R.id.llEditSave).performClick();
        ((TextView) row.findViewById(R.id.etCustomFieldValue)).setText("asha-at-fleet");
        // A malformed address keeps the editor open instead of saving.
        row.findViewById(R.id.llEditSave).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.etCustomFieldValue).getVisibility());
        ((TextView) row.findViewById(R.id.etCustomFieldValue)).setText("asha@fleet.test");
        row.findViewById(R.id.llEditSave).performClick();
        Backend.await(() -> savedData().equals("asha@fleet.test"));
    }

    @Test
    public void aFilledTelephoneFieldDialsItsNumberOnTap() {
        View row = openWithField(field("cf_phone", "Telephone", "+913333333333"));
        // A tap on the shown value dials the field's number.
        row.findViewById(R.id.tvCustomFieldValue).performClick();
        Intent dial = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertTrue(dial.getDataString().endsWith("+913333333333"));
    }

    /** Answers the barcode scanner the activity started last with the scanned text. */
    private static void scanned(Activity activity, String code) {
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertNotNull(scan);
        // The scanner's result carries the code under SCAN_RESULT.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedBarcodeIsSavedInItsField() {
        View row = openWithField(field("cf_barcode", "Barcode", ""));
        row.findViewById(R.id.llEditSave).performClick();
        // The edit tap opens a dialog whose positive button starts the scanner.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        scanned((Activity) row.getContext(), "PKG-9");
        Backend.await(() -> savedData().equals("PKG-9"));
    }

    /**
     * Idles first so pending fragment transactions are done, then returns the first fragment of
     * the type, or fails.
     */
    private static <T extends androidx.fragment.app.Fragment> T fragment(Activity activity, Class<T> type) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aDateTimeFieldSavesThePickedDateAndTime() {
        View row = openWithField(field("cf_when", "Date-Time", ""));
        Activity activity = (Activity) row.getContext();
        row.findViewById(R.id.rootCustomFieldCalendar).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog)
                fragment(activity, obvalin.fragment.picker.DatePickerFragment.class).getDialog();
        // DatePicker months are zero-based, so 0 is January.
        date.updateDate(2025, 0, 20);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog)
                fragment(activity, obvalin.fragment.picker.TimePickerFragment.class).getDialog();
        // 19:30 is saved in the 12-hour form, 07:30 PM, after the date.
        time.updateTime(19, 30);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> savedData().equals("2025/01/20 07:30 PM"));
    }

    @Test
    public void aDateTodayFieldOffersOnlyTheTasksDay() {
        View row = openWithField(field("cf_today", "Date-Today", ""));
        row.findViewById(R.id.rootCustomFieldCalendar).performClick();
        android.widget.DatePicker picker = ((android.app.DatePickerDialog) fragment((Activity) row.getContext(),
                obvalin.fragment.picker.DatePickerFragment.class).getDialog()).getDatePicker();
        // A minimum equal to the maximum leaves a single selectable day, which must be the task's
        // day.
        assertEquals(picker.getMinDate(), picker.getMaxDate());
        assertEquals("2025/01/15", new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.ENGLISH)
                .format(new java.util.Date(picker.getMinDate())));
    }

    /**
     * One dropdown option object per value, in order.
     */
    private static JsonArray options(String... values) {
        JsonArray list = new JsonArray();
        for (String value : values) {
            JsonObject option = new JsonObject();
            option.addProperty("value", value);
            list.add(option);
        }
        return list;
    }

    @Test
    public void aDropdownSavesTheChosenOption() {
        JsonObject field = field("cf_colour", "Dropdown", "");
        field.add("dropdown", options("Red", "Blue"));
        View row = openWithField(field);
        ((android.widget.Spinner) row.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Backend.await(() -> savedData().equals("Blue"));
    }

    @Test
    public void aDeletedImageLeavesTheFieldAtTheServer() {
        String first = server.url() + "/a.png";
        String second = server.url() + "/b.png";
        JsonArray urls = new JsonArray();
        urls.add(first);
        urls.add(second);
        // An Image field's data is a JSON array of image addresses.
        View row = openWithField(field("cf_photos", "Image", urls.toString()));
        androidx.recyclerview.widget.RecyclerView images = row.findViewById(R.id.rvImages);
        images.measure(0, 0);
        images.layout(0, 0, 1000, 1000);
        // a tap shows the field's images in the viewer
        images.getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        android.app.Dialog viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(android.R.id.list);
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", text(pager.getChildAt(0), R.id.tvCaptions)); // the images have no caption
        viewer.dismiss();
        images.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // After the delete, the first address is gone and the second stays.
        Backend.await(() -> !savedData().contains("a.png"));
        assertTrue(savedData().contains("b.png"));
    }

    @Test
    public void aCheckboxSavesItsTickAtTheServer() {
        View row = openWithField(field("cf_fragile", "Checkbox", "false"));
        // The tap flips the stored "false" to "true".
        row.findViewById(R.id.rlCheckbox).performClick();
        Backend.await(() -> savedData().equals("true"));
    }

    @Test
    public void checklistAndTableFieldsOpenTheirScreensWithTheField() {
        View row = openWithField(field("cf_items", "Checklist", ""));
        row.findViewById(R.id.rlCheckList).performClick();
        Intent checklist = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertEquals(CheckListActivity.class.getName(), checklist.getComponent().getClassName());

        // Opening a second time launches a new screen whose only field is now the table.
        row = openWithField(field("cf_stops", "Table", ""));
        row.findViewById(R.id.rlCheckList).performClick();
        Intent table = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertEquals(SubTaskActivity.class.getName(), table.getComponent().getClassName());
        // The table screen receives the field itself as a Parcelable extra.
        assertNotNull(table.getExtras().getParcelable(obvalin.model.CustomField.class.getName()));
    }

    @Test
    public void aScannedCodeIsMarkedVerifiedAtTheServer() {
        // The field holds two codes, both unverified.
        View row = openWithField(field("cf_verify", "BarcodeVerification",
                "[{\"data\":\"A1\",\"isVerified\":0},{\"data\":\"B2\",\"isVerified\":0}]"));
        // the scan button ignores a tap within a second of the app's last accepted one
        while (!obvalin.utility.Utils.isClickable()) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1001));
        row.findViewById(R.id.scanBarCodeIV).performClick();
        scanned((Activity) row.getContext(), "B2");
        // Either key order of the verified entry is accepted.
        Backend.await(() -> savedData().contains("\"B2\",\"isVerified\":1") || savedData().contains("\"isVerified\":1,\"data\":\"B2\""));
        // The other code stays unverified.
        assertTrue(savedData().contains("\"isVerified\":0"));
        // the list shows each code with its state
        androidx.recyclerview.widget.RecyclerView codes = row.findViewById(R.id.rvVerifyBarcode);
        Backend.await(() -> { // the server's answer reaches the list after the server has the code
            codes.measure(0, 0);
            codes.layout(0, 0, 1000, 1000);
            // Child 1 is the scanned code's row, which must read as verified.
            return codes.getChildCount() > 1 && context.getString(R.string.verified).equals(text(codes.getChildAt(1), R.id.verifyTV));
        });
        // Child 0, the code not scanned, still reads as not verified.
        assertEquals(context.getString(R.string.not_verified), text(codes.getChildAt(0), R.id.verifyTV));
    }

    @Test
    public void aDeletedRecordingEmptiesTheAudioField() {
        View row = openWithField(field("cf_voice", "Audio", server.url() + "/note.mp3"));
        // Deleting the recording and confirming must leave the field's data empty.
        row.findViewById(R.id.ivDeleteAudio).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> savedData().isEmpty());
    }

    @Test
    public void aPickedDocumentIsUploadedIntoItsField() throws Exception {
        java.io.File pdf = new java.io.File(context.getCacheDir(), "manifest.pdf");
        // The file only needs a PDF header to stand for a document.
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        pickDocument(android.net.Uri.fromFile(pdf));
        Backend.await(() -> savedData().contains("manifest.pdf"));
    }

    @Test
    public void aDocumentPickedFromAFolderIsUploadedUnderItsFileName() {
        // a storage provider's document id names the folder too
        android.net.Uri document = android.net.Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fmanifest.pdf");
        // Registering the stream lets the content resolver open the document Uri.
        shadowOf(context.getContentResolver()).registerInputStream(document, new java.io.ByteArrayInputStream("%PDF-1.4".getBytes()));
        pickDocument(document);
        // The uploaded name must be the file name alone, without the folder in the document id.
        Backend.await(() -> savedData().contains("manifest.pdf"));
    }

    /** Opens a document field, taps its add button and answers the picker with the document given. */
    private void pickDocument(android.net.Uri document) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        View row = openWithField(field("cf_papers", "Document", ""));
        Activity activity = (Activity) row.getContext();
        row.findViewById(R.id.rlAddImages).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The add button opens a GET_CONTENT picker, answered below with the document.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test
    public void aSavedDocumentIsListedByNameAndATapOpensIt() {
        String url = server.url() + "/files/manifest.pdf";
        View row = openWithField(field("cf_papers", "Document", "[\"" + url + "\"]"));
        androidx.recyclerview.widget.RecyclerView documents = row.findViewById(R.id.rvImages);
        documents.measure(0, 0);
        documents.layout(0, 0, 1000, 1000);
        // The row shows the last segment of the document address as its name.
        assertEquals("manifest.pdf", text(documents.getChildAt(0), R.id.tvName));
        // A tap on the document opens its address with ACTION_VIEW.
        documents.getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        Intent opened = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void aConditionalChoiceIsSavedAndItsChildFieldKeepsItsOwnValue() {
        JsonObject field = field("cf_damaged", "Conditional-Dropdown", "");
        field.add("dropdown", options("Yes", "No"));
        JsonObject child = new JsonObject();
        child.addProperty("value", "Yes");
        JsonArray items = new JsonArray();
        items.add(field("cf_damage_note", "Text", ""));
        child.add("items", items);
        JsonArray children = new JsonArray();
        children.add(child);
        field.add("child_items", children);
        View row = openWithField(field);
        ((android.widget.Spinner) row.findViewById(R.id.spnCustomFieldValues)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Backend.await(() -> savedData().equals("Yes"));
        android.view.ViewGroup shown = row.findViewById(R.id.llConditionalFields);
        // Exactly one conditional child, the damage note, must be shown.
        Backend.await(() -> shown.getChildCount() == 1);
        View note = shown.getChildAt(0);
        note.findViewById(R.id.llEditSave).performClick();
        ((TextView) note.findViewById(R.id.etCustomFieldValue)).setText("Dented lid");
        note.findViewById(R.id.llEditSave).performClick();
        // The child item's stored copy is read through fields, custom_field, child_items and
        // items.
        JsonObject saved = seedTask(5002).getAsJsonObject("fields").getAsJsonArray("custom_field").get(0).getAsJsonObject()
                .getAsJsonArray("child_items").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        Backend.await(() -> saved.get("data").getAsString().equals("Dented lid"));
        // Saving the child must leave the parent's own choice in place.
        assertEquals("Yes", savedData());
    }

    @Test
    public void aTableRowsCompleteButtonSavesItsStatusCellAtTheServer() {
        // The table has a text Stop column and an app-side Status column; its one row is at Depot
        // with status 0.
        View row = openWithField(field("cf_stops", "Table", "{\"head\":[{\"label\":\"Stop\",\"type\":\"text\"},"
                + "{\"label\":\"Status\",\"type\":\"status\",\"app_side\":\"1\"}],"
                + "\"body\":[[{\"head\":\"Stop\",\"val\":\"Depot\"},{\"head\":\"Status\",\"val\":\"0\"}]]}"));
        row.findViewById(R.id.rlCheckList).performClick();
        Intent table = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        // The table screen is built from the intent the row started, as the system would start it.
        SubTaskActivity screen = Robolectric.buildActivity(SubTaskActivity.class, table).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.rvSubTasks);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btnComplete).getVisibility());
        rows.getChildAt(0).findViewById(R.id.btnComplete).performClick();
        // Completing the row sets its Status cell to "1" and keeps the Stop cell unchanged.
        Backend.await(() -> savedData().contains("{\"head\":\"Status\",\"val\":\"1\"}"));
        assertTrue(savedData().contains("{\"head\":\"Stop\",\"val\":\"Depot\"}"));
    }

    @Test
    public void aTablesPhoneCellDialsFromTheSubTaskScreen() {
        View row = openWithField(field("cf_stops", "Table", "{\"head\":[{\"label\":\"Phone\",\"type\":\"phone\","
                + "\"app_side\":\"1\"}],\"body\":[[{\"head\":\"Phone\",\"val\":\"+914444444444\"}]]}"));
        row.findViewById(R.id.rlCheckList).performClick();
        Intent table = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        SubTaskActivity screen = Robolectric.buildActivity(SubTaskActivity.class, table).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.rvSubTasks);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // A tap on a row with a phone cell dials that cell's number.
        rows.getChildAt(0).findViewById(R.id.rlTableFieldParent).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertTrue(dial.getDataString().endsWith("+914444444444"));
    }

    @Test
    public void everyCustomFieldTypeGetsItsViewAndATextFieldSavesAtTheServer() {
        // All 18 types get one row each in this order, so the first row is the Text field.
        String[] types = {"Text", "Number", "Email", "URL", "Telephone", "Barcode", "Date", "Date-Time", "Dropdown",
                "Image", "Checkbox", "Checklist", "Table", "BarcodeVerification", "Audio", "Document",
                "Conditional-Checkbox", "Conditional-Dropdown"};
        JsonArray customFields = new JsonArray();
        for (String type : types) customFields.add(field("cf_" + type, type, ""));
        JsonObject fields = new JsonObject();
        fields.add("custom_field", customFields);
        // The fields object is replaced, so only these custom fields exist on the task.
        seedTask(5002).add("fields", fields);
        TaskDetailsActivity activity = open(5002).get();

        android.view.ViewGroup list = activity.findViewById(R.id.llCustomFields);
        assertEquals(types.length, list.getChildCount());

        View text = list.getChildAt(0);
        // The first tap opens the editor and the second saves what was typed.
        text.findViewById(R.id.llEditSave).performClick();
        ((TextView) text.findViewById(R.id.etCustomFieldValue)).setText("Leave at door");
        text.findViewById(R.id.llEditSave).performClick();
        Backend.await(() -> "Leave at door".equals(seedTask(5002).getAsJsonObject("fields")
                .getAsJsonArray("custom_field").get(0).getAsJsonObject().get("data").getAsString()));
    }
}
