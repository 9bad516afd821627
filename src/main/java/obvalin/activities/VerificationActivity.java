/*
 * Renders each template field with a view chosen by its data type, then routes results back to one
 * field at a time. A field view marks itself active through setCustomFieldPosition before it
 * starts the camera, gallery, document picker, scanner or a permission request. getFieldView then
 * resolves that position to the view held by the field's listener. The result handlers act only
 * when that view has the type the request expects. Scan results are told apart by
 * barcodeRequestCode rather than the incoming request code, so setBarcodeRequestCode has to be
 * called before scanning.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.customview.SignupTemplateCheckbox;
import obvalin.customview.SignupTemplateChecklist;
import obvalin.customview.SignupTemplateDocumentView;
import obvalin.customview.SignupTemplateDropDown;
import obvalin.customview.SignupTemplateImageView;
import obvalin.customview.SignupTemplateTextView;
import obvalin.dialog.OptionsDialog;
import obvalin.model.AppNotification;
import obvalin.model.CustomField;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.Utils;

/**
 * The sign-up verification form: one view per field of the sign-up template (passed as the
 * CustomField list extra "signup_template"); camera, gallery, document and scanner results go
 * back to the field that asked for them.
 */
public class VerificationActivity extends BaseActivity {

    /**
     * This is the same list the field views are rendered from; customFieldPosition indexes into
     * it.
     */
    private ArrayList<CustomField> signupTemplate;
    /**
     * -1 means no field is active; getFieldView then returns null, so every handler does nothing.
     */
    private int customFieldPosition = -1;
    /**
     * The scan is started through IntentIntegrator without passing a request code, so
     * onActivityResult recognises a scan by this stored value instead.
     */
    private int barcodeRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_verification);
        signupTemplate = getIntent().getParcelableArrayListExtra("signup_template");
        // A missing extra gives an empty form instead of a null list in the loop.
        if (signupTemplate == null) signupTemplate = new ArrayList<>();
        LinearLayout llSignupFields = findViewById(R.id.llSignupFields);
        for (CustomField field : signupTemplate) {
            // Document and DocumentWithExpiry share the document view, and any data type not
            // listed falls to the text view.
            switch (Utils.assign(field.getData_type())) {
                case "Checkbox":
                    llSignupFields.addView(new SignupTemplateCheckbox(this).render(field));
                    break;
                case "Checklist":
                    llSignupFields.addView(new SignupTemplateChecklist(this).render(field));
                    break;
                case "Dropdown":
                    llSignupFields.addView(new SignupTemplateDropDown(this).render(field));
                    break;
                case "Image":
                    llSignupFields.addView(new SignupTemplateImageView(this).render(field));
                    break;
                case "Document":
                case "DocumentWithExpiry":
                    llSignupFields.addView(new SignupTemplateDocumentView(this).render(field));
                    break;
                default:
                    llSignupFields.addView(new SignupTemplateTextView(this).render(field));
            }
        }
    }

    public ArrayList<CustomField> getSignupTemplate() {
        return signupTemplate;
    }

    public void setCustomFieldPosition(int position) {
        customFieldPosition = position;
    }

    public void setCustomFieldPosition(CustomField customField) {
        // Matches by CustomField.equals. A field not in the list gives -1, which turns routing
        // off.
        customFieldPosition = signupTemplate.indexOf(customField);
    }

    public void setBarcodeRequestCode(int requestCode) {
        barcodeRequestCode = requestCode;
    }

    public void scanBarcodePopup(String message) {
        new OptionsDialog.Builder(this)
                .message(message)
                .positiveButton(R.string.scan)
                .negativeButton(R.string.manually)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // Unlocking orientation lets the capture screen follow device rotation;
                        // the scan result arrives in onActivityResult.
                        new IntentIntegrator(VerificationActivity.this).setOrientationLocked(false).initiateScan();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Manual entry is handed on only when the active field is a text view.
                        Object view = getFieldView();
                        if (view instanceof SignupTemplateTextView)
                            ((SignupTemplateTextView) view).addBarcodeManually();
                    }
                })
                .build()
                .show();
    }

    public void deleteCustomFieldImage(int position) {
        Object view = getFieldView();
        if (view instanceof SignupTemplateImageView)
            ((SignupTemplateImageView) view).deleteImage(position);
    }

    /**
     * A push about this account's registration: the form is no longer current, so it closes.
     */
    public void updateRegistrationStatus(AppNotification appNotification) {
        finish();
    }

    private Object getFieldView() {
        // Checks both the range and the listener, so a stale or cleared position returns null
        // instead of throwing.
        if (customFieldPosition < 0 || customFieldPosition >= signupTemplate.size()
                || signupTemplate.get(customFieldPosition).getListener() == null)
            return null;
        return signupTemplate.get(customFieldPosition).getListener().getView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Object view = getFieldView();
        if (view instanceof SignupTemplateImageView)
            ((SignupTemplateImageView) view).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before any field is looked up.
        if (resultCode != RESULT_OK) return;
        Object view = getFieldView();
        try {
            if ((requestCode == Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE || requestCode == Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE) && view instanceof SignupTemplateImageView) {
                // A gallery pick is first copied from its content Uri through the view's
                // imageUtils; the camera path skips the copy, and both then go through
                // compressAndSaveImageBitmap.
                if (requestCode == Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE)
                    ((SignupTemplateImageView) view).imageUtils.copyFileFromUri(data.getData());
                ((SignupTemplateImageView) view).compressAndSaveImageBitmap();
            } else if (requestCode == Codes.Request.OPEN_DOCUMENT_PICKER && view instanceof SignupTemplateDocumentView) {
                // A path that Utils.isEmpty rejects leaves the field unchanged.
                String path = DocumentUtils.getFilePath(this, data.getData());
                if (!Utils.isEmpty(path))
                    ((SignupTemplateDocumentView) view).uploadCustomFieldImage(path);
            } else if (barcodeRequestCode == Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE && view instanceof SignupTemplateTextView) {
                // parseActivityResult gives null when the result is not a scan, and a scan with no
                // contents is skipped as well.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null && result.getContents() != null)
                    ((SignupTemplateTextView) view).addBarcode(result.getContents());
            }
        } catch (Exception e) {
            // Any exception while reading the result, including one from a null data intent, ends
            // in a snackbar instead of a crash.
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text));
        }
    }
}
