/*
 * Edits a signed-in agent's task and checks that the saved values reach the server and the result
 * reaches the caller. The current task must be set in AppManager before the activity is built,
 * since the form fills from it.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import testsupport.Backend;

/** Editing a task, opened from the task screen's menu (request 551) with the task as the current one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditTaskActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInAgent.signIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savedDetailsReachTheServerAndTheTaskScreen() {
        // Without a current task the form would have nothing to prefill; it must be set before the
        // build below.
        AppManager.getInstance().setCurrentTask(SignedInAgent.task(server, 5001));
        Intent intent = new Intent(context, EditTaskActivity.class).putExtra("job_id", "5001");
        EditTaskActivity activity = Robolectric.buildActivity(EditTaskActivity.class, intent).setup().get();
        // The address field starts with the task's stored address.
        assertEquals("12 Market Road", ((EditText) activity.findViewById(R.id.metAddressEditTask)).getText().toString());

        ((EditText) activity.findViewById(R.id.metDescriptionEditTask)).setText("Two boxes, ring twice");
        ((EditText) activity.findViewById(R.id.metAddressEditTask)).setText("14 Market Road");
        activity.findViewById(R.id.btnSaveDetailsEditTask).performClick();
        // The activity finishes only after the save, so finishing marks that the server has the
        // new values.
        Backend.await(activity::isFinishing);

        JsonObject task = server.area("obvalin").getAsJsonArray("tasks").get(0).getAsJsonObject();
        assertEquals("Two boxes, ring twice", task.get("job_description").getAsString());
        assertEquals("14 Market Road", task.get("job_pickup_address").getAsString());
        // meta_data is kept as a JSON string; it is parsed, and the first item's data must be "2".
        assertEquals("2", JsonParser.parseString(task.get("meta_data").getAsString()).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject().get("data").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
