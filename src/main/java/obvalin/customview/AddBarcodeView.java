package obvalin.customview;

import android.view.View;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.model.AddNoteItem;

/**
 * One barcode row of the task screen: a note whose history types start with "barcode"; tapping
 * the empty field offers the scanner (request OPEN_SCANNER_ADD_BARCODE) or typing it in.
 */
public class AddBarcodeView extends AddNotesView {

    public AddBarcodeView(TaskDetailsActivity activity) {
        super(activity);
    }

    @Override
    protected String kind() {
        return "barcode";
    }

    @Override
    protected void remove() {
        activity.removeBarcode(view);
    }

    @Override
    public View render(AddNoteItem item) {
        View row = super.render(item);
        etCustomFieldValue.setOnClickListener(v -> {
            if (etCustomFieldValue.getText().length() == 0) {
                activity.setBarcodeView(row);
                activity.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_ADD_BARCODE);
                activity.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));
            }
        });
        return row;
    }
}
