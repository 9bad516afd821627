/*
 * Wraps a platform AlertDialog that is built once from Builder: a message and a single positive
 * button. Because it is not cancelable, the button or an explicit dismiss() are the only ways to
 * close it. Pressing the button calls the optional listener with purpose 0 and a null bundle.
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * A message with one button; the listener hears when the button is pressed.
 */
public class AlertDialog {

    private final android.app.AlertDialog dialog;

    private AlertDialog(final Builder builder) {
        // setCancelable(false) keeps Back and taps outside from closing the dialog. The listener
        // therefore hears about every close that goes through the button.
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, (d, which) -> {
                    // The listener is optional. Without one, the button still closes the dialog,
                    // because AlertDialog dismisses itself after a button click.
                    if (builder.listener != null) {
                        builder.listener.performPostAlertAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The message defaults to an empty string, so the dialog can be built before message() is
         * called.
         */
        private String message = "";
        private String button;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            // The button text defaults to the localized OK string, resolved once here through
            // Restring with the builder's activity. button() replaces it.
            this.button = Restring.getString(activity, R.string.ok_text);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource-id overloads resolve the text right away and delegate to the String
         * setters, so the last call wins.
         */
        public Builder message(int resId) {
            return message(Restring.getString(activity, resId));
        }

        public Builder button(String button) {
            this.button = button;
            return this;
        }

        public Builder button(int resId) {
            return button(Restring.getString(activity, resId));
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
