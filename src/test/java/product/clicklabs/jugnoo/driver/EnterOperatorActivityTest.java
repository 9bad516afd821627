/*
 * Tests the operator code screen against a local backend. setUp saves the server's URL as
 * customServer and rebuilds the app's REST client, then opens EnterOperatorActivity. submit types
 * a code and clicks submit. The tests check three cases: a blank code is refused without a call, a
 * known code stores the operator token and opens the splash, and an unknown code shows the
 * server's message and stays on the screen.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EnterOperatorActivityTest {

    private BackendServer server;
    private EnterOperatorActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The test server's URL goes into prefs first, and then the client is rebuilt, so its
        // calls reach this server.
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);
        activity = Robolectric.buildActivity(EnterOperatorActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String code) {
        ((EditText) activity.findViewById(R.id.etOperatorCode)).setText(code);
        // The submit button's id comes from the product.driver.toleka R class, unlike the field's
        // id.
        activity.findViewById(product.driver.toleka.R.id.bSubmit).performClick();
    }

    @Test
    public void emptyCodeIsRefusedWithoutACall() {
        // A code of only spaces counts as empty, so a toast appears and no activity starts.
        submit("   ");
        assertEquals(activity.getString(R.string.alert_please_enter_something), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownCodeStoresTheOperatorTokenAndOpensTheSplash() {
        // The surrounding spaces are trimmed, so the known code is sent. The activity finishes
        // after it stores op-toleka as operator_token and starts the splash.
        submit(" toleka ");
        Backend.await(activity::isFinishing);
        assertEquals("op-toleka", Prefs.with(activity).getString("operator_token", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownCodeShowsTheServerMessageAndStays() {
        submit("nobody");
        // Waits for an alert whose message contains "not valid", which is the server's answer for
        // an unknown code.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not valid"));
        // No token was saved, so the default "" is returned.
        assertEquals("", Prefs.with(activity).getString("operator_token", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
