/*
 * Shows the images of one custom field as thumbnail cards, each with an upload spinner and a
 * delete button. The constructor takes the task and edit mode from the listener activity and, for
 * a field under a conditional parent, finds its parent, child and item indexes once, and the
 * delete confirmation hands those indexes back. Thumbnails load through Picasso from a remote URL
 * or a local file. Tapping one opens AddImagesDialog with every image and caption, starting at the
 * tapped image.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {

    private String TAG = CustomFieldImageAdapter.class.getName();
    private ArrayList<ImageListItem> imagesList;
    private CustomViewListener customViewListener;
    private Activity activity;
    private Task task;
    /**
     * Set only for EditTaskActivity; together with the field it decides, through Task.isEditable,
     * whether delete buttons appear.
     */
    private boolean isEditTask = false;
    private final CustomField customField;
    /**
     * Item index inside the conditional child's list, or -1 for a top-level or unmatched field; it
     * selects which delete call reaches the listener.
     */
    private int tempPosition = -1;
    private int parentItemPosition, childItemPosition;

    /**
     * The listener must be an Activity, since it is cast here for dialogs and the window; the task
     * is read once, so later binds use this same Task.
     */
    public CustomFieldImageAdapter(CustomViewListener customViewListener, ArrayList<ImageListItem> imagesList, CustomField customField, boolean isConditionTemplate) {
        this.imagesList = imagesList;
        this.customViewListener = customViewListener;
        activity = (Activity) customViewListener;
        task = customViewListener.getCurrentTask();
        this.customField = customField;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The conditional lookup runs only at construction, and a miss leaves tempPosition at -1.
        if (isConditionTemplate) {
            tempPosition = getConditionalItemPosition();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(taskItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        ImageListItem addImageItem = imagesList.get(position);
        // The shown image is whatever string Utils.assign returns for the local URL and the server
        // URL; viewImages uses the same call, so the dialog shows the same sources.
        String image = Utils.assign(addImageItem.getImageUrl(), addImageItem.getServerUrl());
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        // http or https values load from the network; any other value is opened as a local file
        // path.
        if (image.startsWith("https://") || image.startsWith("http://")) {
            Picasso.get().load(image).transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder).into(viewHolder.imgSnapshot);
        } else {
            Picasso.get().load(new File(image)).transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder).into(viewHolder.imgSnapshot);
        }
        // The lambda captures the bound position, and viewImages opens the dialog at that index.
        viewHolder.imgSnapshot.setOnClickListener(view -> viewImages(position));

        // The delete listener is attached only for editable fields, and the visibility line below
        // hides the button otherwise, so an old listener on a recycled holder is never reachable.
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
        return imagesList.size();
    }

    /**
     * Builds parallel URL and caption lists over all images in list order, so index i in both
     * lists refers to the same image and the given position selects the first one shown.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        ArrayList<String> imageListCaption = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(Utils.assign(imageListItem.getImageUrl(), imageListItem.getServerUrl()));
            imageListCaption.add(imageListItem.getCaption());
        }
        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .caption(imageListCaption)
                .title("Images")
                .position(position)
                .build()
                .show();
    }

    private void checkDeleteStatus(int position) {
        ImageListItem addImageItem = imagesList.get(position);
        // Deletion is refused while the item's event is not idle.
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage(activity)
                    .replace("...", "");
            // The event message loses its "..." and is wrapped, so a message of "Uploading..."
            // becomes "Please wait: Uploading is in progress...".
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(),
                    2);
            return;
        }

        new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {

                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // -1 means no conditional position was found, so the top-level index of
                        // the field is passed to the listener before deleting.
                        if (tempPosition == -1) {
                            int fieldPosition = task.getFields().getCustom_field().indexOf(customField);
                            customViewListener.setCustomFieldPosition(fieldPosition);
                            customViewListener.deleteCustomFieldImage(position);
                        } else {
                            // For conditional fields, the constructor's indexes are set on the
                            // listener and then passed again with the image's position.
                            customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, tempPosition);
                            customViewListener.deleteConditionalCustomFieldImage(parentItemPosition, childItemPosition, tempPosition, position);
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
        // Goes through top-level fields with child lists, matching the parent label and then child
        // values, ignoring case; the last match wins. It returns the field's index in that child's
        // items, or -1 if absent, and sets parentItemPosition even when no child matches.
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
     * Finds the row's image, spinner and delete views once per inflated row for reuse on every
     * bind.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
        }
    }
}
