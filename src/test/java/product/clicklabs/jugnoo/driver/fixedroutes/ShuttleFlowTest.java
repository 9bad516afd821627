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

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        server.area("driver").getAsJsonObject("sessions").addProperty("tok-1", "driver-1");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);
        Data.userData = new UserData();
        Data.userData.accessToken = "tok-1";
        Data.userData.autosAvailable = 1;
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

    private JsonObject journey(int id) {
        for (com.google.gson.JsonElement e : server.area("shuttle").getAsJsonArray("journeys")) {
            if (e.getAsJsonObject().get("journey_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static void confirmAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void routeListOpensTheShuttleHomeAcceptedForTheTappedRoute() {
        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvRoutes);
        try { Backend.await(() -> list.getAdapter() != null && rows(list) == 2); } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("DEBUG " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : d) + " " + list.getAdapter() + " " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()) + " " + list.getChildCount() + " " + list.getLayoutManager());
            throw e; }
        View row = list.getChildAt(0);
        assertEquals("#11", ((TextView) row.findViewById(R.id.tvRouteId)).getText().toString());
        assertEquals("Harbour Loop", ((TextView) row.findViewById(R.id.tvStartAddress)).getText().toString());
        assertEquals("12.5 km", ((TextView) row.findViewById(R.id.tvDistanceValue)).getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FixedRouteHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ShuttleRideStatus.ACCEPTED.getType(), started.getIntExtra("EXTRA_RIDE_STATUS", -1));
        assertEquals(501, ((Routes) started.getParcelableExtra("routeData")).getJourneyId());
    }

    @Test
    public void startedRideOpensTheStopsRidersBoardsCancelsAndSkips() {
        RoutesActivity list = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvRoutes);
        Backend.await(() -> rv.getAdapter() != null && rows(rv) == 2);
        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        FixedRouteHomeActivity home = Robolectric.buildActivity(FixedRouteHomeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fixed_route_cl_start_ride).getVisibility());
        assertEquals("Harbour Gate", ((TextView) home.findViewById(R.id.start_ride_tv_pickup)).getText().toString());

        // J3c + J3d: start, then the state comes back from driver_profile with the started route
        home.findViewById(R.id.fixed_route_start_btn_start).performClick();
        RecyclerView stops = home.findViewById(R.id.fixed_route_rv_stops);
        Backend.await(() -> stops.getVisibility() == View.VISIBLE && stops.getAdapter() != null && rows(stops) > 0);
        assertEquals(2, journey(501).get("status").getAsInt());
        assertNotNull(Data.userData.routes);

        // J3f: at the first stop, with a rider to pick up, the riders dialog opens (J5)
        View card = stops.getChildAt(0);
        card.findViewById(R.id.btStopArrived).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fixed_rv_rides) != null);
        RecyclerView riders = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fixed_rv_rides);
        Backend.await(() -> rows(riders) == 1);

        // J3g: the OTP screen's answer boards the rider at this stop
        product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders rider = new com.google.gson.Gson().fromJson(
                "{\"engagement_id\":6001,\"user_id\":301,\"pickup_stop_id\":101,\"drop_stop_id\":103}",
                product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders.class);
        home.openOTPVerification(home.getMapOfStops().get(101), rider, ShuttleRideStatus.STARTED.getType());
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent otp = new Intent().putExtra("stop", (java.io.Serializable) home.getMapOfStops().get(101))
                .putExtra("rider", (java.io.Serializable) rider)
                .putExtra("engagement_status", ShuttleRideStatus.STARTED.getType());
        shadowOf(home).receiveResult(request, android.app.Activity.RESULT_OK, otp);
        Backend.await(() -> journey(501).getAsJsonArray("riders").get(0).getAsJsonObject().get("status").getAsInt() == 2);

        // J3h: skip the second stop (its rider is cancelled first, J3g with REJECTED_BY_DRIVER)
        home.onCancelRideClicked(home.getMapOfStops().get(102), new com.google.gson.Gson().fromJson(
                "{\"engagement_id\":6002,\"user_name\":\"Tomas Reyes\"}",
                product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders.class), 4);
        confirmAlert();
        Backend.await(() -> journey(501).getAsJsonArray("riders").get(1).getAsJsonObject().get("status").getAsInt() == 4);
        home.onSkipClicked(home.getMapOfStops().get(102));
        confirmAlert();
        Backend.await(() -> journey(501).getAsJsonArray("skipped_stop_ids").size() == 1);
        assertTrue(journey(501).get("last_arrived_stop").getAsInt() == 102);
    }
}
