package obvalin.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The task SDK's home screen, its jobs run against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // the screen's one-second debounce counts from boot, as on a device long past it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        server = Backend.start();
        // the seed's 2025-01-15 tasks move to today, the date the screen opens on
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            for (String key : new String[]{"job_pickup_datetime", "job_delivery_datetime"}) {
                if (task.has(key)) task.addProperty(key, task.get(key).getAsString().replace("2025-01-15", today));
            }
        }
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(context, "token-asha");
        Dependencies.saveDeviceToken(context, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity open() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.await(() -> listCount(activity) > 0);
        return activity;
    }

    private static int listCount(HomeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void opensWithTheTokenLoginAndListsTodaysTasks() {
        HomeActivity activity = open();
        assertEquals("101", Dependencies.getLoginData(context).getFleetInfo().get(0).getFleet_id());
        assertEquals(2, listCount(activity));
    }
}
