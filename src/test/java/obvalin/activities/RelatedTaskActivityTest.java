/*
 * Robolectric tests for RelatedTaskActivity. Each test signs an agent in against a local
 * BackendServer through SignedInAgent, makes a task current in AppManager, and launches the screen
 * with that task's job id and the reload_related_task flag. One test checks the list the screen
 * builds from the server's chain for seeded task 5001. The other launches with a copy of a seeded
 * task under a job id the server is not expected to know, and waits for the screen to finish. A
 * server is started before each test and stopped after it.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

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
import org.robolectric.annotation.Config;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.model.Task;
import testsupport.Backend;

/** A task's pickup/delivery chain on a map, opened from the task screen (request 531). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RelatedTaskActivityTest {

    /**
     * The application context from Robolectric, used both for signing in and for building the
     * launch intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // signIn stores the login and returns the running server, kept here so tearDown can stop
        // it.
        server = SignedInAgent.signIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RelatedTaskActivity open(Task parent) {
        // The parent is made current before the activity is built, so it is already in AppManager
        // while onCreate runs.
        AppManager.getInstance().setCurrentTask(parent);
        Intent intent = new Intent(context, RelatedTaskActivity.class)
                .putExtra("job_id", parent.getJob_id()).putExtra("reload_related_task", true);
        // setup() drives the activity through create, start and resume; the chain still arrives
        // asynchronously, so callers must wait for it.
        return Robolectric.buildActivity(RelatedTaskActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheChainFromTheServerFirstToLast() {
        RelatedTaskActivity activity = open(SignedInAgent.task(server, 5001));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter is set only once the server has answered, so the test polls until it exists.
        Backend.await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        // The first entry carries the FIRST_TASK linking status and the second is job 5002, so the
        // list keeps the chain's order.
        assertEquals(Constants.TASK_LINKING_STATUS.FIRST_TASK.status, activity.getParentTaskList().get(0).getLinkedStatus());
        assertEquals("5002", activity.getParentTaskList().get(1).getJob_id());
    }

    @Test
    public void aChainTheServerNoLongerHasClosesTheScreen() {
        // deepCopy keeps the job id change below out of the seeded task the server itself serves.
        JsonObject gone = server.area("obvalin").getAsJsonArray("tasks").get(0).getAsJsonObject().deepCopy();
        // The test relies on the server holding no chain for this id; the task otherwise parses
        // like a seeded one.
        gone.addProperty("job_id", 9999);
        RelatedTaskActivity activity = open(new Gson().fromJson(gone, Task.class));
        Backend.await(activity::isFinishing);
    }
}
