/*
 * Robolectric tests for TaxiActivity on the first seeded ride, which each setUp turns into a taxi
 * ride with job_status 3. setUp points the app at a fresh local server through the manual-mode
 * prefs and a saved token. It also gives the agent's fleet Google maps settings and OTP rules.
 * open() fixes the device location and launches the screen with the ride. The tests then drive the
 * slider, dialogs, menu, push notifications and map. Assertions read the server's own JSON through
 * the ride reference, so status changes the server makes show up there directly.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The taxi ride screen on an accepted ride whose pickup is the seed's 12.9716, 77.5946. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TaxiActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private JsonObject ride;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Manual mode with this server's URL is what routes the app's REST calls to the local
        // backend instead of a real one.
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        // the agent's fleet, as the home screen keeps it after logging in, with Google as its map provider
        JsonObject agent = server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject();
        JsonObject google = new JsonObject();
        google.addProperty("api_key", "maps-key");
        JsonObject mapConfig = new JsonObject();
        mapConfig.addProperty("type", 2);
        mapConfig.add("google_map", google);
        agent.add("map_config", mapConfig);
        // These OTP settings make the move to status 4 wait for the customer's code, which the OTP
        // test relies on.
        agent.addProperty("customer_otp", 1);
        agent.addProperty("verify_otp_before_job_status", 4);
        AppManager.getInstance().setFleetInfo(BackendServer.GSON.fromJson(agent, FleetInfo.class));
        // the client the earlier screens built against this server (the maps proxy reuses it)
        RestClient.getApiInterface(context);
        // This is the server's own object, not a copy, so the edits below change what the server
        // returns, and later server updates are visible to the assertions.
        ride = server.area("obvalin").getAsJsonArray("tasks").get(0).getAsJsonObject();
        ride.addProperty("vertical", 1);
        ride.addProperty("job_status", "3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The location is written both to saved storage and to the static fields, so whichever the
     * activity reads agrees with the test's position.
     */
    private TaxiActivity open(double lat, double lng) {
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationUtils.saveLocation(context, here);
        LocationUtils.LATITUDE = lat;
        LocationUtils.LONGITUDE = lng;
        Intent intent = new Intent(context, TaxiActivity.class)
                .putExtra(Task.class.getName(), BackendServer.GSON.fromJson(ride, Task.class))
                .putExtra("should_api_hit", true);
        TaxiActivity activity = Robolectric.buildActivity(TaxiActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during launch, so callers see the loaded
        // ride.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * setProgress alone does not trigger the release handler, so onStopTrackingTouch is called as
     * if the finger lifted. 100 and 0 are the two ends, and a refused slide leaves the slider at
     * 50.
     */
    private static void slide(TaxiActivity activity, int progress) {
        SeekBar slider = activity.findViewById(R.id.slider);
        slider.setProgress(progress);
        activity.onStopTrackingTouch(slider);
    }

    @Test
    public void slidingAtThePickupMarksTheRideArrived() {
        // 12.9718, 77.5948 is about 0.0002 degrees from the pickup in each axis, roughly 30 m, so
        // it counts as being at the pickup.
        TaxiActivity activity = open(12.9718, 77.5948);
        android.widget.TextView status = activity.findViewById(R.id.tvTaskStatus);
        slide(activity, 100);
        Backend.await(() -> status.getText().toString().equals(activity.getString(R.string.arrived_text)));

        // The server records 5 once the arrived update reaches it.
        assertEquals("5", ride.get("job_status").getAsString());
    }

    @Test
    public void slidingFarFromThePickupChangesNothing() {
        // This point is a few kilometres from the pickup, so the arrival slide is refused.
        TaxiActivity activity = open(12.99, 77.62);
        slide(activity, 100);
        // Two seconds of idle time let any delayed reset run before checking that nothing was sent
        // and the slider returned to its middle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("3", ride.get("job_status").getAsString());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.slider)).getProgress());
    }

    @Test
    public void cancellingTheRideSendsTheReasonPicked() {
        TaxiActivity activity = open(12.9718, 77.5948);
        // Sliding to the 0 end opens the cancel-reasons dialog rather than advancing the ride.
        slide(activity, 0);
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.dialog_radio_buttons_rv_list);
        // The dialog's list is not laid out by itself, so it is measured and laid out by hand.
        // Without this no view holders exist and position 1 would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Position 1 is the reason whose text the history check below looks for.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        reasons.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();

        Backend.await(activity::isFinishing);
        assertEquals("10", ride.get("job_status").getAsString());
        assertTrue(ride.get("task_history").toString().contains("Wrong address"));
    }

    @Test
    public void startingTheRideWaitsForTheCustomersCode() {
        ride.addProperty("job_status", "5");
        ride.addProperty("is_otp_generated", 1);
        TaxiActivity activity = open(12.9718, 77.5948);
        slide(activity, 100);
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog otp = ShadowDialog.getLatestDialog();

        // A wrong code must show the error and leave the ride at 5 on the server.
        typeCode(otp, "1111");
        Backend.await(() -> otp.findViewById(R.id.otp_dialog_tv_error).getVisibility() == View.VISIBLE);
        assertEquals("5", ride.get("job_status").getAsString());

        // The seeded ride accepts 4321, so the server then moves the ride to 4.
        typeCode(otp, "4321");
        Backend.await(() -> "4".equals(ride.get("job_status").getAsString()));
    }

    @Test
    public void startingTheRideWhileOfflineGivesTheSliderBack() {
        ride.addProperty("job_status", "5");
        ride.addProperty("is_otp_generated", 1);
        TaxiActivity activity = open(12.9718, 77.5948);
        // The network is removed only after open(), so the launch fetch still succeeds. After that
        // the slide must restore the slider and send nothing.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        slide(activity, 100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider).getVisibility());
        assertEquals("5", ride.get("job_status").getAsString());
    }

    /**
     * Each of the four fields gets one character, so code must have at least four characters or
     * substring throws.
     */
    private static void typeCode(Dialog otp, String code) {
        int[] fields = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < 4; i++) {
            ((android.widget.EditText) otp.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void aStartedRideShowsItsPanelAndTheSliderWithoutTheSheet() {
        ride.addProperty("job_status", "4");
        TaxiActivity activity = open(12.9718, 77.5948);

        assertEquals(View.GONE, activity.findViewById(R.id.frameBottomSheet).getVisibility());
        assertTrue(activity.findViewById(R.id.rideChronometer).isShown());
        assertTrue(activity.findViewById(R.id.tvDistance).isShown());
        assertTrue(activity.findViewById(R.id.slider).isShown());
    }

    @Test
    public void theEditedRideReloadsWithTheNewAddress() {
        TaxiActivity activity = open(12.9718, 77.5948);
        // The edit menu item starts EditTaskActivity for a result. The started intent is replayed
        // into a real editor that saves to the same server.
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_edit_task));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.metAddressEditTask)).setText("14 Market Road");
        editor.findViewById(R.id.btnSaveDetailsEditTask).performClick();
        Backend.await(editor::isFinishing);

        // Returning RESULT_OK with no data is enough to make the taxi screen refetch the ride and
        // show the saved address.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Backend.await(() -> ((TextView) activity.findViewById(R.id.tvAddress)).getText().toString().equals("14 Market Road"));
    }

    @Test
    public void aPushForThisRideReloadsItAndOneForAnotherRideDoesNot() throws Exception {
        TaxiActivity activity = open(12.9718, 77.5948);
        android.widget.TextView status = activity.findViewById(R.id.tvTaskStatus);
        String before = status.getText().toString();
        // The server's status changes before the pushes, so any reload would show the arrived
        // text.
        ride.addProperty("job_status", "5");

        // Job 5002 is a different ride from this one (5001). The real-time sleep and idling give
        // any wrongly started fetch the chance to finish before the unchanged-status check.
        AppManager.getInstance().showNotification(BackendServer.GSON.fromJson("{\"flag\":3,\"job_id\":5002}", AppNotification.class));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, status.getText().toString());

        AppManager.getInstance().showNotification(BackendServer.GSON.fromJson("{\"flag\":3,\"job_id\":5001}", AppNotification.class));
        Backend.await(() -> status.getText().toString().equals(activity.getString(R.string.arrived_text)));
    }

    @Test
    public void theRouteToThePickupComesFromTheDirectionsProxy() {
        // The agent starts south-east of the pickup, so the route runs from 12.9352 up to 12.9716
        // latitude.
        TaxiActivity activity = open(12.9352, 77.6245);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(map::set);
        // The map arrives asynchronously and the route is drawn after the directions call returns,
        // so the test waits for both.
        Backend.await(() -> map.get() != null && !map.get().getPolylines().isEmpty());

        List<LatLng> route = map.get().getPolylines().get(0).getPoints();
        // The proxy's route has 20 points. It starts at the agent, ends at the pickup's longitude,
        // and its middle point lies between the two latitudes.
        assertEquals(20, route.size());
        assertEquals(12.9352, route.get(0).latitude, 1e-5);
        assertEquals(77.5946, route.get(route.size() - 1).longitude, 1e-5);
        assertTrue(route.get(10).latitude > 12.9352 && route.get(10).latitude < 12.9716);
    }
}
