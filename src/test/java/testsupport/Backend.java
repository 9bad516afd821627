package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in on 127.0.0.1 for a test and runs the main looper until a call's answer is in. */
public final class Backend {

    private Backend() {
    }

    /** The stand-in on a free port, seeded from stubs/server/data. Stop it in @After. */
    public static BackendServer start() throws Exception {
        return BackendServer.create(new File("stubs/server/data")).start(0);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend stand-in's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
