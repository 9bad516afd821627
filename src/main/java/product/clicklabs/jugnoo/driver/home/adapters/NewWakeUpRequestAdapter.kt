/*
 * Shows pending ride requests to a driver as a RecyclerView list and turns button taps into
 * intents for the home screen, the splash screen or an accept service. getItemViewType picks the
 * reverse-bid layout for reverse-bid requests and the standard request layout for all others, and
 * onCreateViewHolder inflates the matching holder. Binding fills in names, addresses, fare,
 * distance, rental and delivery details, and sets click listeners that capture the bound item.
 * Each tap sends its intent to a screen chosen by whether HomeActivity.appInterruptHandler is set
 * at the moment of the tap. setResults replaces the list contents and redraws every row.
 */
package product.clicklabs.jugnoo.driver.home.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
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
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import product.clicklabs.jugnoo.driver.Database2
import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.services.ApiAcceptRideServices
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity
import product.clicklabs.jugnoo.driver.utils.MapUtils
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible

/**
 * itemList is the caller's own list, not a copy, so setResults changes it in place and the caller
 * sees the new contents. activity supplies strings, resources and the database instance, and
 * starts every activity and service launched from a row.
 */
class NewWakeUpRequestAdapter(
    private val itemList: ArrayList<CustomerInfo>,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds a copy of the last list passed to setResults. It is created the first time setResults
     * runs and is only read while setResults refills itemList.
     */
    private var customerInfo: ArrayList<CustomerInfo>? = null

    /**
     * Formats the row distance with at most two decimals and no trailing zeros, always using '.'
     * as the separator: 3.456 becomes "3.46" and 2.0 becomes "2". It is a nullable var, but the
     * bind code dereferences it with !!, so it must not be set to null while rows are bound.
     */
    var decimalFormat: DecimalFormat? =
        DecimalFormat("#.##", DecimalFormatSymbols(Locale.ENGLISH))
    /**
     * viewType comes from getItemViewType. A value of 1 gets the reverse-bid layout, while 0 and
     * any other value get the standard request layout. attachToRoot is false because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_wakeup_driver_request_new,
                    parent, false
                )
                CommonViewHolder(itemView)
            }
            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_wakeup_driver_reverse_bid,
                    parent, false
                )
                ReverseBidViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_wakeup_driver_request_new,
                    parent, false
                )
                CommonViewHolder(itemView)
            }
        }
    }

    /**
     * The bind is chosen by the holder's class rather than by position, so the branch always
     * matches the layout built in onCreateViewHolder. Most views are shown or hidden on both sides
     * of each check because holders are recycled and would otherwise keep the state of an earlier
     * row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewWakeUpRequestAdapter.CommonViewHolder -> {
                // position indexes itemList directly, and the same item object is captured by the
                // click listeners set below.
                val item = itemList[position]
                holder.textViewRequestName.setText(item.name)
                // The vehicle name view is hidden when the name is null or empty. Its text is
                // still set, so the view is not left holding a recycled row's value.
                holder.textViewVehicleName.visibility =
                    if (!TextUtils.isEmpty(item.vehicleTypeName)) View.VISIBLE else View.GONE
                holder.textViewVehicleName.text = item.vehicleTypeName
                holder.textViewCustomerPickupAddress.setText(item.pickupAddress)
                // The drop address, its pin icon and the dotted connector appear or disappear
                // together, so a request with no drop shows only the pickup.
                if (!TextUtils.isEmpty(item.dropAddress)) {
                    holder.textViewCustomerDropAddress.text = item.dropAddress
                    holder.textViewCustomerDropAddress.visible()
                    holder.ivDropAddress.visible()
                    holder.ivDottedLine.visible()
                } else {
                    holder.textViewCustomerDropAddress.gone()
                    holder.ivDropAddress.gone()
                    holder.ivDottedLine.gone()
                }

                // Rental info is shown only for a non-null, non-empty string. For delivery
                // requests it is hidden again further down, whatever this check decided.
                if (item.rentalInfo != null && item.rentalInfo != "") {
                    holder.tvRentalRideInfo.text = "${item.rentalInfo}"
                    holder.llRentalRequest.visibility = View.VISIBLE

                } else {
                    holder.llRentalRequest.visibility = View.GONE
                }

                if ((holder.textViewEstimatedFareValue != null && holder.textViewEstimatedFareValue.visibility == View.GONE)
                    && (
                            (holder.textViewEstimatedDist != null && holder.textViewEstimatedDist.visibility == View.GONE))
                    && (holder.textViewRequestDetails != null && holder.textViewRequestDetails.visibility == View.GONE)
                ) {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.GONE);
                } else {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                }

                //Estimate fare for customer
                if (!item.estimatedDriverFare.equals("", ignoreCase = true)) {
                    holder.textViewEstimatedFareValue?.visibility = View.VISIBLE;
                    holder.textViewEstimatedFareValue?.text = activity.getString(R.string.home_screen_tv_estimated_fare) + ": ";
                    val ssb = SpannableStringBuilder(item.estimatedDriverFare);
                    ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textViewEstimatedFareValue?.append(ssb);
                } else {
                    holder.textViewEstimatedFareValue?.visibility = View.GONE;
                }

                //Estimated distance
                if (item.estimatedDist != 0.0) {
                    holder.textViewEstimatedDist?.text = activity.getResources().getString(R.string.home_screen_tv_estimated_dis) + ": " + item.estimatedDist + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(activity))
                    holder.textViewEstimatedDist?.visibility = View.VISIBLE;
                } else {
                    holder.textViewEstimatedDist?.visibility = View.GONE;
                }

                // This is reset before the delivery check so that a recycled row from a delivery
                // request does not keep its delivery count. Only the delivery branch below can
                // show it again.
                holder.textViewRequestDetails?.visibility = View.GONE;

                // An isDelivery value of 1 marks a delivery request. Rental info is then hidden,
                // the delivery count appears only when totalDeliveries is above 0, and the
                // cash-on-delivery box depends on cashOnDelivery.
                if (item.isDelivery == 1) {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                    holder.llRentalRequest.visibility = View.GONE
                    if (item.totalDeliveries > 0) {
                        holder.textViewRequestDetails?.visibility = View.VISIBLE;
                        holder.textViewRequestDetails?.text =
                            activity.getResources()
                                .getString(R.string.home_screen_tv_delivery_numbers) + " " + item.totalDeliveries;
                    }

                    // This branch forces the name view visible and writes the name a second time,
                    // after it was already set at the top of the bind.
                    holder.textViewRequestName.setVisibility(View.VISIBLE);
                    holder.textViewRequestName.setText(item.name);

                    // Only the exact string "0" hides the cash-on-delivery box. Any other value,
                    // such as "250", is shown through Utils.formatCurrencyValue with the item's
                    // currencyUnit.
                    if (!item.cashOnDelivery.equals("0", ignoreCase = true)) {
                        holder.relativeLayoutDriverCOD?.visibility = View.VISIBLE;
                        holder.textViewDeliveryFare?.visibility = View.VISIBLE;
                        holder.textViewDeliveryFare?.text =
                            activity.getResources()
                                .getString(R.string.home_screen_tv_COD) + ": " + Utils.formatCurrencyValue(item.currencyUnit, item.cashOnDelivery);
                    } else {
                        holder.relativeLayoutDriverCOD?.visibility = View.GONE;
                    }
                } else {
                    // Non-delivery rows always show the delivery parameter area and hide the
                    // cash-on-delivery box.
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                    holder.relativeLayoutDriverCOD?.visibility = View.GONE;
                }

                // The distance to pickup comes from dryDistance when it is positive. Otherwise it
                // is the MapUtils.distance from the driver's stored location to requestlLatLng,
                // scaled by 1.5. If there is no stored location, it stays 0.0 and the view is
                // hidden. The stored location is read three times: once for the null check and
                // once for each coordinate.
                var distance = 0.0
                if (item.dryDistance > 0) {
                    holder.textViewRequestDistance?.visibility = View.VISIBLE;
                    distance = item.dryDistance;
                } else if (Database2.getInstance(activity)
                        .getDriverCurrentLocation(activity) != null
                ) {
                    holder.textViewRequestDistance?.visibility = View.VISIBLE;
                    distance = MapUtils.distance(
                        LatLng(
                            Database2.getInstance(activity)
                                .getDriverCurrentLocation(activity).latitude,
                            Database2.getInstance(activity)
                                .getDriverCurrentLocation(activity).longitude
                        ),
                        item.requestlLatLng
                    ) * 1.5

                } else {
                    holder.textViewRequestDistance?.visibility = View.GONE;
                }
                // The text is set even when the view is hidden. The distance is multiplied by
                // UserData.getDistanceUnitFactor before formatting. For example, a
                // MapUtils.distance of 2.0 with a factor of 1 gives 3.0, and the text reads "3
                // <unit> <away>".
                holder.textViewRequestDistance?.text =
                    (decimalFormat!!.format(UserData.getDistanceUnitFactor(activity, false) * distance) + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(activity)) + " " + activity.getString(R.string.home_screen_tv_away_cap))


                // Tapping anywhere else on the row opens DriverSplashActivity with no extras.
                holder.itemView.setOnClickListener {
                    val intent = Intent(activity, DriverSplashActivity::class.java)
                    activity.startActivity(intent)
                }

                // Accept is routed one of three ways: to HomeActivity when appInterruptHandler is
                // set, to DriverSplashActivity when perfectRide is 1, or otherwise straight to the
                // ApiAcceptRideServices service along with the pooling and delivery flags. A
                // reverse-bid item does nothing here. The item is captured at bind time, so the
                // tap acts on the request this row showed when it was last bound.
                holder.acceptRide.setOnClickListener {
                    if (!item.isReverseBid()) {
                        if (HomeActivity.appInterruptHandler != null) {
                            val intentAccKill =
                                Intent(
                                    holder.acceptRide.context,
                                    HomeActivity::class.java
                                )
                            intentAccKill.putExtra("type", "accept")
                            intentAccKill.putExtra(
                                "engagement_id",
                                item.engagementId.toString() + ""
                            )
                            // FLAG_ACTIVITY_SINGLE_TOP lets a HomeActivity already on top receive
                            // the accept through onNewIntent instead of a second instance being
                            // stacked.
                            intentAccKill.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            activity.startActivity(intentAccKill)

                        } else if (item.perfectRide == 1) {
                            val intentAccKill =
                                Intent(
                                    holder.acceptRide.context,
                                    DriverSplashActivity::class.java
                                )
                            intentAccKill.putExtra("type", "accept")
                            // In this branch, engagement_id and user_id are put with the fields'
                            // own types, whereas the other two branches send them as Strings. The
                            // receiver must therefore read them with the matching getter.
                            intentAccKill.putExtra("engagement_id", item.engagementId)
                            intentAccKill.putExtra("referrence_id", item.referenceId)
                            intentAccKill.putExtra("user_id", item.userId)
                            intentAccKill.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            activity.startActivity(intentAccKill)

                        } else {
                            val intentAccKill =
                                Intent(
                                    holder.acceptRide.context,
                                    ApiAcceptRideServices::class.java
                                )
                            intentAccKill.putExtra("type", "accept")
                            intentAccKill.putExtra(
                                "engagement_id",
                                item.engagementId.toString() + ""
                            )
                            intentAccKill.putExtra("referrence_id", item.referenceId)
                            intentAccKill.putExtra("is_pooled", item.isPooled)
                            intentAccKill.putExtra("is_delivery", item.isDelivery)
                            intentAccKill.putExtra("is_delivery_pool", item.isDeliveryPool)
                            intentAccKill.putExtra("user_id", item.userId.toString() + "")
                            intentAccKill.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            // This path starts a service, so no screen opens when the ride is
                            // accepted directly.
                            activity.startService(intentAccKill)
                        }
                    }
                }

                // The ring is stopped only when this is the only request in the list, so
                // cancelling one of several leaves it ringing for the rest. The list size is read
                // at tap time, not at bind time.
                holder.cancelRide.setOnClickListener {
                    if (itemList.size == 1) {
                        GCMIntentService.stopRing(false, activity)
                    }
                    if (!item.isReverseBid()) {
                        // When HomeActivity has an interrupt handler, the cancel goes there with
                        // FLAG_ACTIVITY_NEW_TASK. Otherwise it goes through DriverSplashActivity
                        // with FLAG_ACTIVITY_SINGLE_TOP. Both intents carry type "cancel" and the
                        // engagement id as a String.
                        if (HomeActivity.appInterruptHandler != null) {
                            val intentCanc = Intent(activity, HomeActivity::class.java)
                            intentCanc.putExtra("type", "cancel")
                            intentCanc.putExtra(
                                "engagement_id",
                                item.engagementId.toString() + ""
                            )
                            intentCanc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intentCanc)
                        } else {
                            val intentCancKill =
                                Intent(activity, DriverSplashActivity::class.java)
                            intentCancKill.putExtra("type", "cancel")
                            intentCancKill.putExtra(
                                "engagement_id",
                                item.engagementId.toString() + ""
                            )
                            intentCancKill.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            activity.startActivity(intentCancKill)
                        }
                    }
                }
            }

            is NewWakeUpRequestAdapter.ReverseBidViewHolder -> {
                // Reverse-bid rows are filled with the same steps as the standard rows above. Only
                // the buttons differ: btnOpen takes the place of accept, and cancel sends a
                // different type.
                val item = itemList[position]
                holder.textViewRequestName.setText(item.name)
                holder.textViewVehicleName.visibility =
                    if (!TextUtils.isEmpty(item.vehicleTypeName)) View.VISIBLE else View.GONE
                holder.textViewVehicleName.text = item.vehicleTypeName
                holder.textViewCustomerPickupAddress.setText(item.pickupAddress)
                if (!TextUtils.isEmpty(item.dropAddress)) {
                    holder.textViewCustomerDropAddress.text = item.dropAddress
                    holder.textViewCustomerDropAddress.visible()
                    holder.ivDropAddress.visible()
                    holder.ivDottedLine.visible()
                } else {
                    holder.textViewCustomerDropAddress.gone()
                    holder.ivDropAddress.gone()
                    holder.ivDottedLine.gone()
                }

                if (item.rentalInfo != null && item.rentalInfo != "") {
                    holder.tvRentalRideInfo.text = "${item.rentalInfo}"
                    holder.llRentalRequest.visibility = View.VISIBLE

                } else {
                    holder.llRentalRequest.visibility = View.GONE
                }

                if ((holder.textViewEstimatedFareValue != null && holder.textViewEstimatedFareValue.visibility == View.GONE)
                    && (
                            (holder.textViewEstimatedDist != null && holder.textViewEstimatedDist.visibility == View.GONE))
                    && (holder.textViewRequestDetails != null && holder.textViewRequestDetails.visibility == View.GONE)
                ) {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.GONE);
                } else {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                }

                //Estimate fare for customer
                if (!item.estimatedDriverFare.equals("", ignoreCase = true)) {
                    holder.textViewEstimatedFareValue?.visibility = View.VISIBLE;
                    holder.textViewEstimatedFareValue?.text = activity.getString(R.string.home_screen_tv_estimated_fare) + ": ";
                    val ssb = SpannableStringBuilder(item.estimatedDriverFare);
                    ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textViewEstimatedFareValue?.append(ssb);
                } else {
                    holder.textViewEstimatedFareValue?.visibility = View.GONE;
                }

                //Estimated distance
                if (item.estimatedDist != 0.0) {
                    holder.textViewEstimatedDist?.text = activity.getResources().getString(R.string.home_screen_tv_estimated_dis) + ": " + item.estimatedDist + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(activity))
                    holder.textViewEstimatedDist?.visibility = View.VISIBLE;
                } else {
                    holder.textViewEstimatedDist?.visibility = View.GONE;
                }

                holder.textViewRequestDetails?.visibility = View.GONE;

                if (item.isDelivery == 1) {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                    holder.llRentalRequest.visibility = View.GONE
                    if (item.totalDeliveries > 0) {
                        holder.textViewRequestDetails?.visibility = View.VISIBLE;
                        holder.textViewRequestDetails?.text =
                            activity.getResources()
                                .getString(R.string.home_screen_tv_delivery_numbers) + " " + item.totalDeliveries;
                    }

                    holder.textViewRequestName.setVisibility(View.VISIBLE);
                    holder.textViewRequestName.setText(item.name);

                    if (!item.cashOnDelivery.equals("0", ignoreCase = true)) {
                        holder.relativeLayoutDriverCOD?.visibility = View.VISIBLE;
                        holder.textViewDeliveryFare?.visibility = View.VISIBLE;
                        holder.textViewDeliveryFare?.text =
                            activity.getResources()
                                .getString(R.string.home_screen_tv_COD) + ": " + Utils.formatCurrencyValue(item.currencyUnit, item.cashOnDelivery);
                    } else {
                        holder.relativeLayoutDriverCOD?.visibility = View.GONE;
                    }
                } else {
                    holder.linearLayoutDeliveryParams?.setVisibility(View.VISIBLE);
                    holder.relativeLayoutDriverCOD?.visibility = View.GONE;
                }

                var distance = 0.0
                // The same distance rule applies as in the standard row: use a positive
                // dryDistance, otherwise 1.5 times the distance from the stored driver location,
                // otherwise hide the view.
                if (item.dryDistance > 0) {
                    holder.textViewRequestDistance?.visibility = View.VISIBLE;
                    distance = item.dryDistance;
                } else if (Database2.getInstance(activity)
                        .getDriverCurrentLocation(activity) != null
                ) {
                    holder.textViewRequestDistance?.visibility = View.VISIBLE;
                    distance = MapUtils.distance(
                        LatLng(
                            Database2.getInstance(activity)
                                .getDriverCurrentLocation(activity).latitude,
                            Database2.getInstance(activity)
                                .getDriverCurrentLocation(activity).longitude
                        ),
                        item.requestlLatLng
                    ) * 1.5

                } else {
                    holder.textViewRequestDistance?.visibility = View.GONE;
                }
                holder.textViewRequestDistance?.text =
                    (decimalFormat!!.format(UserData.getDistanceUnitFactor(activity, false) * distance) + " " + Utils.getDistanceUnit(UserData.getDistanceUnit(activity)) + " " + activity.getString(R.string.home_screen_tv_away_cap))


                holder.itemView.setOnClickListener {
                    val intent = Intent(activity, DriverSplashActivity::class.java)
                    activity.startActivity(intent)
                }

                // Open forwards the hosting activity's own launch intent, with its extras, data
                // and action. It goes to HomeActivity, brought to the front with
                // FLAG_ACTIVITY_REORDER_TO_FRONT, when appInterruptHandler is set, and to
                // DriverSplashActivity otherwise. Nothing from the bound item is added.
                holder.btnOpen.setOnClickListener {
                    val notificationIntent = Intent()
                    if (HomeActivity.appInterruptHandler != null) {
                        notificationIntent.setClass(
                            holder.btnOpen.context,
                            HomeActivity::class.java
                        )
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    } else {
                        notificationIntent.setClass(
                            holder.btnOpen.context,
                            DriverSplashActivity::class.java
                        )
                    }
                    notificationIntent.putExtras(activity.intent)
                    notificationIntent.data = activity.intent.data
                    notificationIntent.action = activity.intent.action
                    activity.startActivity(notificationIntent)
                }
                // Unlike the standard row, no reverse-bid check guards this cancel, and the type
                // "cancelReverseBidRequest" lets the receiving screen tell it apart from a plain
                // cancel. The ring is again stopped only when a single request remains.
                holder.cancelRide.setOnClickListener {
                    if (itemList.size == 1) {
                        GCMIntentService.stopRing(false, activity)
                    }
                    if (HomeActivity.appInterruptHandler != null) {
                        val intentCanc = Intent(activity, HomeActivity::class.java)
                        intentCanc.putExtra("type", "cancelReverseBidRequest")
                        intentCanc.putExtra(
                            "engagement_id",
                            item.engagementId.toString() + ""
                        )
                        intentCanc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intentCanc)
                    } else {
                        val intentCancKill =
                            Intent(activity, DriverSplashActivity::class.java)
                        intentCancKill.putExtra("type", "cancelReverseBidRequest")
                        intentCancKill.putExtra(
                            "engagement_id",
                            item.engagementId.toString() + ""
                        )
                        intentCancKill.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        activity.startActivity(intentCancKill)
                    }
                }
            }

        }
    }


    private fun commonViewsHandling(holder: CommonViewHolder, item: CustomerInfo) {
    }

    /**
     * This must agree with onCreateViewHolder: it returns 1 for reverse-bid requests and 0 for all
     * others.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position].isReverseBid()) {
            1
        } else {
            0
        }
    }

    /**
     * Creates customerInfo the first time it is needed, replaces its contents and those of itemList
     * with the given list, then redraws every row.
     */
    fun setResults(customerInfos: ArrayList<CustomerInfo>) {
        // setResults copies into customerInfo before clearing itemList, so the call still works
        // when itemList itself is passed in; clearing first would also empty the argument.
        // notifyDataSetChanged then rebinds all rows, since no per-item change is worked out.
        if (customerInfo == null) {
            customerInfo = ArrayList()
        }
        customerInfo!!.clear()
        customerInfo!!.addAll(customerInfos)
        itemList.clear()
        itemList.addAll(customerInfo!!)
        notifyDataSetChanged()
    }

    /**
     * The count follows itemList, so it reflects whatever setResults or the caller last put there.
     */
    override fun getItemCount() = itemList.size

    /**
     * The holder looks up each row view once, when it is created. Fields typed as non-null throw
     * during construction if the inflated layout lacks their id. The nullable fields tolerate a
     * missing view and are reached with ?. during binding. The class is inner, so each holder
     * keeps a reference to the adapter.
     */
    inner class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewRequestName: TextView = itemView.findViewById(R.id.textViewRequestName)
        val textViewVehicleName: TextView = itemView.findViewById(R.id.textViewVehicleName)
        val textViewCustomerPickupAddress: TextView =
            itemView.findViewById(R.id.textViewCustomerPickupAddress)
        val textViewCustomerDropAddress: TextView =
            itemView.findViewById(R.id.textViewCustomerDropAddress)
        val acceptRide: TextView = itemView.findViewById(R.id.acceptRide)
        val cancelRide: TextView = itemView.findViewById(R.id.cancelRide)
        val ivDropAddress: ImageView = itemView.findViewById(R.id.ivDropAddress)
        val ivDottedLine: ImageView = itemView.findViewById(R.id.ivDottedLine)
        val llRentalRequest: LinearLayout = itemView.findViewById(R.id.llRentalRequest)
        val tvRentalRideInfo: TextView = itemView.findViewById(R.id.tvRentalRideInfo)
        val textViewEstimatedFareValue: TextView? = itemView.findViewById(R.id.textViewEstimatedFareValue)
        val linearLayoutDeliveryParams: LinearLayout? = itemView.findViewById(R.id.linearLayoutDeliveryParams);
        val textViewEstimatedDist: TextView? = itemView.findViewById(R.id.textViewEstimatedDist)
        val textViewRequestDetails: TextView? = itemView.findViewById(R.id.textViewRequestDetails)
        val relativeLayoutDriverCOD: RelativeLayout? = itemView.findViewById(R.id.relativeLayoutDriverCOD);
        val textViewDeliveryFare: TextView? = itemView.findViewById(R.id.textViewDeliveryFare)
        val textViewRequestDistance: TextView? = itemView.findViewById(R.id.textViewRequestDistance)

    }

    /**
     * Holds the reverse-bid row's views, with btnOpen where the standard row has acceptRide. The
     * same non-null versus nullable rule applies when an id is missing from the layout.
     */
    inner class ReverseBidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewRequestName: TextView = itemView.findViewById(R.id.textViewRequestName)
        val textViewVehicleName: TextView = itemView.findViewById(R.id.textViewVehicleName)
        val textViewCustomerPickupAddress: TextView =
            itemView.findViewById(R.id.textViewCustomerPickupAddress)
        val textViewCustomerDropAddress: TextView =
            itemView.findViewById(R.id.textViewCustomerDropAddress)
        val btnOpen: TextView = itemView.findViewById(R.id.btnOpen)
        val cancelRide: TextView = itemView.findViewById(R.id.cancelRide)
        val ivDropAddress: ImageView = itemView.findViewById(R.id.ivDropAddress)
        val llRentalRequest: LinearLayout = itemView.findViewById(R.id.llRentalRequest)
        val tvRentalRideInfo: TextView = itemView.findViewById(R.id.tvRentalRideInfo)
        val ivDottedLine: ImageView = itemView.findViewById(R.id.ivDottedLine)
        val textViewEstimatedFareValue: TextView? = itemView.findViewById(R.id.textViewEstimatedFareValue)
        val linearLayoutDeliveryParams: LinearLayout? = itemView.findViewById(R.id.linearLayoutDeliveryParams);
        val textViewEstimatedDist: TextView? = itemView.findViewById(R.id.textViewEstimatedDist)
        val textViewRequestDetails: TextView? = itemView.findViewById(R.id.textViewRequestDetails)
        val relativeLayoutDriverCOD: RelativeLayout? = itemView.findViewById(R.id.relativeLayoutDriverCOD);
        val textViewDeliveryFare: TextView? = itemView.findViewById(R.id.textViewDeliveryFare)
        val textViewRequestDistance: TextView? = itemView.findViewById(R.id.textViewRequestDistance)

    }
}
