/*
 * Shows a push notification's message in an alert with a fixed title and an OK button that closes
 * it. The dialog is kept in a field so dismissDialog() can close it later if it is still on
 * screen.
 */
package obvalin.dialog;

import android.app.Activity;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.AppNotification;
import obvalin.utility.Utils;

/**
 * Shows a push message over the current screen, with one button that closes it.
 */
public class NotificationDialog {

    private android.app.AlertDialog dialog;

    public void showDialog(Activity activity, AppNotification notification) {
        // A null or finishing activity cannot host a new window, so the call returns without
        // showing anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle(Restring.getString(activity, R.string.obvalin_notification))
                .setMessage(Utils.assign(notification.getMessage()))
                .setPositiveButton(Restring.getString(activity, R.string.ok_text), (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        // Both checks let dismissDialog() be called at any time: before any dialog was shown, or
        // after the user already closed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
