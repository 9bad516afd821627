/*
 * Shows a Stripe document picker: a spinner of every StripeDocumentType, an add button that starts
 * a capture or file pick suited to the chosen type, and a preview of the attached file. render
 * wires all listeners and must run before any other call, because it sets imageUtils and the type
 * list that checkPermission and openDocumentDialog read. Picking starts here, but its result comes
 * back through the activity, and uploadCustomFieldDocument is the entry point that shows it.
 * Changes reach the activity through OnStripListener: the chosen type through
 * onCustomFieldUpdated, and the attached path, or an empty string when cleared, through
 * updateDocument.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import obvalin.activities.StripeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.ImageUtils;

public class StripeCustomFieldDocument implements StripeCustomField.StripeCustomFieldListener {
    private Activity activity;
    private ImageUtils imageUtils;
    private View view;
    private TextView tvDocoumentName;
    private ImageView imgSnapshot;
    private RelativeLayout rlProgress;
    private RelativeLayout rlDocumentParent;
    private RelativeLayout rlAddDocument;
    private TextView tvRequired;
    private TextView tvCustomFieldLabel;
    private RelativeLayout rlDocumentSelector;
    private Spinner spnDocument;
    /**
     * Built from the same values() array as the spinner labels, so a spinner position indexes
     * directly into this list.
     */
    private ArrayList<Constants.StripeDocumentType> stripeDocumentList;
    private TextView tvDocumentValue;
    private OnStripListener listener;
    private LinearLayout llDeleteImage;


    public StripeCustomFieldDocument(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement OnStripListener; every
        // notification in this class goes through this reference.
        this.listener = (OnStripListener) activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_stripe_doument, null);
        tvDocoumentName = view.findViewById(R.id.tvDocoumentName);
        imgSnapshot = view.findViewById(R.id.imgSnapshot);
        rlProgress = view.findViewById(R.id.rlProgress);
        rlDocumentParent = view.findViewById(R.id.rlDocumentParent);
        rlAddDocument = view.findViewById(R.id.rlAddDocument);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rlDocumentSelector = view.findViewById(R.id.rlDocumentSelector);
        spnDocument = view.findViewById(R.id.spnDocument);
        tvDocumentValue = view.findViewById(R.id.tvDocumentValue);
        llDeleteImage = view.findViewById(R.id.llDeleteImage);
    }


    /**
     * Asks for the permissions the selected type needs and returns AppManager's answer; the add
     * button opens the dialog only when it returns true. PCI_DOCUMENT leaves out the camera
     * permission because openDocumentDialog sends it straight to the file picker, while every
     * other type offers the camera.
     */
    private boolean checkPermission() {
        Constants.StripeDocumentType documentType = stripeDocumentList.get(spnDocument.getSelectedItemPosition());
        String[] permissionsRequired;
        if (documentType == Constants.StripeDocumentType.PCI_DOCUMENT) {
            permissionsRequired = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            permissionsRequired = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
        return AppManager.getInstance().askUserToGrantPermission(activity, permissionsRequired, null, 11, true);
    }


    /**
     * Binds the view to one field. isRequired is captured by the listeners below so that each
     * reset restores the required marker, and this instance registers itself as the field's
     * listener.
     */
    public View render(ImageUtils imageUtils, StripeCustomField stripeCustomField, boolean isRequired) {
        this.imageUtils = imageUtils;
        tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(Restring.getString(activity, R.string.document_type));
        rlAddDocument.setOnClickListener(v -> {
            if (checkPermission()) {
                openDocumentDialog();
            }
        });
        // Deleting only acts inside StripeActivity. It shows the add button again, hides the
        // preview and reports an empty path so the activity drops the attached document.
        llDeleteImage.setOnClickListener(v -> {
            if(activity instanceof StripeActivity){
                rlAddDocument.setVisibility(View.VISIBLE);
                rlDocumentParent.setVisibility(View.GONE);
                tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
                listener.updateDocument("");
            }
        });
        stripeCustomField.setListener(this);
        // Labels are added in enum order, which keeps documentLabelList, stripeDocumentList and
        // spinner positions aligned; reordering either list would send the wrong type id.
        Constants.StripeDocumentType[] documents = Constants.StripeDocumentType.values();
        ArrayList<String> documentLabelList = new ArrayList<>();
        for (Constants.StripeDocumentType stripeDocumentType : documents) {
            documentLabelList.add(activity.getString(stripeDocumentType.label));
        }
        stripeDocumentList = new ArrayList<>(Arrays.asList(documents));
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.layout_kyc_spinner_item, documentLabelList);
        spnDocument.setAdapter(arrayAdapter);
        // Preselects the entry at index 3 of StripeDocumentType.values(), so the result depends on
        // the enum's declaration order.
        spnDocument.setSelection(3);
        spnDocument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Changing the type reports its id under the DOCUMENT key and then resets the
                // upload area, so a file attached under the previous type is not carried over.
                tvDocumentValue.setText(documentLabelList.get(position));
                listener.onCustomFieldUpdated(Constants.StripeField.DOCUMENT.id, stripeDocumentList.get(spnDocument.getSelectedItemPosition()).id);
                rlAddDocument.setVisibility(View.VISIBLE);
                rlDocumentParent.setVisibility(View.GONE);
                tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
                listener.updateDocument("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A tap anywhere on the selector row opens the spinner dropdown.
        rlDocumentSelector.setOnClickListener(v -> {
            spnDocument.performClick();
        });
        return view;
    }


    /**
     * @return this field instance
     */
    @Override
    public Object getView() {
        return this;
    }


    /**
     * Offers the capture options that match the selected type and starts the one chosen. The click
     * index follows the option order built here: for DISPUTE_EVIDENCE 0 is file, 1 is camera and 2
     * is gallery, while for the image types 0 is camera and 1 is gallery. Results come back
     * through imageUtils or the activity, not through this method.
     */
    public void openDocumentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_a_type));
        String[] options = null;
        Constants.StripeDocumentType documentType = stripeDocumentList.get(spnDocument.getSelectedItemPosition());
        switch (documentType) {
            case BUSINESS_LOGO:
            case CUSTOMER_SIGNATURE:
            case IDENTITY_DOCUMENT: {
                options = new String[]{Restring.getString(activity, R.string.pick_from_camera), Restring.getString(activity, R.string.pick_from_gallary)};
            }
            break;
            case DISPUTE_EVIDENCE:
            case TAX_DOCUMENT_USER_UPLOAD: {
                options = new String[]{Restring.getString(activity, R.string.select_a_file), Restring.getString(activity, R.string.pick_from_camera), Restring.getString(activity, R.string.pick_from_gallary)};
            }
            break;
            // PCI_DOCUMENT has a single way in, so the dialog is skipped and the file picker opens
            // at once.
            case PCI_DOCUMENT: {
                addDocument();
                return;
            }
        }
        // The lambda switches on the documentType captured above, so each branch must handle
        // indices in the same order as the options array built for that type.
        builder.setItems(options, (dialog, which) -> {
            switch (documentType) {
                case BUSINESS_LOGO:
                case CUSTOMER_SIGNATURE: {
                    switch (which) {
                        case 0: {
                            imageUtils.startCamera();
                        }
                        break;
                        case 1: {
                            imageUtils.openGallery();
                        }
                        break;
                    }
                }
                break;
                case IDENTITY_DOCUMENT: {
                    switch (which) {
                        case 0: {
                            imageUtils.startCamera();
                        }
                        break;
                        case 1: {
                            imageUtils.openGallery();
                        }
                        break;
                    }
                }
                break;
                case DISPUTE_EVIDENCE:
                case TAX_DOCUMENT_USER_UPLOAD: {
                    switch (which) {
                        case 0: {
                            addDocument();
                        }
                        break;
                        case 1: {
                            imageUtils.startCamera();
                        }
                        break;
                        case 2: {
                            imageUtils.openGallery();
                        }
                        break;
                    }
                }
                break;
            }
        });

        builder.show();
    }


    /**
     * Opens the system content picker for any MIME type, one file only. The result returns to the
     * activity's onActivityResult with request code OPEN_DOCUMENT_PICKER.
     */
    private void addDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, Codes.Request.OPEN_DOCUMENT_PICKER);
    }


    /**
     * Shows an attached document. It switches from the add button to the preview, hides the
     * required marker, reports the path (only inside StripeActivity) and picks a thumbnail from
     * the MIME type. docPath must be non-null for image types, since startsWith is called on it.
     */
    public void uploadCustomFieldDocument(final String docPath, final String mimeType) {
        rlDocumentParent.setVisibility(View.VISIBLE);
        tvRequired.setVisibility(View.GONE);
        rlAddDocument.setVisibility(View.GONE);
        if(activity instanceof StripeActivity) {
            listener.updateDocument(docPath);
        }
        rlProgress.setVisibility(View.GONE);
        // Clears the previous preview image before a new one is chosen.
        imgSnapshot.setImageDrawable(null);
        // The MIME type is first mapped to an index and then to an icon. An unknown type such as
        // "video/mp4" keeps -1 and falls to the default placeholder. A null mimeType skips both
        // switches and leaves the preview empty.
        int resource_id = -1;
        if (mimeType != null) {
            switch (mimeType) {
                case "image/png":
                    resource_id = 0;
                    break;
                case "image/pjpeg":
                    resource_id = 1;
                    break;
                case "image/jpeg":
                    resource_id = 2;
                    break;
                case "application/pdf":
                    resource_id = 3;
                    break;
                case "text/csv":
                    resource_id = 4;
                    break;
                // Both CSV spellings map to their own index, and both indices share the same icon
                // below.
                case "text/comma-separated-values":
                    resource_id = 5;
                    break;
                case "application/msword":
                    resource_id = 6;
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    resource_id = 7;
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    resource_id = 8;
                    break;
                case "application/vnd.ms-excel":
                    resource_id = 9;
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    resource_id = 10;
                    break;
                case "text/plain":
                    resource_id = 11;
                    break;
                case "image/gif":
                    resource_id = 12;
                    break;
            }
            switch (resource_id) {
                case 0:
                case 1:
                case 2: {
                    // Remote paths load by URL and anything else is treated as a local file path.
                    // Both go through Picasso with rounded corners and show a placeholder while
                    // loading.
                    if (docPath.startsWith("https://") || docPath.startsWith("http://")) {
                        Picasso.get().load(docPath).
                                transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder).into(imgSnapshot);
                    } else {
                        Picasso.get().load(new File(docPath)).
                                transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder).into(imgSnapshot);
                    }
                }
                break;
                case 3: {
                    // Non-image types get a fixed icon set as the background, whereas photos are
                    // drawn as the image drawable; for example "application/pdf" gives index 3 and
                    // ic_doc_pdf.
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
                }
                break;
                case 4:
                case 5: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
                }
                break;
                case 6: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
                }
                break;
                case 7: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
                }
                break;
                case 8: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
                }
                break;
                case 9: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);
                }
                break;
                case 10: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
                }
                break;
                case 11: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
                }
                break;
                case 12: {
                    imgSnapshot.setBackgroundResource(R.drawable.ic_gif);
                }
                break;
                default:
                    imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
            }
        }
    }


}
