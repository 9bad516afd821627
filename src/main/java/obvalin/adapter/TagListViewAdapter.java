/*
 * Lists tag strings as checkboxes and remembers which ones the user ticks, keyed by row position
 * in checkedTags.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;

public class TagListViewAdapter extends RecyclerView.Adapter<TagListViewAdapter.ViewHolder> {

    private VerificationActivity activity;
    private ArrayList<String> tagsList;
    private SparseBooleanArray checkedTags = new SparseBooleanArray();

    public TagListViewAdapter(Activity activity, ArrayList<String> tagsList) {
        this.tagsList = tagsList;
        // The cast throws unless the activity passed in is a VerificationActivity.
        this.activity = (VerificationActivity) activity;
    }

    @Override
    public TagListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_tkn_checklist_item, null);
        return new TagListViewAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(TagListViewAdapter.ViewHolder viewHolder, int position) {
        viewHolder.cbCheckListItem.setText(tagsList.get(position));
        // A position that was never ticked reads as false, the SparseBooleanArray default, so a
        // recycled checkbox always gets reset.
        viewHolder.cbCheckListItem.setChecked(checkedTags.get(position));

        // The checked state is kept per position in checkedTags, not with tagsList.
        viewHolder.cbCheckListItem.setOnClickListener(v -> {
            // The position is read at click time, and isChecked already reflects the toggle this
            // click just made.
            checkedTags.put(viewHolder.getAdapterPosition(), viewHolder.cbCheckListItem.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
        }
    }
}
