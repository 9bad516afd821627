/*
 * Each CancelReason becomes a RadioButton built in code that shows its text and, on every bind,
 * the checked state read from isChecked. A tap only reports the row's position and reason text to
 * the OnItemCheckedListener. A new checked state appears after the list is changed and bound
 * again, for example through updateAdapter.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.listener.OnItemCheckedListener;
import obvalin.model.CancelReason;

/**
 * The rows of the reason dialog: one radio button per reason; a tap reports its position and text.
 */
public class DialogListWithRadioButtonAdapter extends RecyclerView.Adapter<DialogListWithRadioButtonAdapter.ViewHolder> {

    private final Context context;
    private final OnItemCheckedListener listener;
    private ArrayList<CancelReason> reasons;

    public DialogListWithRadioButtonAdapter(Context context, OnItemCheckedListener listener, ArrayList<CancelReason> reasons) {
        this.context = context;
        this.listener = listener;
        this.reasons = reasons;
    }

    /**
     * This swaps the whole list and redraws every row, because notifyDataSetChanged says nothing
     * about which rows changed.
     */
    public void updateAdapter(ArrayList<CancelReason> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RadioButton radioButton = new RadioButton(context);
        radioButton.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(radioButton);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CancelReason reason = reasons.get(position);
        holder.rbReason.setText(reason.getReason());
        holder.rbReason.setChecked(reason.isChecked());
        holder.rbReason.setOnClickListener(v -> {
            // The position is read when the button is tapped, not when it is bound, so it stays
            // right after rows move; NO_POSITION, a row that has no place in the adapter at the
            // moment, is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // The reason is read from the current list, which updateAdapter may have replaced
                // since this row was bound.
                listener.onItemChecked(pos, reasons.get(pos).getReason());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return reasons == null ? 0 : reasons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton rbReason;

        ViewHolder(RadioButton itemView) {
            super(itemView);
            rbReason = itemView;
        }
    }
}
