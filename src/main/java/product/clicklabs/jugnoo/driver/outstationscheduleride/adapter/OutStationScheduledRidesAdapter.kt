/*
 * Shows a driver's outstation scheduled rides as cards in a RecyclerView and forwards delete and
 * accept taps to an optional Callback. setList swaps in a whole list and redraws every row, while
 * itemRemovedAt drops one entry and rebinds the rows after it. onBindViewHolder hands each ride to
 * the holder's bind, which fills the card and hides every optional view whose value is null, empty
 * or not positive. The delete listener is set once per holder and reads the position when tapped;
 * the accept listener is set again on every bind with the bound position. With a null callback
 * both taps do nothing.
 */
package product.clicklabs.jugnoo.driver.outstationscheduleride.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRideModel
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Utils

/**
 * The currency is passed to every bind, so all rows format their fare estimate with the same
 * currency.
 */
class OutStationScheduledRidesAdapter(
    val currency: String,
    val callback: Callback?,
) : RecyclerView.Adapter<OutStationScheduledRidesAdapter.ViewHolderScheduledRide>() {
    interface Callback {
        fun onDeleteScheduleClick(position : Int,scheduledRideModel: ScheduledRideModel)
        fun onScheduleRideRequestAcceptClick(position : Int,scheduledRideModel: ScheduledRideModel)
    }

    /**
     * Stays null until setList is called, and getItemCount reports 0 until then. The adapter keeps
     * the very list object it was given, so removals in itemRemovedAt also change the caller's
     * list.
     */
    private var scheduledRideModels: ArrayList<ScheduledRideModel>? = null

    fun setList(scheduledRideModels: ArrayList<ScheduledRideModel>?) {
        this.scheduledRideModels = scheduledRideModels
        notifyDataSetChanged()
    }

    /**
     * Needs a non-null list from setList, or the !! throws. After notifyItemRemoved, the range
     * change makes the rows from the removed slot onward rebind, so their accept listeners capture
     * their new positions. The range count is taken from the second argument, not from the
     * adapter's own list.
     */
    fun itemRemovedAt(position: Int, scheduledRideModel: ArrayList<ScheduledRideModel>?) {
        scheduledRideModels!!.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, scheduledRideModel!!.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderScheduledRide {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_outstation_schedule_ride,
                parent,
                false
            )
        return ViewHolderScheduledRide(itemView)
    }

    override fun getItemCount(): Int {
        return scheduledRideModels?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolderScheduledRide, position: Int) {
        // Relies on setList having supplied a list. RecyclerView only asks for positions below
        // getItemCount, so the index is in range.
        holder.bind(position, scheduledRideModels!![position], currency)

        // This listener is replaced on every bind and captures the position used at bind time. If
        // rows shift without being rebound, a tap would report a stale index.
        holder.itemView.findViewById<TextView>(R.id.tvAcceptOutStation).setOnClickListener {
            callback?.onScheduleRideRequestAcceptClick(position,scheduledRideModels!![position])
        }
    }

    inner class ViewHolderScheduledRide(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        init {
            // Set once when the holder is created, so it must work out the row at tap time through
            // adapterPosition. The bounds check skips taps while that position is NO_POSITION
            // (-1), for example during a removal animation.
            itemView.findViewById<ImageView>(R.id.ivDeleteSchedule).setOnClickListener {
                if (scheduledRideModels != null) {
                    val pos = adapterPosition
                    if (pos in scheduledRideModels!!.indices)
                        callback?.onDeleteScheduleClick(pos,scheduledRideModels!!.get(pos))
                }
            }
        }

        fun bind(
            position: Int,
            scheduledRideModel: ScheduledRideModel,
            currency: String,
        ) {
            // The card shows a string resource, then ": ", then the ride's pickup id.
            itemView.findViewById<TextView>(R.id.tvPickupId).text =
                itemView.context.getString(R.string.id) + ": " + scheduledRideModel.pickupId
            itemView.findViewById<TextView>(R.id.tvPickupAddress).text =
                scheduledRideModel.pickupLocationAddress
            // Each optional view is set to VISIBLE or GONE on every bind. Holders are recycled, so
            // a view hidden for one ride would otherwise stay hidden for the next.
            if (!TextUtils.isEmpty(scheduledRideModel.dropLocationAddress)) {
                itemView.findViewById<TextView>(R.id.tvDropAddress).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvDropAddress).text =
                    scheduledRideModel.dropLocationAddress
            } else {
                itemView.findViewById<TextView>(R.id.tvDropAddress).visibility = GONE
            }
            // The model builds the stops text itself. An empty result hides the stops line.
            val strDestinations = scheduledRideModel.getMultipleDestinationsString(itemView.context)
            if (!TextUtils.isEmpty(strDestinations)) {
                itemView.findViewById<TextView>(R.id.tvMultipleStops).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvMultipleStops).text = strDestinations
            } else {
                itemView.findViewById<TextView>(R.id.tvMultipleStops).visibility = GONE
            }

            // Pickup time is converted from UTC to local time before it is put into the short date
            // format. Return time goes through the same steps, but only when it is not null.
            itemView.findViewById<TextView>(R.id.tvPickupTime).text =
                itemView.context.getString(
                    R.string.outstation_scheduled_ride_screen_tv_pickup_format,
                    DateOperations.convertDateSmallViaFormat(DateOperations.utcToLocalWithTZFallback(scheduledRideModel.pickupTime))
                )
            if (scheduledRideModel.returnTime != null) {
                itemView.findViewById<TextView>(R.id.tvReturnTime).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvReturnTime).text =
                    itemView.context.getString(
                        R.string.outstation_scheduled_ride_screen_tv_return_format,
                        DateOperations.convertDateSmallViaFormat(DateOperations.utcToLocalWithTZFallback(scheduledRideModel.returnTime))
                    )
            } else {
                itemView.findViewById<TextView>(R.id.tvReturnTime).visibility = GONE
            }
            // The services text is built against the signed-in driver's vehicle services.
            // Data.userData may be null, in which case null is passed on. The heading and the list
            // are placed on separate lines.
            val strServices = scheduledRideModel.getVehicleServicesString(
                itemView.context,
                Data.userData?.vehicleServices
            )
            if (!TextUtils.isEmpty(strServices)) {
                itemView.findViewById<TextView>(R.id.tvServicesRequired).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvServicesRequired).text =
                    itemView.context.getString(R.string.outstation_scheduled_ride_screen_tv_services_required) + "\n" + strServices
            } else {
                itemView.findViewById<TextView>(R.id.tvServicesRequired).visibility = GONE
            }
            // Only show the estimated fare if it exists (> 0)
            val fareEstimate = scheduledRideModel.driverFareEstimate
            // The label and the value are shown or hidden together. Both a null estimate and one
            // of 0 hide them; a value such as 250 is shown through formatCurrencyValue with the
            // adapter's currency.
            if (fareEstimate != null) {
                if (fareEstimate > 0) {
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareValue).text =
                        Utils.formatCurrencyValue(currency, fareEstimate)
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareText).visibility = VISIBLE
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareValue).visibility = VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareText).visibility = GONE
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareValue).visibility = GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvEstimatedFareText).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvEstimatedFareValue).visibility = GONE
            }
            // Only show estimated distance if it exists (> 0)
            val distance = scheduledRideModel.estimatedDistance
            // Null or non-positive distances hide the line. Otherwise the number goes through the
            // Utils decimal formatter, and the unit suffix comes from the distance unit stored for
            // the user in this context.
            if (distance != null) {
                if (distance > 0) {
                    itemView.findViewById<TextView>(R.id.tvEstimatedDistance).text =
                        itemView.findViewById<TextView>(R.id.tvEstimatedDistance).context.getString(
                            R.string.outstation_scheduled_ride_screen_tv_estimated_distance_format,
                            Utils.getDecimalFormat1Decimal()
                                .format(distance) + Utils.getDistanceUnit(
                                UserData.getDistanceUnit(
                                    itemView.context
                                )
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvEstimatedDistance).visibility = VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvEstimatedDistance).visibility = GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvEstimatedDistance).visibility = GONE
            }
            // The ride type name comes from the model and is always displayed in capitals. A null
            // type hides the view.
            if (scheduledRideModel.rideType != null) {
                itemView.findViewById<TextView>(R.id.tvRideType).isAllCaps = true
                itemView.findViewById<TextView>(R.id.tvRideType).text =
                    scheduledRideModel.getRideTypeName(itemView.findViewById<TextView>(R.id.tvRideType).context)
                itemView.findViewById<TextView>(R.id.tvRideType).visibility = VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvRideType).visibility = GONE
            }
            // The flight number line appears only when the model has a non-empty flight number,
            // formatted into its string resource.
            if (!TextUtils.isEmpty(scheduledRideModel.flightNumber)) {
                itemView.findViewById<TextView>(R.id.tvFlightNumber).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvFlightNumber).text =
                    itemView.findViewById<TextView>(R.id.tvFlightNumber).context.getString(
                        R.string.outstation_scheduled_ride_screen_tv_flight_number_format,
                        scheduledRideModel.flightNumber
                    )
            } else {
                itemView.findViewById<TextView>(R.id.tvFlightNumber).visibility = GONE
            }
        }
    }
}
