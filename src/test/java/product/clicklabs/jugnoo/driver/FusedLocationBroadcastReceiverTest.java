/*
 * Tests FusedLocationBroadcastReceiver by broadcasting a LocationResult to the app and running the
 * main looper. With no meter listener set, a fix is sent on over LocalBroadcastManager with the
 * internal action and saved to Database2. Once GpsDistanceCalculator.gpsLocationUpdate is set, a
 * fix goes to its onGPSLocationChangedBR instead of the local broadcast and is saved to shared
 * prefs. A mock fix reaches neither. The static listener is cleared in finally.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FusedLocationBroadcastReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void deliver(Location location) {
        // The extra uses the key that LocationResult.extractResult reads. setPackage makes the
        // broadcast explicit to this app, so the receiver declared in the app gets it.
        Intent intent = new Intent(FusedLocationBroadcastReceiver.ACTION_LOCATION_UPDATES).setPackage(app.getPackageName())
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location)));
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling the looper runs the receiver
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double lat, double lng, boolean mock) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setMock(mock);
        return location;
    }

    @Test
    public void aFixGoesToTheMeterOrInAppAndIsSavedButAMockFixIsDropped() {
        List<Location> forwarded = new ArrayList<>();
        // Collects what the receiver sends on as the internal action, so the test can count the
        // forwarded fixes.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarded.add(LocationResult.extractResult(intent).getLastLocation());
            }
        }, new IntentFilter(FusedLocationBroadcastReceiver.ACTION_LOCATION_UPDATES_INTERNAL));

        // With no meter listener yet, the fix is forwarded once and stored as the driver's current
        // location in Database2.
        deliver(at(30.7, 76.7, false));
        assertEquals(1, forwarded.size());
        assertEquals(30.7, Database2.getInstance(app).getDriverCurrentLocation(app).getLatitude(), 1e-9);

        List<Location> metered = new ArrayList<>();
        GpsDistanceCalculator.gpsLocationUpdate = new GPSLocationUpdate() {
            @Override
            public void onGPSLocationChanged(Location location) {
            }

            @Override
            public void refreshLocationFetchers(Context context) {
            }

            @Override
            public void onGPSLocationChangedBR(Location location) {
                metered.add(location);
            }
        };
        try {
            // With the listener set, the fix goes to onGPSLocationChangedBR. The forwarded count
            // stays at one, so the local broadcast is skipped, and the latitude lands in shared
            // prefs.
            deliver(at(30.8, 76.8, false));
            assertEquals(1, metered.size());
            assertEquals(1, forwarded.size());
            assertEquals(30.8, LocationFetcher.getSavedLatFromSP(app), 1e-9);

            // A mock fix is dropped: the metered count and the saved latitude stay as they were.
            deliver(at(10.0, 10.0, true));
            assertEquals(1, metered.size());
            assertEquals(30.8, LocationFetcher.getSavedLatFromSP(app), 1e-9);
        } finally {
            // gpsLocationUpdate is static, so clearing it keeps this listener out of later tests.
            GpsDistanceCalculator.gpsLocationUpdate = null;
        }
    }
}
