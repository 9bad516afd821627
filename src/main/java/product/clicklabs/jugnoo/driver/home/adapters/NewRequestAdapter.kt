/*
 * Shows incoming ride and delivery requests as rows of a RecyclerView on the driver's home screen,
 * and keeps a string bid entry for each row that stays in step with the request list. setResults
 * replaces the request list in place and rebuilds bidValues from each request's initial bid. It
 * may open the activity's bid container, then calls notifyDataSetChangedReq, which redraws the
 * rows and passes the list to the activity. onBindViewHolder reads a CustomerInfo and the
 * bidValues entry at the same position; the edit-text watcher, the plus/minus buttons and the
 * increment adapter write that entry back. A Handler re-posts a refresh runnable every 10 seconds
 * from construction until clearHandler is called.
 */
package product.clicklabs.jugnoo.driver.home.adapters

import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import java.util.ArrayList
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.BidIncrementAdapter
import product.clicklabs.jugnoo.driver.adapters.BidIncrementVal
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo
import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode
import product.clicklabs.jugnoo.driver.datastructure.PaymentMode
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.CircleProgressView
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.MapUtils
import product.clicklabs.jugnoo.driver.utils.NotesDialog
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.SwipeCallbackRideRequest
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible
import product.clicklabs.jugnoo.driver.widgets.PrefixedEditText

/**
 * The adapter reads the hosting HomeActivity for screen mode, location, number formats and
 * preferences, and calls it back to accept, reject and bid on requests and to update list
 * visibility.
 */
class NewRequestAdapter(val homeActivity: HomeActivity) : RecyclerView.Adapter<NewRequestAdapter.NewRequestViewHolder>() {

    /**
     * Only setResults changes the contents, and it copies into this same list object, so a
     * reference from getCustomerInfoList sees every later update.
     */
    private var customerInfos: ArrayList<CustomerInfo>? = ArrayList()
    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so the adapter must be
     * built on a thread that has one. clearHandler sets this to null, which also stops the
     * runnable from posting itself again.
     */
    private var handlerRefresh : Handler? = Handler()
    private var runnableRefresh : Runnable? = null
    private var bidValues : ArrayList<String>? = ArrayList()

    init {
        // Refreshes the list every 10 seconds while no swipe buttons are shown
        runnableRefresh = Runnable {
            // A null swipeCallback also skips the redraw. The re-post below runs whether or not
            // this redraw happened.
            if(homeActivity.swipeCallback != null && homeActivity.swipeCallback.getButtonShowedState() == SwipeCallbackRideRequest.ButtonsState.GONE){
                notifyDataSetChangedReq()
            }
            // After clearHandler this is null, so a tick that is already running does not schedule
            // another. Both branches post the runnable again with the same 10000 ms delay.
            handlerRefresh?.let {
                if(homeActivity.driverRideRequestsList.visibility == View.VISIBLE){
                    it.postDelayed(runnableRefresh!!, 10000)
                } else {
                    it.postDelayed(runnableRefresh!!, 10000)
                }
            }

        }
        // The first refresh fires 10 seconds after construction; later ones come from the runnable
        // posting itself again.
        handlerRefresh!!.postDelayed(runnableRefresh!!, 10000)
    }

    /**
     * Returns the adapter's own list object, not a snapshot.
     */
    fun getCustomerInfoList(): ArrayList<CustomerInfo>? {
        return customerInfos
    }

    /**
     * Removes any pending tick and drops the handler. Only init ever posts the runnable, so the
     * refresh cannot be restarted on this instance, and a second call does nothing.
     */
    fun clearHandler() {
        if(handlerRefresh != null) {
            handlerRefresh!!.removeCallbacks(runnableRefresh!!)
            handlerRefresh = null
        }
    }

    /**
     * The lock is the adapter instance. The method clears and refills the existing list, then
     * rebuilds the parallel bid list. Any bid the driver typed or stepped to is lost and reset to
     * each request's initialBidValue.
     */
    @Synchronized fun setResults(customerInfos: ArrayList<CustomerInfo>) {
        if(this.customerInfos == null) {
            this.customerInfos = ArrayList()
        }
        this.customerInfos!!.clear()
        this.customerInfos!!.addAll(customerInfos)
        // A new list replaces the old one, so bid edits made earlier are discarded rather than
        // moved to the matching request.
        bidValues = ArrayList<String>()
        for (i in 0 until this.customerInfos!!.size) {
            // The loop bound comes from the adapter's list and the value from the argument; after
            // addAll both have the same size and order.
            bidValues!!.add(Utils.getDecimalFormatForMoney().format(customerInfos[i].initialBidValue))
        }
        // When the request list becomes empty, the soft keyboard is hidden, since it may have been
        // opened for a bid field.
        if(this.customerInfos!!.size == 0){
            Utils.hideSoftKeyboard(homeActivity, homeActivity.textViewAutosOn)
        }
        // The bid container opens only when all these hold: the screen is not at ride end or
        // request accept, at least one request arrived, the driver is online, and the first
        // request is a reverse bid. Only index 0 is checked, so [normal, reverseBid] does not open
        // it.
        if (DriverScreenMode.D_RIDE_END          != HomeActivity.driverScreenMode
            && DriverScreenMode.D_REQUEST_ACCEPT != HomeActivity.driverScreenMode
            && customerInfos.size > 0
            && (homeActivity).checkIfDriverOnline()
            && customerInfos[0].isReverseBid) {
            homeActivity.containerRequestBidNew.visibility = View.VISIBLE
            homeActivity.addBidRequests()
        }
        // The redraw comes last so every row binds against the rebuilt bidValues.
        notifyDataSetChangedReq()
    }

    /**
     * Every redraw, including the timed one and those from bid steps, also passes the live list to
     * requestListVisibility.
     */
    private fun notifyDataSetChangedReq(){
        notifyDataSetChanged()
        homeActivity.requestListVisibility(customerInfos)
    }

    /**
     * Each holder has one watcher, attached once in the holder and pointed at the row's current
     * index by updatePosition during each bind. It fires on every text change, including setText
     * calls made by onBindViewHolder, not only on typing.
     */
    inner class MyCustomEditTextListener : TextWatcher {
        /**
         * Stays 0 until the first bind calls updatePosition.
         */
        private var position = 0
        fun updatePosition(position: Int) {
            this.position = position
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Stores the unparsed text, so "12." or "" can end up in bidValues. Readers choose
            // whether to fail or fall back when they parse it.
            bidValues?.set(position,charSequence.toString())
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewRequestViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_driver_request_new, parent, false)
        return NewRequestViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return customerInfos?.size ?: 0
    }

    /**
     * Holders are recycled, so almost every view's visibility and text is set in both branches. A
     * value left from the previous request bound to this holder would otherwise show in this row.
     * Several later blocks read visibilities set by earlier ones, so the order of the blocks
     * matters.
     */
    override fun onBindViewHolder(holder: NewRequestViewHolder, position: Int) {
        // setFont runs on every bind and also hides the drop-point count label before the
        // drop-point block decides on it.
        setFont(holder)
        val customerInfo = customerInfos!![position]

            // Only the last row has no separator under it.
            if (position < customerInfos!!.size - 1) {
                holder.viewSeparator.visibility = View.VISIBLE
            } else {
                holder.viewSeparator.visibility = View.GONE
            }

            holder.textViewVehicleName?.visibility =
                if (!TextUtils.isEmpty(customerInfo.vehicleTypeName)) View.VISIBLE else View.GONE
            holder.textViewVehicleName?.text = customerInfo.vehicleTypeName

            holder.textViewCustomerPickupAddress?.text = customerInfo.pickupAddress

            if(!TextUtils.isEmpty(customerInfo.dropAddress)){
                holder.textViewCustomerDropAddress?.text = customerInfo.dropAddress
                holder.textViewCustomerDropAddress?.visible()
                holder.ivDropAddress.visible()
                holder.ivDottedLine.visible()
            } else {
                holder.textViewCustomerDropAddress?.gone()
                holder.ivDropAddress.gone()
                holder.ivDottedLine.gone()
            }

            // The colour and the return-trip label are reset first, because only the outstation
            // branch below shows that label.
            holder.tvRentalRideInfo?.setTextColor(homeActivity.resources.getColor(R.color.text_color))
            holder.tvReturnTripOrNot?.visibility = View.GONE


            // rideType is compared with enum ordinals. Outstation, airport and rental show the
            // banner; outstation also shows round trip when returnTrip is 1 and one way for any
            // other value. The delivery block further down hides the banner again for deliveries.
            if (customerInfo.rideType == HomeActivity.RideType.OUTSTATION.getOrdinal()) {
                holder.llRentalRequest?.visibility = View.VISIBLE
                holder.tvReturnTripOrNot?.visibility = View.VISIBLE
                holder.tvRentalRideInfo?.setText(R.string.home_screen_tv_outstation_ride)
                if (customerInfo.returnTrip == 1) {
                    holder.tvReturnTripOrNot?.setText(R.string.home_screen_tv_round_trip)
                } else {
                    holder.tvReturnTripOrNot?.setText(R.string.home_screen_tv_one_way)
                }

            } else if (customerInfo.rideType == HomeActivity.RideType.AIRPORT.getOrdinal()) {
                holder.llRentalRequest?.visibility = View.VISIBLE
                holder.tvRentalRideInfo?.setText(R.string.home_screen_tv_airport_ride)
            } else if (customerInfo.rideType == HomeActivity.RideType.RENTAL.getOrdinal()) {
                holder.llRentalRequest?.visibility = View.VISIBLE
                holder.tvRentalRideInfo?.setText(R.string.home_screen_tv_rental_ride)
            }  else {
                // Both sub-branches hide the banner container, so rentalInfo is written into a
                // hidden view; only the text differs.
                if (!customerInfo.rentalInfo.isNullOrEmpty()) {
                    holder.llRentalRequest?.visibility = View.GONE
                    holder.tvRentalRideInfo?.text = customerInfo.rentalInfo
                } else {
                    holder.tvRentalRideInfo?.text = ""
                    holder.llRentalRequest?.visibility = View.GONE
                }
            }
            // For example, multiDestCount 2 gives "+2 " followed by the stops string. Zero or less
            // clears the label.
            if(customerInfo.multiDestCount > 0){
                holder.tvMultiDestStop?.text = "+" + customerInfo.multiDestCount + " " +  homeActivity.resources?.getString(R.string.home_screen_tv_stops)
            } else {
                holder.tvMultiDestStop?.text = ""
            }

            // The notes link shows when either the customer note or the vendor message is present.
            // The click listener below is attached even when the link is hidden.
            if(!customerInfo.customerNotes.isNullOrEmpty() || !customerInfo.vendorMessage.isNullOrEmpty()){
                holder.tvCustomerNotes?.visible()
                holder.tvCustomerNotes?.setText(R.string.home_screen_tv_click_to_view_notes)
                holder.tvCustomerNotes?.isEnabled = true
            } else {
                holder.tvCustomerNotes?.gone()
            }
            // Null or empty values become "" so the click closure always passes non-null strings
            // to openNotesDialog.
            val customerNotes = if (customerInfo.customerNotes.isNullOrEmpty()) "" else customerInfo.customerNotes
            val vendorMessage = if (customerInfo.vendorMessage.isNullOrEmpty()) "" else customerInfo.vendorMessage
            holder.tvCustomerNotes?.setOnClickListener {
                openNotesDialog(customerNotes, vendorMessage)
            }

            // The label shows timeDiff divided by 1000. The progress view gets the raw difference
            // and the engagementId, and !! makes the bind throw if the layout has no
            // progressBarRequest.
            val timeDiff = DateOperations.getTimeDifference(DateOperations.getCurrentTime(), customerInfo.startTime)
            val timeDiffInSec = timeDiff / 1000
            holder.textViewRequestTime?.text = "" + timeDiffInSec
            holder.progressBarRequest!!.startAnimation(timeDiff, customerInfo.engagementId.toString())
            // The distance source is picked in this order. A positive dryDistance is used as is.
            // Otherwise, if a location is known, the straight-line distance to the request point
            // is used, times 1.5, so 2.0 becomes 3.0. Otherwise the label is hidden and distance
            // is 0.0.
            val distance: Double
            if (customerInfo.dryDistance > 0) {
                holder.textViewRequestDistance?.visibility = View.VISIBLE
                distance = customerInfo.dryDistance

            } else if (HomeActivity.myLocation != null) {
                holder.textViewRequestDistance?.visibility = View.VISIBLE
                distance = MapUtils.distance(
                    LatLng(HomeActivity.myLocation.latitude, HomeActivity.myLocation.longitude),
                    customerInfo.requestlLatLng
                ) * 1.5
            } else {
                holder.textViewRequestDistance?.visibility = View.GONE
                distance = 0.0
            }
            // The text is written even when the label is hidden. The distance is multiplied by the
            // unit factor before formatting, then the unit name and the "away" word are added.
            holder.textViewRequestDistance?.text = homeActivity.decimalFormat.format(distance * UserData.getDistanceUnitFactor(homeActivity, false)) + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(homeActivity)) + " " + homeActivity.getString(R.string.home_screen_tv_away_cap)

            // Both views are hidden first, and only the delivery branch shows them again.
            holder.textViewRequestName?.visibility = View.GONE
            holder.textViewRequestDetails?.visibility = View.GONE
            // For deliveries, the rental banner is hidden, the name is shown, the delivery count
            // is shown when positive, and the COD fare is shown when present. Both branches set
            // linearLayoutDeliveryParams here, but the block further down recomputes it from its
            // children.
            if(customerInfo.isDelivery == 1){
                holder.linearLayoutDeliveryParams?.visibility = View.VISIBLE
                holder.llRentalRequest?.visibility = View.GONE
                if(customerInfo.totalDeliveries > 0) {
                    holder.textViewRequestDetails?.visibility = View.VISIBLE
                    holder.textViewRequestDetails?.text = homeActivity.resources?.getString(R.string.home_screen_tv_delivery_numbers) + " " + customerInfo.totalDeliveries
                }
                holder.textViewRequestName?.visibility = View.VISIBLE
                holder.textViewRequestName?.text = customerInfo.name
                // Only the exact string "0" (case is irrelevant for digits) hides COD. Any other
                // value, such as "0.0", shows it.
                if (!customerInfo.cashOnDelivery.equals("0", ignoreCase = true)) {
                    holder.relativeLayoutDriverCOD?.visibility = View.VISIBLE
                    holder.textViewDeliveryFare?.visibility = View.VISIBLE
                    holder.textViewDeliveryFare?.text = homeActivity.resources?.getString(R.string.home_screen_tv_COD) + ": " + Utils.formatCurrencyValue(customerInfo.currencyUnit, customerInfo.cashOnDelivery)
                } else {
                    holder.relativeLayoutDriverCOD?.visibility = View.GONE
                }
            } else{
                holder.linearLayoutDeliveryParams?.visibility = View.VISIBLE
                holder.relativeLayoutDriverCOD?.visibility = View.GONE
            }

            // A null or empty services string both hide the row and clear its text.
            if (customerInfo.services != null) {
                if (customerInfo.services!!.isNotEmpty()) {
                    holder.llServicesRequired.visibility = View.VISIBLE
                    holder.textViewServiceRequired.text = customerInfo.services
                } else{
                    holder.textViewServiceRequired.text = ""
                    holder.llServicesRequired.visibility = View.GONE
                }
            } else {
                holder.textViewServiceRequired.text = ""
                holder.llServicesRequired.visibility = View.GONE
            }

            // The total rides count is shown only for non-delivery requests that have a non-empty
            // value.
            val totalRidesTakenByUser: String? = customerInfo.totalRides
            if (totalRidesTakenByUser != null &&
                totalRidesTakenByUser.isNotEmpty() &&
                customerInfo.isDelivery == 0) {
                holder.tvTotalRidesTakenByUser?.visible()
                holder.tvTotalRidesTakenByUser?.text = homeActivity.resources.getString(
                    R.string.home_screen_tv_total_rides_taken_by_user
                ) + " " + totalRidesTakenByUser
            } else {
                holder.tvTotalRidesTakenByUser?.gone()
            }

            // The literal text "null" is treated as missing, the same as null or empty, and falls
            // back to the default customer label. The name is a var because a rating suffix
            // separator may be appended.
            var userName: String = if(!customerInfo.name.isNullOrEmpty() && customerInfo.name != "null") {
                customerInfo.name
            } else {
                homeActivity.resources.getString(R.string.def_val_customer)
            }

            val userRating:String? = customerInfo.rating
            if (userRating != null &&
                userRating.isNotEmpty() &&
                userRating != "0") {
                userName += ": "
                holder.tvUserRatingValue?.visible()
                holder.tvUserRatingValue?.text = Utils.getDecimalFormat1Decimal().format(userRating.toDouble())
            } else {
                holder.tvUserRatingValue?.gone()
            }

            holder.tvUserName?.text = userName

            // The name line shows only when a rating or a rides count is visible. It must run
            // after both of those blocks have set their visibility.
            if (holder.tvUserRatingValue?.visibility == View.VISIBLE ||
                holder.tvTotalRidesTakenByUser?.visibility == View.VISIBLE ){
                holder.tvUserName?.visible()
            } else {
                holder.tvUserName?.gone()
            }

            // An empty string hides the fare. Otherwise setText resets the label and append adds
            // the fare in bold, so repeated binds do not stack text.
            if (!customerInfo.estimatedDriverFare.equals("", ignoreCase = true)) {
                holder.textViewEstimatedFareValue?.visibility = View.VISIBLE
                holder.textViewEstimatedFareValue?.text = homeActivity.getString(R.string.home_screen_tv_estimated_fare) + ": "
                val ssb = SpannableStringBuilder(customerInfo.estimatedDriverFare)
                ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.textViewEstimatedFareValue?.append(ssb)
            } else {
                holder.textViewEstimatedFareValue?.visibility = View.GONE
            }
            // The value is an exact comparison against 0.0. It is printed as Kotlin's default
            // Double text, with no decimalFormat and no unit factor applied.
            if (customerInfo.estimatedDist != 0.0) {
                holder.textViewEstimatedDist?.text = homeActivity.resources
                    .getString(R.string.home_screen_tv_estimated_dis) + ": " + customerInfo.estimatedDist + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(homeActivity))
                holder.textViewEstimatedDist?.visibility = View.VISIBLE
            } else {
                holder.textViewEstimatedDist?.visibility = View.GONE
            }
            // Cash shows the cash label; every other mode shows online. The whole line stays
            // hidden unless the preference "ride_request_payment_mode_visible" is 1.
            if (customerInfo.preferredPaymentMode == PaymentMode.CASH.kOrdinal) {
                holder.textViewPaymentMode?.text = homeActivity.resources.getString(R.string.home_screen_tv_payment_mode_colon) + " " + homeActivity.resources.getString(R.string.home_screen_tv_cash_caps)
            } else {
                holder.textViewPaymentMode?.text = homeActivity.resources.getString(R.string.home_screen_tv_payment_mode_colon) + " " + homeActivity.resources.getString(R.string.online_caps)
            }
            holder.textViewPaymentMode?.visibility = if(Prefs.with(homeActivity).getInt("ride_request_payment_mode_visible", 0) == 1) View.VISIBLE else View.GONE
            // Any factor other than exactly 1 is shown, so both surge and discount appear. For
            // example, 1.5 gives the rate string, the decimalFormat of 1.5, and "x".
            if (customerInfo.fareFactor > 1 || customerInfo.fareFactor < 1) {
                holder.driverFareFactor?.visibility = View.VISIBLE
                holder.textViewRequestFareFactor?.text = homeActivity.resources
                    .getString(R.string.home_screen_tv_rate) + " " + homeActivity.decimalFormat.format(customerInfo.fareFactor) + "x"
            } else {
                holder.driverFareFactor?.visibility = View.GONE
            }

            // The row container is hidden only when both of its children, COD and fare factor, are
            // hidden. This must follow both blocks.
            if (holder.relativeLayoutDriverCOD?.visibility == View.GONE &&
                holder.driverFareFactor?.visibility == View.GONE) {
                holder.linearLayoutRideValues?.visibility = View.GONE
            }else{
                holder.linearLayoutRideValues?.visibility = View.VISIBLE
            }

            // This recomputes the container from the fare, estimated distance and delivery details
            // views, and overrides what the delivery block set earlier.
            if(holder.textViewEstimatedFareValue?.visibility == View.GONE &&
                holder.textViewEstimatedDist?.visibility == View.GONE &&
                holder.textViewRequestDetails?.visibility == View.GONE){
                holder.linearLayoutDeliveryParams?.visibility = View.GONE
            } else {
                holder.linearLayoutDeliveryParams?.visibility = View.VISIBLE
            }

            // The number of drop addresses picks the drawable and the image height: 76, 166 or 245
            // units times ASSL.Yscale() for 1, 2, or 3 and more.
            val dropAddressCount = customerInfo.deliveryAddress.size
            val layoutParams = holder.imageViewDeliveryList?.layoutParams
            if(dropAddressCount > 0) {
                holder.relativeLayoutDropPoints?.visibility = View.VISIBLE

                if (dropAddressCount == 1) {
                    holder.imageViewDeliveryList?.setBackgroundResource(R.drawable.dropoff_1)
                    holder.textViewDropPoint1?.visibility = View.VISIBLE
                    holder.textViewDropPoint2?.visibility = View.GONE
                    holder.textViewDropPoint3?.visibility = View.GONE
                    holder.textViewDropPointCount?.visibility = View.GONE

                    holder.textViewDropPoint1?.text = customerInfo.deliveryAddress[0]
                    layoutParams?.height = ((76.toFloat() * ASSL.Yscale()).toInt())

                } else if (dropAddressCount == 2) {
                    holder.imageViewDeliveryList?.setBackgroundResource(R.drawable.dropoff_2)
                    holder.textViewDropPoint1?.visibility = View.VISIBLE
                    holder.textViewDropPoint1?.text = customerInfo.deliveryAddress[0]
                    holder.textViewDropPoint2?.visibility = View.VISIBLE
                    holder.textViewDropPoint2?.text = customerInfo.deliveryAddress[1]
                    holder.textViewDropPoint3?.visibility = View.GONE
                    holder.textViewDropPointCount?.visibility = View.GONE

                    layoutParams?.height = ((166.toFloat() * ASSL.Yscale()).toInt())

                } else if (dropAddressCount == 3) {
                    holder.imageViewDeliveryList?.setBackgroundResource(R.drawable.dropoff_3)
                    holder.textViewDropPoint1?.visibility = View.VISIBLE
                    holder.textViewDropPoint1?.text = customerInfo.deliveryAddress[0]
                    holder.textViewDropPoint2?.visibility = View.VISIBLE
                    holder.textViewDropPoint2?.text = customerInfo.deliveryAddress[1]
                    holder.textViewDropPoint3?.visibility = View.VISIBLE
                    holder.textViewDropPoint3?.text = customerInfo.deliveryAddress[2]
                    holder.textViewDropPointCount?.visibility = View.GONE

                    layoutParams?.height = ((245.toFloat() * ASSL.Yscale()).toInt())

                } else if (dropAddressCount > 3) {
                    holder.imageViewDeliveryList?.setBackgroundResource(R.drawable.dropoff_3)
                    holder.textViewDropPoint1?.visibility = View.VISIBLE
                    holder.textViewDropPoint1?.text = customerInfo.deliveryAddress[0]
                    holder.textViewDropPoint2?.visibility = View.VISIBLE
                    holder.textViewDropPoint2?.text = customerInfo.deliveryAddress[1]
                    holder.textViewDropPoint3?.visibility = View.VISIBLE
                    holder.textViewDropPoint3?.text = customerInfo.deliveryAddress[2]
                    layoutParams?.height = ((245.toFloat() * ASSL.Yscale()).toInt())

                    val totalDropCount = dropAddressCount - 3
                    holder.textViewDropPointCount?.visibility = View.VISIBLE
                    holder.textViewDropPointCount?.text = "+" + totalDropCount + " " + homeActivity.resources?.getString(R.string.home_screen_tv_more)
                }
                // Assigning the params back makes the new height take effect.
                holder.imageViewDeliveryList?.layoutParams = layoutParams
            } else {
                holder.relativeLayoutDropPoints?.visibility = View.GONE
            }

            // A pooled request is labelled pool even if it is also a delivery.
            if(customerInfo.isPooled == 1){
                holder.tvRequestType?.setText(R.string.home_screen_tv_pool)
            } else if (customerInfo.isDelivery == 1) {
                holder.tvRequestType?.setText(R.string.home_screen_tv_delivery)
            }
            else {
                holder.tvRequestType?.setText(R.string.home_screen_tv_ride)
            }
            // This must come before any setText below, because the watcher fires on those calls
            // and writes into bidValues at the position it holds.
            holder.myCustomEditTextListener.updatePosition(position)

            // Reverse-bid rows show the bid panel. Which controls appear depends on whether this
            // driver has already placed a bid.
            if(customerInfo.isReverseBid){
                holder.llPlaceBid?.visibility = View.VISIBLE
                holder.buttonAcceptRide?.setText(R.string.home_screen_tv_bid)
                // Once a bid is placed, the row becomes read-only: accept, cancel, the step
                // buttons and the increment list are hidden, and the field is disabled without its
                // drawables.
                if(customerInfo.isBidPlaced){
                    holder.buttonAcceptRide?.visibility = View.GONE
                    holder.tvCancelRide?.visibility = View.GONE

                    holder.tvPlaceBid?.text =  homeActivity.getString(R.string.home_screen_tv_bid_placed) + ": " + Utils.formatCurrencyValue(customerInfo.currencyUnit, customerInfo.bidValue) + "\n" + homeActivity.getString(R.string.home_screen_tv_waiting_for_customer)
                    holder.etPlaceBid?.isEnabled = false
                    holder.etPlaceBid?.setCompoundDrawables(null, null, null, null)
                    // This setText also fires the watcher, which copies the formatted currency
                    // text into bidValues[position].
                    holder.etPlaceBid?.setText(Utils.formatCurrencyValue(customerInfo.currencyUnit, customerInfo.bidValue))
                    holder.rvBidValues.visibility = View.GONE
                    holder.llMinus?.visibility = View.GONE
                    holder.llPlus?.visibility = View.GONE

                } else {
                    holder.buttonAcceptRide?.visibility = View.VISIBLE
                    holder.tvCancelRide?.visibility = View.VISIBLE
                    holder.tvPlaceBid?.text = homeActivity.getString(R.string.home_screen_tv_offer_your_fare_for_trip)
                    holder.etPlaceBid?.setPrefix(Utils.getCurrencySymbol(customerInfo.currencyUnit))
                    holder.etPlaceBid?.isEnabled = true
                    holder.llMinus?.visibility = View.VISIBLE
                    holder.llPlus?.visibility = View.VISIBLE

                    // If the stored bid does not parse, the field is cleared (the watcher then
                    // stores "") and the button falls back to a plain accept label. Otherwise the
                    // button reads the accept-for text followed by the amount, in bold at 1.4
                    // times the size.
                    try {
                        // The watcher stores this re-formatted value in place of the previous
                        // string.
                        holder.etPlaceBid?.setText(Utils.currencyPrecision(bidValues!![position].toDouble()).toString())
                        holder.buttonAcceptRide?.setText(homeActivity.getString(R.string.home_screen_tv_accept_for) + " ")
                        val sequence : CharSequence = Utils.formatCurrencyValue(
                            customerInfo.currencyUnit,
                            bidValues!![position].toDouble()
                        )
                        val ssb = SpannableStringBuilder(sequence)
                        ssb.setSpan(RelativeSizeSpan(1.4f), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        holder.buttonAcceptRide?.append(ssb)
                    } catch (e: Exception) {
                        holder.etPlaceBid?.setText("")
                        holder.buttonAcceptRide?.text = homeActivity.getString(R.string.home_screen_tv_accept)
                    }


                    // One increment adapter is built per holder and reused on later binds. The
                    // callback indexes by the parentId it receives rather than a captured
                    // position, so it serves whichever row the holder shows; setList receives the
                    // current position.
                    if(holder.bidIncrementAdapter == null) {
                        holder.bidIncrementAdapter = BidIncrementAdapter(holder.rvBidValues, object : BidIncrementAdapter.Callback {
                            override fun onClick(
                                incrementVal: BidIncrementVal,
                                parentId: Int
                            ) {
                                // The chosen increment is stored as the row's bid, and acceptance
                                // is sent at once with that value.
                                bidValues!!.set(parentId, Utils.getDecimalFormatForMoney().format(incrementVal.value).toString())
                                homeActivity.acceptRideClick(customerInfos!![parentId], bidValues!![parentId])
                            }
                        })
                    }
                    holder.rvBidValues.visibility = View.VISIBLE
                    holder.rvBidValues.adapter = holder.bidIncrementAdapter
                    // The current bid falls back to initialBidValue when the stored text does not
                    // parse.
                    holder.bidIncrementAdapter?.setList(
                        position,
                        customerInfo.currencyUnit,
                        customerInfo.initialBidValue,
                        customerInfo.incrementPercent,
                        bidValues!![position].toDoubleOrNull() ?: customerInfo.initialBidValue.toDouble(),
                        customerInfo.stepSize,
                        holder.rvBidValues
                    )
                }
                // Places the cursor after the existing text.
                holder.etPlaceBid?.setSelection(holder.etPlaceBid.text!!.length)
                // Both step labels show incrementPercent, so 10 reads as "10%" in each.
                holder.tvDecrease?.text = homeActivity.getString(R.string.home_screen_tv_reduce_by_format,
                    Utils.getDecimalFormat().format(customerInfo.incrementPercent) + "%")
                holder.tvIncrease?.text = homeActivity.getString(R.string.home_screen_tv_increase_by_format,
                    Utils.getDecimalFormat().format(customerInfo.incrementPercent) + "%")
            } else {
                // Non-bid rows restore the accept and cancel buttons and the plain accept label,
                // which a recycled bid row may have changed.
                holder.llPlaceBid?.visibility = View.GONE
                holder.buttonAcceptRide?.setText(R.string.home_screen_tv_accept)
                holder.buttonAcceptRide?.visibility = View.VISIBLE
                holder.tvCancelRide?.visibility = View.VISIBLE
            }

            // Shown only for positive values, converted by the distance unit factor before
            // formatting.
            if(customerInfo.estimatedTripDistance > 0){
                holder.textViewEstimatedTripDistance?.visibility = View.VISIBLE
                holder.textViewEstimatedTripDistance?.text = homeActivity.getString(R.string.home_screen_tv_estimated_distance_format, Utils.getDecimalFormat().format(customerInfo.estimatedTripDistance * UserData.getDistanceUnitFactor(homeActivity, false)))
            } else {
                holder.textViewEstimatedTripDistance?.visibility = View.GONE
            }

            // The pickup time text is filled in by the activity.
            homeActivity.setPickupTime(customerInfo, holder.tvPickupTime)

        holder.relative?.setOnClickListener {
            try {
                if (DriverScreenMode.D_INITIAL === HomeActivity.driverScreenMode) {
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The list and position are read at click time. When bidValues is shorter than the
        // position, the request's initialBidValue text is sent instead, and a position past the
        // end of the list does nothing. Non-bid rides also pass a bid string.
        holder.buttonAcceptRide?.setOnClickListener {
            customerInfos?.let {customerInfoList ->
                if(customerInfoList.size > position) {
                    var bidVal = customerInfoList[position].initialBidValue.toString()
                    bidValues?.let {
                        if(it.size > position){
                            bidVal = it[position]
                        }
                    }
                    (homeActivity).acceptRideClick(customerInfoList[position], bidVal)
                }
            }
        }
        // In tour mode, the tour API is called with the tour's engagement id. Otherwise an event
        // named with the row position is logged and the request at that position is rejected.
        // Exceptions, such as an index past a list that has since shrunk, are printed and the
        // click is dropped.
        holder.tvCancelRide?.setOnClickListener {
            try {
                if(homeActivity.getIsTourFlag()) {
                    homeActivity.tourCompleteApi("2", homeActivity.tourResponseModel.responses.requestResponse.getEngagementId().toString(), 1)
                } else {
                    MyApplication.getInstance().logEvent("ride_received_" + position + "_no", null)
                    val customerInfo = customerInfos!![position]
                    (homeActivity).rejectRequestFuncCall(customerInfo)
                    FlurryEventLogger.event("Ride cancelled")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Decreasing has no lower cap here; modifyBidValue ignores any result that is not
        // positive.
        holder.llMinus?.setOnClickListener {
            modifyBidValue(it, false, position)
        }
        // The cap blocks only when the current bid already exceeds initialBidValue times
        // "driver_max_bid_multiplier" (default "4"). With an initial bid of 100 and a 10% step, a
        // bid of 400 may still rise to 410, and then further presses show the toast. An
        // unparseable bid makes the press do nothing.
        holder.llPlus?.setOnClickListener {
            val customerInfo1 = customerInfos!![position]
            if(customerInfo1.isReverseBid){
                val bidVal = bidValues!![position].toDoubleOrNull() ?: return@setOnClickListener
                val maxBidMultiplier = Prefs.with(homeActivity).getString("driver_max_bid_multiplier", "4").toDouble()
                if(customerInfo1.initialBidValue * maxBidMultiplier < bidVal){
                    Utils.showToast(homeActivity, homeActivity.getString(R.string.home_screen_alert_please_enter_less_value_for_bid))
                    return@setOnClickListener
                }
            }
            modifyBidValue(it, true, position)
        }
    }


    /**
     * The step is initialBidValue times incrementPercent/100, added to or subtracted from the
     * current bid. With an initial bid of 200 and 5%, a bid of 200 becomes 210 or 190. The step
     * does not depend on the current bid. A result of zero or less is dropped, and a parse failure
     * is only printed.
     */
    private fun modifyBidValue(v: View, plus: Boolean, position:Int) {
        try {
            val customerInfo = customerInfos!![position]
            var finalValue: Double = bidValues!![position].toDouble()
            finalValue = if (plus) {
                finalValue + customerInfo.initialBidValue * (customerInfo.incrementPercent / 100)
            } else {
                finalValue - customerInfo.initialBidValue * (customerInfo.incrementPercent / 100)
            }
            if (finalValue > 0) {
                bidValues!![position] = Utils.getDecimalFormatForMoney().format(finalValue).toString()
                // A full redraw re-binds the row, so the field and button text pick up the new
                // value.
                notifyDataSetChangedReq()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The context comes from textViewRequestName, so if that view is missing, no typeface is set
     * on this holder at all.
     */
    private fun setFont(holder: NewRequestViewHolder) {
        holder.textViewRequestName?.context?.let { context ->
            holder.textViewRequestName.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.textViewVehicleName?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.textViewCustomerPickupAddress?.typeface = Fonts.mavenMedium(context)
            holder.textViewCustomerDropAddress?.typeface = Fonts.mavenMedium(context)
            holder.textViewEstimatedTripDistance?.setTypeface(Fonts.mavenRegular(context))
            holder.tvPickupTime?.setTypeface(Fonts.mavenRegular(context))
            holder.tvRequestType?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewRequestDetails?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewEstimatedDist?.typeface = Fonts.mavenRegular(context)
            holder.textViewPaymentMode?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewRequestTime?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewRequestFareFactor?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.textViewDeliveryFare?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.textViewEstimatedFareValue?.typeface = Fonts.mavenRegular(context)
            holder.textViewRequestDistance?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.buttonAcceptRide?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.tvCancelRide?.setTypeface(Fonts.mavenRegular(context))
            holder.tvRentalRideInfo?.setTypeface(Fonts.mavenBold(context))
            holder.textViewDropPointCount?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewDropPointCount?.visibility = View.GONE
            holder.textViewDropPoint?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.textViewDropPoint3?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewDropPoint1?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewDropPoint2?.setTypeface(Fonts.mavenRegular(context))
            holder.tvMultiDestStop?.setTypeface(Fonts.mavenRegular(context))
            holder.textViewServiceRequired.setTypeface(Fonts.mavenRegular(context))
            holder.tvCustomerNotes?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.tvTotalRidesTakenByUser?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.tvUserName?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.tvUserRatingValue?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
            holder.tvReturnTripOrNot?.setTypeface(Fonts.mavenRegular(context), Typeface.BOLD)
        }
    }
    /**
     * The customer note is labelled Notes. A vendor message follows after a blank line with the
     * merchant-message label, or takes the Notes label when it is alone. The dialog uses the
     * static HomeActivity.activity rather than homeActivity, and any exception is printed with no
     * dialog shown.
     */
    private fun openNotesDialog(customerNotes: String, vendorMessage: String) {
        try {
            val notesSB = StringBuilder()
            if (customerNotes.isNotEmpty()) {
                notesSB.append(HomeActivity.activity.getString(R.string.notes)).append(": ")
                    .append(customerNotes)
            }
            if (vendorMessage.isNotEmpty()) {
                if (notesSB.isNotEmpty()) {
                    notesSB.append("\n\n").append(
                        HomeActivity.activity.getString(R.string.home_screen_tv_message_from_merchant)
                    ).append(": ")
                } else {
                    notesSB.append(HomeActivity.activity.getString(R.string.notes)).append(": ")
                }
                notesSB.append(vendorMessage)
            }
            // The callback object overrides nothing.
            val notesDialog =
                NotesDialog(HomeActivity.activity, notesSB.toString(), object : NotesDialog.NotesCallback {})
            notesDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Views are looked up once per inflated row. Nullable fields are reached with ?. during
     * binding, so a layout without them skips those steps; non-null fields are used directly.
     */
    inner class NewRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewRequestName = view.findViewById<TextView>(R.id.textViewRequestName)
        val textViewVehicleName: TextView? = view.findViewById(R.id.textViewVehicleName)
        val ivPickup: ImageView = view.findViewById(R.id.ivPickup)
        val ivDropAddress: ImageView = view.findViewById(R.id.ivDropAddress)
        val ivDottedLine: ImageView = view.findViewById(R.id.ivDottedLine)
        val textViewCustomerPickupAddress: TextView? = view.findViewById(R.id.textViewCustomerPickupAddress)
        val textViewCustomerDropAddress: TextView? = view.findViewById(R.id.textViewCustomerDropAddress)
        val textViewEstimatedTripDistance: TextView? = view.findViewById(R.id.textViewEstimatedTripDistance)
        val tvPickupTime : TextView? = view.findViewById(R.id.tvPickupTime)
        val tvRequestType: TextView? = view.findViewById(R.id.tvRequestType)
        val textViewRequestDetails: TextView? = view.findViewById(R.id.textViewRequestDetails)
        val textViewEstimatedDist: TextView? = view.findViewById(R.id.textViewEstimatedDist)
        val textViewPaymentMode: TextView? = view.findViewById(R.id.textViewPaymentMode)
        val textViewRequestTime: TextView? = view.findViewById(R.id.textViewRequestTime)
        val textViewRequestFareFactor: TextView? = view.findViewById(R.id.textViewRequestFareFactor)
        val textViewDeliveryFare: TextView? = view.findViewById(R.id.textViewDeliveryFare)
        val textViewEstimatedFareValue: TextView? = view.findViewById(R.id.textViewEstimatedFareValue)
        val textViewRequestDistance: TextView? = view.findViewById(R.id.textViewRequestDistance)
        val buttonAcceptRide: TextView? = view.findViewById(R.id.buttonAcceptRide)
        val tvCancelRide: TextView? = view.findViewById(R.id.tvCancelRide)
        val imageViewDeliveryList = view.findViewById<ImageView?>(R.id.imageViewDeliveryList)
        val linearLayoutRideValues = view.findViewById<RelativeLayout?>(R.id.linearLayoutRideValues)
        val relative: LinearLayout? = view.findViewById(R.id.relative)
        val linearLayoutDeliveryParams: LinearLayout? = view.findViewById(R.id.linearLayoutDeliveryParams)
        val llRentalRequest = view.findViewById<LinearLayout?>(R.id.llRentalRequest)
        val relativeLayoutDropPoints = view.findViewById<RelativeLayout?>(R.id.relativeLayoutDropPoints)
        val driverRideTimeRl = view.findViewById<RelativeLayout?>(R.id.driverRideTimeRl)
        val driverFareFactor = view.findViewById<RelativeLayout?>(R.id.driverFareFactor)
        val tvRentalRideInfo = view.findViewById<TextView?>(R.id.tvRentalRideInfo)
        val viewSeparator = view.findViewById<View>(R.id.viewSeparator)

        val textViewDropPoint: TextView? = view.findViewById(R.id.textViewDropPoint)
        val textViewDropPoint1: TextView? = view.findViewById(R.id.textViewDropPoint1)
        val textViewDropPoint2: TextView? = view.findViewById(R.id.textViewDropPoint2)
        val textViewDropPoint3: TextView? = view.findViewById(R.id.textViewDropPoint3)
        val relativeLayoutDriverCOD: RelativeLayout? = view.findViewById(R.id.relativeLayoutDriverCOD)
        val textViewDropPointCount: TextView? = view.findViewById(R.id.textViewDropPointCount)
        val rvBidValues = view.findViewById<RecyclerView>(R.id.rvBidValues)
        val progressBarRequest = view.findViewById<CircleProgressView?>(R.id.progressBarRequest)
        val llPlaceBid = view.findViewById<LinearLayout?>(R.id.llPlaceBid)
        val tvPlaceBid = view.findViewById<TextView?>(R.id.tvPlaceBid)
        val etPlaceBid = view.findViewById<PrefixedEditText?>(R.id.etPlaceBid)

        /**
         * The watcher is created and attached once per holder; each bind only changes its
         * position.
         */
        val myCustomEditTextListener = MyCustomEditTextListener().also { etPlaceBid?.addTextChangedListener(it) }
        val llMinus = view.findViewById<LinearLayout?>(R.id.llMinus)
        val llPlus = view.findViewById<LinearLayout?>(R.id.llPlus)
        val tvDecrease = view.findViewById<TextView?>(R.id.tvDecrease)
        val tvIncrease = view.findViewById<TextView?>(R.id.tvIncrease)
        /**
         * Created on the first reverse-bid bind of this holder and kept for the later ones.
         */
        var bidIncrementAdapter: BidIncrementAdapter? = null
        val tvMultiDestStop = view.findViewById<TextView?>(R.id.tvMultiDestStop)
        val tvCustomerNotes = view.findViewById<TextView?>(R.id.tvCustomerNotes)
        val llServicesRequired: LinearLayout = view.findViewById(R.id.llServicesRequired)
        val textViewServiceRequired: TextView = view.findViewById(R.id.textViewServiceRequired)
        var tvTotalRidesTakenByUser : TextView? = view.findViewById(R.id.tvTotalRidesTakenByUser)
        var tvUserName : TextView? = view.findViewById(R.id.tvUserName)
        var tvUserRatingValue : TextView? = view.findViewById(R.id.tvUserRatingValue)
        val tvReturnTripOrNot = view.findViewById<TextView?>(R.id.tvReturnTripOrNot)
    }
}
