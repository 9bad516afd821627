/*
 * Drives the driver app's shuttle screens end to end in Robolectric against the server from
 * Backend.start(), whose "shuttle" area holds the journeys as live JSON. A test either edits a
 * journey there before opening a screen, to set the starting state, or waits for a journey there
 * to change after a tap, to see what the app sent. setUp points the app's rest client at that
 * server, gives Data.userData a token held in the server's driver sessions, and fixes the driver's
 * location in HomeActivity and Database2. journey looks a journey up, while route and home build a
 * FixedRouteHomeActivity from a riderless copy of one. rows, confirmAlert, nextFrame and
 * arrivedButton step lists, dialogs and frames.
 */
package product.clicklabs.jugnoo.driver.fixedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

/** The shuttle jobs from the driver home's routes button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShuttleFlowTest {

    /**
     * A fresh server per test: it is started in setUp, stopped in tearDown, and read through
     * journey() to see what each request changed.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Adds tok-1 to the server's driver sessions under driver-1; it is the same token set as
        // Data.userData.accessToken below.
        server.area("driver").getAsJsonObject("sessions").addProperty("tok-1", "driver-1");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);
        // A new UserData each time, because the tests read and change Data.userData.routes through
        // this shared static.
        Data.userData = new UserData();
        Data.userData.accessToken = "tok-1";
        Data.userData.autosAvailable = 1;
        // The same Location object is set as HomeActivity.myLocation and stored in Database2, so
        // both places hold these coordinates.
        Location here = new Location("gps");
        here.setLatitude(30.7333);
        here.setLongitude(76.7794);
        HomeActivity.myLocation = here;
        product.clicklabs.jugnoo.driver.Database2.getInstance(app).updateDriverCurrentLocation(here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the server's own JsonObject, not a copy, so addProperty on the result changes the
     * server's state. It returns null when no journey has that journey_id, which makes the chained
     * gets in callers throw.
     */
    private JsonObject journey(int id) {
        for (com.google.gson.JsonElement e : server.area("shuttle").getAsJsonArray("journeys")) {
            if (e.getAsJsonObject().get("journey_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Measuring with 0, 0 (an unspecified spec) and laying out on a 1080 by 1920 area makes the
     * RecyclerView create its row views. The count is therefore the rows that fit, not the
     * adapter's item count.
     */
    private static int rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    /**
     * Presses the positive button of the latest dialog; that dialog must be an
     * android.app.AlertDialog, or the cast throws.
     */
    private static void confirmAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void routeListOpensTheShuttleHomeAcceptedForTheTappedRoute() {
        // The real driver home is built first, so the intent that opens RoutesActivity is the one
        // the routes button itself starts.
        HomeActivity driverHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        driverHome.findViewById(R.id.buttonShuttleRoutes).performClick();
        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class,
                shadowOf(driverHome).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvRoutes);
        // the accepted journey only: the requested one (502) reaches the driver by push
        Backend.await(() -> list.getAdapter() != null && rows(list) == 1);
        // With a single row, child 0 is journey 501: the tap below carries a Routes whose journey
        // id is 501, while the row shows the route id as #11.
        View row = list.getChildAt(0);
        assertEquals("#11", ((TextView) row.findViewById(R.id.tvRouteId)).getText().toString());
        assertEquals("Harbour Loop", ((TextView) row.findViewById(R.id.tvStartAddress)).getText().toString());
        assertEquals("12.5 km", ((TextView) row.findViewById(R.id.tvDistanceValue)).getText().toString());

        row.performClick();
        // The route is opened with startActivityForResult, so its intent is read from the
        // for-result queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FixedRouteHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ShuttleRideStatus.ACCEPTED.getType(), started.getIntExtra("EXTRA_RIDE_STATUS", -1));
        assertEquals(501, ((Routes) started.getParcelableExtra("routeData")).getJourneyId());
    }

    @Test
    public void startedRideOpensTheStopsRidersBoardsCancelsAndSkips() {
        // RoutesActivity is built directly this time, and its only row's intent opens
        // FixedRouteHomeActivity with the start panel showing.
        RoutesActivity list = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvRoutes);
        Backend.await(() -> rv.getAdapter() != null && rows(rv) == 1);
        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        FixedRouteHomeActivity home = Robolectric.buildActivity(FixedRouteHomeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fixed_route_cl_start_ride).getVisibility());
        assertEquals("Harbour Gate", ((TextView) home.findViewById(R.id.start_ride_tv_pickup)).getText().toString());

        // J3c + J3d: start, then the state comes back from driver_profile with the started route
        home.findViewById(R.id.fixed_route_start_btn_start).performClick();
        RecyclerView stops = home.findViewById(R.id.fixed_route_rv_stops);
        // The stops list turns visible only after the start, so the wait checks visibility,
        // adapter and laid-out rows together.
        Backend.await(() -> stops.getVisibility() == View.VISIBLE && stops.getAdapter() != null && rows(stops) > 0);
        // The start changed journey 501's status on the server to 2, and Data.userData.routes is
        // now set.
        assertEquals(2, journey(501).get("status").getAsInt());
        assertNotNull(Data.userData.routes);

        // J3f: at the first stop, with a rider to pick up, the riders dialog opens (J5)
        View card = stops.getChildAt(0);
        card.findViewById(R.id.btStopArrived).performClick();
        // The latest dialog may be a different one at first, so the wait also checks that it is
        // showing and holds the riders list.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fixed_rv_rides) != null);
        RecyclerView riders = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fixed_rv_rides);
        Backend.await(() -> rows(riders) == 1);

        // J3g: the OTP screen's answer boards the rider at this stop
        product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders rider = new com.google.gson.Gson().fromJson(
                "{\"engagement_id\":6001,\"user_id\":301,\"pickup_stop_id\":101,\"drop_stop_id\":103}",
                product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders.class);
        // openOTPVerification starts the OTP screen for a result; the test takes that request and
        // answers it itself.
        home.openOTPVerification(home.getMapOfStops().get(101), rider, ShuttleRideStatus.STARTED.getType());
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The answer uses the extras ShuttleOTPActivity returns (stop, rider and
        // engagement_status), with the stop taken from the screen's own map of stops by id 101.
        Intent otp = new Intent().putExtra("stop", (java.io.Serializable) home.getMapOfStops().get(101))
                .putExtra("rider", (java.io.Serializable) rider)
                .putExtra("engagement_status", ShuttleRideStatus.STARTED.getType());
        // receiveResult hands the answer to the home screen as a RESULT_OK from the OTP screen;
        // the boarding then shows up on the server as rider 0's status 2.
        shadowOf(home).receiveResult(request, android.app.Activity.RESULT_OK, otp);
        Backend.await(() -> journey(501).getAsJsonArray("riders").get(0).getAsJsonObject().get("status").getAsInt() == 2);

        // J3h: skip the second stop (its rider is cancelled first, J3g with REJECTED_BY_DRIVER)
        home.onCancelRideClicked(home.getMapOfStops().get(102), new com.google.gson.Gson().fromJson(
                "{\"engagement_id\":6002,\"user_name\":\"Tomas Reyes\"}",
                product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders.class), 4);
        // Cancelling asks first in an AlertDialog, which confirmAlert accepts; the 4 passed to
        // onCancelRideClicked is the status then awaited on rider 1.
        confirmAlert();
        Backend.await(() -> journey(501).getAsJsonArray("riders").get(1).getAsJsonObject().get("status").getAsInt() == 4);
        home.onSkipClicked(home.getMapOfStops().get(102));
        confirmAlert();
        // Skipping stop 102 adds one id to skipped_stop_ids and also records 102 as
        // last_arrived_stop.
        Backend.await(() -> journey(501).getAsJsonArray("skipped_stop_ids").size() == 1);
        assertTrue(journey(501).get("last_arrived_stop").getAsInt() == 102);
        // the stop after the skipped one is the active one now
        Backend.await(() -> rows(stops) > 0 && arrivedButton(stops, 2) != null && arrivedButton(stops, 2).isEnabled());
        assertTrue(!arrivedButton(stops, 1).isEnabled());
        // its card reads what the reloaded journey says
        Backend.await(() -> home.getString(R.string.shuttle_home_screen_tv_skipped)
                .equals(((TextView) arrivedButton(stops, 1)).getText().toString()));
    }

    /** One frame's time passes (the screen's answers wait for its next frame); never done by itself. */
    private static boolean nextFrame() {
        // 16 ms is about one frame at 60 Hz; idling the main looper by that much runs whatever was
        // posted for that time, which matters while the choreographer is paused.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        // Returning false means a condition ending in || nextFrame() can only be met by its own
        // first part.
        return false;
    }

    private static View arrivedButton(RecyclerView stops, int position) {
        // Returns null while no holder is laid out for that position, so callers check for null
        // before isEnabled.
        RecyclerView.ViewHolder holder = stops.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.btStopArrived);
    }

    @Test
    public void aPushedRequestOpensOnTheRequestAndItsNotificationsAcceptAcceptsItThroughTheStart() {
        // The token is also saved under access_token in prefs, for the splash's session check
        // later in this test.
        Prefs.with(RuntimeEnvironment.getApplication()).save("access_token", "tok-1");
        // A deep copy, so removing the riders for the push payload leaves the server's journey 502
        // untouched.
        JsonObject route = journey(502).deepCopy();
        route.remove("riders");
        // The push carries its JSON in the message extra, with the shuttle request flag and the
        // riderless route as routeData.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message",
                "{\"flag\":" + product.clicklabs.jugnoo.driver.GCMIntentService.FLAG_SHUTTLE_REQUEST + ",\"routeData\":" + route + "}");
        // create() and then startCommand run the service on this intent.
        Robolectric.buildService(product.clicklabs.jugnoo.driver.GCMIntentService.class, push).create().startCommand(0, 1);
        // A one-element array, so the lambda can store the started intent it finds while waiting.
        Intent[] opened = new Intent[1];
        // The intent is taken from the application's started-activity queue and is then used to
        // build FixedRouteHomeActivity on the request panel.
        Backend.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        FixedRouteHomeActivity request = Robolectric.buildActivity(FixedRouteHomeActivity.class, opened[0]).setup().get();
        assertEquals(View.VISIBLE, request.findViewById(R.id.fixed_route_cl_request).getVisibility());
        assertEquals("#502", ((TextView) request.findViewById(R.id.fixed_route_request_tv_id)).getText().toString());

        // the notification's Accept: BlankActivity, the splash (session checked), then the request accepted by itself
        android.app.Notification notification = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        // Unwraps the first action's PendingIntent to the intent it would send; that intent opens
        // BlankActivity.
        Intent accept = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, accept).setup().get();
        product.clicklabs.jugnoo.driver.ui.DriverSplashActivity splash = Robolectric.buildActivity(
                product.clicklabs.jugnoo.driver.ui.DriverSplashActivity.class, shadowOf(blank).getNextStartedActivity()).setup().get();
        Backend.await(splash::isFinishing);
        // the shuttle screen over the driver home (the latest started comes first)
        FixedRouteHomeActivity accepting = Robolectric.buildActivity(FixedRouteHomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // After the shuttle screen, the next started intent is the driver home, which the splash
        // also opens.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // 200 ms of main-looper time lets the accepting screen run the work it posted after setup.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Nothing is tapped here: journey 502 turning ACCEPTED on the server and the start panel
        // showing come from the notification's Accept alone.
        Backend.await(() -> journey(502).get("status").getAsInt() == ShuttleRideStatus.ACCEPTED.getType()
                && accepting.findViewById(R.id.fixed_route_cl_start_ride).getVisibility() == View.VISIBLE);
    }

    /** A route as the app reads it from the stand-in: the journey without its riders, skipped stops in metadata. */
    private Routes route(int id) {
        // A deep copy again: the riders are dropped, and metadata (a JSON string with no skipped
        // stops) is added only to the copy handed to Gson.
        JsonObject j = journey(id).deepCopy();
        j.remove("riders");
        j.addProperty("metadata", "{\"skipped_stop_ids\":[]}");
        return new com.google.gson.Gson().fromJson(j, Routes.class);
    }

    private FixedRouteHomeActivity home(int journeyId, int status) {
        // callingIntent builds the screen straight from a route and a status, without going
        // through the routes list.
        return Robolectric.buildActivity(FixedRouteHomeActivity.class, FixedRouteHomeActivity.callingIntent(
                RuntimeEnvironment.getApplication(), route(journeyId), status, false)).setup().get();
    }

    @Test
    public void requestIsAcceptedOrRejected() {
        // J3a: accept sends accept_ride with the journey id, then the refreshed route shows the start panel
        ShadowChoreographer.setPaused(true); // the request's 60 s progress ring takes 60 s, as on a phone
        FixedRouteHomeActivity home = home(502, ShuttleRideStatus.REQUESTED.getType());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fixed_route_cl_request).getVisibility());
        home.findViewById(R.id.fixed_route_request_btn_accept).performClick();
        // && binds tighter than ||, so each failed check calls nextFrame and moves the paused
        // clock on by one frame until the status and the panel both match.
        Backend.await(() -> journey(502).get("status").getAsInt() == ShuttleRideStatus.ACCEPTED.getType()
                && home.findViewById(R.id.fixed_route_cl_start_ride).getVisibility() == View.VISIBLE
                || nextFrame());
        assertEquals("Central Station", ((TextView) home.findViewById(R.id.start_ride_tv_pickup)).getText().toString());
        // the request's countdown stopped with the accept: the accepted journey stays open
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(!home.isFinishing());

        // J3b: reject closes the screen and tells the server nothing
        journey(502).addProperty("status", 0);
        FixedRouteHomeActivity other = home(502, ShuttleRideStatus.REQUESTED.getType());
        other.findViewById(R.id.fixed_route_request_btn_reject).performClick();
        assertTrue(other.isFinishing());
        assertEquals(0, journey(502).get("status").getAsInt());
    }

    @Test
    public void atTheLastStopNavigationTargetsItAndTheRideEnds() {
        // The live journey is edited before the screen opens: it is started, has last arrived at
        // stop 103, and every rider is set to status 3.
        JsonObject j = journey(501);
        j.addProperty("status", ShuttleRideStatus.STARTED.getType());
        j.addProperty("last_arrived_stop", 103);
        for (com.google.gson.JsonElement r : j.getAsJsonArray("riders")) r.getAsJsonObject().addProperty("status", 3);
        FixedRouteHomeActivity home = home(501, ShuttleRideStatus.STARTED.getType());

        // J3m: navigating once the last stop is reached goes to that stop (it ran past the list before)
        home.findViewById(R.id.btnNavigation).performClick();
        String target = null;
        // Drains every activity the tap started and keeps the data of the last ACTION_VIEW one,
        // which is the navigation intent.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) target = i.getDataString();
        }
        assertEquals("google.navigation:q=30.752,76.8011", target);

        // J3i: end the ride at the last stop, no rider pending
        home.onEndRideClicked(home.getMapOfStops().get(103));
        // The wait lets the confirmation AlertDialog appear before confirmAlert presses it.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirmAlert();
        Backend.await(home::isFinishing);
        // Confirming sets journey 501 to status 3 on the server; the screen then returns RESULT_OK
        // and Data.userData.routes is cleared.
        assertEquals(3, journey(501).get("status").getAsInt());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(null, Data.userData.routes);
    }

    @Test
    public void walkInBookingShowsTheFareThenBooksASeat() {
        journey(501).addProperty("status", ShuttleRideStatus.STARTED.getType());
        FixedRouteHomeActivity home = home(501, ShuttleRideStatus.STARTED.getType());
        // J3j: pickup Harbour Gate, drop Hill Station: two legs at 2.5 a seat, 17 seats free
        home.findViewById(R.id.instant_Ride).performClick();
        ((android.widget.Spinner) home.findViewById(R.id.pickUpSpinner)).setSelection(1);
        // idle() after each spinner selection runs the selection's posted work before the next
        // step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.Spinner) home.findViewById(R.id.dropUpSpinner)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Backend.await(() -> home.findViewById(R.id.gpfareDetails).getVisibility() == View.VISIBLE);
        String seats = ((TextView) home.findViewById(R.id.tvAvailableSeat)).getText().toString();
        assertTrue(seats, seats.contains("17"));
        String perSeat = ((TextView) home.findViewById(R.id.tvFarePerSeat)).getText().toString();
        // Two legs at 2.5 a seat make 2 × 2.5 = 5 for one seat; contains() accepts the 5, like the
        // 17 above, within whatever text surrounds it.
        assertTrue(perSeat, perSeat.contains("5"));

        // J3k: book with a phone number; the stand-in adds the walk-in rider
        ((android.widget.EditText) home.findViewById(R.id.edtPhoneNo)).setText("5550009999");
        home.findViewById(R.id.book_instant_ride_btn).performClick();
        // The booking shows up as a third rider on journey 501, after the two it started with.
        Backend.await(() -> journey(501).getAsJsonArray("riders").size() == 3);
        JsonObject rider = journey(501).getAsJsonArray("riders").get(2).getAsJsonObject();
        // The walk-in rider is dropped at stop 103, and phone_no only has to end with the typed
        // number.
        assertEquals(103, rider.get("drop_stop_id").getAsInt());
        assertTrue(rider.get("phone_no").getAsString().endsWith("5550009999"));
    }

    @Test
    public void pastRideShowsItsRidersAndADroppedRiderIsRated() {
        // The details screen is opened by session id 8990 and shows it as the title #8990; the
        // rating below lands on journey 490 on the server.
        product.clicklabs.jugnoo.driver.retrofit.model.Tile.Extras extras = new product.clicklabs.jugnoo.driver.retrofit.model.Tile.Extras();
        extras.setSessionId(8990);
        ShuttleRideDetailsActivity details = Robolectric.buildActivity(ShuttleRideDetailsActivity.class,
                ShuttleRideDetailsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), extras)).setup().get();
        RecyclerView customers = details.findViewById(R.id.rvCustomerDetails);
        Backend.await(() -> customers.getAdapter() != null && rows(customers) == 3);
        assertEquals("#8990", ((TextView) details.findViewById(R.id.title)).getText().toString());

        // a tap on the first stop's marker names that stop in its info window
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.mapLite))
                .getMapAsync(m -> map[0] = m);
        Backend.await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // Clicking the first marker opens its info window, whose tvTitle names the first stop.
        map[0].clickMarker(map[0].getMarkers().get(0));
        assertEquals("Harbour Gate", ((TextView) map[0].getInfoWindow().findViewById(R.id.tvTitle)).getText().toString());

        // J9: a row opens that rider's details
        customers.getChildAt(0).findViewById(R.id.vBgClick).performClick();
        ShuttleRiderDetailsActivity rider = Robolectric.buildActivity(ShuttleRiderDetailsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Lena Okafor", ((TextView) rider.findViewById(R.id.tvRiderName)).getText().toString());
        assertEquals("Hill Station", ((TextView) rider.findViewById(R.id.tvDropAddress)).getText().toString());
        assertEquals("40mins", ((TextView) rider.findViewById(R.id.tvDuration)).getText().toString());

        // J7: Priya (5902) was dropped and not rated yet
        View row = customers.getChildAt(1);
        // Only the second row offers a rate button: the first rider's button is gone, while the
        // second rider's is tapped.
        assertEquals(View.GONE, customers.getChildAt(0).findViewById(R.id.btnRateNow).getVisibility());
        row.findViewById(R.id.btnRateNow).performClick();
        // idle() lets the fragment transaction that shows the rate dialog run, so the dialog can
        // be found by its class-name tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment rate = (androidx.fragment.app.DialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag(product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteRateCustomerDialog.class.getName());
        View dialog = rate.requireView();
        ((android.widget.RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4f);
        ((TextView) dialog.findViewById(R.id.etFeedbackText)).setText("On time");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Submitting writes rating 4 and the feedback text onto journey 490's second rider on the
        // server.
        Backend.await(() -> journey(490).getAsJsonArray("riders").get(1).getAsJsonObject().get("user_rating").getAsInt() == 4);
        assertEquals("On time", journey(490).getAsJsonArray("riders").get(1).getAsJsonObject().get("feedback").getAsString());
    }

    @Test
    public void routeDetailsOpenTheJourneysStops() {
        journey(501).addProperty("status", ShuttleRideStatus.STARTED.getType());
        FixedRouteHomeActivity home = home(501, ShuttleRideStatus.STARTED.getType());
        // J3n opens J11 for the journey, which lists its three stops
        home.findViewById(R.id.clRouteDetails).performClick();
        // The route details button opens RoutesStopsDetailActivity with journey_id 501 as an
        // extra.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(501, intent.getIntExtra("journey_id", 0));
        android.app.Activity details = Robolectric.buildActivity(product.clicklabs.jugnoo.driver.shuttle_route_details.activitys
                .RoutesStopsDetailActivity.class, intent).setup().get();
        // the stops list comes with the fragment that the server's answer adds
        Backend.await(() -> details.findViewById(R.id.rvRouteDetails) != null
                && ((RecyclerView) details.findViewById(R.id.rvRouteDetails)).getAdapter() != null
                && rows(details.findViewById(R.id.rvRouteDetails)) == 3);
        // Row 1 is the middle one of the three stops.
        RecyclerView stops = details.findViewById(R.id.rvRouteDetails);
        assertEquals("Market Square", ((TextView) stops.getChildAt(1).findViewById(R.id.tvAddressShort)).getText().toString());
    }

    @Test
    public void dropOffConfirmedEndsTheRidersTripThenAsksForARating() {
        // Before the screen opens, rider 0 is marked with the STARTED status and the bus has last
        // arrived at 102.
        JsonObject j = journey(501);
        j.addProperty("status", ShuttleRideStatus.STARTED.getType());
        j.addProperty("last_arrived_stop", 102);
        j.getAsJsonArray("riders").get(0).getAsJsonObject().addProperty("status", ShuttleRideStatus.STARTED.getType());
        FixedRouteHomeActivity home = home(501, ShuttleRideStatus.STARTED.getType());
        // A Riders for the same engagement 6001, handed to the drop action in place of the riders
        // dialog's choice.
        product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders lena = new com.google.gson.Gson().fromJson(
                "{\"engagement_id\":6001,\"user_id\":301,\"user_name\":\"Lena Okafor\",\"pickup_stop_id\":101,"
                        + "\"drop_stop_id\":103,\"status\":2,\"amount\":5.0,\"payment_preference\":1}",
                product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders.class);
        // J6: the riders dialog's drop action opens the drop-off confirmation
        home.onOffboardRiderClicked(home.getMapOfStops().get(103), lena, ShuttleRideStatus.ENDED.getType());
        // idle() runs the transaction that shows the offboard dialog, so the dialog can be found
        // by its class-name tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment offboard = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteOffboardCustomerDialog.class.getName());
        offboard.requireView().findViewById(R.id.btnConfirm).performClick();
        // Confirming sets rider 0 to status 3 on the server and adds the rate dialog; both are
        // awaited together.
        Backend.await(() -> journey(501).getAsJsonArray("riders").get(0).getAsJsonObject().get("status").getAsInt() == 3
                && home.getSupportFragmentManager().findFragmentByTag(
                product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteRateCustomerDialog.class.getName()) != null);
    }

    @Test
    public void startedScreenFollowsTheBusAndQuitsOnTheSecondBack() {
        journey(501).addProperty("status", ShuttleRideStatus.STARTED.getType());
        FixedRouteHomeActivity home = home(501, ShuttleRideStatus.STARTED.getType());
        // J3o: a location update becomes the driver's location; two backs in a row quit
        Location moved = new Location("gps");
        moved.setLatitude(30.74);
        moved.setLongitude(76.78);
        // The update is stored as HomeActivity.myLocation.
        home.onLocationChanged(moved, 2);
        assertEquals(moved, HomeActivity.myLocation);
        // The first back leaves the screen open, and the second one finishes it.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
