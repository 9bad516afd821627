/*
 * Checks ShuttleOTPActivity's code entry for a rider. Pressing accept with empty boxes or with a
 * wrong code shows a toast and keeps the screen open. The right code finishes the screen with
 * RESULT_OK and returns the stop, rider, engagement status and typed code as extras. The code is
 * typed one digit per box through type, and each try is judged by the latest toast.
 */
package product.clicklabs.jugnoo.driver.fixedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops;

@RunWith(RobolectricTestRunner.class)
public class ShuttleOTPActivityTest {

    /**
     * Writes one character into each child EditText of llEditText in order; a code longer than the
     * number of boxes would reach a null child and throw.
     */
    private static void type(ShuttleOTPActivity activity, String otp) {
        LinearLayout boxes = activity.findViewById(R.id.llEditText);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(otp.substring(i, i + 1));
        }
    }

    @Test
    public void acceptsOnlyTheRidersCodeAndHandsBackTheRider() {
        Gson gson = new Gson();
        Stops stop = gson.fromJson("{\"stop_id\":3,\"stop_name\":\"Sector 17\"}", Stops.class);
        Riders rider = gson.fromJson("{\"engagement_id\":70512,\"user_name\":\"Ravi\"}", Riders.class);
        Intent intent = ShuttleOTPActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), stop, rider,
                ShuttleRideStatus.ENDED.getType());
        ShuttleOTPActivity activity = Robolectric.buildActivity(ShuttleOTPActivity.class, intent).setup().get();

        // With nothing typed, accept asks for the rider's code instead of judging it.
        activity.findViewById(R.id.shuttle_request_btn_accept).performClick();
        assertEquals(activity.getString(R.string.shuttle_otp_screen_tv_please_enter_otp_of_customer),
                ShadowToast.getTextOfLatestToast());

        // With engagement id 70512, 0513 is refused and 0512, its last four digits, is accepted;
        // retyping overwrites each box.
        type(activity, "0513");
        activity.findViewById(R.id.shuttle_request_btn_accept).performClick();
        assertEquals(activity.getString(R.string.shuttle_otp_screen_tv_invalid_otp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, "0512");
        activity.findViewById(R.id.shuttle_request_btn_accept).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extras carry back the objects passed to createIntent, so the caller knows which
        // rider, at which stop and with which status, the code belongs to.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(70512, ((Riders) result.getSerializableExtra("rider")).getEngagementId());
        assertEquals(3, ((Stops) result.getSerializableExtra("stop")).getStopId());
        assertEquals(ShuttleRideStatus.ENDED.getType(), result.getIntExtra("engagement_status", -1));
        assertEquals("0512", result.getStringExtra("otp"));
    }
}
