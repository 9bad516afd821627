/*
 * Keeps one app-wide progress dialog in static fields and shows a spinning wheel with a message
 * over the given activity. When the dialog already showing belongs to the same activity, show()
 * only updates its text; otherwise a new dialog is built and shown, and dismiss() clears the
 * reference so the next show() starts fresh.
 */
package obvalin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.ProgressWheel;
import obvalin.utility.Log;

public class ProgressDialog {
    /**
     * The activity from the last show() call; dismiss() acts only when it is non-null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    @SuppressLint("StaticFieldLeak")
    private static TextView tvProgress;
    /**
     * The single shared dialog; null before the first show() and after dismiss().
     */
    private static Dialog progressDialog;
    private final static String TAG = ProgressDialog.class.getSimpleName();

    public static void show(Activity context) {
        // Uses the localized loading text as the message.
        show(context, Restring.getString(context, R.string.loading_text));
    }

    private static void show(Activity context, String message) {
        activity = context;

        try {
            // If a dialog is already showing for this activity, only its text changes. The activity
            // field is still replaced by the new caller.
            if (progressDialog != null && progressDialog.isShowing()
                    && progressDialog.getOwnerActivity() == context) {
                tvProgress.setText(message);
            } else {
                // A translucent theme without a title bar, so the layout's wheel and message
                // appear over the dimmed activity.
                progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                // Recording the owner lets a later show() for the same activity reuse this dialog.
                progressDialog.setOwnerActivity(activity);
                progressDialog.setContentView(R.layout.dialog_tkn_progress);
                tvProgress = progressDialog.findViewById(R.id.tvProgress);
                tvProgress.setText(message);
                ProgressWheel progressWheel = progressDialog.findViewById(R.id.progress_wheel);
                progressWheel.spin();
                Window dialogWindow = progressDialog.getWindow();
                dialogWindow.getAttributes().dimAmount = 0.6f;
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Back presses and outside touches do not close it; it stays until dismiss() is
                // called.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static void dismiss() {
        // Does nothing when no dialog is showing, so a repeated call is a no-op.
        if (activity != null && progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                // Cleared so that the next show() builds a new dialog instead of checking a
                // dismissed one.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
