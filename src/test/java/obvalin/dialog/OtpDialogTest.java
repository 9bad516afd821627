/*
 * Drives the OTP dialog through Robolectric. A listener records the purpose code and bundle from
 * the positive action, and the four digit fields are then filled one at a time. clearOtp is then
 * called on the shown dialog. show() has to run before ShadowDialog can return the dialog whose
 * views are looked up by id.
 */
package obvalin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obvalin.agent.sdk.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtpDialogTest {

    @Test
    public void theFourDigitsGoToTheListenerAndAWrongCodeClearsThemWithTheError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Single-element arrays let the anonymous listener store results that the test reads
        // later, because captured locals must be effectively final.
        final Bundle[] answer = new Bundle[1];
        final int[] purpose = {-1};
        OtpDialog otpDialog = new OtpDialog.Builder(activity).purpose(7).listener(new OtpDialog.Listener() {
            @Override
            public void performPositiveAction(int purposeCode, Bundle backpack) {
                purpose[0] = purposeCode;
                answer[0] = backpack;
            }

            @Override
            public void performNegativeAction(int purposeCode, Bundle backpack) {
            }
        }).build();
        otpDialog.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.etOTP1);

        first.setText("1");
        ((EditText) dialog.findViewById(R.id.etOTP2)).setText("2");
        ((EditText) dialog.findViewById(R.id.etOTP3)).setText("3");
        // With three digits entered the listener has not fired yet; only the fourth digit
        // completes the code and sends it.
        assertNull(answer[0]);
        ((EditText) dialog.findViewById(R.id.etOTP4)).setText("4");

        assertEquals(7, purpose[0]);
        assertEquals("1234", answer[0].getString(OtpDialog.MESSAGE));
        // Once the full code has been entered, the cancel button is expected to be hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());

        // After clearOtp, every digit field is empty and enabled again, and the error text is
        // visible.
        otpDialog.clearOtp();
        assertEquals("", first.getText().toString());
        assertTrue(first.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.otp_dialog_tv_error).getVisibility());
    }
}
