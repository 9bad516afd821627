/*
 * Shows pending scheduled ride requests as a list, with a seconds countdown on each row, and drops
 * requests whose timeout has run out. setList stores the list and currency, shows or hides the
 * RecyclerView, and restarts a one-second handler tick. If the list is empty, it stops the ring
 * through GCMIntentService instead. Bound view holders are kept in a set so the tick refreshes
 * only rows on screen. When any row reaches zero, updateProgress removes those requests by
 * pickupId, clears their notifications and calls setList again. Accept and cancel taps reach the
 * Callback with the row's current adapter position.
 */
package product.clicklabs.jugnoo.driver.scheduleride.adapter

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.Utils

class ScheduleRideRequestsAdapter(val rvScheduleRideRequests: RecyclerView, val callback: Callback?)
	: RecyclerView.Adapter<ScheduleRideRequestsAdapter.ViewHolderScheduleRideRequest>() {

	/**
	 * Holds the same list object the caller passed, not a copy, so the removeAll in updateProgress
	 * also removes expired requests from the caller's list.
	 */
	private var scheduleRideRequests: ArrayList<ScheduleRideRequest>? = null
	private var currency = ""
	private val TAG = ScheduleRideRequestsAdapter::class.java.simpleName
	/**
	 * A no-argument Handler uses the looper of the thread that builds the adapter, so the tick
	 * runs on that thread and can change views.
	 */
	private val handler = Handler()
	fun setList(scheduleRideRequests: ArrayList<ScheduleRideRequest>?, currency: String) {
		this.scheduleRideRequests = scheduleRideRequests
		this.currency = currency
		// notifyDataSetChanged below rebinds the visible rows, and onBindViewHolder adds them
		// back. Clearing here keeps holders that show old items from being counted down.
		mBoundViewHolders.clear()

		rvScheduleRideRequests.visibility =
			if (scheduleRideRequests != null && scheduleRideRequests.isNotEmpty()) View.VISIBLE
			else View.GONE

		// Removing the callback first means repeated setList calls never stack several ticks. Each
		// call starts one fresh tick after one second.
		handler.removeCallbacks(runnable)
		if (scheduleRideRequests != null && scheduleRideRequests.isNotEmpty()) {
			handler.postDelayed(runnable, 1000L)
		} else {
			GCMIntentService.stopRing(true, rvScheduleRideRequests.context)
		}

		notifyDataSetChanged()
	}

	interface Callback {
		fun onScheduleRideRequestAcceptClick(
			position: Int?,
			scheduleRideRequest: ScheduleRideRequest?
		)

		fun onScheduleRideRequestCancelClick(
			position: Int?,
			scheduleRideRequest: ScheduleRideRequest?
		)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderScheduleRideRequest {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_schedule_ride_request, parent, false)
		return ViewHolderScheduleRideRequest(v)
	}

	override fun getItemCount(): Int {
		// When no list is set the count is 0, so onBindViewHolder is never called with a null
		// list.
		return if (scheduleRideRequests != null) scheduleRideRequests!!.size else 0
	}

	override fun onBindViewHolder(holder: ViewHolderScheduleRideRequest, position: Int) {
		val scheduleRideRequest = scheduleRideRequests!![position]
		holder.bind(position, scheduleRideRequest, currency)
		// Adding to a set means a holder bound again is not tracked twice.
		mBoundViewHolders.add(holder)
	}

	override fun onViewRecycled(holder: ViewHolderScheduleRideRequest) {
		super.onViewRecycled(holder)
		// A recycled holder no longer shows its request, so the tick must stop writing to it.
		mBoundViewHolders.remove(holder)
	}

	inner class ViewHolderScheduleRideRequest(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Set in bind. updateProgress reads scheduleRideRequest to work out the countdown.
		 */
		var position: Int? = null
		var scheduleRideRequest: ScheduleRideRequest? = null

		init {
			itemView.findViewById<Button>(R.id.tvAccept).setOnClickListener {
				// adapterPosition is read at click time and can be -1 while the layout changes.
				// The checks below skip such clicks, and clicks past the end of the list.
				val position = adapterPosition
				if (scheduleRideRequests != null && scheduleRideRequests!!.size > 0 && position >= 0) {
					if (position < scheduleRideRequests!!.size) {
						callback?.onScheduleRideRequestAcceptClick(position, scheduleRideRequests!![position])
					}
				}
			}
			itemView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
				val position = adapterPosition
				if (scheduleRideRequests != null && scheduleRideRequests!!.size > 0 && position >= 0) {
					if (position < scheduleRideRequests!!.size) {
						callback?.onScheduleRideRequestCancelClick(position, scheduleRideRequests!![position])
					}
				}
			}
		}

		@SuppressLint("SetTextI18n")
		fun bind(position: Int, scheduleRideRequest: ScheduleRideRequest, currency: String) {
			this.scheduleRideRequest = scheduleRideRequest
			this.position = position

			itemView.apply {
				findViewById<TextView>(R.id.tvPickupId).text = context.getString(R.string.id) + ": " + scheduleRideRequest.pickupId
				findViewById<TextView>(R.id.tvPickupAddress).text = scheduleRideRequest.pickupAddress
				findViewById<TextView>(R.id.tvDropAddress).text = scheduleRideRequest.dropAddress

				val multipleStopsString = scheduleRideRequest.getMultipleDestinationsString(context)
				if (!TextUtils.isEmpty(multipleStopsString)) {
					findViewById<TextView>(R.id.tvMultipleStops).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tvMultipleStops).text = multipleStopsString
				} else {
					findViewById<TextView>(R.id.tvMultipleStops).visibility = View.GONE
				}

				findViewById<TextView>(R.id.tvPickupTime).text = context.getString(R.string.home_screen_tv_pickup_format,
					DateOperations.convertDateSmallViaFormat(
						DateOperations.utcToLocalWithTZFallback(scheduleRideRequest.pickupTime)))
				if (scheduleRideRequest.returnTime != null) {
					findViewById<TextView>(R.id.tvReturnTime).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tvReturnTime).text = context.getString(R.string.home_screen_tv_return_format,
						DateOperations.convertDateSmallViaFormat(
							DateOperations.utcToLocalWithTZFallback(scheduleRideRequest.returnTime)))
				} else {
					findViewById<TextView>(R.id.tvReturnTime).visibility = View.GONE
				}
				if (!TextUtils.isEmpty(scheduleRideRequest.vehicleServices)) {
					findViewById<TextView>(R.id.tvServicesRequired).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tvServicesRequired).text = context.getString(R.string.home_screen_tv_services_required) +
						"\n" + scheduleRideRequest.getVehicleServicesString(context, Data.userData?.vehicleServices)
				} else {
					findViewById<TextView>(R.id.tvServicesRequired).visibility = View.GONE
				}
				// startTime and timeoutLimit must be non-null, and both are in milliseconds.
				// Example: startTime 10000 ms ago and timeoutLimit 30000 give timeLeft 20000,
				// which shows "20". A timeLeft of 1500 is cut down to "1".
				val elapsed = System.currentTimeMillis() - scheduleRideRequest.startTime!!
				val timeLeft = scheduleRideRequest.timeoutLimit!! - elapsed
				if (timeLeft > 0.0) {
					findViewById<TextView>(R.id.tvTimeout).text = (timeLeft / 1000).toInt().toString()
				} else {
					findViewById<TextView>(R.id.tvTimeout).text = "0"
				}

				// The fare row is shown only for a positive estimate. A null or zero estimate
				// hides both the label and the value.
				if(scheduleRideRequest.driverFareEstimate != null && scheduleRideRequest.driverFareEstimate!!>0.0) {
					findViewById<TextView>(R.id.tvEstimatedFareValue).text = Utils.formatCurrencyValue(currency,scheduleRideRequest.driverFareEstimate!!)
					findViewById<TextView>(R.id.tvEstimatedFareText).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tvEstimatedFareValue).visibility = View.VISIBLE
				}
				else {
					findViewById<TextView>(R.id.tvEstimatedFareText).visibility = View.GONE
					findViewById<TextView>(R.id.tvEstimatedFareValue).visibility = View.GONE
				}

				// The distance is formatted to one decimal and followed by the user's distance
				// unit. It is hidden when null or not positive.
				if(scheduleRideRequest.estimatedDistance != null && scheduleRideRequest.estimatedDistance!! > 0.0) {
					findViewById<TextView>(R.id.tvEstimatedDistance).text =
						findViewById<TextView>(R.id.tvEstimatedDistance).context.getString(R.string.home_screen_tv_estimated_distance_format,
							Utils.getDecimalFormat1Decimal().format(scheduleRideRequest.estimatedDistance!!) + Utils.getDistanceUnit(UserData.getDistanceUnit(context)))
					findViewById<TextView>(R.id.tvEstimatedDistance).visibility= View.VISIBLE
				}
				else  {
					findViewById<TextView>(R.id.tvEstimatedDistance).visibility= View.GONE
				}

				// A non-null rideType is shown in capitals through getRideTypeName.
				if(scheduleRideRequest.rideType != null) {
					findViewById<TextView>(R.id.tvRideType).isAllCaps = true
					findViewById<TextView>(R.id.tvRideType).text = scheduleRideRequest.getRideTypeName(findViewById<TextView>(R.id.tvRideType).context)
					findViewById<TextView>(R.id.tvRideType).visibility= View.VISIBLE
				}
				else {
					findViewById<TextView>(R.id.tvRideType).visibility= View.GONE
				}
			}
		}
	}

	private val mBoundViewHolders = HashSet<ViewHolderScheduleRideRequest>()

	/**
	 * The tick posts itself again every second only while no request has expired. When
	 * updateProgress returns true, it does not post again, because the setList call inside
	 * updateProgress has already posted a new tick, or stopped the ring if the list is now empty.
	 */
	private val runnable = object : Runnable {
		override fun run() {
			if (scheduleRideRequests != null && scheduleRideRequests!!.size > 0) {
				val listUpdated = updateProgress()
				if (!listUpdated) {
					handler.postDelayed(this, 1000L)
				}
			} else {
				handler.removeCallbacks(this)
			}
		}
	}

	// return true if list has updated with any expired schedule ride requests
	fun updateProgress(): Boolean {
		Log.i(TAG, "updateProgress")
		// Despite the name, this collects the pickupId values of expired requests.
		val indexToRemove = ArrayList<Long>()

		// Only requests in rows bound right now are checked. Every row that has time left gets its
		// countdown text refreshed on each tick.
		for (vh in mBoundViewHolders) {
			if (vh.scheduleRideRequest != null && vh.itemView.findViewById<TextView>(R.id.tvTimeout) != null) {
				val elapsed = System.currentTimeMillis() - vh.scheduleRideRequest!!.startTime!!
				val timeLeft = vh.scheduleRideRequest!!.timeoutLimit!! - elapsed
				if (timeLeft > 0.0) {
					vh.itemView.findViewById<TextView>(R.id.tvTimeout).text = (
						(timeLeft / 1000).toInt()).toString()
				} else {
					// pickupId must be non-null for an expired request.
					indexToRemove.add(vh.scheduleRideRequest!!.pickupId!!)
				}
			}
		}

		if (indexToRemove.size > 0) {
			// Removes every request whose pickupId matches, so duplicate pickupIds are all dropped
			// together.
			scheduleRideRequests?.removeAll { indexToRemove.contains(it.pickupId) }
			for (i in indexToRemove) {
				// Each expired pickupId, narrowed to Int, is used as the notification id to clear.
				GCMIntentService.clearNotificationID(rvScheduleRideRequests.context, i.toInt())
			}
			// setList clears the bound-holder set, updates visibility, rebinds all rows, and then
			// either restarts the tick or stops the ring if nothing is left.
			setList(scheduleRideRequests, currency)
			return true
		}

		return false
	}
}
