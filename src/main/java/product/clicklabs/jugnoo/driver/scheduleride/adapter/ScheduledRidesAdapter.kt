/*
 * Shows a list of scheduled rides as recycled rows and reports delete taps back to the owner.
 * setList swaps in a new list and redraws every row; until it is called the adapter reports zero
 * items. onBindViewHolder hands each model and the adapter's currency to the holder's bind, which
 * fills the row's texts and shows or hides its optional sections. The delete icon's listener, set
 * once per holder, looks up the row's current position in the shared list and passes it with the
 * model to Callback.
 */
package product.clicklabs.jugnoo.driver.scheduleride.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRideModel
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Utils

class ScheduledRidesAdapter(val currency: String, val callback: Callback?) :
    RecyclerView.Adapter<ScheduledRidesAdapter.ViewHolderScheduledRide>() {

    /**
     * Stores the passed list reference itself, so later edits to that list appear only after the
     * next refresh; notifyDataSetChanged redraws all rows because no per-item diff is computed.
     */
    fun setList(scheduledRideModels: ArrayList<ScheduledRideModel>?) {
        this.scheduledRideModels = scheduledRideModels
        notifyDataSetChanged()
    }

    /**
     * Null means no data yet; getItemCount then returns 0, so onBindViewHolder is never reached
     * for an unset list.
     */
    private var scheduledRideModels: ArrayList<ScheduledRideModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderScheduledRide {
        return ViewHolderScheduledRide(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.list_item_scheduled_ride, parent, false)
        )
    }

    override fun getItemCount(): Int = scheduledRideModels?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolderScheduledRide, position: Int) {
        holder.bind(position, scheduledRideModels!![position], currency)
    }


    inner class ViewHolderScheduledRide(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Registered once when the holder is created, not in bind, so the listener reads the
            // holder's live adapterPosition at tap time instead of a position captured when the
            // row was bound.
            itemView.findViewById<ImageView>(R.id.ivDeleteSchedule).setOnClickListener {
                scheduledRideModels?.apply {
                    val position = adapterPosition
                    // adapterPosition is NO_POSITION (-1) while the row is being removed or relaid
                    // out, which fails the indices check, so a tap then does nothing.
                    if (position in indices) callback?.onDeleteScheduleClick(
                        position,
                        this[position]
                    )
                }
            }

        }

        /**
         * The position parameter is not read here; each optional section below sets both visible
         * and gone in its branches because a recycled holder still carries the visibility left by
         * the previous ride.
         */
        fun bind(position: Int, scheduledRideModel: ScheduledRideModel, currency: String) {
            itemView.findViewById<TextView>(R.id.tvPickupId).text =
                itemView.context.getString(R.string.id) + ": #" + scheduledRideModel.pickupId
            itemView.findViewById<TextView>(R.id.tvPickupAddress).text =
                scheduledRideModel.pickupLocationAddress
            if (!TextUtils.isEmpty(scheduledRideModel.dropLocationAddress)) {
                itemView.findViewById<TextView>(R.id.tvDropAddress).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDropAddress).text =
                    scheduledRideModel.dropLocationAddress
            } else {
                itemView.findViewById<TextView>(R.id.tvDropAddress).visibility = View.GONE
            }

            // Elvis binds looser than plus, so this shows userName when it is non-null and
            // otherwise the userId as text, for example a null userName and userId 42 gives "42".
            itemView.findViewById<TextView>(R.id.tvCustomerName).text =
                scheduledRideModel.userName ?: "" + scheduledRideModel.userId

            itemView.findViewById<TextView>(R.id.tvMultipleStops).apply {
                val multipleDestinationsString: String? =
                    scheduledRideModel.getMultipleDestinationsString(itemView.context)
                if (!TextUtils.isEmpty(multipleDestinationsString)) {
                    visibility = View.VISIBLE
                    text = multipleDestinationsString
                } else {
                    visibility = View.GONE
                }
            }

            itemView.findViewById<TextView>(R.id.tvPickupTime).text =
                itemView.context.getString(
                    R.string.home_screen_tv_pickup_time_format,
                    DateOperations.convertDateSmallViaFormat(
                        DateOperations.utcToLocalWithTZFallback(scheduledRideModel.pickupTime)
                    )
                )

            // The return time group appears only when the model has a return time, which goes
            // through the same UTC to local formatting as the pickup time.
            if (null != scheduledRideModel.returnTime) {
                itemView.findViewById<Group>(R.id.groupReturnTime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvReturnTime).text =
                    DateOperations.convertDateSmallViaFormat(
                        DateOperations.utcToLocalWithTZFallback(scheduledRideModel.returnTime)
                    )
            } else {
                itemView.findViewById<Group>(R.id.groupReturnTime).visibility = View.GONE
            }

            //Services required
            itemView.findViewById<TextView>(R.id.tvServicesRequired).apply {
                // Uses the driver's vehicle services from Data.userData, which may be null; an
                // empty result hides the view, otherwise a heading line is placed above the
                // services text.
                val servicesRequired = scheduledRideModel.getVehicleServicesString(
                    itemView.context,
                    Data.userData?.vehicleServices
                )
                if (!TextUtils.isEmpty(servicesRequired)) {
                    visibility = View.VISIBLE
                    text =
                        itemView.context.getString(R.string.home_screen_tv_services_required) + "\n" + servicesRequired
                } else {
                    visibility = View.GONE
                }
            }

            //Estimated fare
            val estimatedFare = scheduledRideModel.driverFareEstimate
            if (estimatedFare != null) {
                // The fare must be strictly positive to show: 0.0 or a negative value hides the
                // group just as null does.
                if (estimatedFare > 0) {
                    itemView.findViewById<TextView>(R.id.tvEstimatedFareValue).text =
                        Utils.formatCurrencyValue(currency, estimatedFare)
                    itemView.findViewById<Group>(R.id.groupEstimatedFare).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<Group>(R.id.groupEstimatedFare).visibility = View.GONE
                }
            } else {
                itemView.findViewById<Group>(R.id.groupEstimatedFare).visibility = View.GONE
            }

            //Estimated distance
            val estimatedDistance = scheduledRideModel.estimatedDistance
            if (estimatedDistance != null) {
                if (estimatedDistance > 0) {
                    // Shows one decimal place followed by the unit string for the user's distance
                    // setting, so 12.34 becomes "12.3" plus that unit; zero, negative or null
                    // hides the group.
                    itemView.findViewById<TextView>(R.id.tvEstimatedDistance).text =
                        Utils.getDecimalFormat1Decimal().format(estimatedDistance) + Utils.getDistanceUnit(
                            UserData.getDistanceUnit(itemView.context!!)
                        )
                    itemView.findViewById<Group>(R.id.groupEstimatedDistance).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<Group>(R.id.groupEstimatedDistance).visibility = View.GONE
                }
            } else {
                itemView.findViewById<Group>(R.id.groupEstimatedDistance).visibility = View.GONE
            }

            //RideType
            if (null != scheduledRideModel.rideType) {
                // The ride type label comes from the model and is shown in capitals whenever a
                // ride type is present.
                itemView.findViewById<TextView>(R.id.tvRideTypeValue).isAllCaps = true
                itemView.findViewById<TextView>(R.id.tvRideTypeValue).text =
                    scheduledRideModel.getRideTypeName(itemView.findViewById<TextView>(R.id.tvRideTypeValue).context)
                itemView.findViewById<Group>(R.id.groupRideType).visibility = View.VISIBLE
            } else {
                itemView.findViewById<Group>(R.id.groupRideType).visibility = View.GONE
            }

            //Flight Number
            if (!TextUtils.isEmpty(scheduledRideModel.flightNumber)) {
                // A null or empty flight number hides the flight group.
                itemView.findViewById<Group>(R.id.groupFlightNumber).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvFlightNumber).text =
                    scheduledRideModel.flightNumber
            } else {
                itemView.findViewById<Group>(R.id.groupFlightNumber).visibility = View.GONE
            }

        }
    }

    /**
     * Passed in the constructor and may be null, in which case delete taps are ignored; it
     * receives the tapped row's current position with its model.
     */
    interface Callback {
        fun onDeleteScheduleClick(position: Int, scheduledRideModel: ScheduledRideModel)
    }
}
