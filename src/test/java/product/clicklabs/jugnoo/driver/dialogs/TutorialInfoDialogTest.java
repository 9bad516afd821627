/*
 * Checks that the home's tutorials button fetches the tutorial pages from a BackendServer and
 * shows them in a paged dialog. Each tap of the next arrow moves forward one page, and a tap on
 * the last page closes the dialog. No signed-in start is used, so setUp saves the server's URL as
 * the customServer pref and reinitialises the app's REST client with it.
 */
package product.clicklabs.jugnoo.driver.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TutorialInfoDialogTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTutorialPagesAreFetchedAndNextClosesOnTheLastOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog already showing while the home loads is remembered, so the wait below skips
        // it and ends only on a dialog that has the view pager.
        Dialog loading = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.buttonTutorials).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != loading
                && ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.viewPagerInfo);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Going online", ((TextView) pager.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // Two taps move from page 0 to page 2, the last of the three. The third tap closes the
        // dialog instead of advancing.
        dialog.findViewById(R.id.ivNext).performClick();
        dialog.findViewById(R.id.ivNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        dialog.findViewById(R.id.ivNext).performClick();
        assertFalse(dialog.isShowing());
    }
}
