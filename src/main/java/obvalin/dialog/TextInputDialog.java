/*
 * Asks for one line of text in a non-cancelable dialog whose only content is an EditText showing
 * the hint. The positive button reads the field at the moment it is pressed and passes it in a new
 * bundle under "message". The negative button passes a null bundle. Both send request code 0, and
 * both do nothing beyond closing when no listener was set.
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a line of text. The positive action gets it in the bundle under "message".
 */
public class TextInputDialog {

    private final android.app.AlertDialog dialog;

    TextInputDialog(Activity activity, String hint, String positive, String negative, final Listener listener) {
        // Final so the button lambda can capture the field and read its text at press time, not at
        // construction.
        final EditText etMessage = new EditText(activity);
        etMessage.setHint(hint);
        dialog = new android.app.AlertDialog.Builder(activity)
                .setView(etMessage)
                .setCancelable(false)
                .setPositiveButton(positive, (d, which) -> {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        // Stores whatever is in the field when OK is pressed, or an empty string
                        // if nothing was typed. The listener reads it back with the key "message".
                        bundle.putString("message", etMessage.getText().toString());
                        listener.performPositiveAction(0, bundle);
                    }
                })
                .setNegativeButton(negative, (d, which) -> {
                    if (listener != null) {
                        // Cancel sends no bundle, so whatever was typed is dropped.
                        listener.performNegativeAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int requestCode, Bundle bundle);

        void performNegativeAction(int requestCode, Bundle bundle);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Unlike OptionsDialog's builder, none of these fields has a default. Hint and button
         * texts stay null unless they are set.
         */
        private String hint;
        private String positive;
        private String negative;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder hint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder positiveButton(String text) {
            positive = text;
            return this;
        }

        public Builder negativeButton(String text) {
            negative = text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TextInputDialog build() {
            return new TextInputDialog(activity, hint, positive, negative, listener);
        }
    }
}
