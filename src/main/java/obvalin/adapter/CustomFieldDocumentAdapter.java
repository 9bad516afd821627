/*
 * Shows the documents attached to one custom field as a list of cards, each with a name, a preview
 * image or file-type icon, an upload spinner and a delete button. The constructor reads the task
 * and edit mode from the listener activity and, for a field nested under a conditional parent,
 * works out its parent, child and item indexes once. The delete confirmation later passes those
 * indexes back to the listener. Binding takes the name and MIME type either from the caption,
 * split on "&&", or from the URL's file extension, then loads a Picasso preview for images or sets
 * a fixed icon for other types. Tapping a card opens the local file through a FileProvider, or
 * else opens the URL in a browser.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {

    private String TAG = CustomFieldDocumentAdapter.class.getName();
    private ArrayList<ImageListItem> mDocumentsList;
    private Activity activity;
    private CustomViewListener customViewListener;
    private Task task;
    /**
     * True only when the listener is an EditTaskActivity; Task.isEditable uses it with the field
     * to decide whether the delete button shows.
     */
    private boolean isEditTask = false;
    private final CustomField customField;
    /**
     * Index of this field inside its conditional child's item list, or -1 when the field is
     * top-level or was not found; it picks which delete path the listener gets.
     */
    private int tempPosition = -1;
    /**
     * Filled by getConditionalItemPosition with the indexes of the matching parent field and child
     * entry; they stay 0 when nothing matches.
     */
    private int parentItemPosition, childItemPosition;

    /**
     * The listener must also be an Activity, because it is cast here and then used for dialogs,
     * intents and the window. The task is read only once, so every bind checks editability against
     * this same Task object.
     */
    public CustomFieldDocumentAdapter(CustomViewListener customViewListener, ArrayList<ImageListItem> documentsList, CustomField customField, boolean isConditionalTemplate) {
        mDocumentsList = documentsList;
        activity = (Activity) customViewListener;
        this.customViewListener = customViewListener;
        task = customViewListener.getCurrentTask();
        this.customField = customField;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The conditional indexes are looked up only here, at construction; if the field is not
        // found, tempPosition stays -1 and deletes use the top-level path.
        if (isConditionalTemplate) {
            tempPosition = getConditionalItemPosition();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so its layout params apply.
        View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_horizontal_scroll_document_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(taskItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        ImageListItem documentsListItem = mDocumentsList.get(position);
        String document = documentsListItem.getImageUrl();
        // The spinner shows only for the UPLOADING event; every other event hides it.
        viewHolder.rlProgressBar.setVisibility(documentsListItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        String documentMimeType = "";
        String documentName = "";

        // A non-empty caption holds "path&&name&&mimeType": part 1 becomes the shown name and part
        // 2 the MIME type, and the click handler reads part 0. For example,
        // "/x/a.pdf&&Report&&application/pdf" gives the name "Report" and the type
        // "application/pdf".
        if (documentsListItem.getCaptionText() != null && !documentsListItem.getCaptionText().isEmpty()) {
            String captionTextWithMultipleInfoAboutImage[] = documentsListItem.getCaptionText().split("&&");
            documentName = captionTextWithMultipleInfoAboutImage[1];
            documentMimeType = captionTextWithMultipleInfoAboutImage[2];

        } else if (documentsListItem.getImageUrl() != null && !documentsListItem.getImageUrl().isEmpty()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            documentMimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(documentsListItem.getImageUrl()));
        }

        Log.e(TAG, documentName);

        // The name is written only when no upload is running.
        if (viewHolder.rlProgressBar.getVisibility() != View.VISIBLE) {
            if (!documentName.isEmpty()) {
                viewHolder.tvName.setText(documentName);
            } else {
                documentName = documentsListItem.getImageUrl();
                if (documentName != null && !documentName.isEmpty()) {
                    if (documentName.contains("/") && documentName.lastIndexOf("/") > -1) {
                        documentName = documentName.substring(documentName.lastIndexOf("/") + 1);
                        viewHolder.tvName.setText(documentName);
                    }
                }
            }
        }

        // A recycled holder may still have a load pending for an earlier row, so it is cancelled
        // first. The drawable is cleared so a non-image row shows its icon background and no stale
        // picture.
        Picasso.get().cancelRequest(viewHolder.imgSnapshot);
        viewHolder.imgSnapshot.setImageDrawable(null);
        if (documentMimeType != null) {
            int documentType;
            // Turns the MIME type into a local type code that the next switch reads; any type not
            // listed here gets -1.
            switch (documentMimeType) {
                case "image/png":
                    documentType = 0;
                    break;
                case "image/pjpeg":
                    documentType = 1;
                    break;
                case "image/jpeg":
                    documentType = 2;
                    break;
                case "application/pdf":
                    documentType = 3;
                    break;
                case "text/csv":
                    documentType = 4;
                    break;
                case "text/comma-separated-values":
                    documentType = 5;
                    break;
                case "application/msword":
                    documentType = 6;
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    documentType = 7;
                    break;
                case "application/vnd.ms-powerpoint":
                    documentType = 8;
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    documentType = 9;
                    break;
                case "application/vnd.ms-excel":
                    documentType = 10;
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    documentType = 11;
                    break;
                case "text/plain":
                    documentType = 12;
                    break;
                default:
                    documentType = -1;
            }


            // Codes 0 to 2 are image types and are loaded as real pictures; every other code only
            // sets an icon background.
            switch (documentType) {

                case 0:
                case 1:
                case 2: {


                    // http or https values are loaded from the network, and anything else is
                    // treated as a local file path.
                    if (document.startsWith("https://") || document.startsWith("http://")) {
                        Picasso.get().load(document).transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder).into(viewHolder.imgSnapshot);

                    } else {
                        Picasso.get().load(new File(document)).transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder).into(viewHolder.imgSnapshot);
                    }

                    break;
                }
                case 3: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
                    break;
                }
                // Both CSV MIME spellings share one icon.
                case 4:
                case 5: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
                    break;
                }
                case 6: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
                    break;
                }
                case 7: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
                    break;
                }
                case 8: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_ppt);
                    break;
                }
                case 9: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
                    break;
                }
                case 10: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);
                    break;
                }
                case 11: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
                    break;
                }
                case 12: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
                    break;
                }
                // Code -1, an unlisted MIME type, falls back to the image placeholder.
                default: {
                    viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
                }
            }
        } else {
            // A null MIME type, from an extension MimeTypeMap does not know, also gets the
            // placeholder.
            viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
        }

        //  open the document when clicked.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer catch takes malformed URLs and any other failure while opening and
                // only prints the stack trace.
                try {
                    String filePath;
                    // Here any non-null caption selects part 0 as the path. An empty caption
                    // splits into one empty string, so the path is "", no such file exists, and
                    // the URL branch runs.
                    if (mDocumentsList.get(position).getCaptionText() != null) {
                        String captionTextWithMultipleInfoAboutImage[] = mDocumentsList.get(position).getCaptionText().split("&&");
                        filePath = captionTextWithMultipleInfoAboutImage[0];
                    } else {
                        filePath = mDocumentsList.get(position).getImageUrl();
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type comes from the path's extension and may be null, and the
                        // viewer intent is then sent without a type.
                        String mimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(filePath));
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(activity, Dependencies.getSDKAgentData(activity).getProvider(), file);
                                newIntent.setDataAndType(uri, mimeType);
                            } else {
                                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                            }
                            activity.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles ACTION_VIEW for this URI and
                            // type.
                            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When no local file exists, the image URL is treated as a remote address
                        // and handed to whatever app views it; a value that is not a valid URL
                        // throws and is caught below.
                        URL url = new URL(mDocumentsList.get(position).getImageUrl());
                        Uri uri = Uri.parse(url.toURI().toString());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        activity.startActivity(browserIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The delete listener is attached only when the field is editable; the visibility line
        // below hides the button otherwise, so a listener left over on a recycled holder cannot be
        // tapped.
        if (task.isEditable(customField, isEditTask)) {
            viewHolder.llDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDeleteStatus(position);
                }
            });
        }
        viewHolder.llDeleteImage.setVisibility(!task.isEditable(customField, isEditTask) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDocumentsList.size();
    }

    /**
     * Blocks deletion while the item's event is not idle, such as during an upload, and shows a
     * snackbar; otherwise it asks for confirmation before telling the listener to delete.
     */
    private void checkDeleteStatus(int position) {
        ImageListItem addImageItem = mDocumentsList.get(position);
        if (!addImageItem.getEvent().isIdle()) {
            addImageItem.getEvent().getMessage(activity).replace("...", "");
            // The snackbar text is a fixed localized string from Restring.
            String message = Restring.getString(activity, R.string.please_wait_while_uploading_document_text);
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
            return;
        }

        new OptionsDialog.Builder(activity).message(R.string.delete_this_document_text)
                .listener(new OptionsDialog.Listener() {

                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // -1 means no conditional position was found. The field's index among the
                        // task's top-level custom fields is then looked up on each delete. It is
                        // passed to the listener before the delete, so the item index refers to
                        // the right field.
                        if (tempPosition == -1) {
                            int fieldPosition = task.getFields().getCustom_field().indexOf(customField);
                            customViewListener.setCustomFieldPosition(fieldPosition);
                            customViewListener.deleteCustomFieldDocument(position);
                        } else {
                            // For a conditional field, the parent, child and item indexes found in
                            // the constructor are set on the listener and then passed again with
                            // the document's position.
                            customViewListener.setConditionalItemPosition(parentItemPosition,childItemPosition,tempPosition);
                            customViewListener.deleteConditionalCustomFieldDocument( parentItemPosition,childItemPosition,tempPosition,position);
                        }
                        Log.e(TAG, "Position :: " + position);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Do nothing.
                    }
                }).build().show();
    }

    // finds current item position from task model
    private int getConditionalItemPosition() {
        // Scans top-level fields that have child lists and matches the parent label, then each
        // child value, ignoring case. The last match wins, and the result is the field's index in
        // that child's items, or -1 when the field is not there. For example, parent at 2, child
        // at 1 and the field as third item give 2, 1 and 2.
        int tempPosition = -1;
        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
            CustomField templateField = task.getFields().getCustom_field().get(i);
            if (Utils.hasData(templateField.getChildItemList())) {
                if (customField.getParentLabel() != null && templateField.getLabel().equalsIgnoreCase(customField.getParentLabel())) {
                    parentItemPosition = i;
                    for (int j = 0; j < templateField.getChildItemList().size(); j++) {
                        if (!Utils.isEmpty(customField.getChildLabel()) && templateField.getChildItemList().get(j).getValue().equalsIgnoreCase(customField.getChildLabel())) {
                            childItemPosition = j;
                            tempPosition = templateField.getChildItemList().get(j).getItems().indexOf(customField);
                        }
                    }
                }
            }
        }
        return tempPosition;
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them without searching
     * again.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;
        private TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
            tvName = snapshotView.findViewById(R.id.tvName);
        }
    }
}
