package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import product.clicklabs.jugnoo.driver.datastructure.UserData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeActivityTest {

    @Test
    public void homeShowsTheDriverAndLeadsToEachDriverScreen() {
        Data.userData = new Gson().fromJson(
                "{\"user_name\":\"Asha Mwale\",\"super_driver_link\":\"http://127.0.0.1:1/super_driver\"}", UserData.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(home, HomeActivity.appInterruptHandler);
        assertEquals("Welcome, Asha Mwale", ((TextView) home.findViewById(R.id.textViewDriverName)).getText().toString());
        assertEquals(home.getString(R.string.home_screen_tv_offline), home.textViewAutosOn.getText().toString());

        String p = "product.clicklabs.jugnoo.driver.";
        Object[][] screens = {
                {R.id.buttonShuttleRoutes, p + "fixedroutes.RoutesActivity"},
                {R.id.buttonScheduledRides, p + "scheduleride.activity.ScheduledRidesActivity"},
                {R.id.buttonOutstationRides, p + "outstationscheduleride.activity.OutStationScheduledRideActivity"},
                {R.id.buttonPlans, p + "home.plans.PlansActivity"},
                {R.id.buttonWallet, p + "stripe.wallet.WalletCardsActivity"},
                {R.id.buttonEarnMore, p + "home.branding.BrandingAndReferralActivity"},
                {R.id.buttonSuperDriver, p + "superdriver.SuperDriverWebviewActivity"},
        };
        for (Object[] screen : screens) {
            home.findViewById((Integer) screen[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screen[1], started.getComponent().getClassName());
            if (screen[0].equals(R.id.buttonSuperDriver)) {
                assertEquals("http://127.0.0.1:1/super_driver", started.getStringExtra("link"));
            }
        }
        controller.destroy();
        assertNull(HomeActivity.appInterruptHandler);
    }
}
