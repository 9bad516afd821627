/*
 * Lists routes a driver can pick. Each row shows the id, the start time converted from UTC, the
 * name, the distance with its unit and the trip duration. setList replaces the list and redraws
 * it, and getItemCount is 0 while the list is null. A tap on a row passes that row's Routes to the
 * RouteSelectListener.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.utils.DateOperations

class RoutesOptionAdapter(val routeSelectListener: RouteSelectListener) : RecyclerView.Adapter<RoutesOptionAdapter.FareDetailViewHolder>() {

    /**
     * Stays null until setList is called; onBindViewHolder is only reached once the list holds
     * items.
     */
    private var routes: ArrayList<Routes>?=null

    fun setList(routes: ArrayList<Routes>?){
        this.routes = routes
        notifyDataSetChanged()
    }

    inner class FareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStartAddress = view.findViewById<View>(R.id.tvStartAddress) as AppCompatTextView
        val tvRouteId = view.findViewById<View>(R.id.tvRouteId) as AppCompatTextView
        /**
         * Holds the view with id tvDuration; onBindViewHolder writes the duration text into it.
         */
        val tvEndAddress = view.findViewById<View>(R.id.tvDuration) as AppCompatTextView
        val tvDistanceValue = view.findViewById<View>(R.id.tvDistanceValue) as AppCompatTextView
        val tvStartTime = view.findViewById<View>(R.id.tvStartTime) as AppCompatTextView

        init {
            // The listener is set once per holder and reads the route at bindingAdapterPosition at
            // click time, not the route bound earlier.
            itemView.setOnClickListener {
                routeSelectListener.onRouteSelected(routes?.get(bindingAdapterPosition)!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder {
        return FareDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_routes_new, parent, false
            )
        )
    }

    override fun getItemCount() = routes?.size?:0

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        // The route id is prefixed with "#", so routeId 12 shows as "#12".
        holder.tvRouteId.text = "#${routes!![position].routeId}"
        // The stored time is passed through DateOperations.getUTCTimeInLocalTimeStamp and then
        // into the start-time format string.
        holder.tvStartTime.text =
            holder.tvStartTime.context.getString(R.string.routes_screen_tv_start_time,
                DateOperations.getUTCTimeInLocalTimeStamp(routes!![position].time,false))
        holder.tvStartAddress.text = routes!![position].route_name.toString()
        // The distance and its unit are joined with a space, so 12.5 and "km" show as "12.5 km".
        holder.tvDistanceValue.text =
            "${routes!![position].total_route_distance} ${routes!![position].distance_unit}"
        // tripDuration is suffixed with " min", so 45 becomes "45 min", before it goes into the
        // duration format string; the context comes from tvStartTime in the same row.
        holder.tvEndAddress.text =
            holder.tvStartTime.context.getString(
                R.string.routes_screen_tv_duration_time,
                "${routes!![position].tripDuration} min"
            )
    }


    /**
     * Receives the whole Routes object of the tapped row, not its position.
     */
    interface RouteSelectListener{
        fun onRouteSelected(route: Routes)
    }

}
