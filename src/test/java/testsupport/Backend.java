package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** Starts the backend stand-in on 127.0.0.1 for a test and runs the main looper until a call's answer is in. */
public final class Backend {

    private Backend() {
    }

    /** The stand-in on a free port, seeded from stubs/server/data. Stop it in @After. */
    public static BackendServer start() throws Exception {
        return BackendServer.create(new File("stubs/server/data")).start(0);
    }

    /**
     * The stand-in with the driver app pointed at it, driver-1 signed in there and in the app as
     * "token-1", and Data.userData read from the JSON given.
     */
    public static BackendServer startSignedIn(String userData) throws Exception {
        BackendServer server = start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);
        server.area("driver").getAsJsonObject("sessions").addProperty("token-1", "driver-1");
        Prefs.with(app).save("access_token", "token-1");
        Data.userData = new Gson().fromJson(userData, UserData.class);
        return server;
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
