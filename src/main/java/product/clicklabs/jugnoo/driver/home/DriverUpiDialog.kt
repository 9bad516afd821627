/*
 * Shows a full-screen dialog where a driver can view, edit and save a UPI id. newInstance passes
 * the current id in the "upi" argument, and the dialog fills the text field with it when the view
 * is created. The save button checks the typed id and sends it to the UPDATE_DRIVER_PROPERTY API
 * along with the user's access token. When the server reports the action complete, the dialog
 * notifies the hosting activity through UpdateUPICallback and closes. A tap outside the content
 * area also closes it.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import java.util.HashMap

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.Fonts

import retrofit.RetrofitError

class DriverUpiDialog : DialogFragment() {
    /**
     * Assigned in onCreateView; setFonts and setData read it, so they must run after the inflate.
     */
    private lateinit var rootView: View

    /**
     * onSuccess casts the host context to this interface, so a host activity that does not
     * implement it throws ClassCastException after a completed save.
     */
    interface UpdateUPICallback {
        fun onUpDateUpi()
    }

    companion object {
        @JvmStatic
        fun newInstance(upi: String): DriverUpiDialog {
            val cancelRideOptionsDialog = DriverUpiDialog()
            val bundle = Bundle()
            bundle.putString("upi", upi)
            cancelRideOptionsDialog.arguments = bundle
            return cancelRideOptionsDialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so the inflated layout fills the whole window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            // The back button cannot close the dialog. It closes only on a successful save or on a
            // tap on the root view outside the content.
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.dialog_driver_upi, container, false)
        setFonts()
        setData()
        return rootView
    }

    private fun setFonts() {
        rootView.findViewById<AppCompatTextView>(R.id.tvUpiLabel).typeface = Fonts.mavenBold
        rootView.findViewById<AppCompatEditText>(R.id.etUpi).typeface = Fonts.mavenMedium
        rootView.findViewById<AppCompatButton>(R.id.btnSaveUpi).typeface = Fonts.mavenBold
    }

    private fun setData() {
        val dialog = this
        val upi = arguments?.getString("upi")
        // A null or empty argument leaves the field blank.
        if (arguments != null && upi != null && upi.isNotEmpty()) {
            rootView.findViewById<AppCompatEditText>(R.id.etUpi).setText(upi)
        }
        rootView.findViewById<AppCompatButton>(R.id.btnSaveUpi).setOnClickListener {
            // An empty field makes the tap do nothing, and no message is shown.
            if (!(rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.isNullOrEmpty() || rootView.findViewById<AppCompatEditText>(R.id.etUpi).text?.isEmpty() == true)) {
                // Text equal to the original id sends no request. When no id was passed in, upi is
                // null, so any non-empty text passes this check.
                if (rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString() != upi) {
                    val upiReg = """^[\w.-]+@\w+$"""
                    if (rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString().matches(upiReg.toRegex())) {
                        updateUpi(rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString())
                    } else {
                        Toast.makeText(dialog.context, getString(R.string.my_profile_screen_dialog_alert_invalid_upi), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // The root view is sized MATCH_PARENT in onStart, so it catches taps on the translucent
        // area around the content.
        rootView.setOnClickListener {
            dialog.dismiss()
        }
        // Consume taps on the content so they don't reach the dismissing root view
        rootView.findViewById<ConstraintLayout>(R.id.mainView).setOnClickListener {

        }

    }

    private fun updateUpi(upi: String) {
        val params = HashMap<String, String>()
        params["driver_upi"] = upi
        params["access_token"] = Data.userData.accessToken

        // Requires the context to be an Activity. The loader is shown while the request runs.
        ApiCommon<FeedCommonResponse>(context as Activity).showLoader(true).putDefaultParams(true)
                .execute(params, ApiName.UPDATE_DRIVER_PROPERTY, object : APICommonCallback<FeedCommonResponse>() {
                    override fun onFailure(error: RetrofitError): Boolean {
                        return super.onFailure(error)
                    }

                    override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                        return false
                    }

                    override fun onSuccess(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int) {
                        // Any other flag leaves the dialog open with the typed text, so the driver
                        // can try again.
                        if (feedCommonResponse != null && feedCommonResponse.flag == ApiResponseFlags.ACTION_COMPLETE.ordinal) {
                            (context as UpdateUPICallback).onUpDateUpi()
                            dismiss()
                        }
                    }
                })
    }
}
