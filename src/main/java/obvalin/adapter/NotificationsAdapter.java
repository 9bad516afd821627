/*
 * Each stored AppNotification becomes a padded TextView built in code, with its message on the
 * first line and its timestamp on the second. The list is kept as passed and never replaced, so
 * new notifications appear only after the caller changes that same list and notifies the adapter.
 */
package obvalin.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.model.AppNotification;
import obvalin.utility.Utils;

/**
 * The stored notifications, each its message and the time it came.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * The list is held as given; getItemCount and binding read it directly each time.
     */
    private final ArrayList<AppNotification> notifications;

    public NotificationsAdapter(Activity activity, ArrayList<AppNotification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is no inflated layout: the row is the TextView, padded by 12 passed through
        // Utils.dpToPx on every side.
        TextView textView = new TextView(activity);
        int pad = Utils.dpToPx(activity, 12);
        textView.setPadding(pad, pad, pad, pad);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppNotification notification = notifications.get(position);
        // Both message and timestamp go through Utils.assign before being joined with a newline.
        holder.tvNotification.setText(Utils.assign(notification.getMessage()) + "\n" + Utils.assign(notification.getTimeStamp()));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNotification;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvNotification = itemView;
        }
    }
}
