/*
 * Shows a task's attached images as rounded thumbnails in a RecyclerView owned by
 * TaskDetailsActivity. Each thumbnail gets a progress overlay while its item uploads, and a delete
 * control while the task is still open. Tapping a thumbnail opens a gallery dialog over every
 * image. Tapping delete runs checkDeleteStatus, which refuses while any item is busy or has no id,
 * asks for confirmation, then calls deleteImage. deleteImage drops the item and its history entry,
 * then either records the deletion in the local Realm store or sends it to the server and stores
 * the outcome on the item's event.
 */
package obvalin.adapter;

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

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.location.LocationUtils;
import obvalin.model.AddImageItem;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.ViewHolder> {

    private TaskDetailsActivity activity;
    /**
     * The same list object the caller passed in, not a copy, so removals made in deleteImage are
     * visible to the caller and the caller's changes are visible here.
     */
    private ArrayList<AddImageItem> imagesList;
    private static final String TAG = AddedImagesAdapter.class.getSimpleName();

    public AddedImagesAdapter(TaskDetailsActivity activity, ArrayList<AddImageItem> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public AddedImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new AddedImagesAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final AddedImagesAdapter.ViewHolder viewHolder, final int position) {
        final AddImageItem addImageItem = imagesList.get(position);
        final String image = addImageItem.getImage();
        // The overlay follows the item's event only at bind time, so the row has to be rebound
        // after the event changes for the overlay to appear or disappear.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        if (image.startsWith("https://") || addImageItem.getImage().startsWith("http://")) {
            Picasso.get()
                    .load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(viewHolder.imgSnapshot);
        } else {
            Picasso.get()
                    .load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }

        // The position is the one captured at this bind, and the dialog opens at that index of the
        // full image list.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImages(position);
            }
        });
        // With no current task, neither the delete control's visibility nor its listener is set,
        // so a recycled holder keeps whatever the previous binding left on it.
        if (activity.getCurrentTask() != null) {
            if (!activity.getCurrentTask().isCompleted()) {
                viewHolder.llDeleteImage.setOnClickListener(view -> checkDeleteStatus(position));
            }
            viewHolder.llDeleteImage.setVisibility(activity.getCurrentTask().isCompleted() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Deletion goes ahead only when every item in the list is idle and has a non-empty id, so one
     * busy or id-less item blocks deleting any image, and the snackbar names that item's activity.
     */
    private void checkDeleteStatus(final int position) {
        try {
            final AddImageItem addImageItem = imagesList.get(position);
            for (AddImageItem item : imagesList) {
                if (!item.getEvent().isIdle() || item.getId().equalsIgnoreCase("")) {
                    // A message such as "Uploading..." becomes "Please wait: Uploading is in
                    // progress...".
                    String message = item.getEvent().getMessage(activity);
                    message = message.replace("...", "");
                    message = "Please wait: " + message + " is in progress...";
                    Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
                    return;
                }
            }
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The item is marked DELETING before the request starts; deleteImage
                            // later replaces this with a success or failure event.
                            addImageItem.setEvent(Constants.ActionEvent.DELETING);
                            deleteImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }
                    })
                    .build().show();
        } catch (Exception e) {
            // Any exception from the checks or the dialog, such as an out-of-range position, ends
            // here and shows the upload-wait snackbar instead of the confirmation.
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...",
                    activity.getWindow().getDecorView(), 2);
            activity.getCurrentTask().getTask_history().add(new TaskHistory());
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private LinearLayout llDeleteImage;
        private RelativeLayout rlProgressBar;

        ViewHolder(final View itemView) {
            super(itemView);
            this.snapshotView = itemView;
            imgSnapshot = (ImageView) itemView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = (LinearLayout) snapshotView.findViewById(R.id.llDeleteImage);
        }

    }

    /**
     * Builds parallel URL and caption lists in list order, so index n in each refers to the same
     * item and position selects the image the dialog starts on.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>(), imageListCaption = new ArrayList<>();
        for (final AddImageItem addImageItem : imagesList) {
            imageListUrl.add(addImageItem.getImage());
            imageListCaption.add(addImageItem.getCaption());
        }
        new AddImagesDialog.Builder(activity).images(imageListUrl).caption(imageListCaption).title("Images")
                .position(position).build().show();
    }

    /**
     * The item leaves the list before any request, so the adapter no longer holds it even if the
     * server call fails; only the item's event then records the failure.
     */
    private void deleteImage(final int position) {
        try {
            final AddImageItem imageItem = imagesList.get(position);
            imagesList.remove(position);
            ArrayList<TaskHistory> history = activity.getCurrentTask().getTask_history();
            // Only the first "image_added" entry whose id matches is removed; the break stops the
            // loop right after remove(i) shifts the later entries down.
            for (int i = 0; i < history.size(); i++) {
                TaskHistory historyItem = history.get(i);
                if (historyItem.getType().equals("image_added")) {
                    if (historyItem.getId().equals(imageItem.getId())) {
                        activity.getCurrentTask().getTask_history().remove(i);
                        break;
                    }
                }
            }
            final String id = Utils.assign(imageItem.getId());
            // With caching required, the updated task is saved to Realm and the deletion is
            // recorded there, and the method returns without calling itemAdded or the server.
            if (AppManager.getInstance().isCachingRequired(activity)) {
                RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                Log.e(TAG, imageItem.getImage() + "   " + activity.getCurrentTask().getJob_id() + " " + id);
                RealmOperations.deleteImage(activity, imageItem.getImage(), null, "image_deleted", activity.getCurrentTask().getJob_id(), id);
                return;
            } else {
                // Tells the activity that an image_deleted change happened, before the request is
                // sent.
                activity.itemAdded("image_deleted");
            }
            // The request carries the access token, the change type, the job id, the image's id
            // and the device's current latitude and longitude.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "image_deleted")
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("id", id)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    imageItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_DELETED);
                }

                @Override
                public void failure(APIError error) {
                    // If the error body parses as a UniversalPojo that flags the job as removed,
                    // the activity is told the task was deleted, with the error's message.
                    imageItem.setEvent(Constants.ActionEvent.FAILED_TO_DELETE);
                    UniversalPojo universalPojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
                    if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                        activity.onTaskDeleted(error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions anywhere above, such as a missing current task, show the upload-wait
            // snackbar; an item removed before the exception stays removed.
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...",
                    activity.getWindow().getDecorView(), 2);
        }
    }
}
