/*
 * Lists the open-market tasks for a date chosen on the home calendar and accepts the single one.
 * After the accept, the row disappears, the empty view shows, and the server has given the task to
 * the agent's fleet with a new status.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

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

import backend.BackendServer;
import obvalin.agent.sdk.R;
import testsupport.Backend;

/** The open-market tasks of a date, opened from the home screen's calendar (request 553). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FreeLancerTaskActivityTest {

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
    public void acceptingTheDaysOpenTaskTakesItOffTheList() {
        // The date is passed as a yyyy-MM-dd string under "selected_date".
        Intent intent = new Intent(context, FreeLancerTaskActivity.class).putExtra("selected_date", "2025-01-15");
        FreeLancerTaskActivity activity = Robolectric.buildActivity(FreeLancerTaskActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAvailable);
        // The adapter is attached only once the day's tasks arrive, so the test waits for it
        // before counting.
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        LinearLayout row = (LinearLayout) list.findViewHolderForAdapterPosition(0).itemView;
        ((LinearLayout) row.getChildAt(1)).getChildAt(1).performClick();
        // The fourth stored task is the day's open one.
        JsonObject open = server.area("obvalin").getAsJsonArray("tasks").get(3).getAsJsonObject();
        Backend.await(() -> list.getAdapter().getItemCount() == 0);

        assertEquals("101", open.get("fleet_id").getAsString());
        // After the accept the task belongs to fleet 101 and has job status "3".
        assertEquals("3", open.get("job_status").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameNoTask).getVisibility());
    }
}
