/*
 * Checks BlankActivity opened with an action and a journey_id of 501. For ACCEPT, it starts
 * DriverSplashActivity with the same journey_id and the reorder-to-front flag, then finishes. For
 * any other action, such as REJECT, it only finishes.
 */
package product.clicklabs.jugnoo.driver.fixedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;

/** J1: the notification-action trampoline. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BlankActivityTest {

    private BlankActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
                .putExtra("action", action).putExtra("journey_id", 501);
        // Running only create is enough, because the started intent is already recorded and the
        // activity is already finishing once onCreate returns.
        return Robolectric.buildActivity(BlankActivity.class, intent).create().get();
    }

    @Test
    public void acceptOpensTheSplashWithTheExtrasAndOtherActionsOnlyClose() {
        BlankActivity accept = open("ACCEPT");
        Intent next = shadowOf(accept).getNextStartedActivity();
        assertEquals(DriverSplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getIntExtra("journey_id", 0));
        // The flag is tested with a bit mask because other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(accept.isFinishing());

        BlankActivity other = open("REJECT");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
