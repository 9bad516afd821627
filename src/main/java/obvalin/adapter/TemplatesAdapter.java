/*
 * Shows a list of template strings and hands the tapped one back to the caller. A row tap puts the
 * string under "selected_template" in a result Intent, sets RESULT_OK and finishes the hosting
 * activity.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.utility.Utils;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's list is what the rows show.
     */
    private final ArrayList<String> mDataSet;
    private final Activity activity;

    public TemplatesAdapter(Activity mActivity, ArrayList<String> mTemplatesArray) {
        this.mDataSet = mTemplatesArray;
        this.activity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskItem = LayoutInflater.from(activity).inflate(R.layout.tkn_template_item_create_task, parent, false);

        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the bound position argument.
        holder.tvTemplate.setText(mDataSet.get(holder.getAdapterPosition()));
        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                // The position is read again at tap time, so the string matches the row as it
                // stands when tapped.
                extras.putString("selected_template", mDataSet.get(holder.getAdapterPosition()));
                data.putExtras(extras);
                // The result must be set before finish so it reaches the activity that started
                // this screen.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                // The keyboard is hidden using the tapped view after finish has been called.
                Utils.hideSoftKeyboard(activity, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTemplate;
        private final RelativeLayout rlParent;


        ViewHolder(View itemView) {
            super(itemView);
            tvTemplate = (TextView) itemView.findViewById(R.id.tvTemplate);
            rlParent = (RelativeLayout) itemView.findViewById(R.id.rlParent);
        }
    }
}
