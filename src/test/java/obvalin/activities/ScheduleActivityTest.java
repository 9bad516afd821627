/*
 * Robolectric test for ScheduleActivity against a local BackendServer. setUp points the app's
 * manual-mode base address at the server and stores an access token without a login call, so the
 * screen's requests go to that server. The test waits until both the dates list and the
 * availability list have adapters, then taps a date cell and an availability row. cell forces a
 * RecyclerView to lay out the wanted position so its view exists. assertOpened takes the next
 * activity started for a result and checks that it is EditScheduleActivity with the matching Day.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.availability.Day;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The schedule shows the server's days, and a tap on a day's dots or its date opens that day for editing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScheduleActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Manual mode makes the app use the address saved under the next key as its server.
        Prefs.with(RuntimeEnvironment.getApplication()).save("obvalin_app_mode", "MANUAL");
        // The trailing slash is needed because Retrofit requires a base URL that ends in "/".
        Prefs.with(RuntimeEnvironment.getApplication()).save("obvalin_app_manual_mode", server.url() + "/");
        // Only the token is stored; the schedule requests need nothing more from a login.
        Dependencies.saveAccessToken(RuntimeEnvironment.getApplication(), "token-asha");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapsOpenTheTappedDayForEditing() {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView dates = activity.findViewById(R.id.rvDates);
        RecyclerView availability = activity.findViewById(R.id.rvAvailability);
        Backend.await(() -> dates.getAdapter() != null && availability.getAdapter() != null);
        // The server's seed yields three dates.
        assertEquals(3, dates.getAdapter().getItemCount());

        View date = cell(dates, 1).findViewById(R.id.tvDate);
        // The date is checked as enabled first, since a user could not tap a disabled one.
        assertTrue(date.isEnabled());
        date.performClick();
        // Position 1 in the dates list is the day shown as "Tue 15".
        assertOpened(activity, "Tue 15");

        // A tap on the row root of availability position 2 must open the next day, "Wed 16".
        cell(availability, 2).findViewById(R.id.llParent).performClick();
        assertOpened(activity, "Wed 16");
    }

    private static View cell(RecyclerView list, int position) {
        // Scrolling only asks the layout manager; idling the main looper runs the posted work so
        // the position is bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit measure, 5000 wide exactly and at most 1000 high, and a layout give the list
        // child views under Robolectric; without them findViewByPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 5000, 1000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void assertOpened(ScheduleActivity activity, String date) {
        // getNextStartedActivityForResult consumes the intent, so the second assertOpened sees the
        // second tap's intent.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // Both taps must use request code 528.
        assertEquals(528, opened.requestCode);
        assertEquals(EditScheduleActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The Day travels as a Serializable extra keyed by its class name.
        assertEquals(date, ((Day) opened.intent.getSerializableExtra(Day.class.getName())).getDate());
    }
}
