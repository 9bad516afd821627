/*
 * Checks RidersListDialog at one shuttle stop. Riders whose pickup is the current stop appear
 * under onboarding, and riders whose drop is that stop appear under offboarding. Each row button
 * calls the matching Callback method with a ShuttleRideStatus type. The callback writes every call
 * into calls as a line of text, so one final list comparison checks both the order of the calls
 * and their arguments. The models are parsed from JSON with Gson, and the dialog is shown on a
 * bare AppCompatActivity.
 */
package product.clicklabs.jugnoo.driver.fixedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RidersData;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops;

@RunWith(RobolectricTestRunner.class)
public class RidersListDialogTest {

    /**
     * Entries are appended in the order the buttons are pressed.
     */
    private final List<String> calls = new ArrayList<>();

    private final RidersListDialog.Callback callback = new RidersListDialog.Callback() {
        @Override
        public void openScanQRVerification(Stops stop, Riders rider, int engagementStatus) {
            calls.add("scan " + rider.getUserName() + " " + engagementStatus);
        }

        @Override
        public void openOTPVerification(Stops stop, Riders rider, int engagementStatus) {
            calls.add("otp " + rider.getUserName() + " " + engagementStatus);
        }

        @Override
        public void onCancelRideClicked(Stops stop, Riders rider, int engagementStatus) {
            calls.add("cancel " + rider.getUserName() + " " + engagementStatus);
        }

        @Override
        public void onOffboardRiderClicked(Stops stop, Riders rider, int engagementStatus) {
            // The stop id records where the rider was dropped, which is the current stop.
            calls.add("drop " + rider.getUserName() + " at " + stop.getStopId() + " " + engagementStatus);
        }

        @Override
        public void refreshList() {
        }
    };

    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.dialog_fixed_rv_rides);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null until a layout pass, so the list is first
        // laid out in a 1080 by 1920 box.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void splitsTheStopsRidersIntoBoardingAndLeavingAndHandsOnEachAction() {
        Gson gson = new Gson();
        Stops first = gson.fromJson("{\"stop_id\":1,\"stop_name\":\"Depot\"}", Stops.class);
        Stops here = gson.fromJson("{\"stop_id\":3,\"stop_name\":\"Sector 17\"}", Stops.class);
        Stops last = gson.fromJson("{\"stop_id\":5,\"stop_name\":\"Airport\"}", Stops.class);
        // Stops are keyed by id so a rider's drop stop can be turned into a name, as stop 5
        // becomes Airport.
        HashMap<Integer, Stops> stops = new HashMap<>();
        for (Stops s : Arrays.asList(first, here, last)) {
            stops.put(s.getStopId(), s);
        }
        // The first rider is picked up at stop 3, the current stop, so they are boarding. The
        // second rider's drop is stop 3, so they are leaving.
        Riders boarding = gson.fromJson("{\"user_name\":\"Asha\",\"pickup_stop_id\":3,\"drop_stop_id\":5,\"status\":1}", Riders.class);
        Riders leaving = gson.fromJson("{\"user_name\":\"Ravi\",\"pickup_stop_id\":1,\"drop_stop_id\":3,\"status\":2}", Riders.class);
        // These counts supply the number in brackets on each tab label.
        RidersData counts = gson.fromJson("{\"onboard_customer_count\":1,\"offboard_customer_count\":1}", RidersData.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        Dialog dialog = RidersListDialog.INSTANCE.show(activity, callback,
                new ArrayList<>(Arrays.asList(boarding, leaving)), here, stops, counts);
        shadowOf(Looper.getMainLooper()).idle();
        RadioButton onboarding = dialog.findViewById(R.id.dialog_fixed_rb_onboarding);
        assertTrue(onboarding.isChecked());
        // The label is the onboarding string followed by the count, so 1 gives " (1)".
        assertEquals(activity.getString(R.string.shuttle_riders_screen_dialog_tv_onboarding) + " (1)", onboarding.getText().toString());
        View asha = row(dialog, 0);
        assertEquals("Asha", ((TextView) asha.findViewById(R.id.tvRiderName)).getText().toString());
        assertEquals("Airport", ((TextView) asha.findViewById(R.id.tvRiderStop)).getText().toString());
        // A boarding row hides the offboard button and offers scan, OTP and cancel instead.
        assertEquals(View.GONE, asha.findViewById(R.id.btnOffboard).getVisibility());
        asha.findViewById(R.id.btnScan).performClick();
        asha.findViewById(R.id.btnOtp).performClick();
        // Scan and OTP each pass STARTED, while cancel passes REJECTED_BY_DRIVER.
        asha.findViewById(R.id.btnCancel).performClick();

        // Switching tabs rebinds row 0 to the leaving rider, whose row hides the OTP button.
        dialog.findViewById(R.id.dialog_fixed_rb_offboarding).performClick();
        View ravi = row(dialog, 0);
        assertEquals("Ravi", ((TextView) ravi.findViewById(R.id.tvRiderName)).getText().toString());
        assertEquals(View.GONE, ravi.findViewById(R.id.btnOtp).getVisibility());
        // Offboarding passes ENDED along with the current stop, id 3.
        ravi.findViewById(R.id.btnOffboard).performClick();

        int started = ShuttleRideStatus.STARTED.getType();
        assertEquals(Arrays.asList("scan Asha " + started, "otp Asha " + started,
                "cancel Asha " + ShuttleRideStatus.REJECTED_BY_DRIVER.getType(),
                "drop Ravi at 3 " + ShuttleRideStatus.ENDED.getType()), calls);

        // with nobody boarding here, the list opens on those leaving
        RidersListDialog.INSTANCE.updateList(new ArrayList<>(Arrays.asList(leaving)), here, stops, counts);
        // The same dialog and radio button are updated in place, and the no-data text stays hidden
        // because the offboarding side still has one row.
        assertFalse(onboarding.isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_fixed_tv_no_data).getVisibility());
    }
}
