/*
 * Shows the cancel-reason dialog over a bare activity, then taps its rows and OK button to check
 * what the listener is told. The list shows the given reasons plus one more row after them, which
 * needs typed text; that row's position equals the number of reasons.
 */
package obvalin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.listener.OnItemCheckedListener;
import obvalin.model.CancelReason;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DialogWithListAndRadioButtonTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the anonymous listener store the answer, since captured locals must
     * be effectively final; the answer stays null when nothing is reported.
     */
    private final String[] answer = new String[1];

    private Dialog show(String... reasons) {
        ArrayList<CancelReason> list = new ArrayList<>();
        for (String text : reasons) {
            CancelReason reason = new CancelReason();
            reason.setReason(text);
            list.add(reason);
        }
        // The dialog is reached through its Kotlin companion object, and the shown dialog is then
        // taken from ShadowDialog.getLatestDialog.
        DialogWithListAndRadioButton.Companion.with(activity).show("Reason", list, new OnItemCheckedListener() {
            @Override
            public void onCancel() {
                answer[0] = "cancel";
            }

            @Override
            public void onItemChecked(int position, String text) {
                answer[0] = position + ":" + text;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.dialog_radio_buttons_rv_list);
        // Rows exist only after measure and layout, and the 2000-pixel height leaves room for
        // every row so each position gets a view holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return dialog;
    }

    private void tapRow(Dialog dialog, int position) {
        RecyclerView rv = dialog.findViewById(R.id.dialog_radio_buttons_rv_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // click would then throw.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aListedReasonIsReportedAndClosesTheDialog() {
        Dialog dialog = show("Customer absent", "Wrong address");

        // OK stays unclickable until a row is chosen.
        assertFalse(dialog.findViewById(R.id.dialog_radio_buttons_btn_ok).isClickable());

        tapRow(dialog, 1);
        dialog.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();

        assertEquals("1:Wrong address", answer[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherNeedsTextBeforeItIsReported() {
        Dialog dialog = show("Customer absent");
        // With one reason, position 1 is the row after it, and OK without typed text reports
        // nothing.
        tapRow(dialog, 1);
        dialog.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
        assertNull(answer[0]);

        ((EditText) dialog.findViewById(R.id.etOther)).setText("Road closed");
        dialog.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();

        // The typed text is reported in place of a listed reason, together with the row's
        // position.
        assertEquals("1:Road closed", answer[0]);
        assertFalse(dialog.isShowing());
    }
}
