/*
 * Draws the stops of a route as a vertical path, with a pickup icon on the first row, a drop icon
 * on the last row and a stop icon on the rows between. The connector image is hidden only on the
 * last row. The list is given when the adapter is constructed.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops

class RouteStopsForRequestAdapter(
    private val activity: Activity,
    private var listOfStops: List<Stops>
) : RecyclerView.Adapter<RouteStopsForRequestAdapter.ViewHolderRides>() {

    /**
     * The three views are looked up once per holder, so binding does not search the view tree
     * again.
     */
    inner class ViewHolderRides(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon = view.findViewById<View>(R.id.item_stop_iv_icon) as AppCompatImageView
        val tvText = view.findViewById<View>(R.id.item_stop_tv_text) as AppCompatTextView
        val ivPath = view.findViewById<View>(R.id.item_stop_iv_path) as AppCompatImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRides {
        return ViewHolderRides(LayoutInflater.from(parent.context).inflate(R.layout.list_item_shuttle_stops, parent, false))
    }

    override fun getItemCount(): Int {
        return listOfStops.size
    }

    override fun onBindViewHolder(holder: ViewHolderRides, position: Int) {

        // The checks run in order, so 0 wins over size-1. For 3 stops, row 0 is pickup, row 1 is a
        // stop and row 2 is drop. A one-stop list shows pickup with its path visible. Each branch
        // sets both the icon and the path because rows are reused.
        when (position) {
            0 -> {
                //start
                holder.ivPath.visibility = View.VISIBLE

                holder.ivIcon.setImageResource(R.drawable.ic_pickup_newui)
            }
            listOfStops.size-1 -> {
                //drop
                holder.ivPath.visibility = View.GONE
                holder.ivIcon.setImageResource(R.drawable.ic_drop_newui)
            }
            else -> {
                //stops
                holder.ivPath.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(R.drawable.ic_stops)
            }
        }
        holder.tvText.text = listOfStops[position].stopName
    }
}
