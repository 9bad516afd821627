/*
 * Exercises the car-rental pickup and delivery tracking screen for one seeded ride. setUp sets the
 * backend's first car-rental ride to engagement status 2 and answers directions requests with a
 * single straight step. The test opens the screen for a ride parsed from that same JSON and checks
 * that the location update service starts. It waits for two map markers, feeds one GPS fix and
 * checks that the drawn route runs from the fix to the drop. It then ends the ride and expects the
 * backend status to read 6.
 */
package product.clicklabs.jugnoo.driver.p2prental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
import product.clicklabs.jugnoo.driver.DriverLocationUpdateService;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.p2prental.activity.CRPickupDeliveryRideTrackingActivity;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduledRidesActivityTest;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CRPickupDeliveryRideTrackingActivityTest {

    private BackendServer server;
    /**
     * The backend's live ride object, so the status check at the end sees what the server wrote.
     */
    private JsonObject seeded;

    @Before
    public void setUp() throws Exception {
        server = Backend.startSignedIn("{\"access_token\":\"token-1\"}");
        seeded = server.area("driver_rides").getAsJsonArray("cr_rides").get(0).getAsJsonObject();
        // Set before the screen reads the ride; the test expects the server to have changed it to
        // 6 after the end tap.
        seeded.addProperty("engagement_status", 2);
        // the directions service: one straight step from origin to destination
        server.route("/maps/api/directions/json", request -> new Gson().fromJson(
                "{\"routes\":[{\"legs\":[{\"distance\":{\"value\":900},\"steps\":[{\"start_location\":"
                        + location(request.get("origin", "")) + ",\"end_location\":"
                        + location(request.get("destination", "")) + "}]}]}]}", JsonObject.class));
    }

    private static String location(String latLng) {
        // Splits "lat,lng" into a JSON object, e.g. "-6.76,39.275" becomes
        // {"lat":-6.76,"lng":39.275}; input without a comma makes parts[1] throw.
        String[] parts = latLng.split(",");
        return "{\"lat\":" + parts[0] + ",\"lng\":" + parts[1] + "}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawsTheRouteFromTheDriverToTheDropAndEndsTheRide() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before setup so the screen can start tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The ride passed in is parsed from the same JSON the backend holds.
        CRPickupDeliveryRide ride = new Gson().fromJson(seeded, CRPickupDeliveryRide.class);
        CRPickupDeliveryRideTrackingActivity screen = Robolectric.buildActivity(CRPickupDeliveryRideTrackingActivity.class,
                CRPickupDeliveryRideTrackingActivity.Companion.createIntent(app, ride)).setup().get();
        assertEquals(DriverLocationUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        // Two markers must be on the map before a location fix is fed.
        Backend.await(() -> map[0] != null && map[0].getMarkers().size() == 2);

        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.7600);
        here.setLongitude(39.2750);
        // This fix becomes the route's origin, so its latitude -6.76 is the first point, and -6.77
        // from the destination is the last.
        shadowOf(locationManager).simulateLocation(here);
        Backend.await(() -> map[0].getPolylines().size() == 1);
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(-6.7600, route.get(0).latitude, 1e-9);
        assertEquals(-6.7700, route.get(route.size() - 1).latitude, 1e-9);

        screen.findViewById(R.id.tvEndRide).performClick();
        // Two alerts follow the end tap; only the second one's text is checked.
        ScheduledRidesActivityTest.alertAnswer();
        assertEquals("Ride ended", ScheduledRidesActivityTest.alertAnswer());
        assertTrue(screen.isFinishing());
        assertEquals(6, seeded.get("engagement_status").getAsInt());
    }
}
