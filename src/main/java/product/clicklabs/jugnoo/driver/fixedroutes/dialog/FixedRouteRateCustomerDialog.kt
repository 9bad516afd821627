/*
 * Shows a centred, non-cancelable dialog where the driver rates a fixed-route rider with stars and
 * optional text, then sends the rating to the rate-customer API. newInstance packs the rider and
 * both addresses into the fragment arguments. onViewCreated unpacks them with parseArguments and
 * then calls setViews, which fills the name, trip line and photo and wires the buttons. The host
 * context, if it implements Callback, supplies the access token through getUserData and is told
 * whenever the dialog closes. Submitting checks the user data, the rating and the rider before
 * rateCustomerAPI runs, and a successful response closes the dialog.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.databinding.DialogShuttleFeedbackLayoutBinding
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import java.io.Serializable

/**
 * A DialogFragment that shows the dialog where the driver can rate fixed route customer
 */
class FixedRouteRateCustomerDialog : DialogFragment() {

    /**
     * Set in onCreateView and null before that, so setViews only has views to fill because
     * onViewCreated runs after inflation.
     */
    private var binding: DialogShuttleFeedbackLayoutBinding? = null
    /**
     * Filled from the arguments by parseArguments; if the rider is null, the name, trip and photo
     * stay unset and submitting shows an error toast.
     */
    private var rider: Riders? = null
    private var pickupAddress: String? = null
    private var dropAddress: String? = null

    /**
     * Set only when the attaching context implements Callback; otherwise it stays null, dismiss
     * notifications are skipped and every submit ends in the error toast because no user data is
     * available.
     */
    private var callback: Callback? = null

    private val TAG = FixedRouteRateCustomerDialog::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FixedRouteRateCustomerDialog.Callback) {
            this.callback = context
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setGravity(Gravity.CENTER)
            // With this set, back press and outside touches do not close the dialog; only the
            // cancel icon or a successful submit dismisses it.
            setCancelable(false)
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.Animations_LoadingDialogFade
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Dialog)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.inflate(inflater,
            R.layout.dialog_shuttle_feedback_layout,
            container,
            false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setViews, because setViews reads rider, pickupAddress and dropAddress
        // when it fills the views.
        parseArguments()
        setViews()
    }

    private fun parseArguments(){
        arguments?.apply {
            rider = getSerializable("rider") as Riders?
            pickupAddress = getString("pickup_address")
            dropAddress = getString("drop_address")
        }
    }

    private fun setViews(){
        binding?.apply {
            tvCustomerName.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvRateCustomer.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            tvCustomerTrip.setTypeface(Fonts.mavenMedium(requireContext()))
            tvFeedbackText.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            etFeedbackText.setTypeface(Fonts.mavenMedium(requireContext()))
            btnSubmit.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
            // The cancel icon closes the dialog and notifies the host in the same way as a
            // successful submit, so the host cannot tell the two apart.
            ivCancel.setOnClickListener{
                dismiss()
                callback?.onShuttleRateCustomerDialogDismiss()
            }

            btnSubmit.setOnClickListener {
                // The star value is truncated, so 3.5 becomes 3 and 0.5 becomes 0, which the check
                // below rejects as no rating.
                val givenRating = ratingBar.rating.toInt()
                // Feedback is optional; blank input trims to an empty string and is sent as is.
                val feedbackStr = etFeedbackText.text.toString().trim()
                val userData = callback?.getUserData()
                // The checks run in order: user data, then a rating of at least 1, then the rider.
                // Each failure shows a toast and leaves the dialog open.
                if(userData != null){
                    if(givenRating > 0) {
                        if(rider != null) {
                            rateCustomerAPI(userData.accessToken, rider!!.engagementId, rider!!.userId, givenRating, feedbackStr)
                        }else{
                            Utils.showToast(requireContext(), getString(R.string.alert_some_error_occurred_please_retry))
                        }
                    } else{
                        Utils.showToast(requireContext(), getString(R.string.shuttle_home_screen_alert_please_give_some_rating_to_rider))
                    }
                } else{
                    Utils.showToast(requireContext(), getString(R.string.alert_some_error_occurred_please_retry))
                }
            }

            // Setting combined data
            rider?.apply {
                // Inside rider?.apply, userName and userImage come from the rider, while
                // pickupAddress and dropAddress are the fragment's own fields.
                tvCustomerName.text = userName
                tvCustomerTrip.text = getString(R.string.shuttle_home_screen_dialog_tv_trip_from_to_format,
                    pickupAddress,
                    dropAddress)
                // A null or empty image URL skips the network load and shows the placeholder
                // directly.
                if (!TextUtils.isEmpty(userImage)) {
                    Picasso.get().load(userImage)
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_profile_img_placeholder)
                        .error(R.drawable.ic_profile_img_placeholder)
                        .into(ivCustomerImageFeedback)
                } else {
                    ivCustomerImageFeedback.setImageResource(R.drawable.ic_profile_img_placeholder)
                }
            }
        }
    }

    /**
     * Builds the request as string form parameters, with is_fixed_route always "1" so the request
     * is marked as a fixed-route rating.
     */
    private fun rateCustomerAPI(accessToken: String, engagementId: Int, customerId: Int, givenRating: Int, feedback: String){
        val params = HashMap<String, String>()
        params["access_token"] = accessToken
        params["is_fixed_route"] = "1"
        params["engagement_id"] = engagementId.toString()
        params["customer_id"] = customerId.toString()
        params["customer_id"] = customerId.toString()
        params["given_rating"] = givenRating.toString()
        params["feedback"] = feedback
        // A loader is shown during the request; requireActivity throws if the fragment is no
        // longer attached.
        ApiCommon<FeedCommonResponse>(requireActivity() as Activity).showLoader(true).execute(params, ApiName.RATE_THE_CUSTOMER,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int) {
                    dismiss()
                    callback?.onShuttleRateCustomerDialogDismiss()
                }
                // The dialog is not dismissed on error, so the driver stays in it and can submit
                // again.
                override fun onError(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                    return false
                }
            })
    }

    companion object {
        /**
         * The argument keys here must match the ones parseArguments reads.
         */
        fun newInstance(rider: Riders?,
                        pickupAddress: String?,
                        dropAddress: String?) : FixedRouteRateCustomerDialog {
            val fragment = FixedRouteRateCustomerDialog()
            val args = Bundle()
            args.putSerializable("rider", rider as Serializable)
            args.putString("pickup_address", pickupAddress)
            args.putString("drop_address", dropAddress)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host so that onAttach can pick it up.
     */
    interface Callback{
        fun onShuttleRateCustomerDialogDismiss()
        fun getUserData(): UserData?
    }
}
