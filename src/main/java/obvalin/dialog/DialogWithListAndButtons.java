/*
 * Shows a single-choice list of task statuses, labelled from each status's passive string
 * resource. The row whose value matches the current status starts checked. With buttons, a tap
 * only moves the check, OK reports it and Cancel just closes. Without buttons, a tap closes the
 * dialog and reports at once. report() passes the row index and that status's value to the
 * listener.
 */
package obvalin.dialog;

import android.app.Activity;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;

/**
 * Picks one task status from a list, the current one checked. With buttons, OK reports the checked
 * status and cancel closes; without them a tap reports at once.
 */
public class DialogWithListAndButtons {

    private final Activity activity;

    private DialogWithListAndButtons(Activity activity) {
        this.activity = activity;
    }

    public static DialogWithListAndButtons with(Activity activity) {
        return new DialogWithListAndButtons(activity);
    }

    public void show(String title, final ArrayList<Constants.TaskStatus> items, boolean withButtons,
                     final Listener listener, final int currentStatusValue) {
        // Builds the labels and finds the preset row in one pass. If no status matches
        // currentStatusValue, checked stays -1 and no row starts checked. If several match, the
        // last one wins.
        String[] names = new String[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            names[i] = Restring.getString(activity, items.get(i).passiveResourceId);
            if (items.get(i).value == currentStatusValue) {
                checked = i;
            }
        }
        // A one-element array lets the click lambdas update the choice, since they can only
        // capture effectively final locals.
        final int[] selected = {checked};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    selected[0] = which;
                    // In the no-button mode, each tap is final: the dialog closes and the tapped
                    // row is reported immediately.
                    if (!withButtons) {
                        dialog.dismiss();
                        report(listener, items, which);
                    }
                });
        if (withButtons) {
            // OK reports the last tapped row, or the preset row if nothing was tapped. Cancel has
            // a null handler, so it only closes the dialog.
            builder.setPositiveButton(Restring.getString(activity, R.string.ok_text),
                    (dialog, which) -> report(listener, items, selected[0]))
                    .setNegativeButton(Restring.getString(activity, R.string.cancel_text), null);
        }
        builder.show();
    }

    private static void report(Listener listener, ArrayList<Constants.TaskStatus> items, int position) {
        // A negative index means nothing is chosen, and nothing is reported. For example, with
        // status values 1, 2, 3 and a current value of 5, checked is -1, so pressing OK without
        // tapping a row makes no callback.
        if (position >= 0) {
            listener.onStatusSelected(position, items.get(position).value);
        }
    }

    public interface Listener {
        void onStatusSelected(int clickedPosition, int selectedStatus);
    }
}
