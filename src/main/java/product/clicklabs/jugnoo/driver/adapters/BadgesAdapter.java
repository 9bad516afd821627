/*
 * Fills a RecyclerView with circular badge images loaded by Picasso, in one of two modes fixed by
 * the constructor. List mode reads UserData.Badges and shows each badge's image, name and a
 * "+count" label. Feedback mode reads plain image addresses and slides each row sideways as it
 * binds. The forFeedBack flag picks the layout, the data list and the item count, so all three
 * stay in step.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.UserData;

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.viewholder> {

    /**
     * Running horizontal offset for feedback mode: each bind moves its row by the current value,
     * then lowers the value by 80.
     */
    float margin=0;
    TranslateAnimation anim;
    Activity activity;
    boolean forFeedBack=false;
    public static boolean badgeCLicked=false;

    /**
     * Starts empty, so the list-mode constructor still leaves it non-null; imageBadges is left
     * unset in feedback mode.
     */
    ArrayList<String> collectedBadges=new ArrayList<>();

    ArrayList<UserData.Badges> imageBadges;

    public BadgesAdapter(Activity activity, ArrayList<UserData.Badges> imageBadges) {
        this.imageBadges=imageBadges;
        this.activity=activity;

    }

    public BadgesAdapter(Activity activity, ArrayList<String> imageBadges, boolean forFeedback) {
        this.collectedBadges=imageBadges;
        this.activity=activity;
        this.forFeedBack=forFeedback;
        // Built while margin is still 0, so its end position has no shift.
        anim = new TranslateAnimation(0, margin, 0, 0);
        anim.setDuration(1000);
        anim.setFillAfter(true);

    }

    @NonNull
    @Override
    public BadgesAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if(forFeedBack)
             v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_badges_feedback, parent, false);
        else v=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_badges, parent, false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BadgesAdapter.viewholder holder, int position) {
        if(forFeedBack){
            // The offset depends on bind order, not position. Binding rows 0, 1 and 2 in turn
            // shifts them by 0, -80 and -160. The field is never reset, so a row bound again later
            // gets a further, more negative shift.
            holder.itemView.animate().translationXBy(margin).setDuration(1000);
            String image=collectedBadges.get(position);
            margin=margin-80;
            Picasso.get().load(image).transform(new CircleTransform()).into(holder.imageView);

        }
        else {

            String image = imageBadges.get(position).getBadgeAddress();
            String name = imageBadges.get(position).getBadgeName();
            int count = imageBadges.get(position).getCount();
            // A count of 3 shows as "+3".
            String countS = "+" + count;

            Picasso.get().load(image).transform(new CircleTransform()).into(holder.imageView);
            holder.textView.setText(name);
            holder.badgeCount.setText(countS);

        }

    }

    @Override
    public int getItemCount() {
        // Must match the list that onBindViewHolder reads in the same mode, or positions would
        // index into the wrong list.
        if(forFeedBack)
            return collectedBadges.size();
        return imageBadges.size();
    }

    class viewholder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        View border;
        TextView badgeCount;
        RelativeLayout rlBadgeCount;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            // Every view is looked up whichever layout was inflated; feedback mode only uses
            // imageView.
            imageView=itemView.findViewById(R.id.profileImg);
            textView=itemView.findViewById(R.id.tvBadgeName);
            border=itemView.findViewById(R.id.summary_badge);
            badgeCount=itemView.findViewById(R.id.badgeCount);
            rlBadgeCount=itemView.findViewById(R.id.rlBadgeCount);

        }
    }

}
