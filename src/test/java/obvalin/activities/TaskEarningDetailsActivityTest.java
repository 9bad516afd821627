/*
 * Robolectric tests for TaskEarningDetailsActivity, run against the local backend that
 * SignedInAgent.signIn starts. Each test builds the activity from an intent that carries the fleet
 * info and job 5003, plus either the rating flags or an earnings report. The first test rates the
 * job, then checks the server's stored task and the result handed back. The second test checks
 * which detail sections the report makes visible. setUp and tearDown start and stop the server
 * around every test.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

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
import obvalin.appdata.Dependencies;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import testsupport.Backend;

/** The task-completed summary the task screen opens (request 535), with the customer's rating. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TaskEarningDetailsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is the one the activity calls, so it is kept for reading its stored
        // tasks and for stopping it after the test.
        server = SignedInAgent.signIn(context);
    }

    @After
    public void tearDown() {
        // Stopping after each test lets the next setUp sign in against a fresh server.
        server.stop();
    }

    @Test
    public void theRatingGoesToTheServerAndBackToTheTaskScreen() {
        // Both flags are set so the rating bar is editable, and the job id matches the task the
        // server assertion reads at index 2.
        Intent intent = new Intent(context, TaskEarningDetailsActivity.class)
                .putExtra(FleetInfo.class.getName(), Dependencies.getFleetInfo(context))
                .putExtra("job_id", "5003")
                .putExtra("is_rating_and_comment_enable", true)
                .putExtra("change_rating", true);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the rating is set.
        TaskEarningDetailsActivity activity = Robolectric.buildActivity(TaskEarningDetailsActivity.class, intent).setup().get();
        ((RatingBar) activity.findViewById(R.id.rbUserRating)).setRating(4);
        activity.findViewById(R.id.btnContinue).performClick();
        // Continue sends the rating before the activity finishes, so polling isFinishing is what
        // makes the server check below meaningful.
        Backend.await(activity::isFinishing);

        assertEquals(4, server.area("obvalin").getAsJsonArray("tasks").get(2).getAsJsonObject().get("customer_rating").getAsInt());
        // The task screen gets the rating back as a float extra, and 4 is exact, so a zero delta
        // works.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4f, shadowOf(activity).getResultIntent().getFloatExtra("customer_rating", 0), 0);
    }

    @Test
    public void onlyTheDetailsTheReportHasShow() {
        // the report the task screen hands on: the agent's earning formula, no customer pricing
        JobEarningsReport report = BackendServer.GSON.fromJson("{\"job_id\":5003,\"formula_fields\":[\"base + distance\"]}", JobEarningsReport.class);
        // No rating flags are passed here, so only the report decides what shows: a formula
        // without pricing keeps earnings visible and hides pricing.
        Intent intent = new Intent(context, TaskEarningDetailsActivity.class)
                .putExtra(FleetInfo.class.getName(), Dependencies.getFleetInfo(context))
                .putExtra(JobEarningsReport.class.getName(), report)
                .putExtra("job_id", "5003");
        TaskEarningDetailsActivity activity = Robolectric.buildActivity(TaskEarningDetailsActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvShowEarningDetails).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvShowPricingDetails).getVisibility());
    }
}
