/*
 * Starts the home screen against the local BackendServer so that its first load fills the Realm
 * task store. It then checks the stored rows and the grouping of related tasks, and that a pending
 * offline change is sent during a logout sync before the store is emptied. setUp repeats
 * AppManagerTest's steps: seed days moved to today, manual mode at the server's URL, and stored
 * tokens.
 */
package obvalin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;
import io.realm.Realm;
import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.Task;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The offline task store as the home screen fills it, its sync against the stand-in, and logout clearing it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealmOperationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    private BackendServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        server = Backend.start();
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            for (String key : new String[]{"job_pickup_datetime", "job_delivery_datetime"}) {
                // Unlike AppManagerTest there is no has() check here, so every seed task must
                // carry both datetime keys or get(key) returns null and the call fails.
                task.addProperty(key, task.get(key).getAsString().replace("2025-01-15", today));
            }
        }
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        Dependencies.saveDeviceToken(context, "device-1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Waiting for list items also waits for the load that writes the task rows the tests
        // count.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Compares job_id as text, so callers pass the id as a string; returns the live object, or
     * null when no task matches.
     */
    private static JsonObject serverTask(BackendServer server, String jobId) {
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsString().equals(jobId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Counts every stored object of the given Realm class, read through the app's own Realm
     * instance.
     */
    private int rows(Class<? extends io.realm.RealmObject> type) {
        return RealmOperations.getRealmInstance(context).where(type).findAll().size();
    }

    @Test
    public void cachesTheDaysTasksAndGroupsTheRelatedOnes() {
        assertEquals(2, rows(RealmTask.class));
        // Right after the first load, nothing is waiting to be synced.
        assertFalse(RealmOperations.isPending(context));
        Task pickup = RealmOperations.getTaskViaId(context, "5001");
        assertEquals("City Bakery", pickup.getCustomerName());

        // Asking for 5001's related tasks returns 5001 and 5002 as one group, in that order.
        ArrayList<Task> related = RealmOperations.getRelatedTask(context, pickup);
        assertEquals(2, related.size());
        assertEquals("5001", related.get(0).getJob_id());
        assertEquals("5002", related.get(1).getJob_id());
    }

    @Test
    public void offlineChangesSyncBeforeLogoutAndLogoutClearsTheStore() {
        Task pickup = RealmOperations.getTaskViaId(context, "5001");
        // A pending action with status 4 and an empty last argument, plus the task saved back, is
        // what isPending detects.
        RealmOperations.insertPendingAction(context, "5001", 4, "");
        RealmOperations.updateRealmDatabase(context, pickup);
        assertTrue(RealmOperations.isPending(context));

        // The logout sync sends the pending status first, which the server then holds as 4. It
        // ends with the logout that clears the token, the server's device token and both Realm
        // tables.
        RealmOperations.syncPendingTask(home, false, "logout");
        // the app's side of the logout, run once the server's answer is in
        Backend.await(() -> "".equals(Dependencies.getAccessToken(context)));

        assertEquals("", server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject().get("device_token").getAsString());
        assertEquals("4", serverTask(server, "5001").get("job_status").getAsString());
        assertEquals(0, rows(RealmTask.class));
        assertEquals(0, rows(PendingActions.class));
    }
}
