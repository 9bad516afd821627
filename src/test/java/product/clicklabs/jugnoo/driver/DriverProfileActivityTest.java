/*
 * Robolectric tests of the driver profile screens, run against a local backend that starts signed
 * in. Each test opens HomeActivity, clicks the profile button and builds the activity that the
 * click tried to start. The first test checks the badges, feedback and UPI shown, then the UPI
 * dialog. A UPI id with a space is refused with a toast and the server keeps the old id. A valid
 * one is saved, shown and closes the dialog. The second test toggles a vehicle service in
 * EditDriverProfile and saves it. The driver JsonObject is read afterwards to see what the server
 * stored.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.home.DriverUpiDialog;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DriverProfileActivityTest {

    private BackendServer server;
    private JsonObject driver;

    @Before
    public void setUp() throws Exception {
        // Sets up Picasso's content provider so that the screens' image loads find Picasso ready
        // under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The backend starts with a session already signed in, which carries the access token and
        // name that the app holds.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\"}");
        // This is the server's first driver record, and the assertions read it after the app's
        // calls to see what was saved.
        driver = server.area("driver").getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a button on home and takes the intent that home tried to start, then builds and sets
     * up that activity. getNextStartedActivity consumes the intent, so each call sees the next
     * one.
     */
    private <T extends android.app.Activity> T open(HomeActivity home, int button, Class<T> type) {
        home.findViewById(button).performClick();
        return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileShowsBadgesAndReviewsAndSavesAValidUpiId() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DriverProfileActivity profile = open(home, R.id.buttonProfile, DriverProfileActivity.class);
        RecyclerView badges = profile.findViewById(R.id.rvBadges);
        // Profile data comes from the backend asynchronously, so the test waits for the single
        // badge row before it reads the other views.
        Backend.await(() -> badges.getAdapter().getItemCount() == 1);
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rvFeedback)).getAdapter().getItemCount());
        assertEquals("asha@upi", ((TextView) profile.findViewById(R.id.tvUpi)).getText().toString());
        assertEquals("Safe driver", ((TextView) badges.getChildAt(0).findViewById(R.id.tvBadgeName)).getText().toString());
        assertEquals("+3", ((TextView) badges.getChildAt(0).findViewById(R.id.badgeCount)).getText().toString());

        profile.findViewById(R.id.buttonEditUpi).performClick();
        // Awaiting a condition that is already true is a settle step, so the dialog fragment can
        // then be found by its class-name tag.
        Backend.await(() -> true);
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(DriverUpiDialog.class.getSimpleName());
        assertNotNull(dialog);
        View root = dialog.getView();
        ((EditText) root.findViewById(R.id.etUpi)).setText("asha upi");
        root.findViewById(R.id.btnSaveUpi).performClick();
        // "asha upi" has a space and no @, so the dialog shows the invalid-UPI toast and the
        // server record keeps "asha@upi".
        assertEquals(profile.getString(R.string.my_profile_screen_dialog_alert_invalid_upi), ShadowToast.getTextOfLatestToast());
        assertEquals("asha@upi", driver.get("driver_upi").getAsString());

        ((EditText) root.findViewById(R.id.etUpi)).setText("asha@okbank");
        root.findViewById(R.id.btnSaveUpi).performClick();
        // The valid id goes to the server. The wait ends when the profile text shows the new id,
        // and then the server record and the closed dialog are checked.
        Backend.await(() -> "asha@okbank".equals(((TextView) profile.findViewById(R.id.tvUpi)).getText().toString()));
        assertEquals("asha@okbank", driver.get("driver_upi").getAsString());
        assertEquals(null, profile.getSupportFragmentManager().findFragmentByTag(DriverUpiDialog.class.getSimpleName()));
    }

    @Test
    public void switchingAVehicleServiceOffersSaveAndSavesIt() {
        // Data.userData is seeded from the server's driver record and given the session token, so
        // EditDriverProfile has the vehicle services in memory.
        Data.userData = new Gson().fromJson(driver, UserData.class);
        Data.userData.accessToken = "token-1";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DriverProfileActivity profile = open(home, R.id.buttonProfile, DriverProfileActivity.class);
        profile.findViewById(R.id.buttonEditProfile).performClick();
        EditDriverProfile edit = Robolectric.buildActivity(EditDriverProfile.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        View save = edit.findViewById(R.id.buttonSaveServices);
        // The save button stays hidden while the selection matches what was loaded.
        assertEquals(View.GONE, save.getVisibility());

        RecyclerView services = edit.findViewById(R.id.rvVehicleServices);
        // The first tap on the second service changes the selection and shows save. The second tap
        // restores it and hides save. The third tap sets the change again before saving.
        services.getChildAt(1).findViewById(R.id.tvService).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        services.getChildAt(1).findViewById(R.id.tvService).performClick();
        assertEquals(View.GONE, save.getVisibility());
        services.getChildAt(1).findViewById(R.id.tvService).performClick();

        save.performClick();
        // Save hides again once the server has taken the change.
        Backend.await(() -> save.getVisibility() == View.GONE);
        // After three taps the second service is active, and the first keeps its active state.
        assertEquals(1, driver.getAsJsonArray("vehicle_services").get(1).getAsJsonObject().get("is_active").getAsInt());
        assertEquals(1, driver.getAsJsonArray("vehicle_services").get(0).getAsJsonObject().get("is_active").getAsInt());
    }
}
