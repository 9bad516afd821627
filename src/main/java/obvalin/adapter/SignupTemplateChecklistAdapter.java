/*
 * Each entry of a sign-up checklist field gets a row inflated from layout_tkn_checklist_item, with
 * a ticked or unticked icon. The adapter and the CustomField work from the same items list. Each
 * accepted tap flips one entry, rebuilds fleet_data from every entry, and then rebinds only that
 * row.
 */
package obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;

/**
 * The entries of a sign-up checklist field; a tap toggles an entry and writes the whole list
 * back into the field's fleet_data as JSON (unless the field is read only).
 */
public final class SignupTemplateChecklistAdapter extends RecyclerView.Adapter<SignupTemplateChecklistAdapter.ViewHolder> {

    private final VerificationActivity activity;
    private final ArrayList<CustomFieldCheckListItem> items;
    private final CustomField customField;

    public SignupTemplateChecklistAdapter(VerificationActivity activity, ArrayList<CustomFieldCheckListItem> items, CustomField customField) {
        this.activity = activity;
        this.items = items;
        this.customField = customField;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_tkn_checklist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomFieldCheckListItem item = items.get(position);
        holder.tvValue.setText(item.getValue());
        // The icon is the only sign of the entry's state, and it is redrawn from getCheck on every
        // bind.
        holder.ivCheck.setImageResource(item.getCheck() ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
        holder.itemView.setOnClickListener(v -> {
            // A read-only field still shows its rows but ignores taps, so neither the entry nor
            // fleet_data changes.
            if (customField.isReadOnly()) return;
            // setCheck takes a String, so the flipped boolean is passed as "true" or "false".
            item.setCheck(String.valueOf(!item.getCheck()));
            // The whole list is serialised on each tap, so fleet_data holds every entry's state,
            // not just the one that changed.
            customField.setFleet_data(new Gson().toJson(items));
            // Only this row is rebound, to redraw its icon; the position is read at tap time.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivCheck;
        final TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
