/*
 * Renders each stop of a fixed route as a card in a RecyclerView and turns taps on the card's
 * buttons into calls on a RoutesListener. setList swaps in the route, stops and active stop and
 * redraws every row. onBindViewHolder compares each stop's stopOrderId with the active stop's to
 * draw it as finished, current or waiting. Each ViewHolder's arrive button checks the driver's
 * distance to the stop, then either runs a wait countdown or reports arrival, departure or end of
 * ride. The companion flags are shared by every instance and are written by setList, the click
 * handlers and the timer.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.driver.Database2
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.StopStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.utils.clearPaintShader
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.MapUtils
import product.clicklabs.jugnoo.driver.utils.Utils

/**
 * The context must be an Activity, because init casts it. listOfStops must be non-null whenever
 * rows are bound or tapped, since every access uses the non-null assertion.
 */
class RouteStopsAdapter(
    val context: Context,
    private var route: Routes?,
    private var listOfStops: List<Stops>?,
    private var activeStop: Stops?,
    private val listener: RoutesListener
) : RecyclerView.Adapter<RouteStopsAdapter.ViewHolder>() {
    /**
     * Tag put on the last stop's button during binding; the click handlers compare against it to
     * call onEndRideClicked instead of onArrivedClicked.
     */
    private val END_RIDE = "end_ride"
    private val MARK_ARRIVED = "mark_arrived"
    /**
     * Card width shared by all rows, computed once in init and forced onto each inflated item in
     * onCreateViewHolder.
     */
    val width: Int

    companion object {
        /**
         * True while a wait countdown is running. It is cleared when the countdown shows the
         * depart text, when it finishes, or when binding cancels the timer of a disabled row.
         */
        var timerVisibility=false
        /**
         * Set true only when a depart tap goes through startTimerAndCallApis. It is reset by
         * setList, by each new ViewHolder and by the arrive path that has no wait time.
         */
        var clickFromDepartButton=false
    }

    init {
        val displaymetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        // For example, if dpToPx returns 60 for 20dp, a 1080-pixel-wide screen gives a width of
        // 1020.
        width = (displaymetrics.widthPixels - (Utils.dpToPx(context, 20f)))
    }

    /**
     * Exposes the end-ride tag so callers can compare it with a button's tag.
     */
    fun getEND_RIDE(): String {
        return END_RIDE
    }

    /**
     * Replaces all three inputs together and rebinds every row, because the enabled state of each
     * row depends on activeStop. A null list makes getItemCount return 0.
     */
    fun setList(route: Routes?, listOfStops: List<Stops>?, activeStop: Stops?) {
        this.route = route
        this.listOfStops = listOfStops
        this.activeStop = activeStop
        clickFromDepartButton=false
        notifyDataSetChanged()
    }

    fun getMARK_ARRIVED(): String {
        return MARK_ARRIVED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.rv_item_stops_new, parent, false)
        val layoutParams =
            view.layoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
        return ViewHolder(context, view)
    }

    /**
     * Example with the active stop at order 3: rows 1 and 2 are disabled and read skipped or
     * departed, row 3 is enabled, and rows 4 and later are disabled. With no active stop, only the
     * row with order 1 is enabled.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the last row gets the end-ride text and tag; other rows get their button text
        // further down.
        if (position == listOfStops!!.size - 1) {
            holder.tvNextStop.text = listOfStops!![position].stopAddress
            holder.btStopArrived.text = context.getString(R.string.end_ride)
            holder.btStopArrived.tag = END_RIDE
        } else {
            holder.tvNextStop.text = listOfStops!![position].stopAddress
            holder.btStopArrived.tag = MARK_ARRIVED
        }

        holder.tvEstimateStopTime.text = listOfStops!![position].pickupTime ?: ""
        holder.tvCurrentStop.text = listOfStops!![position].stopName
        holder.tvNextStopLabel.visibility = View.GONE

        // Stops ordered before the active stop are done. The listener's skip status decides
        // whether the button says skipped or departed.
        if(activeStop!=null && activeStop!!.stopOrderId > listOfStops!![position].stopOrderId) {
            val skipStatus=listener.getStopSkipStatus(listOfStops!![position])
            holder.btStopArrived.isEnabled = false
            holder.btSkipStop.isEnabled = false
            holder.btStopArrived.text = if(skipStatus==StopStatus.SKIPPED.type) context.getString(R.string.shuttle_home_screen_tv_skipped) else context.getString(R.string.shuttle_home_screen_tv_departed)
            holder.btStopArrived.background = ContextCompat.getDrawable(context, R.drawable.bg_corner_round_disable_color)
            holder.btStopArrived.setTextColor(ContextCompat.getColor(context, R.color.white))
            (holder.btStopArrived as TextView).clearPaintShader()
            holder.instant_Ride.visibility=View.INVISIBLE
        }else {
            // A row is enabled when it is the active stop, or, when no stop is active yet, when it
            // is the first stop (order 1).
            val enabled = if (activeStop!=null && activeStop!!.stopOrderId == listOfStops!![position].stopOrderId) {
                true
            } else activeStop == null && listOfStops!![position].stopOrderId == 1
            val departureStatus=listener.getStopDepartureStatus(listOfStops!![position])
            holder.btStopArrived.isEnabled = enabled
            holder.btSkipStop.isEnabled=enabled
            holder.btStopArrived.setBackgroundResource(R.drawable.bg_gradient_corner_round)
            holder.btStopArrived.setTextColor(context.resources.getColor(R.color.themeColor))
            holder.instant_Ride.visibility=View.INVISIBLE

            // The last row keeps the end-ride text set above. Earlier rows show departure or
            // arrived, depending on the listener's departure status.
            if(position < listOfStops!!.size-1)
            holder.btStopArrived.text = if(departureStatus==StopStatus.DEPARTURE.type) context.getString(R.string.shuttle_home_screen_tv_departure) else context.getString(R.string.shuttle_home_screen_btn_arrived)

            // Only the enabled row swaps the plain background set above for the theme gradient
            // with white text.
            if (enabled) {
                holder.btStopArrived.setBackgroundResource(R.drawable.bg_theme_gradient_corner_round)
                holder.btStopArrived.setTextColor(context.resources.getColor(R.color.white))
                holder.instant_Ride.visibility = View.INVISIBLE
            }
        }

        // A timer left from an earlier binding must not keep writing onto a stop that cannot wait.
        if (!holder.btStopArrived.isEnabled && holder.countDownTimer != null) {
            holder.countDownTimer?.cancel()
            holder.countDownTimer = null
            // The shared flag is cleared as well, so no other code treats the countdown as still
            // running.
            timerVisibility = false
        }

    }

    /**
     * Returns zero when no list is set, so onBindViewHolder never runs against a null list.
     */
    override fun getItemCount(): Int {
        return listOfStops?.size ?: 0
    }

    /**
     * Holds the row's views and its own countdown. The listeners read listOfStops at tap time
     * through the adapter position, so they see the list from the latest setList call.
     */
    inner class ViewHolder(context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
         /**
          * Non-null while this row's wait countdown runs; a later tap checks it so it does not
          * start a second timer.
          */
         var countDownTimer: CountDownTimer? = null
        var rlCurrentStop: RelativeLayout = itemView.findViewById(R.id.rlCurrentStop)
        var tvCurrentStop: AppCompatTextView = itemView.findViewById(R.id.tvCurrentStop)
        var rlNextStop: RelativeLayout = itemView.findViewById(R.id.rlNextStop)
        var instant_Ride: ImageView = itemView.findViewById(product.driver.toleka.R.id.instant_Ride)
        var tvNextStopLabel: AppCompatTextView = itemView.findViewById(R.id.tvNextStopLabel)
        var tvNextStop: AppCompatTextView = itemView.findViewById(R.id.tvNextStop)
        var tvEstimateStopTime: AppCompatTextView = itemView.findViewById(R.id.tvEstimateStopTime)
        var btSkipStop: AppCompatButton = itemView.findViewById(R.id.btSkipStop)
        var btStopArrived: AppCompatButton = itemView.findViewById(R.id.btStopArrived)
        var cardView: CardView = itemView.findViewById(R.id.cardView)

        init {
            tvCurrentStop.typeface = Fonts.mavenMedium(context)
            tvNextStopLabel.typeface = Fonts.mavenMedium(context)
            tvNextStop.typeface = Fonts.mavenRegular(context)
            tvEstimateStopTime.typeface = Fonts.mavenRegular(context)
            btSkipStop.typeface = Fonts.mavenRegular(context)
            btStopArrived.typeface = Fonts.mavenRegular(context)

            // Creating any holder clears the shared depart flag.
            clickFromDepartButton=false

            btStopArrived.setOnClickListener {
                val locFrom:Location=Database2.getInstance(context).getDriverCurrentLocation(context)

                // The driver's current location from Database2 is compared with this stop's
                // coordinates, and the result is checked against the stop's arrivedRadiusLimit.
                val distance = MapUtils.distance(
                    LatLng(
                        locFrom.latitude,
                        locFrom.longitude
                    ),
                    LatLng(
                        listOfStops!![absoluteAdapterPosition].stopLatitude,
                        listOfStops!![absoluteAdapterPosition].stopLongitude
                    )
                )
                // Inside the arrival radius of a stop with a wait time: go through the wait timer
                if (distance <= listOfStops!![absoluteAdapterPosition].arrivedRadiusLimit && listOfStops!![absoluteAdapterPosition].arrivedRadiusLimit!=0 && listOfStops!![absoluteAdapterPosition].waitTimeOnStop!=0) {
                    var btStopArrivedText: AppCompatButton = btStopArrived
                    startTimerAndCallApis(btStopArrivedText,it,bindingAdapterPosition,absoluteAdapterPosition)
                    return@setOnClickListener
                }
                // A radius limit of 0 turns off both distance checks. With a limit of 100 and a
                // distance of 150, the alert shows and nothing is reported.
                if (distance > listOfStops!![absoluteAdapterPosition].arrivedRadiusLimit && listOfStops!![absoluteAdapterPosition].arrivedRadiusLimit!=0) {
                    DialogPopup.alertPopup(
                        context as Activity?,
                        "",
                        context.resources.getString(R.string.shuttle_home_screen_alert_must_be_closer_to_the_stop)
                    )
                    return@setOnClickListener
                }


                // Reached when the radius limit is 0, or when the driver is inside the radius and
                // the stop has no wait time. A wait time here can only be non-zero when the radius
                // limit is 0.
                if (listOfStops!![absoluteAdapterPosition].waitTimeOnStop != 0) {
                    var btStopArrivedText: AppCompatButton = btStopArrived

                    startTimerAndCallApis(btStopArrivedText,it,bindingAdapterPosition,absoluteAdapterPosition)
                } else {
                    if (it.tag is String && it.tag == END_RIDE) {
                        listener.onEndRideClicked(listOfStops!![bindingAdapterPosition])
                    }
                    else{
                        clickFromDepartButton=false
                        // The button switches to the depart text before the listener is told of
                        // the arrival with oldFlow set to true.
                        btStopArrived.setText(context.getString(R.string.shuttle_home_screen_depart_stop))
                        listener.onArrivedClicked(listOfStops!![bindingAdapterPosition],true)
                    }
                }
            }

            btSkipStop.setOnClickListener {
                // Skip, address and instant-ride taps forward the stop at this row's position
                // unchanged.
                listener.onSkipClicked(listOfStops!![bindingAdapterPosition])
            }

            rlCurrentStop.setOnClickListener {
                listener.onCurrentStopAddressClick(listOfStops!![bindingAdapterPosition])
            }

            rlNextStop.setOnClickListener {
                listener.onNextStopAddressClick(listOfStops!![bindingAdapterPosition])
            }

            instant_Ride.setOnClickListener {
                listener.onInstantRideClicked(listOfStops!![bindingAdapterPosition])
            }
        }

        /**
         * The button text drives a two-step flow. The first tap starts the countdown, unless a
         * timer already runs or the row is the last stop, and reports arrival with oldFlow false.
         * Once the timer has set the depart text, the next tap takes the first branch and reports
         * departure with clickFromDepartButton true.
         */
        private fun startTimerAndCallApis(
            btStopArrivedText: AppCompatButton,
            it: View,
            bindingAdapterPosition: Int,
            absoluteAdapterPosition: Int
        ) {
            if(btStopArrivedText.text.toString() == context.getString(R.string.shuttle_home_screen_depart_stop))
            {

                // On the last stop, a depart tap ends the ride instead of reporting departure.
                if (it.tag is String && it.tag == END_RIDE) {
                    listener.onEndRideClicked(listOfStops!![bindingAdapterPosition])
                }
                else{
                    clickFromDepartButton=true
                    listener.onArrivedClicked(listOfStops!![bindingAdapterPosition],false)
                }
            }else {
                // The last stop with a wait time never counts down; it falls straight through to
                // onEndRideClicked below.
                if (countDownTimer == null && it.tag is String && it.tag != END_RIDE) {
                    timerVisibility=true
                    // waitTimeOnStop is in seconds. For example, 30 gives 30000 ms, ticking every
                    // 1000 ms.
                    val totalTime=(listOfStops!![absoluteAdapterPosition].waitTimeOnStop.toLong() * 1000)
                    countDownTimer = object :
                        CountDownTimer(totalTime, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division truncates, so 29,500 ms shows 29; any tick under
                            // one second switches the button to the depart text.
                            val seconds = millisUntilFinished / 1000
                            if (seconds > 0) {
                                btStopArrivedText.setText(context.getString(R.string.shuttle_home_screen_waiting_time) + seconds.toString())
                            } else {
                                timerVisibility=false
                                btStopArrivedText.setText(context.getString(R.string.shuttle_home_screen_depart_stop))
                            }
                        }

                        override fun onFinish() {
                            timerVisibility=false
                            btStopArrivedText.setText(context.getString(R.string.shuttle_home_screen_depart_stop))
                            // Clearing the reference lets a later tap start a fresh countdown.
                            countDownTimer = null
                        }
                    }.apply { start() }
                }
                // If the button already reads the depart text at this point, any countdown for
                // this row is stopped and released.
                if (btStopArrivedText.text.toString() == context.getString(R.string.shuttle_home_screen_depart_stop)) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                }
                if (it.tag is String && it.tag == END_RIDE) {
                    listener.onEndRideClicked(listOfStops!![bindingAdapterPosition])
                }
                else{
                    // Arrival is reported with oldFlow false on every tap that reaches here,
                    // whether the timer was just started or was already running.
                    listener.onArrivedClicked(listOfStops!![bindingAdapterPosition],false)
                }
            }
        }

    }

    /**
     * Implemented by the screen that owns the adapter. The first six methods handle taps; the two
     * getters are queried during binding.
     */
    interface RoutesListener {
        fun onSkipClicked(routeStop: Stops)
        fun onArrivedClicked(routeStop: Stops,oldFlow: Boolean)
        fun onEndRideClicked(routeStop: Stops)

        fun onCurrentStopAddressClick(routeStop: Stops)
        fun onNextStopAddressClick(routeStop: Stops)
        fun onInstantRideClicked(routeStop: Stops)

        /**
         * The result is compared with StopStatus.DEPARTURE.type to choose between the departure
         * and arrived text.
         */
        fun getStopDepartureStatus(routeStop: Stops): Int
        /**
         * The result is compared with StopStatus.SKIPPED.type for finished stops; any other value
         * shows departed.
         */
        fun getStopSkipStatus(routeStop: Stops): Int
    }

}
