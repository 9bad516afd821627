/*
 * Turns a reverse-bid request into three tappable bid chips. setList works out the step, fills the
 * values and hides the list when there are none. Binding formats each value with the currency and
 * wires its tap to the callback together with the request's parentId.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * The bid chips of a reverse-bid request: the next bids above the current one, one step apart
 * (the request's step size, else its increment percent of the initial bid). A tap hands the
 * chip and the request's position to the callback.
 */
public class BidIncrementAdapter extends RecyclerView.Adapter<BidIncrementAdapter.ViewHolder> {

	public interface Callback {
		void onClick(BidIncrementVal incrementVal, int parentId);
	}

	/**
	 * Number of chips offered above the current bid.
	 */
	private static final int CHIPS = 3;

	private final Callback callback;
	private final ArrayList<BidIncrementVal> values = new ArrayList<>();
	private String currency = "";
	/**
	 * Handed back with every tap so the callback knows which request the chip belongs to; one
	 * adapter holds one request at a time.
	 */
	private int parentId;

	public BidIncrementAdapter(RecyclerView recyclerView, Callback callback) {
		this.callback = callback;
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
	}

	public void setList(int parentId, String currency, double initialBid, double incrementPercent, double currentBid,
						double stepSize, RecyclerView recyclerView) {
		this.parentId = parentId;
		this.currency = currency;
		values.clear();
		// A positive step size wins, otherwise a percent of the initial bid is used. With step
		// size 0, initial bid 200 and percent 5 the step is 10, so a current bid of 230 gives
		// chips 240, 250 and 260 before Utils.currencyPrecision.
		double step = stepSize > 0 ? stepSize : initialBid * incrementPercent / 100;
		// With no step size and a zero percent or initial bid the list stays empty, so the row is
		// hidden instead of showing chips equal to the current bid.
		if (step > 0) {
			for (int i = 1; i <= CHIPS; i++) {
				values.add(new BidIncrementVal(Utils.currencyPrecision(currentBid + step * i)));
			}
		}
		recyclerView.setVisibility(values.isEmpty() ? View.GONE : View.VISIBLE);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bid_increment, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		BidIncrementVal value = values.get(position);
		holder.tvBidValue.setText(Utils.formatCurrencyValue(currency, value.getValue()));
		holder.tvBidValue.setOnClickListener(v -> callback.onClick(value, parentId));
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView tvBidValue;

		ViewHolder(View itemView) {
			super(itemView);
			tvBidValue = itemView.findViewById(R.id.tvBidValue);
		}
	}
}
