/*
 * Shows the cancel reasons held in the shared Data.cancelOptionsList as radio-style rows. The
 * count and each item are read from that list when asked, so the adapter keeps no copy, and the
 * checked flags live on the CancelOption objects themselves.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.CancelOption;

/** The reasons of Data.cancelOptionsList; a tap checks that one alone and tells the callback. */
public class CancelOptionsListAdapter extends BaseAdapter {

	public interface Callback {
		void onOptionChecked();
	}

	private final Activity activity;
	private final Callback callback;

	public CancelOptionsListAdapter(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return Data.cancelOptionsList == null ? 0 : Data.cancelOptionsList.size();
	}

	@Override
	public CancelOption getItem(int position) {
		return Data.cancelOptionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_cancel_option, parent, false);
		}
		CancelOption option = getItem(position);
		((TextView) convertView.findViewById(R.id.textViewCancelOption)).setText(option.name);
		((ImageView) convertView.findViewById(R.id.imageViewCancelOptionCheck))
				.setImageResource(option.checked ? R.drawable.ic_new_radio_cheched : 0);
		// Set on every call because a recycled row may have served another position.
		convertView.setOnClickListener(v -> {
			// Unchecks all options first, so at most one stays checked.
			for (CancelOption other : Data.cancelOptionsList) {
				other.checked = false;
			}
			getItem(position).checked = true;
			// Runs after the flags change, so the callback can find the chosen option in the list.
			callback.onOptionChecked();
		});
		return convertView;
	}
}
