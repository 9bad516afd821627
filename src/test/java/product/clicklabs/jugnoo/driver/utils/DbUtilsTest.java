/*
 * Checks that DbUtils.executeInBackground runs its body on a thread other than the caller's. A
 * latch lets the test wait for the body, and the lambda returns Unit because it implements a
 * Kotlin function type.
 */
package product.clicklabs.jugnoo.driver.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DbUtilsTest {

    @Test
    public void runsTheBodyOffTheCallingThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> ran = new AtomicReference<>();
        DbUtils.INSTANCE.executeInBackground(() -> {
            ran.set(Thread.currentThread());
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        // If the body never runs, the wait gives false after five seconds and the test fails
        // instead of hanging.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran.get());
    }
}
