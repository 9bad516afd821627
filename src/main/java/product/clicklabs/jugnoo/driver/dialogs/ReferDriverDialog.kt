/*
 * Shows a bottom-sliding, non-cancelable dialog where the user enters a phone number and picks a
 * country dial code, then posts a referral request for that number. show() builds the dialog,
 * wires its views and stores the dialog and input views in fields. The refer button's click
 * handler reads those fields. It validates the input, calls sendReferralMessage and closes the
 * dialog. sendReferralMessage runs the network call asynchronously and reports the result in alert
 * popups on the activity. The back icon closes the dialog through dismissDialog, which also
 * notifies the hosting activity through ReferDriverListener.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat

import com.pelvenor.Country
import com.pelvenor.CountryPicker
import com.squareup.picasso.Picasso

import java.util.HashMap

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.KeyboardLayoutListener
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * The hosting activity is expected to implement ReferDriverListener, because dismissDialog casts
 * it to that interface.
 */
class ReferDriverDialog(private val activity: BaseFragmentActivity)  {
    /**
     * Set by show() and read later by the refer click handler and dismissDialog, so those only act
     * once show() has run.
     */
    private var dialog: Dialog? = null
    private var editTextPhone: EditText? = null
    private var editTextName: EditText? = null
    private var buttonRefer: Button? = null
    private var scrollView: ScrollView? = null
    private var tvCountryCode: TextView? = null

    /**
     * Returns the shown dialog, or null if any step throws. In that case the exception is printed
     * and nothing is shown.
     */
    fun show(): Dialog? {




                try {
                    dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                    dialog!!.window!!.attributes.windowAnimations = R.style.Animations_BottomInBottomOut
                    dialog!!.setContentView(R.layout.dialog_refer_driver)
                    val relative = dialog!!.findViewById<RelativeLayout>(R.id.relative)
                    dialog!!.window!!.attributes.dimAmount = 0.6f
                    dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // The dialog cannot be closed by back press or outside touch. Only the back
                    // icon or a successful refer closes it.
                    dialog!!.setCancelable(false)
                    dialog!!.setCanceledOnTouchOutside(false)
                    // These ids come from a different R class than most other views here, so the
                    // layout must define them under that package's resources.
                    val textViewTitle = dialog!!.findViewById<TextView>(product.driver.toleka.R.id.textViewTitle)
                    tvCountryCode = dialog!!.findViewById<TextView>(product.driver.toleka.R.id.tvCountryCode)
                    textViewTitle.setTypeface(Fonts.mavenRegular(activity), Typeface.BOLD)
                    val textViewCameAcross = dialog!!.findViewById<TextView>(R.id.textViewCameAcross)
                    textViewCameAcross.typeface = Fonts.mavenRegular(activity)
                    textViewCameAcross.setText(activity.getString(R.string.invite_earn_screen_tv_came_across_auto_driver, activity.getString(R.string.app_name)))
                    textViewCameAcross.visibility = View.GONE

                    editTextName = dialog!!.findViewById<EditText>(product.driver.toleka.R.id.editTextName)
                    editTextName?.typeface = Fonts.mavenRegular(activity)
                    editTextPhone = dialog!!.findViewById<EditText>(R.id.editTextPhone)
                    editTextPhone?.typeface = Fonts.mavenRegular(activity)
                    scrollView = dialog!!.findViewById<ScrollView>(R.id.scrollView)
                    val linearLayoutMain = dialog!!.findViewById<View>(R.id.linearLayoutMain) as LinearLayoutCompat
                    val textViewScroll = dialog!!.findViewById<TextView>(R.id.textViewScroll)

                    buttonRefer = dialog!!.findViewById<Button>(R.id.buttonRefer)
                    buttonRefer?.typeface = Fonts.mavenRegular(activity)


                    // Checks run in order and stop at the first failure: country code present,
                    // phone not empty, phone valid after normalisation.
                    buttonRefer?.setOnClickListener(View.OnClickListener {
                        Utils.hideSoftKeyboard(activity, editTextName)

                        // The trim lambda strips spaces and every control character, because it
                        // removes any char whose code is at or below ' '.
                        var phoneNo = editTextPhone?.text.toString().trim { it <= ' ' }
                        // An empty country code shows a toast and returns early, so the phone
                        // field gets no error marker in this case.
                        if (TextUtils.isEmpty(tvCountryCode?.text.toString())) {
                            Toast.makeText(activity, activity.getString(R.string.validation_please_select_country_code), Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                        if ("".equals(phoneNo, ignoreCase = true)) {
                            editTextPhone?.requestFocus()
                            editTextPhone?.error = activity.resources.getString(R.string.validation_phone_no_cnt_be_empty)
                        } else {
                            // The number is normalised together with the selected country code.
                            // The validity check and the request both use this normalised value,
                            // not the raw text.
                            phoneNo = Utils.retrievePhoneNumberTenChars(tvCountryCode?.text.toString(), phoneNo)

                            if (!Utils.validPhoneNumber(phoneNo)) {
                                editTextPhone?.requestFocus()
                                editTextPhone?.error = activity.resources.getString(R.string.validation_valid_phone_number)
                            } else {

                                // The dialog is dismissed right after the request starts. Loading,
                                // success and failure popups are therefore shown against the
                                // activity, not this dialog.
                                sendReferralMessage(activity, phoneNo, tvCountryCode?.text.toString())

                                MyApplication.getInstance().logEvent("invite_and_earn_share_confirm_yes", null)
                                dialog?.dismiss()
                            }
                        }
                    })

                    //Hide driver name layout
                    val rlDriverName: RelativeLayout? = dialog?.findViewById<RelativeLayout>(R.id.rlDriverName)
                    rlDriverName?.visibility = View.GONE

                    // Pre-fills the dial code so the empty-code check passes unless the lookup
                    // returns an empty string.
                    tvCountryCode?.text = Utils.getCountryCode(activity)

                    // Picking a country overwrites the code text with that country's dial code,
                    // which the click handler reads at submit time.
                    val picker = CountryPicker.Builder().with(activity)
                            .listener { country -> tvCountryCode?.text = (country as Country).dialCode }
                            .build()

                    tvCountryCode?.setOnClickListener(View.OnClickListener {

                        picker.showDialog(activity.supportFragmentManager)
                    })

                    // Every editor action on the phone field, such as the keyboard's done or go
                    // key, submits just like tapping the button. Returning true consumes the
                    // action.
                    editTextPhone?.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->

                        buttonRefer?.performClick()
                        true
                    })


                    val imageViewBack = dialog!!.findViewById<ImageView>(product.driver.toleka.R.id.imageViewBack)
                    // Closing through dismissDialog, not dialog.dismiss, is what triggers the
                    // listener callback.
                    imageViewBack.setOnClickListener { dismissDialog() }

                    // When the keyboard opens, the scroll view jumps to the refer button's bottom
                    // edge so the button stays reachable above the keyboard.
                    val keyboardLayoutListener = KeyboardLayoutListener(linearLayoutMain, textViewScroll, object : KeyboardLayoutListener.KeyBoardStateHandler {
                        override fun keyBoardClosed() {}

                        override fun keyboardOpened() {


                            if (scrollView != null) {
                                scrollView!!.scrollTo(0, buttonRefer!!.bottom)
                            }

                        }

                    })
                    keyboardLayoutListener.setResizeTextView(false)
                    // The listener runs on every global layout pass of the main layout, which is
                    // how keyboard open and close are detected.
                    linearLayoutMain.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)

                    val ivC2DReferralImage = dialog!!.findViewById<ImageView>(R.id.ivC2DReferralImage)
                    val tvC2DReferralMessage = dialog!!.findViewById<TextView>(R.id.tvC2DReferralMessage)
                    tvC2DReferralMessage.typeface = Fonts.mavenMedium(activity)

                    val displayMetrics = DisplayMetrics()
                    val windowManager = activity.windowManager
                    windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                    // Sets the square image side to the screen width minus 26dp in pixels plus
                    // 100. For example, 1080 px wide at density 3 gives 1080 - (78 + 100) = 902.
                    val screenWidth = displayMetrics.widthPixels - (Utils.dpToPx(activity, 26f) + 100)
                    val layoutParams = ivC2DReferralImage.layoutParams
                    layoutParams.width = screenWidth
                    layoutParams.height = screenWidth
                    // Both prefs default to empty. An empty value leaves the layout's own image
                    // and text in place.
                    val julReferralImage = Prefs.with(activity).getString("mlm_jul_display_image", "")
                    val tvReferralMessage = Prefs.with(activity).getString("mlm_jul_display_text", "")
                    if (!TextUtils.isEmpty(julReferralImage)) {
                        // The bundled drawable is shown while loading and also if the URL fails to
                        // load.
                        Picasso.get().load(julReferralImage).placeholder(R.drawable.ic_new_jul_referral).error(R.drawable.ic_new_jul_referral).into(ivC2DReferralImage)
                    }
                    if (!TextUtils.isEmpty(tvReferralMessage)) {
                        tvC2DReferralMessage.text = tvReferralMessage
                    }
                    dialog!!.show()

                    // Keeps the soft keyboard hidden when the dialog appears. The title then takes
                    // focus so the input fields do not grab it first.
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    textViewTitle.requestFocus()
                    return dialog
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }



    }

    /**
     * The listener is notified only if the dialog was showing. If the activity does not implement
     * ReferDriverListener, the cast throws after the dismiss, and the exception is caught and
     * printed.
     */
    private fun dismissDialog() {
        try {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
                (activity as ReferDriverListener).onCloseIconClicked()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Without a connection, only a check-internet alert appears. Otherwise a loading popup stays
     * up until the async callback dismisses it on success or failure.
     */
    fun sendReferralMessage(activity: Activity?, phone_no: String, countryCode: String) {
        try {
            if (AppStatus.getInstance(activity).isOnline(activity)) {

                DialogPopup.showLoadingDialog(activity, activity!!.resources.getString(R.string.progress_wheel_tv_loading))

                val params = HashMap<String, String>()
                // Requires logged-in user data. If userData is null, the exception lands in the
                // outer catch and no request is sent.
                params["access_token"] = Data.userData.accessToken
                params["phone_no"] = phone_no
                params["country_code"] = countryCode
                params["is_driver"] = "1"
                params["refer_subscription"] = "1"

                // Default params are merged in before logging and sending, so they appear in both.
                HomeUtil.putDefaultParams(params)
                // the access token is kept out of the log
                Log.i("params", "=" + params.filterKeys { it != "access_token" })


                RestClient.getApiServices().sendReferralMessage(params, object : Callback<RegisterScreenResponse> {
                    override fun success(registerScreenResponse: RegisterScreenResponse, response: Response) {
                        // The result is read from the raw response body instead of the parsed
                        // model. Only a flag equal to ACTION_COMPLETE's ordinal shows the server
                        // message.
                        val responseStr = String((response.body as TypedByteArray).getBytes())
                        try {
                            val jObj = JSONObject(responseStr)
                            val flag = jObj.getInt("flag")
                            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                DialogPopup.alertPopup(activity, "", jObj.getString("message"))
                            } else {
                                DialogPopup.alertPopup(activity, "", activity.resources.getString(R.string.alert_connection_lost_message))
                            }

                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            DialogPopup.alertPopup(activity, "", activity.resources.getString(R.string.alert_connection_lost_message))
                        }

                        // On success the loading popup is dismissed after the alert is shown. On
                        // failure it is dismissed before.
                        DialogPopup.dismissLoadingDialog()
                    }

                    override fun failure(error: RetrofitError) {
                        Log.e("request fail", error.toString())
                        DialogPopup.dismissLoadingDialog()
                        DialogPopup.alertPopup(activity, "", activity.resources.getString(R.string.alert_connection_lost_message))
                    }
                })
            } else {
                DialogPopup.alertPopup(activity, "", activity!!.resources.getString(R.string.alert_check_internet_message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Callback the hosting activity implements to react when the user closes the dialog with the
     * back icon.
     */
    interface ReferDriverListener {
        fun onCloseIconClicked()
    }

}
