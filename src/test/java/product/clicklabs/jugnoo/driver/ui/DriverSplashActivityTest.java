/*
 * Robolectric tests of the splash screen against a local backend. setUp points the app at the
 * server through the customServer preference, saves an operator token, re-initialises the REST
 * client and clears the user data. The tests cover no stored token, a token the server knows, a
 * token it does not know, and a device turn while the profile request is pending. Each case ends
 * on either the login fragment or the driver home.
 */
package product.clicklabs.jugnoo.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DriverSplashActivityTest {

    private BackendServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Both preferences are saved before the client is re-initialised, which reads the server
        // address.
        Prefs.with(app).save("customServer", server.url());
        Prefs.with(app).save("operator_token", "op-toleka");
        app.initializeServerURLAndRestClient(app);
        // Data.userData is static and can survive from an earlier test in the same JVM.
        Data.userData = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutSessionTheLoginIsShown() {
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
        Backend.await(() -> splash.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        // With no session, nothing else may be launched.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSessionTheServerKnowsOpensTheDriverHome() throws Exception {
        // Registers token-1 as driver-1's session on the server.
        server.area("driver").getAsJsonObject("sessions").addProperty("token-1", "driver-1");
        Prefs.with(app).save("access_token", "token-1");
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
        // The splash finishes once it has launched the home screen.
        Backend.await(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The name comes from the server's profile for driver-1.
        assertEquals("Asha Mwale", Data.userData.userName);
        assertEquals("token-1", Data.userData.accessToken);
    }

    @Test
    public void anExpiredSessionIsDroppedAndTheLoginIsShown() {
        // "gone" is not a session on the server.
        Prefs.with(app).save("access_token", "gone");
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
        Backend.await(() -> splash.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        // The rejected token is cleared from the preferences and no user data is kept.
        assertEquals("", Prefs.with(app).getString("access_token", ""));
        assertNull(Data.userData);
        assertNotNull(splash.findViewById(product.clicklabs.jugnoo.driver.R.id.edtPhoneNo));
    }

    @Test
    public void turningTheDeviceWhileTheSessionIsCheckedStillLeadsToTheLogin() {
        Prefs.with(app).save("access_token", "gone");
        CountDownLatch turned = new CountDownLatch(1);
        // Keeps the server's own profile handler and wraps it so each response waits on the latch,
        // for up to 10 s.
        BackendServer.Handler profile = server.handler("/driver_profile");
        server.route("/driver_profile", r -> {
            turned.await(10, TimeUnit.SECONDS);
            return profile.handle(r);
        });
        ActivityController<DriverSplashActivity> controller = Robolectric.buildActivity(DriverSplashActivity.class).setup();
        // Recreates the activity while the profile request is still held on the server.
        controller.recreate();
        // Releases the held response only after the recreate.
        turned.countDown();
        // The controller now returns the recreated instance, which must still end on the login.
        DriverSplashActivity splash = controller.get();
        Backend.await(() -> splash.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
    }
}
