/*
 * Each stop of the task being built becomes one padded TextView made in code, with no layout file.
 * The adapter reads the activity's list directly, so rows change only when that list changes and
 * the adapter is told. A tap hands the bound TaskCreated back to CreateTaskActivity.editTask.
 */
package obvalin.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obvalin.activities.CreateTaskActivity;
import obvalin.appdata.Restring;
import obvalin.model.TaskCreated;
import obvalin.utility.Utils;

/**
 * The stops of the task being created (type, address, time); a tap opens that stop in the form.
 */
public class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    private final CreateTaskActivity activity;
    /**
     * This is the list the caller passed in, held as given, so edits to it show after the caller
     * notifies this adapter.
     */
    private final List<TaskCreated> tasks;

    public CreatedTasksListAdapter(CreateTaskActivity activity, List<TaskCreated> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is no layout file: the row is the TextView itself, padded on all four sides by 12
        // passed through Utils.dpToPx.
        TextView textView = new TextView(activity);
        int pad = Utils.dpToPx(activity, 12);
        textView.setPadding(pad, pad, pad, pad);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TaskCreated task = tasks.get(position);
        // There are three lines: the type's label fetched through Restring from its resource id,
        // then the address, then the date, each passed through Utils.assign.
        holder.tvTask.setText(Restring.getString(activity, task.getTaskType().resourceId) + "\n"
                + Utils.assign(task.getAddress()) + "\n" + Utils.assign(task.getDate()));
        // The lambda keeps the TaskCreated bound here, so a tap edits that object even if the list
        // is read again later.
        holder.tvTask.setOnClickListener(v -> activity.editTask(task));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTask;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvTask = itemView;
        }
    }
}
