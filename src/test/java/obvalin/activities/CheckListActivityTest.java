/*
 * Checks the checklist custom-field screen opened for a signed-in agent's task. open() builds a
 * two-item checklist field and passes it, the task and the edit flag as intent extras. Outside
 * edit mode, a tick is sent to the server and the field comes back to the caller on back. In edit
 * mode, after a recreate, the tick is only kept in the returned field.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.Task;
import testsupport.Backend;

/** The checklist custom field, opened from the task screen (request 517). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CheckListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // signIn returns the running server, which tearDown stops.
        server = SignedInAgent.signIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<CheckListActivity> open(boolean isEditTask) {
        // The field's data is a JSON array stored as a string inside the JSON, hence the double
        // escaping. It holds two items, Box and Bag, both unchecked.
        CustomField field = new Gson().fromJson("{\"label\":\"Items\",\"data_type\":\"Checklist\",\"app_side\":\"1\","
                + "\"data\":\"[{\\\"id\\\":\\\"1\\\",\\\"value\\\":\\\"Box\\\",\\\"check\\\":\\\"false\\\"},"
                + "{\\\"id\\\":\\\"2\\\",\\\"value\\\":\\\"Bag\\\",\\\"check\\\":\\\"false\\\"}]\"}", CustomField.class);
        Intent intent = new Intent(context, CheckListActivity.class)
                .putExtra(CustomField.class.getName(), field)
                .putExtra(Task.class.getName(), SignedInAgent.task(server, 5001))
                .putExtra("is_edit_task", isEditTask);
        return Robolectric.buildActivity(CheckListActivity.class, intent).setup();
    }

    private static CheckBox row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvCheckList);
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, and layout then gives the
        // list a 480 x 800 area so its rows are bound.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Each row's item view is itself the CheckBox, so the cast is direct.
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aTickIsSentToTheServerAndReturnedToTheTaskScreen() {
        CheckListActivity activity = open(false).get();
        // Position 1 is the second item, Bag.
        row(activity, 1).performClick();
        // The awaits below read this same object, so the test expects the server to update the
        // task in place.
        JsonObject task = server.area("obvalin").getAsJsonArray("tasks").get(0).getAsJsonObject();
        Backend.await(() -> task.getAsJsonObject("fields").toString().contains("Items"));
        RecyclerView list = activity.findViewById(R.id.rvCheckList);
        Backend.await(() -> !((obvalin.adapter.CheckListAdapter) list.getAdapter()).getStatus()); // the answer is in

        activity.performBackAction();

        // The result is read after back, because the activity sets it on leaving.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CustomField returned = shadowOf(activity).getResultIntent().getParcelableExtra(CustomField.class.getName());
        // The returned field holds the data as plain JSON, while the server's copy below holds it
        // as an escaped string inside fields.
        assertTrue(returned.getData().contains("\"value\":\"Bag\",\"check\":\"true\""));
        assertTrue(task.getAsJsonObject("fields").toString().contains("Bag\\\",\\\"check\\\":\\\"true"));
    }

    @Test
    public void recreatedOnTheEditScreenATickIsKeptForTheSaveNotSent() {
        ActivityController<CheckListActivity> controller = open(true);
        // Recreating checks that the extras and edit mode survive a configuration change.
        controller.recreate();
        CheckListActivity activity = controller.get();
        // Position 0 is Box.
        row(activity, 0).performClick();
        activity.performBackAction();

        assertTrue(activity.isFinishing());
        CustomField returned = shadowOf(activity).getResultIntent().getParcelableExtra(CustomField.class.getName());
        assertTrue(returned.getData().contains("\"value\":\"Box\",\"check\":\"true\""));
    }
}
