/*
 * RecyclerView adapter that shows one row per route stop, with the stop name and its onboard and
 * offboard customer counts. Rows are built from the list given to the constructor.
 * `setAndUpdateData` replaces that list and redraws every row, so the adapter always reads
 * whichever list it holds at bind time.
 */
package product.clicklabs.jugnoo.driver.shuttle_route_details.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops;
import product.clicklabs.jugnoo.driver.utils.Fonts;

public class ImageRouteSatusAdapter extends RecyclerView.Adapter<ImageRouteSatusAdapter.ViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, and may be null; a null list is treated as empty.
     */
    private List<Stops> stopDetails;

    public ImageRouteSatusAdapter(Context context, List<Stops> stopDetails){

        this.context = context;
        this.stopDetails = stopDetails;
    }

    @Override
    public ImageRouteSatusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the row keep its XML layout params while
        // RecyclerView attaches it itself.
        view = layoutInflater.inflate(R.layout.item_route_stops_details, parent, false);
        ImageRouteSatusAdapter.ViewHolder viewHolder = new ImageRouteSatusAdapter.ViewHolder(context, view);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(ImageRouteSatusAdapter.ViewHolder holder, int position) {
        holder.tvAddressShort.setText(stopDetails.get(position).getStopName());
        // The count is concatenated straight onto the localized label, so any separator must
        // already be in the string resource; with count 3 the row shows the label text followed
        // immediately by "3".
        holder.tvOnboardCount.setText(context.getString(R.string.route_stop_detail_screen_tv_show_onboard_count).concat(String.valueOf(stopDetails.get(position).getOnboardCustomerCount())));
        holder.tvOffboardCount.setText(context.getString(R.string.route_stop_detail_screen_tv_show_offboard_count).concat(String.valueOf(stopDetails.get(position).getOffboardCustomerCount())));
    }

    @Override
    public int getItemCount() {
        // The null check keeps a null list from crashing and yields zero rows, so onBindViewHolder
        // is never called.
        return stopDetails != null ? stopDetails.size() : 0;
    }

    public void setAndUpdateData(List<Stops> stopDetails) {
        this.stopDetails = stopDetails;
        // A full refresh rebinds every visible row and skips per-item change animations.
        notifyDataSetChanged();
    }

     class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tvAddressShort,tvOnboardCount,tvOffboardCount;
        public ViewHolder(Context context, final View itemView) {
            super(itemView);
            tvAddressShort =   itemView.findViewById(R.id.tvAddressShort);
            // The bold typeface is applied once at creation, and recycled holders keep it.
            tvAddressShort.setTypeface(Fonts.mavenMedium(context), Typeface.BOLD);
            tvOnboardCount =   itemView.findViewById(R.id.tvOnboardCount);
            tvOffboardCount =   itemView.findViewById(R.id.tvOffboardCount);

        }
    }
}
