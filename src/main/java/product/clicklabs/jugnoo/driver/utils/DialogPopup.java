/*
 * Static helpers for OK-only and OK/Cancel alerts, plus a single shared loading dialog. Alerts are
 * skipped for a missing or finishing activity, and their buttons pass a null view to the
 * listeners.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import product.clicklabs.jugnoo.driver.R;

/** The app's alert popups and its one loading dialog. */
public class DialogPopup {

	/**
	 * Only one loading dialog is tracked. Clearing it to null after dismissing makes extra dismiss
	 * calls do nothing, and ApiCommon can make two in a row.
	 */
	private static Dialog loadingDialog;

	public static void alertPopup(Activity activity, String title, String message) {
		alertPopupWithListener(activity, title, message, null);
	}

	/** An alert with one OK button; the listener (may be null) runs when it is pressed. */
	public static void alertPopupWithListener(Activity activity, String title, String message,
											  final View.OnClickListener listener) {
		// When skipped, the listener never runs either.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(title == null || title.isEmpty() ? null : title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.dialog_ok), (dialog, which) -> {
					if (listener != null) {
						// The view passed is null, so listeners must not use it.
						listener.onClick(null);
					}
				})
				.show();
	}

	/** OK / Cancel around a message; the listener runs on OK. */
	public static void alertPopupTwoButtonsWithListeners(Activity activity, String message,
														 View.OnClickListener listener) {
		// The short form has no title and cannot be cancelled by back or an outside tap.
		alertPopupTwoButtonsWithListeners(activity, "", message, activity.getString(R.string.dialog_ok),
				activity.getString(R.string.cancel), listener, null, false, false);
	}

	public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
														 String okText, String cancelText,
														 final View.OnClickListener okListener,
														 final View.OnClickListener cancelListener,
														 boolean cancelable, boolean showTitle) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(showTitle ? title : null)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(okText, (dialog, which) -> {
					if (okListener != null) {
						okListener.onClick(null);
					}
				})
				.setNegativeButton(cancelText, (dialog, which) -> {
					if (cancelListener != null) {
						cancelListener.onClick(null);
					}
				})
				.show();
	}

	public static void showLoadingDialog(Context context, String message) {
		dismissLoadingDialog();
		// The previous loader is already gone even when no new one is shown.
		if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		loadingDialog = dialog;
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			try {
				// dismiss can throw once the window it was shown in is gone.
				loadingDialog.dismiss();
			} catch (Exception ignored) {
				// the window it was shown in is gone already
			}
			loadingDialog = null;
		}
	}
}
