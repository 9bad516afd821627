package obvalin.metering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.BackendServer;
import obvalin.appdata.Dependencies;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The trip meter: fixes the run supplies reach the calculator, the filtered distance goes to its SQLite store and the path to the server. */
@RunWith(RobolectricTestRunner.class)
// the meter times fixes with System.currentTimeMillis: instrumenting its package puts that on the run's clock
@Config(sdk = 35, shadows = GpsDistanceCalculatorTest.SecureLocationSetting.class, instrumentedPackages = "obvalin.metering")
public class GpsDistanceCalculatorTest {

    /** Settings.Secure answering whether a provider is on from the location manager, as the device's location service does. */
    @Implements(Settings.Secure.class)
    public static class SecureLocationSetting extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean isLocationProviderEnabled(ContentResolver resolver, String provider) {
            return ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(77.5946);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    @Test
    public void meterAddsTheDistanceBetweenFilteredFixes() {
        new Meter(context).start();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MeteringService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MeteringService.class, started).create().startCommand(0, 1);

        // ~100 m apart every 10 s: the first fix only seeds the filter, the second is the first
        // drawn point, the next two each add a segment
        for (int i = 0; i < 4; i++) fix(12.9716 + i * 0.0009);

        assertEquals(200, DatabaseMM.getInstance(context).getTotalDistance(), 2);
        JsonObject agent = server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject();
        Backend.await(() -> DatabaseMM.getInstance(context).getCurrentPathItemsToUpload().isEmpty());
        // both drawn points reached the server (a second upload may carry the first again)
        String path = agent.getAsJsonArray("path").toString();
        assertTrue(path.contains("\"12.9734\"") && path.contains("\"12.974300000000001\""));
    }
}
