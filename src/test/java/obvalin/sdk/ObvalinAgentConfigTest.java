/*
 * Runs the SDK's public entry points from a plain host activity against a local BackendServer in
 * MANUAL mode. init saves a configuration with device token, template, language and user data
 * built around a phone number. triggerToObvalin then logs in or registers that agent over the
 * network and starts CreateTaskActivity for a result, which awaitTaskScreen polls for. agent reads
 * the backend's stored agent list so tests can check what the login chain changed there, such as
 * duty status or a new account.
 */
package obvalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import obvalin.activities.CreateTaskActivity;
import obvalin.activities.HomeActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.metering.MeteringService;
import obvalin.model.FleetInfo;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The host app's way into the SDK: saved config, the login chain against the stand-in, the task screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ObvalinAgentConfigTest {

    private BackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Prefs.with(host).save("obvalin_app_mode", "MANUAL");
        Prefs.with(host).save("obvalin_app_manual_mode", server.url() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the phone varies. The known number matches a seeded agent, and any other number makes
     * the SDK register a new one.
     */
    private void init(String phone) {
        ObvalinAgentConfig.initObvalinConfig(host, new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-1").setTemplate("Parcel").setLanguage("en")
                .setCaptureUserData(new CaptureUserData("New Driver", "new@fleet.test", phone, "+91", 30.7, 76.7))
                .build());
    }

    private Intent awaitTaskScreen() {
        ShadowActivity shadow = shadowOf(host);
        // The poll uses peek so the intent stays queued; it is taken with
        // getNextStartedActivityForResult only once it has appeared.
        Backend.await(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    private JsonObject agent(String phone) {
        for (JsonElement e : server.area("obvalin").getAsJsonArray("agents")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject();
        }
        // Returns null when no stored agent has the phone; the registration test asserts a
        // non-null result.
        return null;
    }

    @Test
    public void knownPhoneLogsInGoesOnDutyAndOpensTaskCreation() {
        init("+911234567890");
        // The number passed here becomes the request code of the started activity, as the template
        // test's check of 9 shows.
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 7);

        Intent intent = awaitTaskScreen();
        assertEquals(CreateTaskActivity.class.getName(), intent.getComponent().getClassName());
        FleetInfo fleet = intent.getParcelableExtra(FleetInfo.class.getName());
        assertEquals("101", fleet.getFleet_id());
        // The two-argument trigger passes no customer phone.
        assertNull(intent.getStringExtra("customer_phone"));
        assertEquals("token-asha", Dependencies.getAccessToken(host));
        // The login chain has also set the agent on duty on the backend.
        assertEquals(1, agent("+911234567890").get("is_available").getAsInt());
    }

    @Test
    public void theSdkHomeTracksTheAgentTheTriggerPutOnDuty() {
        // Location permissions are granted here because the test later waits for MeteringService
        // to be started for the agent the trigger set on duty.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        init("+911234567890");
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 7);
        awaitTaskScreen();

        // A separate HomeActivity is opened after the trigger. The test passes once any started
        // service intent names MeteringService.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Backend.await(() -> {
            Intent service = shadowOf(host.getApplication()).getNextStartedService();
            return service != null && MeteringService.class.getName().equals(service.getComponent().getClassName());
        });
    }

    @Test
    public void unknownPhoneRegistersTheAgentAndPassesTheCustomerPhone() {
        init("+919999900000");
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, "+918888800000", 8);

        Intent intent = awaitTaskScreen();
        assertEquals("+918888800000", intent.getStringExtra("customer_phone"));
        JsonObject created = agent("+919999900000");
        assertNotNull(created);
        // The new account's username is "driver" followed by the phone with its +91 code removed:
        // 9999900000 from +919999900000.
        assertEquals("driver9999900000", created.get("username").getAsString());
        // The token saved on the device is the one the backend issued for the new account.
        assertEquals(created.get("access_token").getAsString(), Dependencies.getAccessToken(host));
    }

    @Test
    public void savedLoginOpensTheScreenAtOnceAndTemplateChangesAreKept() {
        init("+911234567890");
        // changeObvalinTemplate saves the new template at once, without another init.
        ObvalinAgentConfig.getInstance().changeObvalinTemplate(host, "Groceries");
        assertEquals("Groceries", Dependencies.getSDKAgentData(host).getTemplate());

        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 7);
        awaitTaskScreen();
        // With a login now saved, this trigger starts the screen straight away, so it is read
        // without waiting and carries its own request code, 9.
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 9);
        assertEquals(9, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aHostThatSetsNoLanguageKeepsTheSavedOne() {
        AppManager.getInstance().setLanguage(host, "hi");
        // No setLanguage call is made here, so the language saved just before ("hi") survives
        // init, while the device token is still stored.
        ObvalinAgentConfig.initObvalinConfig(host, new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-1").setTemplate("Parcel")
                .setCaptureUserData(new CaptureUserData("New Driver", "new@fleet.test", "+911234567890", "+91", 30.7, 76.7))
                .build());
        assertEquals("hi", AppManager.getInstance().getLanguage(host));
        assertEquals("device-1", Dependencies.getDeviceToken(host));
    }
}
