/*
 * Checks the outstation rides screen opened from the home screen's button. It lists the one open
 * outstation ride the backend serves. Accepting that ride raises a confirmation alert and empties
 * the list. It also assigns the ride to driver-1 on the backend and opens the scheduled rides
 * screen.
 */
package product.clicklabs.jugnoo.driver.outstationscheduleride;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.outstationscheduleride.activity.OutStationScheduledRideActivity;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduledRidesActivityTest;
import product.clicklabs.jugnoo.driver.scheduleride.activity.ScheduledRidesActivity;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutStationScheduledRideActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The session is saved with TZS as its currency, unlike the INR used by the plans tests.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"currency\":\"TZS\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsOpenOutstationRidesAndAcceptingOneOpensTheDriversSchedules() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonOutstationRides).performClick();
        // Built from the intent the home screen recorded, as Robolectric does not launch it.
        OutStationScheduledRideActivity screen = Robolectric.buildActivity(OutStationScheduledRideActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(home.getString(R.string.home_screen_btn_outstation_rides),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.rvScheduledRides);
        // The rides load from the backend after setup, so the test polls for the single row.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Dodoma", ((TextView) list.getChildAt(0).findViewById(R.id.tvDropAddress)).getText().toString());

        list.getChildAt(0).findViewById(R.id.tvAcceptOutStation).performClick();
        assertEquals("Ride accepted", ScheduledRidesActivityTest.alertAnswer());
        // The accepted ride leaves the list straight after the alert.
        assertEquals(0, list.getAdapter().getItemCount());
        // The accepted outstation ride is the second entry in the backend's schedules array.
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("schedules").get(1)
                .getAsJsonObject().get("driver").getAsString());
        assertEquals(ScheduledRidesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
