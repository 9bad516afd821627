/*
 * Checks that the manifest registers a receiver for a power-connected broadcast carrying charging
 * and AC-plug extras. The test then sends that broadcast through the application and also calls
 * PowerConnectionReceiver.onReceive directly. It has no assertion after the registration check, so
 * it passes as long as neither delivery throws.
 */
package product.clicklabs.jugnoo.driver.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PowerConnectionReceiverTest {

    @Test
    public void theManifestHandsPowerBroadcastsToTheReceiver() {
        Intent plugged = new Intent(Intent.ACTION_POWER_CONNECTED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(plugged));
        RuntimeEnvironment.getApplication().sendBroadcast(plugged);
        // The direct call runs the receiver on the test thread with the same intent.
        new PowerConnectionReceiver().onReceive(RuntimeEnvironment.getApplication(), plugged);
    }
}
