package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduleRideIntentHandlerService;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeActivityTest {

    private BackendServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\",\"currency\":\"TZS\"}");
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Data.scheduleRideRequests.clear();
        Data.crPickupDeliveryRequests.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        GCMIntentService.stopRing(true, RuntimeEnvironment.getApplication());
    }

    /** The server's push, as the push service hands it on; the request's notification, once posted. */
    private Notification push(String message, int notificationId) {
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", message)).create().startCommand(0, 1);
        Backend.await(() -> shadowOf(notifications).getNotification(notificationId) != null);
        return shadowOf(notifications).getNotification(notificationId);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertCountingDownFromAMinute(View row) {
        int secondsLeft = Integer.parseInt(text(row, R.id.tvTimeout));
        assertTrue(secondsLeft > 50 && secondsLeft < 60);
    }

    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void scheduledRideRequestsArePushedWithACountdownAndAnsweredFromTheNotificationOrTheRow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String request = "{\"flag\":6,\"pickup_id\":%d,\"pickup_address\":\"%s\",\"drop_address\":\"Dodoma\","
                + "\"pickup_time\":\"2030-05-02 05:00:00\",\"timeout_limit\":60000}";
        push(String.format(request, 502, "City Centre"), 502);
        Notification declined = push(String.format(request, 503, "Posta"), 503);
        RecyclerView list = home.findViewById(R.id.rvScheduleRideRequests);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("City Centre", text(row(list, 0), R.id.tvPickupAddress));
        assertCountingDownFromAMinute(row(list, 0));

        assertEquals(home.getString(R.string.home_screen_btn_reject), declined.actions[1].title.toString());
        Robolectric.buildIntentService(ScheduleRideIntentHandlerService.class,
                shadowOf(declined.actions[1].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(shadowOf(notifications).getNotification(503));

        row(list, 0).findViewById(R.id.tvAccept).performClick();
        Robolectric.buildIntentService(ScheduleRideIntentHandlerService.class,
                shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        Backend.await(() -> list.getVisibility() == View.GONE);
        assertEquals("Request accepted", alertMessage());
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("schedules").get(1)
                .getAsJsonObject().get("driver").getAsString());
        assertNull(shadowOf(notifications).getNotification(502));
    }

    @Test
    public void aCarRentalRequestIsPushedWithACountdownAndAcceptedFromItsNotification() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Notification pushed = push("{\"flag\":7,\"engagement_id\":9002,\"pickup_address\":\"Mikocheni Depot\","
                + "\"drop_address\":\"Mbezi Beach\",\"timeout_limit\":60000}", 9002);
        RecyclerView list = home.findViewById(R.id.rvCRPickupDeliveryRequests);
        assertEquals("Mikocheni Depot", text(row(list, 0), R.id.tvPickupAddress));
        assertCountingDownFromAMinute(row(list, 0));

        Robolectric.buildIntentService(CRPickupDeliveryRequestIntentHandlerService.class,
                shadowOf(pushed.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        Backend.await(() -> list.getVisibility() == View.GONE);
        assertEquals("Request accepted", alertMessage());
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("cr_rides").get(1)
                .getAsJsonObject().get("driver").getAsString());
    }

    @Test
    public void homeShowsTheDriverAndLeadsToEachDriverScreen() {
        Data.userData = new Gson().fromJson(
                "{\"user_name\":\"Asha Mwale\",\"super_driver_link\":\"http://127.0.0.1:1/super_driver\"}", UserData.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(home, HomeActivity.appInterruptHandler);
        assertEquals("Welcome, Asha Mwale", ((TextView) home.findViewById(R.id.textViewDriverName)).getText().toString());
        assertEquals(home.getString(R.string.home_screen_tv_offline), home.textViewAutosOn.getText().toString());

        String p = "product.clicklabs.jugnoo.driver.";
        Object[][] screens = {
                {R.id.buttonShuttleRoutes, p + "fixedroutes.RoutesActivity"},
                {R.id.buttonScheduledRides, p + "scheduleride.activity.ScheduledRidesActivity"},
                {R.id.buttonOutstationRides, p + "outstationscheduleride.activity.OutStationScheduledRideActivity"},
                {R.id.buttonPlans, p + "home.plans.PlansActivity"},
                {R.id.buttonWallet, p + "stripe.wallet.WalletCardsActivity"},
                {R.id.buttonEarnMore, p + "home.branding.BrandingAndReferralActivity"},
                {R.id.buttonSuperDriver, p + "superdriver.SuperDriverWebviewActivity"},
        };
        for (Object[] screen : screens) {
            home.findViewById((Integer) screen[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screen[1], started.getComponent().getClassName());
            if (screen[0].equals(R.id.buttonSuperDriver)) {
                assertEquals("http://127.0.0.1:1/super_driver", started.getStringExtra("link"));
            }
        }
        controller.destroy();
        assertNull(HomeActivity.appInterruptHandler);
    }
}
