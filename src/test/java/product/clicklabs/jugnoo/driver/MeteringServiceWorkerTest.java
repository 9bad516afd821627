/*
 * Checks which service comes up after a metering broadcast by calling the receiver directly and
 * waiting for the WorkManager work it enqueues, tagged with the worker's class name, to finish.
 * The single test runs three rounds in order against one application. With default prefs, no
 * service starts. After is_offline is saved as 0, the driver location service starts. Once the
 * metering state is ON, MeteringService starts instead. Each round keeps the state saved by the
 * rounds before it.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import testsupport.Backend;

import product.clicklabs.jugnoo.driver.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MeteringServiceWorkerTest {

    /** The receiver's broadcast, then the service that the worker it enqueued started, once that worker has run. */
    private Intent broadcastAndRun(Application app) throws Exception {
        ShadowApplication shadow = shadowOf(app);
        new MeteringServiceReceiver().onReceive(app, new Intent(app, MeteringServiceReceiver.class));
        WorkManager work = WorkManager.getInstance(app);
        // Polling stops after sixty seconds even if the work is still unfinished, and the method
        // then returns whatever service was started, possibly none.
        long end = System.currentTimeMillis() + 60000;
        // An empty list of work infos ends the loop at once.
        while (work.getWorkInfosByTag(MeteringServiceWorker.class.getName()).get().stream().anyMatch(info -> !info.getState().isFinished())
                && System.currentTimeMillis() < end) {
            Backend.await(() -> true);
            Thread.sleep(20);
        }
        // getNextStartedService removes the start it returns, so each round sees only its own
        // service, or null.
        return shadow.getNextStartedService();
    }

    @Test
    public void theBroadcastRestartsMeteringElseTheOnlineDriversLocationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        assertNull("an offline driver gets no service", broadcastAndRun(app));

        Prefs.with(app).save("is_offline", 0);
        assertEquals(DriverLocationUpdateService.class.getName(), broadcastAndRun(app).getComponent().getClassName());

        // The metering state outranks the online check, so the same broadcast now restarts
        // MeteringService.
        Database2.getInstance(app).updateMetringState("ON");
        assertEquals(MeteringService.class.getName(), broadcastAndRun(app).getComponent().getClassName());
    }
}
