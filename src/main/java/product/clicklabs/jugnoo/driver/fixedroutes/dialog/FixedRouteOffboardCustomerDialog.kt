/*
 * Shows a confirmation dialog for offboarding one rider at a stop, with the fare, customer details
 * and pickup and drop stops. newInstance packs the stop, rider and engagement status into the
 * arguments, and onViewCreated reads them back and fills the bound views. The hosting context, if
 * it implements Callback, receives the confirm and dismiss events. It also supplies the map of
 * stops keyed by stop id, from which the times and stop names are read.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.databinding.DialogFixedRouteOffboardCustomerBinding
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gradientText

class FixedRouteOffboardCustomerDialog:DialogFragment() {

    private var stop:Stops?=null
    private var rider:Riders?=null
    /**
     * Filled from arguments with getInt, which yields 0 when the key is missing, so this is null
     * only if arguments are absent.
     */
    private var engagementStatus:Int?=null
    private var binding: DialogFixedRouteOffboardCustomerBinding? = null

    private val TAG = FixedRouteOffboardCustomerDialog::class.java.simpleName
    /**
     * Set only when the attaching context implements Callback; otherwise the buttons just close
     * the dialog and confirm does nothing.
     */
    private var callback: Callback?=null


    companion object{
        /**
         * These keys must match the ones read in parseArguments.
         */
        fun newInstance(stop:Stops,rider:Riders,engagementStatus: Int)=FixedRouteOffboardCustomerDialog().apply{
            arguments= Bundle().apply {
                putSerializable("stop",stop)
                putSerializable("rider",rider)
                putInt("engagement_status",engagementStatus)
            }
        }
    }

    interface Callback{
        fun onOffboardCustomerConfirmation(stop:Stops,rider:Riders,engagementStatus: Int)
        fun onOffboardCustomerDialogDismiss()
        /**
         * Keyed by stop id; the map must contain both the rider's pickupStopId and dropStopId,
         * because they are read with non-null assertions.
         */
        fun getMapOfStops():HashMap<Int, Stops>?
        fun getUserData(): UserData?
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            this.callback = context
        }
    }

    /**
     * The window exists by onStart, so it is sized here to full width and content height over a
     * transparent background, and it is made non-cancelable so back presses and outside taps do
     * not close it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setGravity(Gravity.CENTER)
            setCancelable(false)
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    /**
     * The window and its attributes may be absent, so the fade animation is applied only when both
     * are present.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        val params = if (dialog == null || window == null) null else window.attributes
        if (params != null) {
            params.windowAnimations = R.style.Animations_LoadingDialogFade
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_fixed_route_offboard_customer, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments must be parsed before setViews, because setViews reads stop, rider and
        // engagementStatus.
        parseArguments()
        setViews()
    }

    private fun parseArguments() {
        arguments?.run {
            stop = getSerializable("stop") as Stops?
            rider = getSerializable("rider") as Riders?
            engagementStatus = getInt("engagement_status")
        }
    }

    private fun setViews() {
        binding?.run {
            tvTakeFare.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvFareAmount.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvFareAmountValue.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvDropTime.typeface = Fonts.mavenMedium(requireContext())
            tvCustomerName.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvPickupTime.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvDropoffTime.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvPickup.typeface = Fonts.mavenMedium(requireContext())
            tvDropoff.typeface = Fonts.mavenMedium(requireContext())
            btnCancel.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            btnConfirm.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            btnCancel.setText(R.string.cancel)
            btnCancel.gradientText(R.color.button_start_color_newui, R.color.button_end_color_newui)

            // The close icon and the cancel button behave the same way: they dismiss the dialog
            // first, then notify the host.
            ivCancel.setOnClickListener {
                dismiss()
                callback?.onOffboardCustomerDialogDismiss()
            }
            btnCancel.setOnClickListener {
                dismiss()
                callback?.onOffboardCustomerDialogDismiss()
            }
            // Forwards the event only when stop, rider and engagement status are all non-null, and
            // it does not dismiss the dialog itself, so closing it is left to the host.
            btnConfirm.setOnClickListener {
                stop?.let {stop->
                    rider?.let {rider->
                        engagementStatus?.let {engagementStatus->
                            callback?.onOffboardCustomerConfirmation(stop,rider,engagementStatus)
                        }
                    }
                }
            }

            rider?.let {
                // A paymentPreference of 1 means the fare is taken from the customer and the cash
                // rows are hidden; any other value is shown as prepaid, with a cash row of 0.0
                // formatted in the rider's currency.
                if(it.paymentPreference == 1){
                    tvTakeFare.setText(R.string.home_screen_dialog_tv_take_fare_from_customer)
                    tvFareAmount.setText(R.string.home_screen_dialog_tv_fare_amount)
                    tvCashFareAmout.visibility = View.GONE
                    tvCashFareValue.visibility = View.GONE
                } else{
                    tvTakeFare.setText(R.string.home_screen_dialog_tv_prepaid_customer)
                    tvFareAmount.setText(R.string.home_screen_dialog_tv_prepaid_amount_colon)
                    tvCashFareAmout.visibility = View.VISIBLE
                    tvCashFareValue.visibility = View.VISIBLE
                    tvCashFareValue.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(it.currency), 0.0)
                }
                tvCustomerName.text = it.userName
                tvFareAmountValue.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(it.currency), it.amount)
                // If there is no callback or no map, the time and stop fields keep their layout
                // defaults. For example, with pickupStopId 4 and dropStopId 7, the pickup row
                // comes from map[4] and both drop rows from map[7]. The top drop time uses
                // pickupDateTime, while the dropoff row uses pickupTime.
                callback?.getMapOfStops()?.let {mapOfStops->
                    tvDropTime.text = mapOfStops[it.dropStopId]!!.pickupDateTime
                    tvPickupTime.text = mapOfStops[it.pickupStopId]!!.pickupTime
                    tvPickup.text = mapOfStops[it.pickupStopId]!!.stopName
                    tvDropoffTime.text = mapOfStops[it.dropStopId]!!.pickupTime
                    tvDropoff.text = mapOfStops[it.dropStopId]!!.stopName
                }
                // A null or empty image URL shows the placeholder directly; otherwise Picasso
                // shows the same placeholder while loading and if the load fails.
                if (!TextUtils.isEmpty(it.userImage)) {
                    Picasso.get().load(it.userImage).transform(CircleTransform()).placeholder(R.drawable.ic_profile_img_placeholder).error(R.drawable.ic_profile_img_placeholder).into(ivCustomerImage)
                } else ivCustomerImage.setImageResource(R.drawable.ic_profile_img_placeholder)
            }
        }

    }
}
