/*
 * Checks how Config picks the server URL and the app mode name from stored prefs, and how
 * StatusCode.get maps a number to a constant.
 */
package obvalin.appdata;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obvalin.utility.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manualModePointsAtTheStoredServer() {
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", "http://127.0.0.1:8080/");

        // Config is written fully qualified because the imported Robolectric Config annotation
        // holds the simple name.
        assertEquals("http://127.0.0.1:8080/", obvalin.appdata.Config.getServerUrl(context));
        assertEquals("MANUAL", obvalin.appdata.Config.getCurrentAppModeName(context));
    }

    @Test
    public void manualModeWithoutUrlFallsBackToTheAppServer() {
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");

        assertEquals("https://api.server.example/", obvalin.appdata.Config.getServerUrl(context));
    }

    @Test
    public void anyOtherStoredModeIsReplacedByTheAppModeInRelease() {
        Prefs.with(context).save("obvalin_app_mode", "BETA");

        assertEquals("https://api.server.example/", obvalin.appdata.Config.getServerUrl(context));
        // An unknown stored mode is reported as APP, and the URL follows that mode.
        assertEquals("APP", obvalin.appdata.Config.getCurrentAppModeName(context));
    }

    @Test
    public void statusCodesResolveToTheFirstMatchOrNone() {
        assertEquals(Codes.StatusCode.INVALID_ACCESS_TOKEN, Codes.StatusCode.get(101));
        assertEquals(Codes.StatusCode.SHOW_ERROR_MESSAGE, Codes.StatusCode.get(201));
        // NO_FLEET_INFO is an Error code that matches no status code, so the lookup falls through
        // to NONE.
        assertEquals(Codes.StatusCode.NONE, Codes.StatusCode.get(Codes.Error.NO_FLEET_INFO));
    }
}
