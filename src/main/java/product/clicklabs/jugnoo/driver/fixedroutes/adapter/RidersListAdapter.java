/*
 * Each row binds one rider from the list passed to setData. isOnboarding decides both which stop
 * the row names and which buttons it shows. hmAddresses maps a stop id to its Stops. Taps go to
 * the Callback with the row's rider, and the adapter changes no rider status itself, so the caller
 * must call setData again to refresh the rows after acting.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops;
import product.clicklabs.jugnoo.driver.utils.Fonts;

/**
 * The riders boarding or leaving at a stop. A rider still to board can be checked in by QR or OTP,
 * or cancelled; a rider on board can be dropped.
 */
public class RidersListAdapter extends RecyclerView.Adapter<RidersListAdapter.ViewHolder> {

    public interface Callback {
        void onScanClick(Riders rider);

        void onOTPClick(Riders rider);

        void onCancelClick(Riders rider);

        void onOffboardClick(Riders rider);
    }

    private final Activity activity;
    private final Callback callback;
    private HashMap<Integer, Stops> hmAddresses;
    private ArrayList<Riders> riders = new ArrayList<>();
    private boolean isOnboarding = true;

    public RidersListAdapter(Activity activity, HashMap<Integer, Stops> hmAddresses, Callback callback) {
        this.activity = activity;
        this.hmAddresses = hmAddresses;
        this.callback = callback;
    }

    /**
     * Keeps the caller's list by reference rather than a copy and redraws every row.
     */
    public void setData(boolean isOnboarding, ArrayList<Riders> riders, HashMap<Integer, Stops> hmAddresses) {
        this.isOnboarding = isOnboarding;
        this.riders = riders;
        this.hmAddresses = hmAddresses;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_shuttle_rider, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Riders rider = riders.get(position);
        holder.tvName.setText(rider.getUserName());
        // Names the stop at the other end of the trip. For example, while onboarding, a rider
        // whose drop stop id is 7 looks up key 7. A stop missing from the map leaves the text
        // empty.
        Stops otherStop = hmAddresses.get(isOnboarding ? rider.getDropStopId() : rider.getPickupStopId());
        holder.tvStop.setText(otherStop != null ? otherStop.getStopName() : "");
        // Shows the seat numbers when there are any, otherwise the ticket count, such as "2".
        holder.tvSeats.setText(activity.getString(R.string.shuttle_riders_screen_dialog_tv_seats,
                rider.getSeat_numbers() != null ? rider.getSeat_numbers() : String.valueOf(rider.getNoOfTickets())));

        int status = rider.getStatus();
        // While onboarding, a rider can still board unless started, ended or rejected by the
        // driver. Every other status, including ones not named here, shows scan, OTP and cancel.
        boolean toBoard = isOnboarding && status != ShuttleRideStatus.STARTED.getType()
                && status != ShuttleRideStatus.ENDED.getType() && status != ShuttleRideStatus.REJECTED_BY_DRIVER.getType();
        // Drop is offered only outside onboarding and only to a started rider, so a row never
        // shows both groups of buttons.
        boolean toDrop = !isOnboarding && status == ShuttleRideStatus.STARTED.getType();
        int boardVisibility = toBoard ? View.VISIBLE : View.GONE;
        holder.btnScan.setVisibility(boardVisibility);
        holder.btnOtp.setVisibility(boardVisibility);
        holder.btnCancel.setVisibility(boardVisibility);
        holder.btnOffboard.setVisibility(toDrop ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind because holders are recycled. Each lambda captures
        // this row's rider, so a tap never acts on a rider the holder showed earlier.
        holder.btnScan.setOnClickListener(v -> callback.onScanClick(rider));
        holder.btnOtp.setOnClickListener(v -> callback.onOTPClick(rider));
        holder.btnCancel.setOnClickListener(v -> callback.onCancelClick(rider));
        holder.btnOffboard.setOnClickListener(v -> callback.onOffboardClick(rider));
    }

    @Override
    public int getItemCount() {
        return riders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvStop, tvSeats;
        final View btnScan, btnOtp, btnCancel, btnOffboard;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvRiderName);
            // The font is applied once per holder, not on each bind.
            tvName.setTypeface(Fonts.mavenMedium(itemView.getContext()));
            tvStop = itemView.findViewById(R.id.tvRiderStop);
            tvSeats = itemView.findViewById(R.id.tvRiderSeats);
            btnScan = itemView.findViewById(R.id.btnScan);
            btnOtp = itemView.findViewById(R.id.btnOtp);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnOffboard = itemView.findViewById(R.id.btnOffboard);
        }
    }
}
