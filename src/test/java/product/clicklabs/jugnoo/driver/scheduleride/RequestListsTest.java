/*
 * Robolectric tests for the two incoming-request adapters. Each test parses two requests from JSON
 * with different timeouts and posts a notification under the shorter one's id. It then advances
 * the main looper clock and checks that the expired request leaves the list and its notification
 * is cancelled, while the other row stays. Every test gets a host activity and notification
 * manager, and list() installs a fresh RecyclerView as that activity's content.
 */
package product.clicklabs.jugnoo.driver.scheduleride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import product.clicklabs.jugnoo.driver.GCMIntentService;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.p2prental.adapter.CRPickupDeliveryRequestsAdapter;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest;
import product.clicklabs.jugnoo.driver.scheduleride.adapter.ScheduleRideRequestsAdapter;
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest;

/** The incoming request lists: a countdown a row, expired rows (and their notifications) go. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestListsTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own started
     * activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The same string is passed as the channel id in notifyFor, so posted notifications go to this
     * channel.
     */
    private final NotificationManager notifications = GCMIntentService.getNotificationManager(host, "Notifications");

    /**
     * The list becomes the host's content view so it is attached and laid out. Without that,
     * getChildAt in the tests would find no rows.
     */
    private RecyclerView list() {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        return list;
    }

    /**
     * Posts a notification whose id equals the request's id, so a test can check that expiry
     * cancels it. A small icon is set because Android rejects notifications without one.
     */
    private void notifyFor(int id) {
        notifications.notify(id, new Notification.Builder(host, "Notifications")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
    }

    /**
     * Robolectric's main looper is paused, so delayed posts run only when the clock is moved. The
     * tests rely on this to drive the adapters' countdowns.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scheduleRequestsCountDownDropTheExpiredOneAndAcceptTheTappedOne() {
        Gson gson = new Gson();
        // timeout_limit is in milliseconds: 20000 is 20 s for this request and 60000 is 60 s for
        // the next.
        ScheduleRideRequest soon = ScheduleRideRequest.Companion.newInstance("{\"pickup_id\":601,\"timeout_limit\":20000}", gson);
        ScheduleRideRequest later = ScheduleRideRequest.Companion.newInstance("{\"pickup_id\":602,\"timeout_limit\":60000}", gson);
        // The id 601 matches soon's pickup_id, so its expiry should cancel exactly this
        // notification.
        notifyFor(601);
        // A one-slot array lets the anonymous callback record the tapped request, since a captured
        // local must be effectively final.
        ScheduleRideRequest[] accepted = new ScheduleRideRequest[1];
        RecyclerView list = list();
        ScheduleRideRequestsAdapter adapter = new ScheduleRideRequestsAdapter(list, new ScheduleRideRequestsAdapter.Callback() {
            @Override
            public void onScheduleRideRequestAcceptClick(Integer position, ScheduleRideRequest request) {
                accepted[0] = request;
            }

            @Override
            public void onScheduleRideRequestCancelClick(Integer position, ScheduleRideRequest request) {
            }
        });
        list.setAdapter(adapter);
        adapter.setList(new ArrayList<>(Arrays.asList(soon, later)), "TZS");
        idle(1);
        // Row 1 is later, with 60 s. After about 1 s of clock the timeout text parses as a whole
        // number just under 60, for example 59.
        int secondsLeft = Integer.parseInt(((TextView) list.getChildAt(1).findViewById(R.id.tvTimeout)).getText().toString());
        assertTrue(secondsLeft > 50 && secondsLeft < 60);
        // Moving the start back 30 s puts soon about 31 s past its start, beyond its 20 s limit,
        // so the next tick should remove it.
        soon.setStartTime(soon.getStartTime() - 30000); // it came half a minute earlier
        idle(1);
        assertEquals(1, adapter.getItemCount());
        assertNull(shadowOf(notifications).getNotification(601));
        // Once soon is gone, later moves up to row 0, so tapping that row's accept must pass later
        // to the callback.
        list.getChildAt(0).findViewById(R.id.tvAccept).performClick();
        assertEquals(later, accepted[0]);
    }

    @Test
    public void carRentalRequestsDropTheExpiredOneAndItsNotification() {
        Gson gson = new Gson();
        // A limit of 1500 ms, against 60000 ms for the second request.
        CRPickupDeliveryRequest soon = CRPickupDeliveryRequest.Companion.newInstance("{\"engagement_id\":9101,\"timeout_limit\":1500}", gson);
        CRPickupDeliveryRequest later = CRPickupDeliveryRequest.Companion.newInstance("{\"engagement_id\":9102,\"timeout_limit\":60000}", gson);
        notifyFor(9101);
        RecyclerView list = list();
        // No callback is given because this test taps nothing.
        CRPickupDeliveryRequestsAdapter adapter = new CRPickupDeliveryRequestsAdapter(list, null);
        list.setAdapter(adapter);
        // The start moves back 3 s before setList, so soon is already past its 1.5 s limit when
        // the adapter receives it. One second of clock is then enough to drop it and cancel
        // notification 9101.
        soon.setStartTime(soon.getStartTime() - 3000); // it came three seconds earlier
        adapter.setList(new ArrayList<>(Arrays.asList(soon, later)));
        idle(1);
        assertEquals(1, adapter.getItemCount());
        assertNull(shadowOf(notifications).getNotification(9101));
    }
}

