/*
 * Shows a list of vehicle services as rows with a check icon, and lets a tap flip a service
 * between active and inactive. Rows are bound from the list passed to the constructor. A tap
 * changes the active flag on the item at the same position in the activity's vehicleServices list,
 * asks the activity to refresh its save button, then redraws every row so the icons match the new
 * flags.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.EditDriverProfile;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.VehicleServices;

public class VehicleServicesAdapter extends RecyclerView.Adapter<VehicleServicesAdapter.ViewHolder> {
	private EditDriverProfile activity;
	private ArrayList<VehicleServices> vehicleServices;
	/**
	 * Points at this adapter itself so the click lambda can call notifyDataSetChanged on it.
	 */
	private VehicleServicesAdapter vehicleServicesAdapter;
	
	public VehicleServicesAdapter(EditDriverProfile activity, ArrayList<VehicleServices> vehicleServices){
		this.activity = activity;
		this.vehicleServices = vehicleServices;
		vehicleServicesAdapter = this;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_list_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final VehicleServices vehicleService = vehicleServices.get(position);
		holder.tvService.setText(vehicleService.getName());
		// Only the last row hides its bottom divider; every other row sets it visible again,
		// because holders are recycled between positions.
		if(position == vehicleServices.size()-1) {
			holder.vwBottom.setVisibility(View.GONE);
		} else {
			holder.vwBottom.setVisibility(View.VISIBLE);
		}
		// Only 1 counts as active; any other value shows the grey icon.
		if(vehicleService.isActive() == 1){
			holder.tvService.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
		} else {
			holder.tvService.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_grey, 0);
		}
		holder.tvService.setOnClickListener(view -> {
			// A flag of 0 becomes 1, and any other value becomes 0. The position was captured when
			// the row was bound.
			if(activity.vehicleServices.get(position).isActive() == 0){
				activity.vehicleServices.get(position).setActive(1);
			} else {
				activity.vehicleServices.get(position).setActive(0);
			}
			activity.setVehicleServicesSaveButtonVisibility();
			// Rebinds every row, not just the tapped one.
			vehicleServicesAdapter.notifyDataSetChanged();
		});
	}

	@Override
	public int getItemCount() {
		return vehicleServices.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvService;
		private View vwBottom;

		ViewHolder(View itemView) {
			super(itemView);
			tvService = (TextView) itemView.findViewById(R.id.tvService);
			vwBottom = itemView.findViewById(R.id.vwBottom);
		}
	}
}
