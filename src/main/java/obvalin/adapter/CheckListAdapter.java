/*
 * Each item's check box is rebound from its CustomFieldCheckListItem, with the listener detached
 * while the stored state is applied so that binding fires no change. A user tick first writes the
 * new state into the item. Outside edit mode, upload then serializes the whole list, marks the
 * adapter busy and posts the list with the task's job id and current location. While the adapter
 * is busy, any further tick is reverted at once, so at most one update is in flight.
 */
package obvalin.adapter;

import android.widget.CheckBox;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.activities.CheckListActivity;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;

/**
 * The items of a checklist custom field, one check box each. On the edit-task screen a tick only
 * changes the list (the edit is saved with the task); on the task screen it sends the whole list
 * to the server at once, and getStatus() says an update is in flight. A refused update puts the
 * tick back. A read-only field can't be ticked.
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    private final CheckListActivity activity;
    private final ArrayList<CustomFieldCheckListItem> items;
    private final boolean isEditTask;
    private final CustomField customField;
    /**
     * Set just before the request and cleared in both callbacks; the check-change listener reads
     * it to refuse new ticks.
     */
    private boolean updating;

    public CheckListAdapter(CheckListActivity activity, ArrayList<CustomFieldCheckListItem> items, boolean isEditTask, CustomField customField) {
        this.activity = activity;
        this.items = items;
        this.isEditTask = isEditTask;
        this.customField = customField;
    }

    /** true while a change is being sent to the server. */
    public boolean getStatus() {
        return updating;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomFieldCheckListItem item = items.get(position);
        // The listener is detached first, because setChecked on a recycled holder would otherwise
        // fire the previous item's listener and upload it.
        holder.cbItem.setOnCheckedChangeListener(null);
        holder.cbItem.setText(item.getValue());
        holder.cbItem.setChecked(item.getCheck());
        holder.cbItem.setEnabled(!customField.isReadOnly());
        holder.cbItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updating) {
                // A tick made during an upload is undone on the box and never reaches the item.
                buttonView.setChecked(!isChecked);
                return;
            }
            // The item stores its check as a string, so the boolean is converted before it is
            // written.
            item.setCheck(String.valueOf(isChecked));
            if (!isEditTask) {
                upload(item, isChecked);
            }
        });
    }

    private void upload(final CustomFieldCheckListItem item, final boolean isChecked) {
        // The list is serialized after the tick was written into it, so the payload carries the
        // new state. The same string becomes fleet_data only after the server accepts it.
        final String data = new Gson().toJson(items);
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", customField.getLabel())
                .add("data", data)
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        updating = true;
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        updating = false;
                        customField.setFleet_data(data);
                    }

                    @Override
                    public void failure(APIError error) {
                        updating = false;
                        // Failure restores the item's previous state. notifyItemChanged then
                        // rebinds that row, which redraws the box from the item without a new
                        // upload, because the listener is detached during binding.
                        item.setCheck(String.valueOf(!isChecked));
                        notifyItemChanged(items.indexOf(item));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox cbItem;

        ViewHolder(CheckBox itemView) {
            super(itemView);
            cbItem = itemView;
        }
    }
}
