/*
 * Lets the driver enter a rider's OTP for a shuttle stop and returns the stop, rider and status to
 * the caller once the code checks out. createIntent packs the stop, rider and engagement status
 * under the same keys that parseIntentData reads back in onCreate. The pin layout's callback keeps
 * otpInput current as digits are typed. On accept, the input is compared with a code derived from
 * the rider's engagement id. The activity finishes with RESULT_OK only on a match.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import java.io.Serializable

import androidx.appcompat.widget.AppCompatTextView

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.UtilsKt
import product.clicklabs.jugnoo.driver.widgets.PinEditTextLayout

class ShuttleOTPActivity : BaseFragmentActivity(), View.OnClickListener {

    private var pinEditTextLayout: PinEditTextLayout? = null
    private var stop: Stops? = null
    private var rider: Riders? = null
    /**
     * STARTED is kept when the launching intent carries no "engagement_status" extra.
     */
    private var engagementStatus = ShuttleRideStatus.STARTED.type
    /**
     * Starts empty, so pressing accept before typing shows the "please enter OTP" toast.
     */
    private var otpInput: String? = ""

    override fun onClick(v: View?) {
        if(v?.id == product.driver.toleka.R.id.backBtn) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_otp)
        Utils.setStatusBarColor(R.color.white, this)
        val intent = intent
        parseIntentData(intent)
        setToolbar()
        setOtpEditText()
        setClickListeners()
    }

    private fun parseIntentData(intent: Intent){
        stop = intent.getSerializableExtra("stop") as Stops?
        rider = intent.getSerializableExtra("rider") as Riders?
        engagementStatus = intent.getIntExtra("engagement_status", engagementStatus)
    }

    private fun setToolbar(){
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).text = getString(R.string.shuttle_otp_screen_tv_enter_otp)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).typeface = Fonts.mavenMedium(this)
    }

    private fun setOtpEditText() {
        // The callback overwrites otpInput on every change, so the accept handler always sees the
        // latest pin contents.
        pinEditTextLayout = PinEditTextLayout(findViewById<LinearLayout>(R.id.llEditText)) { otp: String?, editText: EditText? ->
            otpInput = otp
        }
        pinEditTextLayout!!.setTypeface(Fonts.mavenMedium(this))
        // Focus is requested after a 200 ms delay rather than immediately. The null check guards
        // the case where the field is cleared before the delayed task runs.
        findViewById<LinearLayout>(R.id.llEditText).postDelayed({
            if (pinEditTextLayout != null) {
                pinEditTextLayout!!.requestFocus()
            }
        }, 200)
    }

    private fun setClickListeners(){
        findViewById<Button>(R.id.shuttle_request_btn_accept).setOnClickListener{
            // Missing stop or rider extras end in the generic retry toast, and no result is set.
            if(rider != null && stop != null){
                if(!TextUtils.isEmpty(otpInput)){
                    // The expected code is computed locally from the engagement id, so no network
                    // call is made here.
                    val otpRequired = UtilsKt.getOtpFromEngagementId(rider!!.engagementId.toString())
                    // The comparison ignores case; a mismatch shows a toast and keeps the activity
                    // open for another try.
                    if(!otpRequired.equals(otpInput, true)){
                        Utils.showToast(this, getString(R.string.shuttle_otp_screen_tv_invalid_otp))
                        return@setOnClickListener
                    }

                    // Echoes back the same stop, rider and status it received, plus the entered
                    // OTP, so the caller can act on the result.
                    val intent = Intent()
                    intent.putExtra("stop", stop!! as Serializable)
                    intent.putExtra("rider", rider!! as Serializable)
                    intent.putExtra("engagement_status", engagementStatus)
                    intent.putExtra("otp", otpInput)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                } else{
                    Utils.showToast(this, getString(R.string.shuttle_otp_screen_tv_please_enter_otp_of_customer))
                }
            } else{
                Utils.showToast(this, getString(R.string.alert_some_error_occurred_please_retry))
            }

        }
    }

    companion object {
        /**
         * Casting to Serializable picks the Serializable putExtra overload. parseIntentData reads
         * these keys back.
         */
        fun createIntent(context: Context, stop: Stops, rider: Riders, engagementStatus: Int): Intent {
            return Intent(context, ShuttleOTPActivity::class.java)
                .putExtra("stop", stop as Serializable)
                .putExtra("rider", rider as Serializable)
                .putExtra("engagement_status", engagementStatus)
        }
    }

}
