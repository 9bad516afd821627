package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.sdk.CaptureUserData;
import obvalin.sdk.ObvalinAgentConfig;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** Creating a task from the SDK's entry point, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateTaskActivityTest {

    private BackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Prefs.with(host).save("obvalin_app_mode", "MANUAL");
        Prefs.with(host).save("obvalin_app_manual_mode", server.url() + "/");
        ObvalinAgentConfig.initObvalinConfig(host, new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-1").setTemplate("Parcel").setLanguage("en")
                .setCaptureUserData(new CaptureUserData("Asha Rao", "asha@fleet.test", "+911234567890", "+91", 12.97, 77.59))
                .build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject taskWithPhone(String phone) {
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.toString().contains(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void theFormIsCheckedThenSentAndTheScreenGoesHome() {
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 7);
        Backend.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity();
        CreateTaskActivity activity = Robolectric.buildActivity(CreateTaskActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        EditText phone = activity.findViewById(R.id.metPhone);
        phone.setText("98765");
        activity.findViewById(R.id.btnSaveDetails).performClick();
        assertNotNull(phone.getError());

        phone.setText("+91 98765 43210");
        Intent picked = new Intent();
        picked.putExtra("selected_address", "9 Temple Road");
        picked.putExtra("selected_latlng", new LatLng(12.98, 77.6));
        activity.onActivityResult(520, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btnSaveDetails).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        JsonObject task = taskWithPhone("+91 98765 43210");
        assertNotNull(task);
        assertTrue(task.toString().contains("9 Temple Road"));
        assertTrue(task.toString().contains("Parcel"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
