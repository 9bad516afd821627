/*
 * Each open-market task gets one row built in code: a single text block listing all of its pickups
 * and then all of its deliveries, above a decline button and an accept button. Both buttons call
 * OnJobStatusChangedListener.changeJobStatus with true for accept or false for decline, the task's
 * first stop and the row's position when tapped. updateList swaps the list and binds every row
 * again.
 */
package obvalin.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.listener.OnJobStatusChangedListener;
import obvalin.model.FreeLancerTaskModel.FreelancerTask;
import obvalin.model.NewTask;
import obvalin.utility.Utils;

/**
 * The open-market tasks of a day: each stop (type, time, address) with accept and decline, which
 * go to the listener with the task's first stop and its position.
 */
public class FreelancerTaskAdapter extends RecyclerView.Adapter<FreelancerTaskAdapter.ViewHolder> {

    private final Activity activity;
    private final OnJobStatusChangedListener listener;
    private ArrayList<FreelancerTask> tasks;

    public FreelancerTaskAdapter(Activity activity, OnJobStatusChangedListener listener, ArrayList<FreelancerTask> tasks) {
        this.activity = activity;
        this.listener = listener;
        this.tasks = tasks;
    }

    /**
     * This replaces the list reference and then redraws all rows, since nothing tells which tasks
     * changed.
     */
    public void updateList(ArrayList<FreelancerTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dpToPx(activity, 12);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FreelancerTask task = tasks.get(position);
        StringBuilder text = new StringBuilder();
        // Pickups are added before deliveries, so the first stop is the first pickup whenever the
        // task has one. Elements are read as Object and cast, so an element that is not a NewTask
        // throws ClassCastException here.
        List<NewTask> stops = new ArrayList<>();
        if (task.getPickups() != null) for (Object stop : task.getPickups()) stops.add((NewTask) stop);
        if (task.getDeliveries() != null) for (Object stop : task.getDeliveries()) stops.add((NewTask) stop);
        for (NewTask stop : stops) {
            // A blank line goes between stops and none before the first: two stops give type, two
            // spaces, time, then the address, a blank line, and the second stop laid out the same
            // way.
            if (text.length() > 0) text.append("\n\n");
            text.append(stop.getTaskTypeText(activity)).append("  ").append(stop.getTimeAndDateOfTask(activity))
                    .append("\n").append(Utils.assign(stop.getJobAddress()));
        }
        holder.tvStops.setText(text);
        // A task with no pickups and no deliveries shows empty text, and both buttons then pass
        // null as the stop.
        final NewTask firstStop = stops.isEmpty() ? null : stops.get(0);
        // The position is read on tap rather than captured at bind time, so it matches the row's
        // place after earlier rows were removed.
        holder.btnAccept.setOnClickListener(v -> listener.changeJobStatus(true, firstStop, holder.getAdapterPosition()));
        holder.btnDecline.setOnClickListener(v -> listener.changeJobStatus(false, firstStop, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvStops;
        private final Button btnAccept, btnDecline;

        ViewHolder(LinearLayout row) {
            super(row);
            tvStops = new TextView(row.getContext());
            row.addView(tvStops);
            LinearLayout buttons = new LinearLayout(row.getContext());
            // Decline is added to the button row first, so it comes before accept in the default
            // horizontal LinearLayout.
            btnDecline = new Button(row.getContext());
            btnDecline.setText(Restring.getString(row.getContext(), R.string.decline_text));
            btnAccept = new Button(row.getContext());
            btnAccept.setText(Restring.getString(row.getContext(), R.string.status_action_accept));
            buttons.addView(btnDecline);
            buttons.addView(btnAccept);
            row.addView(buttons);
        }
    }
}
