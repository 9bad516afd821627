package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.CustomField;

/**
 * One row per custom field, showing only its label. The row count always equals the size of the
 * list given to the constructor.
 */
public final class VerificationDocumentsAdapter extends RecyclerView.Adapter<VerificationDocumentsAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private ArrayList<CustomField> customFields;

    /**
     * Instantiates a new Verification documents adapter.
     *
     * @param activity        the activity
     * @param customFields the custom fields
     */
    public VerificationDocumentsAdapter(Activity activity, ArrayList<CustomField> customFields) {
        this.activity = activity;
        // The list is kept by reference, so changes the caller makes to it appear after a notify
        // call without building a new adapter.
        this.customFields = customFields;
    }

    @Override
    public VerificationDocumentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row layout params sized for the
        // RecyclerView, which attaches the row itself.
        View notificationView = inflater.inflate(R.layout.tkn_verification_item, parent, false);
        return new ViewHolder(notificationView);
    }

    @Override
    public void onBindViewHolder(VerificationDocumentsAdapter.ViewHolder viewHolder, final int position) {
        // The label is read at bind time using the activity, not stored in the holder.
        viewHolder.tvVerificationItem.setText(customFields.get(position).getLabelName(activity));
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        private TextView tvVerificationItem;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvVerificationItem = (TextView) itemView.findViewById(R.id.tvVerificationItem);
        }
    }
}
