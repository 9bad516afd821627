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

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = Backend.start();
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        LoginData login = call(c -> RestClient.getApiInterface(c).fleetAccessTokenLogin(
                new CommonParams.Builder().add("access_token", "token-asha").build().getMap())).toResponseModel(LoginData.class);
        Dependencies.saveFleetInfo(context, login.getFleetInfo().get(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private interface Api {
        retrofit2.Call<CommonResponse> call(Activity activity);
    }

    /** One SDK call through its own resolver, answered by the stand-in. */
    private CommonResponse call(Api api) {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        AtomicReference<Object> answer = new AtomicReference<>();
        api.call(activity).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            protected void success(CommonResponse response) {
                answer.set(response);
            }

            @Override
            protected void failure(APIError error) {
                answer.set(error);
            }
        });
        Backend.await(() -> answer.get() != null);
        return (CommonResponse) answer.get();
    }

    private JsonObject seedTask(long jobId) {
        for (com.google.gson.JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsLong() == jobId) return e.getAsJsonObject();
        }
        throw new AssertionError("no task " + jobId);
    }

    /** Fetches the task as the list has it, makes it current and opens the screen with the list's extras. */
    private ActivityController<TaskDetailsActivity> open(long jobId) {
        // the server always sends a task's fields object, empty or not
        if (!seedTask(jobId).has("fields")) seedTask(jobId).add("fields", new JsonObject());
        Task[] tasks = call(c -> RestClient.getApiInterface(c).viewTaskViaId(new CommonParams.Builder()
                .add("access_token", "token-asha").add("job_id", jobId).build().getMap())).toResponseModel(Task[].class);
        // the task list runs inside a tracked (paused or resumed) screen when it makes the task current
        AppManager.getInstance().pause(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
        AppManager.getInstance().setCurrentTask(tasks[0]);
        Intent intent = new Intent(context, TaskDetailsActivity.class)
                .putExtra("job_id", tasks[0].getJob_id())
                .putExtra("is_task_in_progress", false)
                .putExtra("is_filter_available", false)
                .putExtra("isFromHistory", false);
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndRendersTheTask() {
        TaskDetailsActivity activity = open(5002).get();
        assertEquals("5002", text(activity, R.id.tvTaskId));
        assertEquals("Meena Shah", text(activity, R.id.tvName));
        assertTrue(text(activity, R.id.tvAddress).contains("7 Lake View"));
    }

    @Test
    public void callOpensTheDialerWithTheCustomersNumber() {
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        assertTrue(dial.getDataString().endsWith("+912222222222"));
    }

    @Test
    public void positiveActionMovesTheTaskToItsNextStatusAtTheServer() {
        TaskDetailsActivity activity = open(5002).get();
        int next = activity.getCurrentTask().getNextPositiveStatus().value;
        activity.findViewById(R.id.rlPositiveAction).performClick();
        Backend.await(() -> seedTask(5002).get("job_status").getAsInt() != 1);
        assertEquals(next, seedTask(5002).get("job_status").getAsInt());
    }

    @Test
    public void referenceImagesAreListed() {
        JsonObject fields = new JsonObject();
        JsonArray images = new JsonArray();
        images.add(server.url() + "/ref1.png");
        images.add(server.url() + "/ref2.png");
        fields.add("ref_images", images);
        seedTask(5002).add("fields", fields);
        TaskDetailsActivity activity = open(5002).get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rvRefrenceImages);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void invoiceIsFetchedAndShown() {
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.rlViewInvoice).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invoice = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceWebView.class.getName(), invoice.getComponent().getClassName());
    }

    @Test
    public void aPushAboutTheTaskReloadsItFromTheServer() {
        TaskDetailsActivity activity = open(5002).get();
        seedTask(5002).addProperty("customer_username", "Meena S. Shah");
        android.os.Bundle backpack = new android.os.Bundle();
        backpack.putParcelable(AppNotification.class.getName(),
                new Gson().fromJson("{\"flag\":2,\"job_id\":5002}", AppNotification.class));
        activity.onTaskStatusChanged(0, backpack);
        Backend.await(() -> text(activity, R.id.tvName).equals("Meena S. Shah"));
    }

    @Test
    public void backReturnsTheResultTheHomeScreenReads() {
        TaskDetailsActivity activity = open(5002).get();
        activity.findViewById(R.id.llBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("should_api_hit"));
        assertTrue(result.getBooleanExtra("reload_tasks_list", false) || result.hasExtra("reload_tasks_list"));
    }

    private static JsonObject field(String label, String type, String data) {
        JsonObject field = new JsonObject();
        field.addProperty("label", label);
        field.addProperty("display_name", label);
        field.addProperty("data_type", type);
        field.addProperty("app_side", "1");
        field.addProperty("data", data);
        return field;
    }

    @Test
    public void everyCustomFieldTypeGetsItsViewAndATextFieldSavesAtTheServer() {
        String[] types = {"Text", "Number", "Email", "URL", "Telephone", "Barcode", "Date", "Date-Time", "Dropdown",
                "Image", "Checkbox", "Checklist", "Table", "BarcodeVerification", "Audio", "Document",
                "Conditional-Checkbox", "Conditional-Dropdown"};
        JsonArray customFields = new JsonArray();
        for (String type : types) customFields.add(field("cf_" + type, type, ""));
        JsonObject fields = new JsonObject();
        fields.add("custom_field", customFields);
        seedTask(5002).add("fields", fields);
        TaskDetailsActivity activity = open(5002).get();

        android.view.ViewGroup list = activity.findViewById(R.id.llCustomFields);
        assertEquals(types.length, list.getChildCount());

        View text = list.getChildAt(0);
        text.findViewById(R.id.llEditSave).performClick();
        ((TextView) text.findViewById(R.id.etCustomFieldValue)).setText("Leave at door");
        text.findViewById(R.id.llEditSave).performClick();
        Backend.await(() -> "Leave at door".equals(seedTask(5002).getAsJsonObject("fields")
                .getAsJsonArray("custom_field").get(0).getAsJsonObject().get("data").getAsString()));
    }
}
