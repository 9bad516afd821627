/*
 * Robolectric tests of the OverlayView service. With an access token and a driver screen mode
 * saved, starting the service with customer extras adds a window view that shows the name and
 * distance. Tapping that view starts the splash activity, and destroying the service removes the
 * view. With only the token saved, no view is added and no further service is started.
 */
package product.clicklabs.jugnoo.driver.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OverlayViewTest {

    /**
     * Reads the views added through Robolectric's shadow of the window manager.
     */
    private static java.util.List<View> views(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The name and distance extras that the overlay must show as given.
     */
    private static Intent customer() {
        return new Intent(RuntimeEnvironment.getApplication(), OverlayView.class)
                .putExtra("customer_name", "Neema").putExtra("distance", "2.4 km");
    }

    @Test
    public void onlineDriverSeesTheCustomerAndATapOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity.appInterruptHandler = null; // no driver home open (another test may have left one)
        Prefs.with(app).save(JSONParser.SP_ACCESS_TOKEN, "tok-1");
        // Saving the D_INITIAL ordinal is the only setup that differs from the offline test, which
        // expects no overlay.
        Prefs.with(app).save("driverScreenMode", DriverScreenMode.D_INITIAL.getOrdinal());
        // The flags 0 and start id 1 mimic a first plain start of the service.
        ServiceController<OverlayView> controller = Robolectric.buildService(OverlayView.class, customer()).create().startCommand(0, 1);

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is taken to be the first view the window manager holds.
        View overlay = views(wm).get(0);
        assertEquals("Neema", ((TextView) overlay.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("2.4 km", ((TextView) overlay.findViewById(R.id.tvDistance)).getText().toString());

        // The tap target is the customer-info block, not the whole overlay.
        overlay.findViewById(R.id.llCustomerInfo).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DriverSplashActivity.class.getName(), opened.getComponent().getClassName());
        controller.destroy();
        // Destroying the service must remove the view it added.
        assertEquals(0, views(wm).size());
    }

    @Test
    public void offlineDriverGetsNoOverlay() {
        Context app = RuntimeEnvironment.getApplication();
        Prefs.with(app).save(JSONParser.SP_ACCESS_TOKEN, "tok-1");
        // No driver screen mode is saved here, unlike the online test.
        Robolectric.buildService(OverlayView.class, customer()).create().startCommand(0, 1);
        assertEquals(0, views((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).size());
        // The service must not start any other service in this state.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
