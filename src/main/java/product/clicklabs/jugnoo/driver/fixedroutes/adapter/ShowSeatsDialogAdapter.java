/*
 * Each cell shows one entry of bookedSeats as text, in list order. The list is held by reference,
 * so changes the caller makes appear only after a notify call on this adapter.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.R;

/** The booked seat numbers, one cell each. */
public class ShowSeatsDialogAdapter extends RecyclerView.Adapter<ShowSeatsDialogAdapter.ViewHolder> {

    private final ArrayList<Integer> bookedSeats;
    private final Activity activity;

    public ShowSeatsDialogAdapter(ArrayList<Integer> bookedSeats, Activity activity) {
        this.bookedSeats = bookedSeats;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_seat_number, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The Integer goes through String.valueOf(Object), so a null entry shows as the text
        // "null" instead of throwing.
        holder.tvSeatNumber.setText(String.valueOf(bookedSeats.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads from it.
        return bookedSeats == null ? 0 : bookedSeats.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSeatNumber;

        ViewHolder(View itemView) {
            super(itemView);
            tvSeatNumber = itemView.findViewById(R.id.tvSeatNumber);
        }
    }
}
