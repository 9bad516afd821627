/*
 * Fixed yes/no confirmation built on OptionsDialog. It passes in the localized "are you sure", yes
 * and no strings. It only forwards the two button callbacks to its own Listener type, passing
 * purpose and bundle through unchanged (OptionsDialog sends 0 and null).
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * "Are you sure?" before a task's status changes: yes or no.
 */
public class ConfirmationDialog {

    private final OptionsDialog dialog;

    private ConfirmationDialog(Builder builder) {
        dialog = new OptionsDialog(builder.activity, Restring.getString(builder.activity, R.string.are_you_sure),
                Restring.getString(builder.activity, R.string.yes_text), Restring.getString(builder.activity, R.string.no_text),
                builder.listener == null ? null : new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        builder.listener.performPositiveAction(purpose, backpack);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        builder.listener.performNegativeAction(purpose, backpack);
                    }
                });
    }

    /**
     * Delegates to the wrapped OptionsDialog. This class exposes no dismiss, so the dialog closes
     * only through its yes or no button.
     */
    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ConfirmationDialog build() {
            return new ConfirmationDialog(this);
        }
    }
}
