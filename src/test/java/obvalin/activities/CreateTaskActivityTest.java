/*
 * Creates a task through the SDK's entry point against a local backend server. setUp points the
 * SDK at the server in manual mode, clears any fleet in memory, gives the server's first agent a
 * map key and initialises the SDK config. openForm triggers the entry, builds the task screen from
 * the intent it started and feeds back a map-picked address. The tests then save the form or use
 * the template picker and check the task the server stored.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.sdk.CaptureUserData;
import obvalin.sdk.ObvalinAgentConfig;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;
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
        // A bare host activity stands in for the app that calls the SDK; its started intents are
        // read back in openForm.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Prefs.with(host).save("obvalin_app_mode", "MANUAL");
        Prefs.with(host).save("obvalin_app_manual_mode", server.url() + "/");
        // a host app that opens no other SDK screen: no fleet kept in memory
        AppManager.getInstance().setFleetInfo(null);
        JsonObject map = new JsonObject();
        map.addProperty("google_key", "maps-key");
        // The map object is added to the first agent on the server, so the agent data the SDK
        // reads carries a map key.
        server.area("obvalin").getAsJsonArray("agents").get(0).getAsJsonObject().add("map", map);
        ObvalinAgentConfig.initObvalinConfig(host, new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-1").setTemplate("Parcel").setLanguage("en")
                .setCaptureUserData(new CaptureUserData("Asha Rao", "asha@fleet.test", "+911234567890", "+91", 12.97, 77.59))
                .build());
    }

    /** The double-tap guard keeps the time of the last click; one from an earlier test's clock would swallow these. */
    @Before
    public void forgetEarlierClicks() throws Exception {
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // setLong with a null target works because the field is static, and resetting it before
        // each test lets the first click go through.
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject taskWithPhone(String phone) {
        // Scans every stored task and returns the first whose JSON contains the phone text, or
        // null when none does.
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.toString().contains(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The task screen as the SDK's entry opens it, with an address picked on the map screen. */
    private CreateTaskActivity openForm() {
        ObvalinAgentConfig.getInstance().triggerToObvalin(host, 7);
        // The entry point may start the task screen only after a server reply, so the test polls
        // for the start.
        Backend.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        // Starting for result is recorded in both the for-result and the plain started lists;
        // draining the plain one too keeps later peekNextStartedActivity checks from seeing this
        // start.
        shadowOf(host).getNextStartedActivity();
        CreateTaskActivity activity = Robolectric.buildActivity(CreateTaskActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.metAddress).performClick();
        Intent addressPick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Drained for the same reason as above, so the first started activity the tests await is
        // the one the save opens.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(GetAddress.class.getName(), addressPick.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putExtra("selected_address", "9 Temple Road");
        picked.putExtra("selected_latlng", new LatLng(12.98, 77.6));
        // The result carries the address text and a LatLng under the keys the form reads from the
        // picker.
        shadowOf(activity).receiveResult(addressPick, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void theFormIsCheckedThenSentAndTheScreenGoesHome() {
        CreateTaskActivity activity = openForm();
        EditText phone = activity.findViewById(R.id.metPhone);
        phone.setText("98765");
        activity.findViewById(R.id.btnSaveDetails).performClick();
        // A five-digit number is rejected on the spot with an error on the field, and nothing is
        // sent.
        assertNotNull(phone.getError());

        phone.setText("+91 98765 43210");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btnSaveDetails).performClick();
        // The next started activity appears only once the save has succeeded, so it marks that the
        // request is done.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        JsonObject task = taskWithPhone("+91 98765 43210");
        assertNotNull(task);
        assertTrue(task.toString().contains("9 Temple Road"));
        assertTrue(task.toString().contains("Parcel"));
        // The task gets fleet 101 even though setUp cleared the fleet in memory.
        assertEquals("101", task.get("fleet_id").getAsString());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendingToOthersLeavesTheNewTaskOpen() {
        CreateTaskActivity activity = openForm();
        ((EditText) activity.findViewById(R.id.metPhone)).setText("+91 91234 56789");
        ((RadioButton) activity.findViewById(R.id.rdBtnAutoAssign)).setChecked(true);
        activity.findViewById(R.id.btnSaveDetails).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        JsonObject task = taskWithPhone("+91 91234 56789");
        assertEquals("", task.get("fleet_id").getAsString());
        assertEquals("0", task.get("job_status").getAsString());
    }

    @Test
    public void thePickerListsTheFleetsTemplatesAndTheTappedOneFillsTheForm() {
        CreateTaskActivity activity = openForm();
        // The template row becomes enabled once the templates have loaded.
        Backend.await(() -> activity.findViewById(R.id.relTemplateParent).isEnabled());
        activity.findViewById(R.id.relTemplateParent).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchTemplateActivity picker = Robolectric.buildActivity(SearchTemplateActivity.class, pick).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Views are reached by child index: child 0 of the picker's root is the search field and
        // child 1 the list, so reordering that layout breaks these lines.
        RecyclerView list = (RecyclerView) content.getChildAt(1);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) content.getChildAt(0)).setText("gro");
        list.measure(0, 0);
        // The list is laid out after the filter so the remaining row exists as a child view.
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.rlParent).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is fed back by hand, since the test built the picker
        // separately.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Groceries", ((EditText) activity.findViewById(R.id.et_template)).getText().toString());
    }
}
