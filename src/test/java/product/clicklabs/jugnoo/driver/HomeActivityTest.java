/*
 * Robolectric tests of HomeActivity and the flows it starts, run against a local backend signed in
 * as driver-1. setUp installs a fresh WorkManager, gives MediaPlayer sources fixed media info and
 * empties the static request lists. tearDown stops the server and any ring and clears the assigned
 * customers. Helpers build an offline home, swipe the slider online, open the routes list, push a
 * message through GCMIntentService and wait for its notification, and lay out a RecyclerView so
 * its rows can be read. Many assertions read the server's JSON areas to see what the app sent.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.fixedroutes.FixedRouteHomeActivity;
import product.clicklabs.jugnoo.driver.fixedroutes.RoutesActivity;
import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduleRideIntentHandlerService;
import product.clicklabs.jugnoo.driver.sticky.OverlayView;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 1000 ms duration and a 0 ms preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // WorkManager would keep the first test's app: each test's home restarts the services on its own
        Configuration work = new Configuration.Builder().build();
        // setDelegate installs this WorkManagerImpl, built on the current app and its own task
        // executor.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, work, new WorkManagerTaskExecutor(work.getTaskExecutor()), true));
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\",\"currency\":\"TZS\"}");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // These request lists are static and outlive a test, so they are emptied before each one.
        Data.scheduleRideRequests.clear();
        Data.crPickupDeliveryRequests.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // Stops any ring that a pushed request started, so it does not carry into the next test.
        GCMIntentService.stopRing(true, app);
        Data.assignedCustomerInfos.clear();
    }

    /** driver-1 signed in, offline at the stand-in, on a home opened with no location yet. */
    private HomeActivity signedInHome() {
        // The server record is set unavailable and the static location is cleared, so each home
        // starts offline with no fix.
        driver().addProperty("autos_available", 0);
        HomeActivity.myLocation = null;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private com.google.gson.JsonObject driver() {
        return server.area("driver").getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** A full swipe of the home's offline slider, then the server's answer. */
    private void swipeOnline(HomeActivity home) {
        View thumb = home.findViewById(R.id.tvSlide);
        // The touch x is 16 dp in pixels plus 90% of the slider width, which is near the far end.
        // For example, at density 1 and width 400 px it is 16 + 360 = 376 px.
        float x = 16 * app.getResources().getDisplayMetrics().density
                + home.findViewById(R.id.relativeLayoutSlider).getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one time and one point, and all three go to the thumb view.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
            thumb.dispatchTouchEvent(e);
            e.recycle();
        }
        // Waits until the home reports the driver online, which happens after the server answers.
        Backend.await(home::checkIfDriverOnline);
    }

    @Test
    public void aDriverSavedOnlineButOfflineAtTheServerSeesTheSliderAndSwipesOnline() throws Exception {
        // The prefs say initial mode and not offline, while signedInHome sets the server record to
        // unavailable. The test checks that the slider still shows.
        Prefs.with(app).save("driverScreenMode", DriverScreenMode.D_INITIAL.getOrdinal());
        Prefs.with(app).save("is_offline", 0);
        HomeActivity home = signedInHome();
        View slider = home.findViewById(R.id.layoutDriverOfflineSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());

        swipeOnline(home);
        // The server record is now available. The screen mode pref is unchanged and is_offline
        // stays 0.
        assertEquals(1, driver().get("autos_available").getAsInt());
        assertEquals(home.getString(R.string.home_screen_tv_online), home.textViewAutosOn.getText().toString());
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(DriverScreenMode.D_INITIAL.getOrdinal(), Prefs.with(app).getInt("driverScreenMode", -1));
        assertEquals(0, Prefs.with(app).getInt("is_offline", 1));
        // Going online starts DriverLocationUpdateService and shows the battery optimization
        // dialog.
        assertEquals(DriverLocationUpdateService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(home.getString(R.string.home_screen_dialog_tv_ignore_battery_optimization_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** The home's shuttle routes button, then the list of the driver's seeded accepted route. */
    private RoutesActivity openRoutes(HomeActivity home) {
        home.findViewById(R.id.buttonShuttleRoutes).performClick();
        RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = routes.findViewById(R.id.rvRoutes);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Without this layout pass the RecyclerView has no child views, and a later test clicks
        // the first one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return routes;
    }

    @Test
    public void theShuttleRoutesButtonOpensTheRoutesListBeforeAnyFix() throws Exception {
        // Passes if the list shows the one seeded route while myLocation is still null.
        openRoutes(signedInHome());
    }

    @Test
    public void aDriverWhoWentOnlineOpensTheAppAgainAndAFixOnTheGpsProviderReachesTheHome() throws Exception {
        // Location permissions and the enabled GPS provider let the restarted service listen on
        // GPS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        swipeOnline(signedInHome());
        // Empties the queue of started services, so the wait below can only pick up a start made
        // after the relaunch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the swipe's own start of the service
        }
        HomeActivity.myLocation = null; // the process ends; the launcher starts the app again
        // Data.userData is cleared as well, so the relaunched app starts with no driver in memory.
        Data.userData = null;
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
        // The splash finishes after it starts its next activity, which is then built as the home.
        Backend.await(splash::isFinishing);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Intent[] service = new Intent[1];
        Backend.await(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(DriverLocationUpdateService.class.getName(), service[0].getComponent().getClassName());
        // The started service is created and given a start command by hand, because the test must
        // run it itself.
        Robolectric.buildService(DriverLocationUpdateService.class, service[0]).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.7333);
        fix.setLongitude(76.7794);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated on the GPS provider. After a settle step, it shows up as the saved
        // latitude in shared prefs and in the static myLocation.
        shadowOf(locationManager).simulateLocation(fix);
        Backend.await(() -> true);
        assertEquals(30.7333, LocationFetcher.getSavedLatFromSP(app), 1e-9);
        assertEquals(76.7794, HomeActivity.myLocation.getLongitude(), 1e-9);
    }

    @Test
    public void anOnlineDriversShuttleNavigationOverlayShowsTheNextStopAndItsDistance() throws Exception {
        // Overlay permission is granted so that the navigation button can start OverlayView.
        ShadowSettings.setCanDrawOverlays(true);
        Location saved = new Location(LocationManager.GPS_PROVIDER);
        saved.setLatitude(30.7198); // 1.5 km south of the route's first stop
        saved.setLongitude(76.7794);
        // This saved location is the one from which the overlay measures the distance to the first
        // stop.
        LocationFetcher.saveLatLngToSP(app, saved);
        HomeActivity home = signedInHome();
        swipeOnline(home);
        RoutesActivity routes = openRoutes(home);
        ((RecyclerView) routes.findViewById(R.id.rvRoutes)).getChildAt(0).performClick();
        FixedRouteHomeActivity shuttle = Robolectric.buildActivity(FixedRouteHomeActivity.class,
                shadowOf(routes).getNextStartedActivityForResult().intent).setup().get();

        shuttle.findViewById(R.id.btnNavigation).performClick();
        Intent overlay;
        // The navigation click can start other services first, so the loop skips their intents
        // until it finds OverlayView's.
        do {
            overlay = shadowOf(shuttle).getNextStartedService();
        } while (!OverlayView.class.getName().equals(overlay.getComponent().getClassName()));
        Robolectric.buildService(OverlayView.class, overlay).create().startCommand(0, 1);
        View shown = null;
        // Checks each view added to the window manager, and the last one holding llCustomerInfo is
        // taken as the overlay.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            shown = window.findViewById(R.id.llCustomerInfo) != null ? window : shown;
        }
        assertEquals("Harbour Gate", ((TextView) shown.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("1.5 km", ((TextView) shown.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void aReverseBidRequestOpensItsBidPanelOnceTheDriverIsOnline() throws Exception {
        HomeActivity home = signedInHome();
        swipeOnline(home);
        // Flag 0 with reverse_bid 1 is delivered straight to GCMIntentService in the shape the
        // push service hands on.
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message",
                "{\"flag\":0,\"engagement_id\":503,\"user_id\":7,\"user_name\":\"Ravi\",\"pickup_address\":\"Clock tower\","
                        + "\"drop_address\":\"Sector 17\",\"dry_distance\":1500,\"reverse_bid\":1,\"initial_bid_value\":100}"))
                .create().startCommand(0, 1);
        // Once Data holds the customer for engagement 503, the bid container is visible and holds
        // the request list.
        Backend.await(() -> Data.getCustomerInfo("503") != null);
        assertEquals(View.VISIBLE, home.containerRequestBidNew.getVisibility());
        assertEquals(home.containerRequestBidNew, home.driverRideRequestsList.getParent());
    }

    /** The server's push, as the push service hands it on; the request's notification, once posted. */
    private Notification push(String message, int notificationId) {
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", message)).create().startCommand(0, 1);
        // In these tests the notification id is the request's own pickup_id or engagement_id.
        Backend.await(() -> shadowOf(notifications).getNotification(notificationId) != null);
        return shadowOf(notifications).getNotification(notificationId);
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 480 px width and an unspecified height let the list bind and lay out its rows,
        // so getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertCountingDownFromAMinute(View row) {
        // The timeout text is whole seconds left. A request pushed with timeout_limit 60000 ms
        // should read between 50 and 60 exclusive, for example 59.
        int secondsLeft = Integer.parseInt(text(row, R.id.tvTimeout));
        assertTrue(secondsLeft > 50 && secondsLeft < 60);
    }

    private static String alertMessage() {
        // Reads the text that the latest dialog shows in android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void scheduledRideRequestsArePushedWithACountdownAndAnsweredFromTheNotificationOrTheRow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A flag 6 template, filled with the pickup id and the pickup address. Each push also uses
        // the pickup id as its notification id.
        String request = "{\"flag\":6,\"pickup_id\":%d,\"pickup_address\":\"%s\",\"drop_address\":\"Dodoma\","
                + "\"pickup_time\":\"2030-05-02 05:00:00\",\"timeout_limit\":60000}";
        push(String.format(request, 502, "City Centre"), 502);
        Notification declined = push(String.format(request, 503, "Posta"), 503);
        RecyclerView list = home.findViewById(R.id.rvScheduleRideRequests);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("City Centre", text(row(list, 0), R.id.tvPickupAddress));
        assertCountingDownFromAMinute(row(list, 0));

        // The 503 notification's second action is reject. The saved intent of its PendingIntent is
        // run through ScheduleRideIntentHandlerService by hand.
        assertEquals(home.getString(R.string.home_screen_btn_reject), declined.actions[1].title.toString());
        Robolectric.buildIntentService(ScheduleRideIntentHandlerService.class,
                shadowOf(declined.actions[1].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        // Rejecting leaves one row and cancels the 503 notification.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(shadowOf(notifications).getNotification(503));

        // Accepting from the row starts the handler service, which the test runs. The list hides
        // when it is empty, index 1 of the server's schedules gets driver-1, and the 502
        // notification is cancelled.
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
        // A flag 7 car rental request whose engagement id 9002 is also its notification id.
        Notification pushed = push("{\"flag\":7,\"engagement_id\":9002,\"pickup_address\":\"Mikocheni Depot\","
                + "\"drop_address\":\"Mbezi Beach\",\"timeout_limit\":60000}", 9002);
        RecyclerView list = home.findViewById(R.id.rvCRPickupDeliveryRequests);
        assertEquals("Mikocheni Depot", text(row(list, 0), R.id.tvPickupAddress));
        assertCountingDownFromAMinute(row(list, 0));

        // Here action 0 is accept. Its saved intent is run through
        // CRPickupDeliveryRequestIntentHandlerService, and the server's cr_rides entry at index 1
        // is then assigned to driver-1.
        Robolectric.buildIntentService(CRPickupDeliveryRequestIntentHandlerService.class,
                shadowOf(pushed.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        Backend.await(() -> list.getVisibility() == View.GONE);
        assertEquals("Request accepted", alertMessage());
        assertEquals("driver-1", server.area("driver_rides").getAsJsonArray("cr_rides").get(1)
                .getAsJsonObject().get("driver").getAsString());
    }

    @Test
    public void homeShowsTheDriverAndLeadsToEachDriverScreen() {
        // userData is built straight from JSON. The super driver link is only compared as the
        // started intent's extra and is never loaded.
        Data.userData = new Gson().fromJson(
                "{\"user_name\":\"Asha Mwale\",\"super_driver_link\":\"http://127.0.0.1:1/super_driver\"}", UserData.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Setup registers the home as the static appInterruptHandler, and destroy at the end
        // clears it.
        assertEquals(home, HomeActivity.appInterruptHandler);
        assertEquals("Welcome, Asha Mwale", ((TextView) home.findViewById(R.id.textViewDriverName)).getText().toString());
        assertEquals(home.getString(R.string.home_screen_tv_offline), home.textViewAutosOn.getText().toString());

        String p = "product.clicklabs.jugnoo.driver.";
        // Each pair is a button id and the class name that its click should start.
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
            // getNextStartedActivity consumes the intent, so each pass sees only its own click's
            // intent.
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
