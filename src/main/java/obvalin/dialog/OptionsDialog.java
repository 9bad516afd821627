/*
 * Two-button question in a non-cancelable platform AlertDialog. It is created either through
 * Builder or directly by classes in this package, such as ConfirmationDialog, through the
 * package-private constructor. Each button calls the matching method of the optional listener with
 * purpose 0 and a null bundle. The platform dialog then closes itself.
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * A question with a positive and a negative answer (by default OK and Cancel).
 */
public class OptionsDialog {

    private final android.app.AlertDialog dialog;

    /**
     * Package-private so other dialogs in this package can pass ready-made strings without going
     * through Builder.
     */
    OptionsDialog(Activity activity, String message, String positive, String negative, final Listener listener) {
        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (d, which) -> {
                    // With no listener, the positive button only closes the dialog.
                    if (listener != null) {
                        listener.performPositiveAction(0, null);
                    }
                })
                .setNegativeButton(negative, (d, which) -> {
                    // With no listener, the negative button only closes the dialog.
                    if (listener != null) {
                        listener.performNegativeAction(0, null);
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
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The message defaults to an empty string, so a dialog built without message() shows only
         * the two buttons.
         */
        private String message = "";
        private String positive;
        private String negative;
        private Listener listener;

        /**
         * The button texts default to the localized OK and Cancel, resolved here with the
         * activity. The positiveButton and negativeButton setters only override these defaults.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            positive = Restring.getString(activity, R.string.ok_text);
            negative = Restring.getString(activity, R.string.cancel_text);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource-id overloads resolve through Restring and delegate to the String setters,
         * so whichever setter is called last wins.
         */
        public Builder message(int resId) {
            return message(Restring.getString(activity, resId));
        }

        public Builder positiveButton(String text) {
            positive = text;
            return this;
        }

        public Builder positiveButton(int resId) {
            return positiveButton(Restring.getString(activity, resId));
        }

        public Builder negativeButton(String text) {
            negative = text;
            return this;
        }

        public Builder negativeButton(int resId) {
            return negativeButton(Restring.getString(activity, resId));
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(activity, message, positive, negative, listener);
        }
    }
}
