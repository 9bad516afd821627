package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;

/** Shows the notes of a ride request (the customer's, the merchant's message) until the driver closes them. */
public class NotesDialog {

	/** What the caller is told of the dialog (nothing so far). */
	public interface NotesCallback {
	}

	private final Activity activity;
	private final String notes;

	public NotesDialog(Activity activity, String notes, NotesCallback callback) {
		this.activity = activity;
		this.notes = notes;
	}

	public void show() {
		DialogPopup.alertPopup(activity, "", notes);
	}
}
