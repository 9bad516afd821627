/*
 * Tests the background services that answer a schedule-ride or car-rental request from a
 * notification. setUp starts a plain backend and saves its URL as the custom server before
 * building the app's REST client, then registers token-1 as driver-1's session and saves that
 * token. Each run builds the intent service with 1 for accept or 0 for decline and reads the
 * resulting broadcast by its action. Accepting assigns the request to driver-1 on the backend,
 * while declining only broadcasts the payload back. Accepting a car-rental request also goes
 * through BlankIntentHandlerActivity to the scheduled rides screen.
 */
package product.clicklabs.jugnoo.driver.scheduleride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.BlankIntentHandlerActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.activity.ScheduledRidesActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

/** The notification actions that accept or decline a schedule-ride or car-rental request in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestAnswerServicesTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // The URL must be saved before the client is initialised, or the client would not point at
        // the test server.
        Prefs.with(app).save("customServer", server.url());
        ((MyApplication) app).initializeServerURLAndRestClient(app);
        // Maps token-1 to driver-1 on the backend, so requests with the saved token act as
        // driver-1.
        server.area("driver").getAsJsonObject("sessions").addProperty("token-1", "driver-1");
        Prefs.with(app).save("access_token", "token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent broadcast(String action) {
        // Broadcasts accumulate for the whole test, so the lookup is by action, and the last match
        // wins.
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void acceptingAScheduleRequestTakesItAndDecliningOnlyTellsTheApp() throws Exception {
        String payload = "{\"pickup_id\":502,\"pickup_address\":\"City Centre\",\"timeout_limit\":60000}";
        // The second createIntent argument is 1 here (accept) and 0 in the decline run below.
        Robolectric.buildIntentService(ScheduleRideIntentHandlerService.class,
                ScheduleRideIntentHandlerService.Companion.createIntent(app, 1, payload)).create().startCommand(0, 1);
        Intent accepted = broadcast("product.clicklabs.jugnoo.driver.INTENT_ACTION_SCHEDULE_RIDE_ACCEPT_RESPONSE");
        assertEquals("Request accepted", new JSONObject(accepted.getStringExtra("response")).getString("message"));
        // The pickup id from the payload, 502, comes back as a long extra.
        assertEquals(502L, accepted.getLongExtra("pickup_id", 0));
        // The accepted schedule is the second entry in the backend's schedules array, now held by
        // driver-1.
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("schedules").get(1)
                .getAsJsonObject().get("driver").getAsString());

        Robolectric.buildIntentService(ScheduleRideIntentHandlerService.class,
                ScheduleRideIntentHandlerService.Companion.createIntent(app, 0, payload)).create().startCommand(0, 2);
        // Declining sends no request to check here; the broadcast only carries the original
        // payload back unchanged.
        assertEquals(payload, broadcast("product.clicklabs.jugnoo.driver.INTENT_ACTION_SCHEDULE_RIDE_CANCEL_RESPONSE")
                .getStringExtra("payload"));
    }

    @Test
    public void acceptingACarRentalRequestTakesItAndOpensTheCarRentalTab() throws Exception {
        String payload = "{\"engagement_id\":9002,\"pickup_address\":\"Mikocheni Depot\",\"timeout_limit\":60000}";
        Robolectric.buildIntentService(CRPickupDeliveryRequestIntentHandlerService.class,
                CRPickupDeliveryRequestIntentHandlerService.Companion.createIntent(app, 1, payload)).create().startCommand(0, 1);
        Intent accepted = broadcast("product.clicklabs.jugnoo.driver.INTENT_ACTION_CR_PICKUP_DELIVERY_ACCEPT_RESPONSE");
        assertEquals("Request accepted", new JSONObject(accepted.getStringExtra("response")).getString("message"));
        // The accepted car-rental ride is the second entry in the backend's cr_rides array.
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("cr_rides").get(1)
                .getAsJsonObject().get("driver").getAsString());

        Intent[] blank = new Intent[1];
        // The activity is started after the accept completes, so the next started activity is
        // polled until one appears.
        Backend.await(() -> (blank[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BlankIntentHandlerActivity.class.getName(), blank[0].getComponent().getClassName());
        BlankIntentHandlerActivity handler = Robolectric.buildActivity(BlankIntentHandlerActivity.class, blank[0]).setup().get();
        // The blank handler only forwards the request and finishes straight away.
        assertTrue(handler.isFinishing());
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(ScheduledRidesActivity.class.getName(), opened.getComponent().getClassName());
        // Opens the list at tab position 1; the default of 0 makes a missing extra fail this
        // check.
        assertEquals(1, opened.getIntExtra("openTabPosition", 0));
    }
}
