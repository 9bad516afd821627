/*
 * Shows a field's images as a horizontal strip of rounded thumbnails, each with an upload progress
 * overlay and a delete control. onBindViewHolder loads each item from a web address or from a
 * local file and wires two taps. A thumbnail tap opens AddImagesDialog over all the images. A
 * delete tap goes through checkDeleteStatus, which either reports work still in progress or asks
 * for confirmation and hands the removal to VerificationActivity. The adapter reads imagesList but
 * never changes it; deletion is left to the activity.
 */
package obvalin.adapter;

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

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Utils;

public final class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {

    private ArrayList<ImageListItem> imagesList;
    private VerificationActivity activity;
    /**
     * May be null, in which case onBindViewHolder treats the field as editable and shows the
     * delete control.
     */
    private final CustomField customField;

    public SignupTemplateImageAdapter(VerificationActivity activity, ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View taskItem = LayoutInflater.from(context)
                .inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ImageListItem addImageItem = imagesList.get(position);

        // Utils.assign picks the address from the local path and the server URL, and viewImages
        // uses the same pair, so the thumbnail and the full viewer show the same source.
        String image = Utils.assign(addImageItem.getImageUrl(), addImageItem.getServerUrl());
        // The overlay is visible only while the item's event is UPLOADING; setting GONE in every
        // other case clears it from a recycled row.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        // Only an http or https prefix is loaded as a remote address; anything else, such as a
        // path on the device, is wrapped in a File so Picasso reads it from storage.
        if (image.startsWith("https://") || image.startsWith("http://")) {

            Picasso.get().load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(viewHolder.imgSnapshot);
        } else {

            Picasso.get().load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }

        // The position is the one captured at bind time, and both listeners are replaced on every
        // bind, so a recycled row never keeps another item's handler.
        viewHolder.imgSnapshot.setOnClickListener(v -> viewImages(position));
        //here if read only then remove the delete image button
        if (customField != null && customField.isReadOnly()) {

            // A GONE view takes no taps, so the delete listener set below cannot fire for a
            // read-only field.
            viewHolder.llDeleteImage.setVisibility(View.GONE);
        } else {

            viewHolder.llDeleteImage.setVisibility(View.VISIBLE);
        }
        viewHolder.llDeleteImage.setOnClickListener(v -> checkDeleteStatus(position));
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * The viewer gets the same address the thumbnail uses for every item (getImageUrl, else
     * getServerUrl), in list order, so the index passed to position
     * matches this adapter's position.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(Utils.assign(imageListItem.getImageUrl(), imageListItem.getServerUrl()));
        }
        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .title("Images")
                .position(position)
                .build()
                .show();
    }

    private void checkDeleteStatus(final int position) {
        String message;
        ImageListItem addImageItem = imagesList.get(position);
        // Any non-idle event, such as an upload still running, blocks deletion and only shows a
        // notice.
        if (!addImageItem.getEvent().isIdle()) {

            // The ellipsis is dropped so it appears only once in the sentence; a message like
            // "Uploading..." becomes "Please wait: Uploading is in progress...".
            message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, 2);
        } else {

            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {

                            // The activity is told which field to use before deleting, since
                            // deleteCustomFieldImage receives only the image index; indexOf
                            // returns -1 if customField is not in the signup template.
                            activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                            activity.deleteCustomFieldImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }
                    })
                    .build().show();
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private LinearLayout llDeleteImage;
        private RelativeLayout rlProgressBar;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
        }
    }
}
