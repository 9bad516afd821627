/*
 * Shows a list of written reviews, each with its text, an age in days and a nested horizontal
 * strip of badge images. Every bind creates a fresh BadgesAdapter in feedback mode over that
 * review's image addresses. So the strip's sliding offset starts again from zero for each row.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.DriverProfileActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.UserData;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.viewholder> {

    ArrayList<UserData.FeedBacks> feedbacks;

    Activity activity;

    public FeedBackAdapter(Activity activity, ArrayList<UserData.FeedBacks> feedbacks) {
       this.feedbacks=feedbacks;
       this.activity=activity;
    }


    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_feedback, parent, false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // The three values are read from the same list entry, so position must be within
        // feedbacks.size() as reported by getItemCount.
        ArrayList<String> images=feedbacks.get(position).getImageAdd();
        String review=feedbacks.get(position).getReview();
        String createdAt=feedbacks.get(position).getCreatedAt();

        holder.textView.setText(review);
        // The layout manager and adapter are set again on every bind, because a recycled holder
        // still holds the previous review's strip.
        holder.rvBadge.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        holder.rvBadge.setAdapter(new BadgesAdapter(activity,images,true));
        // The difference from createdAt is cast to int and formatted, so a result of 3 shows as "3
        // days ago".
        int days= (int) DriverProfileActivity.dateDiffFromToday(createdAt);
        holder.createdAt.setText(days+" days ago");

    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    class viewholder extends RecyclerView.ViewHolder {
        TextView textView;
        RecyclerView rvBadge;
        TextView createdAt;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            // These IDs come from list_feedback, the only layout this adapter inflates.
            textView=itemView.findViewById(R.id.tvReview);
            rvBadge=itemView.findViewById(R.id.rvBadge);
            createdAt=itemView.findViewById(R.id.createdAt);

        }
    }

}
