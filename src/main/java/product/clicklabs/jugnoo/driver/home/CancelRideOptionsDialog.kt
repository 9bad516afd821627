package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.DriverTimeoutCheck
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.adapters.CancelOptionsListAdapter
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.NonScrollListView
import product.clicklabs.jugnoo.driver.utils.Utils

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Full-screen dialog where a driver picks a cancellation reason, either from the shared
 * Data.cancelOptionsList or typed under "other". It then posts the reason and reports the outcome
 * through HomeActivity.appInterruptHandler. Build it with newInstance so the engagement id
 * argument is present; without that argument the dialog dismisses itself inside setData.
 */
class CancelRideOptionsDialog : DialogFragment() {

    private lateinit var rootView: View
    private lateinit var cancelOptionsListAdapter: CancelOptionsListAdapter
    /**
     * True while the free-text "other" reason is selected. updateCheckBoxes and the adapter
     * callback keep it and the checked flags in Data.cancelOptionsList from both being active at
     * once.
     */
    private var otherChecked = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before the dialog's content is set, so this runs on
        // the freshly created dialog before onCreateView's view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog window exists by then; match-parent size with a
        // translucent background makes the dialog cover the whole screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawableResource(R.color.black_translucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView must be assigned before setFonts and setData, since both look up their views
        // through it.
        rootView = inflater.inflate(R.layout.dialog_cancel_ride, container, false)
        setFonts()
        setData()
        return rootView
    }

    private fun setFonts() {
        rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).typeface = Fonts.mavenBold(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).typeface = Fonts.mavenRegular(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvCancelReason).typeface = Fonts.mavenRegular(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvHeading).typeface = Fonts.mavenMedium(rootView.context)
    }

    private fun setData() {
        if (arguments != null) {
            // A missing engagement id skips all wiring and dismisses the dialog in the else branch
            // below.
            if (arguments?.getString("engagement_id") != null) {
                val engId = arguments?.getString("engagement_id")

                // When the adapter calls back, the "other" option is cleared, so its edit text is
                // hidden and only listed options can supply the reason.
                cancelOptionsListAdapter= CancelOptionsListAdapter(activity, CancelOptionsListAdapter.Callback {
                    otherChecked = false
                    updateCheckBoxes()
                })
                rootView.findViewById<NonScrollListView>(R.id.listViewCancelOptions).adapter = cancelOptionsListAdapter

                // Choosing "other" does nothing until the options list is loaded; once it is,
                // updateCheckBoxes unchecks every listed option.
                rootView.findViewById<RelativeLayout>(R.id.relativeLayoutOtherCancelOptionInner).setOnClickListener(View.OnClickListener {
                    if (Data.cancelOptionsList != null) {
                        otherChecked = true
                        updateCheckBoxes()
                    }
                })

                rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).setOnClickListener {
                    // With no options list loaded, the button click is ignored entirely.
                    if (Data.cancelOptionsList != null) {
                        var reason = ""
                        if (otherChecked) {
                            // The trim predicate strips leading and trailing characters up to the
                            // space character, so input of only spaces becomes "" and triggers the
                            // toast instead of a request.
                            reason = rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).text.toString().trim { it <= ' ' }
                            if ("".equals(reason, ignoreCase = true)) {
                                Utils.showToast(activity, getString(R.string.alert_please_enter_something))
                                return@setOnClickListener
                            }
                        } else {
                            // The first checked option wins; if none is checked, reason stays ""
                            // and the alert below asks the driver to select one.
                            for (i in Data.cancelOptionsList.indices) {
                                if (Data.cancelOptionsList[i].checked) {
                                    reason = Data.cancelOptionsList[i].name
                                    break
                                }
                            }
                        }

                        if ("".equals(reason, ignoreCase = true)) {
                            DialogPopup.alertPopup(activity as Activity?, "", resources.getString(R.string.cancel_ride_screen_select_reason))
                        } else {
                            // engId is read from the same arguments bundle that was checked
                            // non-null above, so the !! holds here.
                            driverCancelRideAsync(activity as Activity, reason, engId!!)
                        }
                    }
                }


                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        // The scroll is posted 100 ms later rather than run at once. It targets
                        // the Cancel button's bottom coordinate, which ScrollView clamps to its
                        // own scroll range.
                        Handler().postDelayed({
                            rootView.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).bottom)
                        }, 100)
                    }
                }
                // Runs on every view creation, so selections left over in the shared list from an
                // earlier showing are cleared.
                setCancellationOptions()
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }

        // A tap that lands on the root view itself dismisses the dialog, even on the paths above
        // that already called dismiss.
        rootView.setOnClickListener {
            dismiss()
        }
    }


    /**
     * Data.cancelOptionsList is shared static state, so every checked flag is reset before
     * display. A null list, or any exception while resetting, closes the dialog instead.
     */
    private fun setCancellationOptions() {
        try {
            if (Data.cancelOptionsList != null) {
                for (index in Data.cancelOptionsList.indices) {
                    Data.cancelOptionsList[index].checked = false
                }
                cancelOptionsListAdapter.notifyDataSetChanged()
                otherChecked = false
                updateCheckBoxes()
            } else {
                performBackPressed(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            performBackPressed(false)
        }

    }


    /**
     * The status flag is ignored; success and failure both just dismiss the dialog.
     */
    fun performBackPressed(status: Boolean) {
        dismiss()
    }

    /**
     * Renders the otherChecked state. The "other" branch also clears every listed option's flag;
     * the else branch leaves those flags as the adapter set them and only hides the edit text.
     * Both branches end by refreshing the list so its rows redraw.
     */
    private fun updateCheckBoxes() {
        if (otherChecked) {
            for (i in Data.cancelOptionsList.indices) {
                Data.cancelOptionsList[i].checked = false
            }
            rootView.findViewById<AppCompatImageView>(R.id.imageViewOtherCancelOptionCheck).setImageResource(R.drawable.ic_new_radio_cheched)
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTextColor(ContextCompat.getColor(context!!, R.color.textColorMedium))
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).typeface = Fonts.mavenBold(context!!)
            if (rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility != View.VISIBLE) {
                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility = View.VISIBLE
            }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTextColor(ContextCompat.getColor(context!!, R.color.textColorMedium))
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).typeface = Fonts.mavenRegular(context!!)
            rootView.findViewById<AppCompatImageView>(R.id.imageViewOtherCancelOptionCheck).setImageResource(0)
            if (View.GONE != rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility) {
                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility = View.GONE
            }
        }
        cancelOptionsListAdapter.notifyDataSetChanged()
    }

    private fun driverCancelRideAsync(activity: Activity, reason: String, engagementId: String) {
        try {
            // An empty reason makes no request and shows no message; the button handler has
            // already alerted for this case.
            if ("".equals(reason, ignoreCase = true)) {
                return
            }

            // When offline, only an alert is shown and no request is sent.
            if (AppStatus.getInstance(activity.applicationContext).isOnline(activity.applicationContext)) {

                // Both Retrofit callbacks dismiss this loading dialog before doing anything else.
                DialogPopup.showLoadingDialog(activity,
                    resources.getString(R.string.progress_wheel_tv_loading))

                val params = HashMap<String, String>()

                params["access_token"] = Data.userData.accessToken
                // customer_id is sent only when customer info exists for this engagement;
                // reference_id below follows the same rule.
                Data.getCustomerInfo(engagementId)?.let { params["customer_id"] = it.getUserId().toString() }
                params["engagement_id"] = engagementId

                params["cancellation_reason"] = reason

                // The default parameters are added after the ride-specific keys; reference_id is
                // added after them.
                HomeUtil.putDefaultParams(params)

                if (Data.getCustomerInfo(engagementId) != null) {
                    params["reference_id"] = Data.getCustomerInfo(engagementId).getReferenceId().toString()
                }

                RestClient.getApiServices().driverCancelRideRetro(params, object : Callback<RegisterScreenResponse> {
                    override fun success(driverCancelRideResponse: RegisterScreenResponse?, response: Response) {
                        DialogPopup.dismissLoadingDialog()
                        try {
                            // The raw response bytes are parsed rather than the typed model. If
                            // the body is not a TypedByteArray, the cast throws, and the catch
                            // below reports a server error.
                            val jsonString = String((response.body as TypedByteArray).bytes, Charsets.UTF_8)
                            val jObj = JSONObject(jsonString)
                            // A response with no "flag" field defaults to
                            // RIDE_CANCELLED_BY_DRIVER, so it is treated as a success at the
                            // comparison below.
                            val flag = jObj.optInt("flag", ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.ordinal)
                            val message = JSONParser.getServerMessage(jObj)

                            // When checkIfTrivialAPIErrors returns true, the dialog still closes
                            // and the failure handler receives the server message.
                            if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj, flag, null)) {
                                if (ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.ordinal == flag) {
                                    Utils.logFbEvent("Android-Driver-Ride-cancel")
                                    Log.d("FBevents", "cancelled")
                                    // On success the dialog closes first, then the current
                                    // customer's delivery info is cleared, the timeout buffer
                                    // starts with 2, and the handler receives the engagement id
                                    // and server message.
                                    performBackPressed(true)
                                    Data.getCurrentCustomerInfo().setDeliveryInfoInRideDetails(null)
                                    DriverTimeoutCheck().timeoutBuffer(activity, 2)

                                    // appInterruptHandler is static and may be null; in that case
                                    // the only visible outcome is the closed dialog.
                                    if (HomeActivity.appInterruptHandler != null) {
                                        HomeActivity.appInterruptHandler.handleCancelRideSuccess(engagementId, message)
                                    }

                                } else {
                                    performBackPressed(false)
                                    if (HomeActivity.appInterruptHandler != null) {
                                        HomeActivity.appInterruptHandler.handleCancelRideFailure(message)
                                    }
                                }
                            } else {
                                performBackPressed(false)
                                if (HomeActivity.appInterruptHandler != null) {
                                    HomeActivity.appInterruptHandler.handleCancelRideFailure(message)
                                }
                            }

                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            performBackPressed(false)
                            if (HomeActivity.appInterruptHandler != null) {
                                HomeActivity.appInterruptHandler.handleCancelRideFailure(activity.resources.getString(R.string.alert_server_error))
                            }
                        }
                    }

                    // Transport or Retrofit errors follow the same path as other failures, but
                    // with a fixed not-responding message.
                    override fun failure(error: RetrofitError) {
                        DialogPopup.dismissLoadingDialog()
                        performBackPressed(false)
                        if (HomeActivity.appInterruptHandler != null) {
                            HomeActivity.appInterruptHandler.handleCancelRideFailure(activity.resources.getString(R.string.alert_server_not_responding))
                        }
                    }
                })
            } else {
                DialogPopup.alertPopup(activity, "", activity.resources.getString(R.string.alert_check_internet_message))
            }

        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request are only logged; the driver
            // gets no message.
            e.printStackTrace()
        }

    }

    companion object {

        @JvmStatic
        fun newInstance(engId: String): CancelRideOptionsDialog {
            val fragment = CancelRideOptionsDialog()
            val args = Bundle()
            // This key must match the one setData reads, or the dialog dismisses itself on
            // creation.
            args.putString("engagement_id", engId)
            fragment.arguments = args
            return fragment
        }
    }
}
