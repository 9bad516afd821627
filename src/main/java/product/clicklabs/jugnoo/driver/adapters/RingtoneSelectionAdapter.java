/*
 * Shows a list of RingtoneModel rows with a check icon on the checked ones and keeps a single
 * choice. A tap unchecks every tone, checks the tapped one, redraws all rows and tells the
 * callback. setList swaps in the caller's list itself, with no copy.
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

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Fonts;

/** The ringtone picker's rows: one is checked; a tap checks that one and hands it to the callback. */
public class RingtoneSelectionAdapter extends RecyclerView.Adapter<RingtoneSelectionAdapter.ViewHolder> {

	public interface Callback {
		void onRingtoneClick(int pos, RingtoneModel category);
	}

	private final Activity activity;
	private final Callback callback;
	private ArrayList<RingtoneModel> ringtones = new ArrayList<>();

	public RingtoneSelectionAdapter(Activity activity, RecyclerView recyclerView, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

	public void setList(ArrayList<RingtoneModel> ringtones) {
		this.ringtones = ringtones;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_ringtone, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		RingtoneModel ringtone = ringtones.get(position);
		holder.tvRingtone.setText(ringtone.getName());
		// Relative drawables put the icon at the row's end side, which follows right-to-left
		// layouts.
		holder.tvRingtone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
				ringtone.isChecked() ? R.drawable.ic_check_circle : R.drawable.ic_check_circle_grey, 0);
		holder.itemView.setOnClickListener(v -> {
			// Read at tap time, since the position bound earlier may be stale after the list
			// changes; NO_POSITION, as while a row is being removed, ignores the tap.
			int pos = holder.getAdapterPosition();
			if (pos == RecyclerView.NO_POSITION) {
				return;
			}
			for (RingtoneModel item : ringtones) {
				item.setChecked(false);
			}
			ringtones.get(pos).setChecked(true);
			// Every row redraws, because the previously checked row also loses its check icon.
			notifyDataSetChanged();
			callback.onRingtoneClick(pos, ringtones.get(pos));
		});
	}

	@Override
	public int getItemCount() {
		return ringtones.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView tvRingtone;

		ViewHolder(View itemView) {
			super(itemView);
			tvRingtone = itemView.findViewById(R.id.tvRingtone);
			// Set once per holder when it is created rather than on each bind.
			tvRingtone.setTypeface(Fonts.mavenRegular(itemView.getContext()));
		}
	}
}
