/*
 * Robolectric tests that drive the splash activity's login screen against a local backend server
 * seeded fresh for each test. setUp saves the server URL, an operator token and English as the
 * language in prefs, then builds the rest client and clears the static user data. It starts
 * DriverSplashActivity and waits until the LoginFragment is attached and its language spinner is
 * filled, so each test starts after the startup calls have answered. Tests click views and press
 * buttons in the latest dialog, then let Backend.await pump the main looper until the answer
 * arrives. They check the started intents, Data.userData, prefs and the server's in-memory JSON.
 */
package product.clicklabs.jugnoo.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.fixedroutes.FixedRouteHomeActivity;
import product.clicklabs.jugnoo.driver.restring.LocaleFetcherUtil;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginFragmentTest {

    /**
     * A new server each test; its area() JSON is the server's live state, so tests change it
     * before acting and read it afterwards.
     */
    private BackendServer server;
    private MyApplication app;
    private DriverSplashActivity splash;
    private LoginFragment login;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // These prefs are written before the rest client is initialised below, so the client is
        // built against this server.
        Prefs.with(app).save("customServer", server.url());
        Prefs.with(app).save("operator_token", "op-toleka");
        Prefs.with(app).save("selected_language", "en");
        app.initializeServerURLAndRestClient(app);
        // Data.userData is static and outlives a test, so it is cleared here; the refused-login
        // test relies on it starting as null.
        Data.userData = null;
        // setup() takes the activity through create, start and resume.
        splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
        // The fragment is added after the activity is set up, so the test waits for the tag
        // instead of looking it up once.
        Backend.await(() -> splash.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        login = (LoginFragment) splash.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        // the language list and the texts of the language in use arrive first
        Backend.await(() -> ((Spinner) login.rootView.findViewById(R.id.spinnerLanguage)).getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the phone field directly; any text watcher on the field still runs, as the leading-zero
     * test shows.
     */
    private void typePhone(String phone) {
        ((EditText) login.rootView.findViewById(R.id.edtPhoneNo)).setText(phone);
    }

    /**
     * Precondition: a dialog has been shown, otherwise getLatestDialog gives null and the click
     * throws. The dialog is returned so callers can check it afterwards.
     */
    private Dialog pressInDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void loginWithARegisteredNumberOpensTheDriverHome() {
        // This number belongs to a driver already in the seeded server data.
        typePhone("5551234567");
        login.rootView.findViewById(R.id.btnLogin).performClick();
        // The confirmation text puts the country code in front of the number before anything is
        // sent.
        assertEquals("We will log you in with +1 5551234567",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
        pressInDialog(R.id.btnDialogFirst);
        // The splash finishing is the sign that the whole sign-in round trip has ended.
        Backend.await(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Asha Mwale", Data.userData.userName);
        // on this fresh install the home shows him online, as the server holds him available
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().checkIfDriverOnline());
        assertTrue(JSONParser.isTagEnabled(app, "refer_a_driver")); // the server's features are kept for the screens
        // The token the app stored must be a key in the server's sessions map, which proves both
        // sides agree on the session.
        String token = Prefs.with(app).getString("access_token", "");
        assertTrue(server.area("driver").getAsJsonObject("sessions").has(token));
    }

    @Test
    public void aSettingThatIsNoPlainValueDoesNotStopTheSignIn() {
        // Puts a JSON array where the first driver's settings otherwise hold plain values; sign-in
        // must still reach the home and keep the feature tags.
        server.area("driver").getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("settings")
                .add("fare_slabs", new com.google.gson.JsonArray());
        typePhone("5551234567");
        login.rootView.findViewById(R.id.btnLogin).performClick();
        pressInDialog(R.id.btnDialogFirst);
        Backend.await(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(JSONParser.isTagEnabled(app, "refer_a_driver"));
    }

    @Test
    public void signingInWithAStartedShuttleJourneyBringsTheDriverBackToIt() {
        // Marks the first seeded shuttle journey with status 2, which the test later expects back
        // as EXTRA_RIDE_STATUS.
        server.area("shuttle").getAsJsonArray("journeys").get(0).getAsJsonObject().addProperty("status", 2);
        typePhone("5551234567");
        login.rootView.findViewById(R.id.btnLogin).performClick();
        pressInDialog(R.id.btnDialogFirst);
        Backend.await(splash::isFinishing);
        // Two intents are queued; the first one taken is the shuttle screen's and the second is
        // the home's.
        Intent shuttle = shadowOf(splash).getNextStartedActivity(); // over the driver home
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, shuttle.getIntExtra("EXTRA_RIDE_STATUS", -1));
        FixedRouteHomeActivity journey = Robolectric.buildActivity(FixedRouteHomeActivity.class, shuttle).setup().get();
        RecyclerView stops = journey.findViewById(R.id.fixed_route_rv_stops);
        // The stops list fills in after a network answer; the seeded journey has three stops.
        Backend.await(() -> stops.getAdapter() != null && stops.getAdapter().getItemCount() == 3);
        assertEquals(android.view.View.VISIBLE, stops.getVisibility());
    }

    @Test
    public void editInTheDialogSendsNothingAndAnUnknownNumberIsRefused() {
        // No driver in the seeded data has this number.
        typePhone("5550000000");
        login.rootView.findViewById(R.id.btnLogin).performClick();
        // The second dialog button is the edit choice: it closes the dialog, and the empty
        // sessions map shows no request was sent.
        Dialog dialog = pressInDialog(R.id.btnDialogSecond);
        assertFalse(dialog.isShowing());
        assertEquals(0, server.area("driver").getAsJsonObject("sessions").size());

        // The second try confirms, and the server's refusal comes back as an alert naming the
        // number.
        login.rootView.findViewById(R.id.btnLogin).performClick();
        pressInDialog(R.id.btnDialogFirst);
        Backend.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getMessage()).contains("No driver is registered with +1 5550000000"));
        // After a refusal the splash stays open and no user is set.
        assertFalse(splash.isFinishing());
        assertNull(Data.userData);
    }

    @Test
    public void aLeadingZeroIsStrippedFromThePhoneNumber() {
        // The field drops the leading zero as it is typed, so "0555" becomes "555", and a toast
        // explains why.
        typePhone("0555");
        assertEquals("555", ((EditText) login.rootView.findViewById(R.id.edtPhoneNo)).getText().toString());
        assertEquals(splash.getString(R.string.login_screen_alert_number_should_not_start_with_zero),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDebugPasswordLeadsToTheServerSwitch() {
        // A long press on the title opens a password dialog.
        login.rootView.findViewById(R.id.tvLoginTitle).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("1234");
        // A wrong password opens no new dialog, so the latest dialog is still the password one.
        Dialog password = pressInDialog(R.id.btnDialogFirst);
        assertEquals(password, ShadowDialog.getLatestDialog());

        login.rootView.findViewById(R.id.tvLoginTitle).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("3131");
        // The right password opens a second input dialog, prefilled with the server URL now in
        // use.
        pressInDialog(R.id.btnDialogFirst);
        EditText link = ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput);
        assertEquals(server.url(), link.getText().toString());
        link.setText("http://127.0.0.1:9/");
        pressInDialog(R.id.btnDialogFirst);
        // The pref keeps the URL as typed, with its trailing slash, while Data.SERVER_URL holds it
        // without the slash.
        assertEquals("http://127.0.0.1:9/", Prefs.with(app).getString("customServer", ""));
        assertEquals("http://127.0.0.1:9",  Data.SERVER_URL);
    }

    @Test
    public void theLanguageListComesFromTheServerAndPickingOneFetchesItsTexts() throws Exception {
        Spinner spinner = login.rootView.findViewById(R.id.spinnerLanguage);
        // The server offers two languages, and "en" is selected because setUp saved it.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("en", spinner.getSelectedItem());
        assertEquals("Login", new JSONObject(LocaleFetcherUtil.getSavedStrings(app, "en")).getString("login_screen_btn_login"));

        // Choosing the second entry downloads the French texts, which are saved, and stores "fr"
        // as the selected language.
        spinner.setSelection(1);
        Backend.await(() -> LocaleFetcherUtil.getSavedStrings(app, "fr") != null);
        assertEquals("fr", Prefs.with(app).getString("selected_language", ""));
        assertEquals("Connexion", new JSONObject(LocaleFetcherUtil.getSavedStrings(app, "fr")).getString("login_screen_btn_login"));
    }

    @Test
    public void theLanguageFileIsExportedWhereTheDriverChooses() throws Exception {
        // Export asks the system to create a document and suggests a file name built from the
        // current language code.
        login.rootView.findViewById(R.id.tvExportLocale).performClick();
        Intent create = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("strings_en.json", create.getStringExtra(Intent.EXTRA_TITLE));

        // The result is delivered by calling onActivityResult directly, with a file in the cache
        // dir as the chosen place.
        File file = new File(app.getCacheDir(), "export.json");
        login.onActivityResult(LoginFragment.REQUEST_CODE_EXPORT_LOCALE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The written file holds the saved English texts as JSON.
        JSONObject written = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("Phone number", written.getString("login_screen_tv_phone_number"));
    }

    @Test
    public void registrationFillsTheReferralCodeFromTheInstallLink() {
        typePhone("5559876543");
        // Idling the main looper lets the fragment transaction to the setup screen commit before
        // the tag is looked up.
        login.rootView.findViewById(R.id.tvRegister).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DriverSetupFragment setup = (DriverSetupFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("DriverSetupFragment");
        assertNotNull(setup);
        // The referral code is saved in prefs first; the synchronous broadcast then makes the
        // setup fragment read it into its field.
        Prefs.with(app).save(DriverSetupFragment.SP_BRANCH_REFERRAL_CODE, "ASHA10");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcastSync(new Intent("ACTION_BRANCH_REFERRAL_CODE"));
        EditText referral = setup.requireView().findViewById(R.id.etReferralCode);
        assertEquals("ASHA10", referral.getText().toString());

        ((EditText) setup.requireView().findViewById(R.id.etDriverName)).setText("Ben Phiri");
        // Registering signs the new driver in, finishing the splash, and the server now holds two
        // drivers.
        setup.requireView().findViewById(R.id.btnRegister).performClick();
        Backend.await(splash::isFinishing);
        assertEquals("Ben Phiri", Data.userData.userName);
        assertEquals(2, server.area("driver").getAsJsonArray("drivers").size());
    }
}
