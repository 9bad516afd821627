/*
 * Robolectric tests of the scheduled-rides screen against a local backend started in a signed-in
 * state. setUp opens the screen through the home screen's button and waits until the schedules
 * list and the rentals list each show the backend's single ride. Tests then refresh, delete,
 * cancel or start rides and check the lists, the result alerts and the launched tracking screen.
 * alertAnswer answers the next real alert, and the wallet tests reuse it. The server is stopped
 * after each test.
 */
package product.clicklabs.jugnoo.driver.scheduleride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.p2prental.activity.CRPickupDeliveryRideTrackingActivity;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide;
import product.clicklabs.jugnoo.driver.scheduleride.activity.ScheduledRidesActivity;
import product.clicklabs.jugnoo.driver.scheduleride.fragment.ScheduledRidesFragment;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScheduledRidesActivityTest {

    private BackendServer server;
    private ScheduledRidesActivity screen;

    @Before
    public void setUp() throws Exception {
        // The profile has both enabled flags set to 1. The first test checks that the tab layout
        // is visible with this profile.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"currency\":\"TZS\","
                + "\"autos_enabled\":1,\"car_rental_enabled\":1}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonScheduledRides).performClick();
        // The screen is built from the intent the home activity actually started, so any extras
        // the home screen passes are kept.
        screen = Robolectric.buildActivity(ScheduledRidesActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // The tests assume this starting state of exactly one schedule and one rental.
        Backend.await(() -> rides().getAdapter().getItemCount() == 1 && rentals().getAdapter().getItemCount() == 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView rides() {
        return screen.findViewById(R.id.rvScheduledRides);
    }

    private RecyclerView rentals() {
        return screen.findViewById(R.id.rvCRPickupDeliveryRides);
    }

    /** The message of the alert that shows next (not the loading dialog), after tapping its first button. */
    public static String alertAnswer() {
        // A one-slot array lets the polling lambda hand the found dialog back out.
        AlertDialog[] alert = new AlertDialog[1];
        Backend.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly to skip the
                // loading spinner. If several alerts are showing, the last one in the shown list
                // wins.
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        // Taps the first (positive) button, which confirms a question or dismisses a result
        // message.
        alert[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for dismissal, so a second call in a row cannot pick up this same alert again.
        Backend.await(() -> !alert[0].isShowing());
        // The message is read from the shadow after the click, because the dialog is no longer
        // showing.
        return shadowOf(alert[0]).getMessage().toString();
    }

    @Test
    public void showsTheDriversSchedulesAndCarRentalRidesInTwoTabs() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabLayout).getVisibility());
        View row = rides().getChildAt(0);
        assertEquals("Kariakoo Market", ((TextView) row.findViewById(R.id.tvPickupAddress)).getText().toString());
        assertEquals("TC101", ((TextView) row.findViewById(R.id.tvFlightNumber)).getText().toString());
        assertEquals("Msasani Garage",
                ((TextView) rentals().getChildAt(0).findViewById(R.id.tvPickupAddress)).getText().toString());
    }

    @Test
    public void pullToRefreshLoadsANewScheduleAndStopsTheSpinner() throws Exception {
        // Copies the server's first schedule under a new pickup_id, 503, so the next fetch returns
        // two schedules.
        JsonObject added = server.area("driver_rides").getAsJsonArray("schedules").get(0).getAsJsonObject().deepCopy();
        added.addProperty("pickup_id", 503);
        server.area("driver_rides").getAsJsonArray("schedules").add(added);
        // Assumes the scheduled-rides fragment is the first one the activity's manager holds.
        ScheduledRidesFragment fragment = (ScheduledRidesFragment) screen.getSupportFragmentManager().getFragments().get(0);
        SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its refresh listener. The private
        // androidx field mListener is read by reflection and invoked, as a pull gesture would do.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.await(() -> rides().getAdapter().getItemCount() == 2);
        // The spinner must be off once the new list has loaded.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void deletingAScheduleAfterConfirmingRemovesIt() {
        rides().getChildAt(0).findViewById(R.id.ivDeleteSchedule).performClick();
        // The first alert is the delete confirmation; the second, asserted on the next line,
        // carries the server's result.
        alertAnswer();
        assertEquals("Schedule deleted", alertAnswer());
        Backend.await(() -> rides().getAdapter().getItemCount() == 0);
        // With no schedules left, the empty-state text is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoScheduledRides).getVisibility());
    }

    @Test
    public void cancellingACarRentalRideAfterConfirmingRemovesIt() {
        rentals().getChildAt(0).findViewById(R.id.tvCancel).performClick();
        // This confirms the cancel question; the following alert reports the outcome.
        alertAnswer();
        assertEquals("Ride cancelled", alertAnswer());
        Backend.await(() -> rentals().getAdapter().getItemCount() == 0);
    }

    @Test
    public void startingAPaidRideOpensTrackingOnThePickupLeg() {
        rentals().getChildAt(0).findViewById(R.id.tvStartRide).performClick();
        alertAnswer();
        assertEquals("Ride started", alertAnswer());
        // Reads the intent the screen started after the "Ride started" alert was dismissed.
        Intent tracking = shadowOf(screen).getNextStartedActivity();
        assertEquals(CRPickupDeliveryRideTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        CRPickupDeliveryRide ride = tracking.getParcelableExtra("CRPickupDeliveryRide");
        // The ride handed to tracking must carry engagement status 2.
        assertEquals(Integer.valueOf(2), ride.getEngagementStatus());
    }
}
