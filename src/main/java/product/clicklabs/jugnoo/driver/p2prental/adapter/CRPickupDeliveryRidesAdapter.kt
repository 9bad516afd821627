/*
 * Shows car-rental pickup and delivery rides as rows in a RecyclerView and passes start and cancel
 * taps to a Callback. The list is held by reference and replaced through setList, which redraws
 * every row; getItemCount treats a null list as empty. Each row's two click listeners are attached
 * once when its holder is created. They read the current list and the holder's adapter position at
 * tap time, so they still match the right ride after rows are rebound. bind fills in the ride ID,
 * the two addresses (swapped for drop-stage rides) and an optional local pickup time.
 */
package product.clicklabs.jugnoo.driver.p2prental.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide
import product.clicklabs.jugnoo.driver.p2prental.model.CarRentalEngagementStatus
import product.clicklabs.jugnoo.driver.utils.DateOperations

class CRPickupDeliveryRidesAdapter(val callback: Callback?) :
    RecyclerView.Adapter<CRPickupDeliveryRidesAdapter.ViewHolderCRPickupDeliveryRide>() {

    /**
     * Null until setList is first called. Binding and both click listeners read this same
     * reference.
     */
    private var crPickupDeliveryRides: ArrayList<CRPickupDeliveryRide>? = null

    fun setList(crPickupDeliveryRides: ArrayList<CRPickupDeliveryRide>?) {
        this.crPickupDeliveryRides = crPickupDeliveryRides
        // Every row is rebound because no diff is computed between the old list and the new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolderCRPickupDeliveryRide {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_cr_pickup_delivery_ride, parent, false)
        return ViewHolderCRPickupDeliveryRide(view)
    }

    override fun getItemCount(): Int {
        return crPickupDeliveryRides?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolderCRPickupDeliveryRide, position: Int) {
        // The !! depends on getItemCount returning 0 for a null list, so RecyclerView only asks to
        // bind positions while a list is set.
        holder.bind(position, crPickupDeliveryRides!![position])
    }

    inner class ViewHolderCRPickupDeliveryRide(view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * The listeners are set here rather than in bind, so each holder registers them once and
         * not on every rebind.
         */
        init {
            itemView.findViewById<TextView>(R.id.tvStartRide).setOnClickListener {
                crPickupDeliveryRides?.let { crPickupDeliveryRides ->
                    val position = adapterPosition
                    // adapterPosition is NO_POSITION (-1) while a row is being removed or is not
                    // yet laid out. The indices check drops such taps, and also positions past the
                    // end of a shorter list set before relayout.
                    if (position in crPickupDeliveryRides.indices)
                        callback?.onStartCRPickupDeliveryRideClick(position, crPickupDeliveryRides[position])
                }
            }
            itemView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                crPickupDeliveryRides?.let { crPickupDeliveryRides ->
                    val position = adapterPosition
                    if (position in crPickupDeliveryRides.indices)
                        callback?.onCancelCRPickupDeliveryRideClick(position, crPickupDeliveryRides[position])
                }
            }
        }

        /**
         * Holders are reused, so every call sets each view's content, including the time row's
         * visibility. Otherwise a row could keep the previous ride's values.
         */
        fun bind(position: Int, crPickupDeliveryRide: CRPickupDeliveryRide) {
            itemView.findViewById<TextView>(R.id.tvPickupId).text =
                itemView.context.getString(R.string.id) + ": " + crPickupDeliveryRide.engagementId

            // Drop rides show the addresses in reverse order
            if (crPickupDeliveryRide.engagementStatus == CarRentalEngagementStatus.DROP_PENDING.pEngagementStatus ||
                crPickupDeliveryRide.engagementStatus == CarRentalEngagementStatus.DROP_STARTED.pEngagementStatus) {
                itemView.findViewById<TextView>(R.id.tvPickupAddress).text =
                    crPickupDeliveryRide.dropAddress
                itemView.findViewById<TextView>(R.id.tvDropAddress).text =
                    crPickupDeliveryRide.pickupAddress
                // A null or empty requestedStartTime hides the time row. Otherwise the UTC time is
                // converted to local time, formatted, and placed into the pickup-time string.
                if (TextUtils.isEmpty(crPickupDeliveryRide.requestedStartTime).not()) {
                    itemView.findViewById<TextView>(R.id.tvPickupTime).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvPickupTime).text =
                        itemView.context.getString(
                            R.string.cr_pickup_delivery_screen_tv_pickup_time_format,
                            DateOperations.convertDateViaFormat(
                                DateOperations.utcToLocalWithTZFallback(
                                    crPickupDeliveryRide.requestedStartTime
                                )
                            )
                        )
                } else itemView.findViewById<TextView>(R.id.tvPickupTime).visibility = View.GONE

            } else {
                // All other statuses show the pickup address first and the drop address second.
                // Time handling is the same as in the drop branch.
                itemView.findViewById<TextView>(R.id.tvPickupAddress).text =
                    crPickupDeliveryRide.pickupAddress
                itemView.findViewById<TextView>(R.id.tvDropAddress).text =
                    crPickupDeliveryRide.dropAddress
                if (TextUtils.isEmpty(crPickupDeliveryRide.requestedStartTime).not()) {
                    itemView.findViewById<TextView>(R.id.tvPickupTime).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvPickupTime).text =
                        itemView.context.getString(
                            R.string.cr_pickup_delivery_screen_tv_pickup_time_format,
                            DateOperations.convertDateViaFormat(
                                DateOperations.utcToLocalWithTZFallback(
                                    crPickupDeliveryRide.requestedStartTime
                                )
                            )
                        )
                } else itemView.findViewById<TextView>(R.id.tvPickupTime).visibility = View.GONE
            }
        }
    }

    /**
     * Both methods receive the tapped position and the ride read from the adapter's current list
     * at that position.
     */
    interface Callback {
        fun onStartCRPickupDeliveryRideClick(position: Int, crPickupDeliveryRide: CRPickupDeliveryRide)
        fun onCancelCRPickupDeliveryRideClick(position: Int, crPickupDeliveryRide: CRPickupDeliveryRide)
    }
}
