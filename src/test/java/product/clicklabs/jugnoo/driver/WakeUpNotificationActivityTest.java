/*
 * Follows ride-request pushes from GCMIntentService to the lock-screen request list, and then to
 * accepting or rejecting them, against a signed-in BackendServer whose driver_home area records
 * each request's status and rejections. The statics Data.assignedCustomerInfos,
 * HomeActivity.appInterruptHandler and Data.lockOpened outlive each test, so setUp resets them;
 * otherwise an earlier test's requests or open home would leak in. With no home built, accepting
 * starts ApiAcceptRideServices. A perfect_ride request instead goes through the splash and then
 * the home. With a home already open, the lock screen's intent is handed to
 * HomeActivity.onNewIntent.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.services.ApiAcceptRideServices;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WakeUpNotificationActivityTest {

    private BackendServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the ringing
        // player can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\"}");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Data.assignedCustomerInfos.clear();
        HomeActivity.appInterruptHandler = null;
        Data.lockOpened = false;
    }

    @After
    public void tearDown() {
        server.stop();
        Data.assignedCustomerInfos.clear();
    }

    /** The server's push of a ride request, as the push service hands it to the app. */
    private void push(String engagementId, String pickup) {
        push(engagementId, pickup, "");
    }

    private void push(String engagementId, String pickup, String more) {
        // The push is a JSON string in the message extra. The more argument is spliced in just
        // before the closing brace, so it must start with a comma. A dry_distance of 1500 is what
        // later shows as 1.5 km.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message",
                "{\"flag\":0,\"engagement_id\":" + engagementId + ",\"user_id\":7,\"user_name\":\"Ravi\","
                        + "\"pickup_address\":\"" + pickup + "\",\"drop_address\":\"Sector 17\",\"dry_distance\":1500,"
                        + "\"phone_no\":\"9876543210\",\"user_identifier\":\"cust-7\",\"estimated_driver_fare\":\"120\",\"latitude\":30.7,\"longitude\":76.7" + more + "}");
        // Comparing against the count before the push makes the wait end only once this push has
        // added its customer.
        int before = Data.assignedCustomerInfos.size();
        // Calling create and then startCommand delivers the intent to the service the way the
        // system would.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        Backend.await(() -> Data.assignedCustomerInfos.size() > before);
    }

    private JsonObject serverRequest(String engagementId) {
        // The server keys requests by engagement id under driver_home.requests.
        return server.area("driver_home").getAsJsonObject("requests").getAsJsonObject(engagementId);
    }

    private View row(WakeUpNotificationActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.driverNotificationRideRequestsList);
        // Rows exist only after a layout pass, so the list is measured and laid out in a 480 by
        // 1600 box before a child is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    @Test
    public void aRequestWithTheHomeClosedOpensTheLockScreenListAndIsAcceptedThere() {
        push("501", "Railway station");
        // With no home built, the push itself starts the lock-screen activity, and its recorded
        // intent is built into a real activity here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpNotificationActivity.class.getName(), started.getComponent().getClassName());
        WakeUpNotificationActivity screen = Robolectric.buildActivity(WakeUpNotificationActivity.class, started).setup().get();
        assertTrue(Data.lockOpened);
        View row = row(screen, 0);
        assertEquals("Railway station", ((TextView) row.findViewById(R.id.textViewCustomerPickupAddress)).getText().toString());
        // Whitespace runs, including line breaks, are collapsed to single spaces before the text
        // is compared.
        assertEquals("1.5 km AWAY", ((TextView) row.findViewById(R.id.textViewRequestDistance)).getText().toString().replaceAll("\\s+", " "));

        row.findViewById(R.id.acceptRide).performClick();
        Intent accept = shadowOf(screen).getNextStartedService();
        assertEquals(ApiAcceptRideServices.class.getName(), accept.getComponent().getClassName());
        // Robolectric doesn't run started services by itself, so the accept service is run here.
        Robolectric.buildService(ApiAcceptRideServices.class, accept).create().startCommand(0, 1);
        CustomerInfo info = Data.getCustomerInfo("501");
        // The local status becomes 1, and the server's copy of the request must match it.
        Backend.await(() -> info.status == 1);
        assertEquals(1, serverRequest("501").get("status").getAsInt());
        assertEquals("501", Data.getCurrentEngagementId());
        // Accepting also stops the ringing and finishes the lock screen.
        assertFalse(GCMIntentService.isRinging());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPerfectRideAcceptedOnTheLockScreenIsAcceptedByTheHomeTheSplashOpens() {
        push("502", "Bus stand", ",\"perfect_ride\":1");
        WakeUpNotificationActivity screen = Robolectric.buildActivity(WakeUpNotificationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        row(screen, 0).findViewById(R.id.acceptRide).performClick();
        // With perfect_ride set, accepting starts the splash instead of a service. The splash then
        // starts the home, which completes the acceptance.
        Intent accept = shadowOf(screen).getNextStartedActivity();
        assertEquals(DriverSplashActivity.class.getName(), accept.getComponent().getClassName());
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class, accept).setup().get();
        Intent[] home = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds while polling.
        Backend.await(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
        Backend.await(() -> Data.getCustomerInfo("502").status == 1);
        assertEquals(1, serverRequest("502").get("status").getAsInt());
        assertEquals("502", Data.getCurrentEngagementId());
    }

    @Test
    public void aRequestRejectedOnTheLockScreenIsTurnedDownByTheOpenHome() {
        // The home is built before the push, so the request shows in the home's own list and
        // rings.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        push("502", "Bus stand");
        assertEquals(View.VISIBLE, home.findViewById(R.id.driverRideRequestsList).getVisibility());
        assertTrue(GCMIntentService.isRinging());

        // This time the lock screen is built without the push's intent, yet its row 0 is still the
        // pushed request.
        WakeUpNotificationActivity screen = Robolectric.buildActivity(WakeUpNotificationActivity.class).setup().get();
        row(screen, 0).findViewById(R.id.cancelRide).performClick();
        Intent cancel = shadowOf(screen).getNextStartedActivity();
        assertEquals("cancel", cancel.getStringExtra("type"));
        // The home receives the cancel intent through onNewIntent, as it would when brought to the
        // front.
        home.onNewIntent(cancel);
        Backend.await(() -> Data.getCustomerInfo("502") == null);
        // The server lists the driver's id under rejected_by, and the local entry for 502 is gone.
        assertEquals("driver-1", serverRequest("502").getAsJsonArray("rejected_by").get(0).getAsString());
        assertEquals(View.GONE, home.findViewById(R.id.driverRideRequestsList).getVisibility());
        assertFalse(GCMIntentService.isRinging());
    }

    @Test
    public void aRequestAcceptedOnTheLockScreenLetsTheHomeCallTheCustomerInTheApp() {
        // The call's channel key is built from this identifier: toleka_, then driver-1, then the
        // customer's user_identifier cust-7.
        Data.userData.userIdentifier = "driver-1";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        push("501", "Railway station");
        WakeUpNotificationActivity screen = Robolectric.buildActivity(WakeUpNotificationActivity.class).setup().get();
        row(screen, 0).findViewById(R.id.acceptRide).performClick();
        home.onNewIntent(shadowOf(screen).getNextStartedActivity());
        Backend.await(() -> Data.getCustomerInfo("501").status == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonCallCustomer).getVisibility());

        home.findViewById(R.id.buttonCallCustomer).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Contact Ravi", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // The neutral button picks the in-app audio call, which HippoCallStub records as the
        // ongoing call.
        dialog.findViewById(R.id.bNeutral).performClick();
        assertEquals("audio", HippoCallStub.getOngoingCall().callType);
        assertEquals("toleka_driver-1_cust-7", HippoCallStub.getOngoingCall().channelKey);
    }
}
