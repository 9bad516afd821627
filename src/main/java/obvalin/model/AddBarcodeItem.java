package obvalin.model;

import android.content.Context;

/**
 * A barcode of the task screen, kept like a note.
 */
public class AddBarcodeItem extends AddNoteItem {

    public AddBarcodeItem(String barcode) {
        super(barcode);
    }

    public AddBarcodeItem(TaskHistory history, Context context) {
        super(history, context);
    }
}
