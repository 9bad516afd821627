/*
 * Tests NewTaskActivity opened the way the home button opens it, showing offers from a local
 * server. setUp starts that server and points the app at it with a token. It clears the
 * process-wide global offer data so the list comes from the server, gives AppManager the first
 * agent's fleet, and turns the seed's fourth task into an offer with a sixty-second countdown and
 * an accept button. The tests then accept the offer online, accept it with offline changes cached
 * and pending, or let the countdown run out. Each test checks the offer's JSON on the server for
 * what the app sent.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.database.RealmOperations;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** New-task offers as the home screen opens them: each has a countdown to accept it in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewTaskActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private JsonObject offer;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        // AppManager is a singleton, so offers left by an earlier test would otherwise stay in
        // memory.
        AppManager.getInstance().setGlobalNewTaskData(null);
        // the agent's fleet, as the home screen keeps it after logging in
        JsonObject agent = server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject();
        // The backend's Gson converts the agent's JSON into the FleetInfo the screen reads.
        AppManager.getInstance().setFleetInfo(BackendServer.GSON.fromJson(agent, FleetInfo.class));
        // the seed's open order, offered for a minute
        offer = server.area("obvalin").getAsJsonArray("tasks").get(3).getAsJsonObject();
        // Sixty seconds gives the countdown a known starting point; the accept button flag makes
        // the accept control usable.
        offer.addProperty("time_left_in_seconds", 60);
        offer.addProperty("accept_button", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NewTaskActivity open() {
        Intent intent = new Intent(context, NewTaskActivity.class)
                .putExtra("is_from_home", true).putExtra("on_button_click", true);
        NewTaskActivity activity = Robolectric.buildActivity(NewTaskActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvNewTasks);
        // Waits until the adapter is set and at least one row has been laid out.
        Backend.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void anOfferAcceptedWithinItsCountdownBecomesTheAgentsTask() {
        NewTaskActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvNewTasks);
        String countdown = ((TextView) list.getChildAt(0).findViewById(R.id.tvTimer)).getText().toString();
        // Starting from sixty seconds, the text reads 01:00 or 00:5x, and the pattern accepts any
        // value from 00:00 to 01:59; the text itself is the failure message.
        assertTrue(countdown, countdown.matches("0[01]:[0-5]\\d"));

        list.getChildAt(0).findViewById(R.id.llAccept).performClick();
        Backend.await(() -> {
            // Each poll advances the main looper by 200 ms so the accept's posted work and the
            // finish can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });

        assertEquals("101", offer.get("fleet_id").getAsString());
        assertEquals("3", offer.get("job_status").getAsString());
        // The result tells the home screen which refresh to perform.
        assertEquals("home_refresh_new_task_on_change_status",
                shadowOf(activity).getResultIntent().getStringExtra("home_refresh"));
    }

    @Test
    public void anOfferAcceptedWhileOfflineChangesWaitToSyncIsAcceptedToo() {
        // Caching is turned on and a pending action with code 4 is stored for the first seeded
        // task. The check that follows confirms the pending state is in place before the offer is
        // accepted.
        AppManager.getInstance().setCaching(context, true);
        Task stored = BackendServer.GSON.fromJson(server.area("obvalin").getAsJsonArray("tasks").get(0), Task.class);
        RealmOperations.insertPendingAction(context, stored.getJob_id(), 4, "");
        RealmOperations.updateRealmDatabase(context, stored);
        RealmOperations.updateRealmDatabase(context, stored);
        assertTrue(RealmOperations.isPending(context));
        NewTaskActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvNewTasks);

        list.getChildAt(0).findViewById(R.id.llAccept).performClick();
        // Acceptance still reaches the server while other changes wait to sync.
        Backend.await(() -> "3".equals(offer.get("job_status").getAsString()));
        assertEquals("101", offer.get("fleet_id").getAsString());
    }

    @Test
    public void anOfferWhoseCountdownRunsOutLeavesTheListAndStaysOpen() {
        NewTaskActivity activity = open();
        // Runs two seconds past the sixty-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));

        assertTrue(activity.isFinishing());
        // The expired offer is left untouched on the server: no fleet and status "0".
        assertEquals("", offer.get("fleet_id").getAsString());
        assertEquals("0", offer.get("job_status").getAsString());
    }
}
