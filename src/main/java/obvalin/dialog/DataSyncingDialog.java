/*
 * Shows a non-cancelable dialog with a message above a horizontal progress bar and one button. The
 * layout is built in code. The dialog keeps a reference to the bar so callers can push new values
 * through setProgress() while it is showing. Pressing the button calls the optional listener with
 * purpose 0 and a null bundle.
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvalin.appdata.Restring;

/**
 * Shows the progress (0 to 100) of the offline data sync, with a message and one button.
 */
public class DataSyncingDialog {

    private final android.app.AlertDialog dialog;
    private final ProgressBar progressBar;

    DataSyncingDialog(Activity activity, String message, String button, final Listener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels using the screen density. For example, a density of 2.0 gives
        // 32 px of padding on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView tvMessage = new TextView(activity);
        tvMessage.setText(message);
        // The horizontal style attribute produces a determinate bar. The plain ProgressBar
        // constructor would give an indeterminate spinner that ignores setProgress.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, setProgress takes a percentage. For example, 45 fills 45 percent
        // of the bar.
        progressBar.setMax(100);
        layout.addView(tvMessage);
        layout.addView(progressBar);
        dialog = new android.app.AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(button, (d, which) -> {
                    // The listener is optional; the button closes the dialog either way.
                    if (listener != null) {
                        listener.performPositiveAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Updates the existing bar in place and can be called repeatedly. The dialog stays open until
     * dismiss() or the button closes it.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private String message = "";
        /**
         * Unlike the other dialog builders, this one has no default button text. It stays null
         * unless button(resId) is called.
         */
        private String button;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder button(int resId) {
            button = Restring.getString(activity, resId);
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public DataSyncingDialog build() {
            return new DataSyncingDialog(activity, message, button, listener);
        }
    }
}
