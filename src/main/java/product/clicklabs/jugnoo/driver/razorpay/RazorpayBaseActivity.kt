/*
 * Lets a subclass activity pay a server-made order through Razorpay Checkout and learn the outcome
 * by local broadcast. The subclass records the order with setPurchaseSubscriptionResponse, then
 * calls startRazorPayPayment; Checkout reports back through the PaymentResultWithDataListener
 * methods, and a success is sent to RAZORPAY_PAYMENT_CALLBACK before anything is broadcast.
 */
package product.clicklabs.jugnoo.driver.razorpay

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.model.RazorPayData
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import retrofit.RetrofitError

/**
 * Opens Razorpay's checkout for an order the server made and posts how it ended to the screen as the
 * local broadcast "INTENT_ACTION_RAZOR_PAY_CALLBACK" (extra "response": JSON with flag and message).
 * A paid order is first reported to the server (with the order recorded by
 * setPurchaseSubscriptionResponse); the screen gets the server's answer.
 */
open class RazorpayBaseActivity : AppCompatActivity(), PaymentResultWithDataListener {

    /**
     * Read only after checkout ends, so setPurchaseSubscriptionResponse must run before the
     * payment finishes or the callback sends empty ids.
     */
    private var referenceId: String? = null
    private var authOrderId: String? = null
    private var purchaseType = 0

    /** Records the order being paid: its reference, Razorpay order id and kind (0 plan, 1 wallet). */
    fun setPurchaseSubscriptionResponse(referenceId: String, authOrderId: String, purchaseType: Int) {
        this.referenceId = referenceId
        this.authOrderId = authOrderId
        this.purchaseType = purchaseType
    }

    fun startRazorPayPayment(razorPayData: RazorPayData, isUpiPayment: Boolean) {
        val options = JSONObject()
        // These ids come from razorPayData, not the recorded fields, so both must describe the
        // same order.
        options.put("order_id", razorPayData.authOrderId)
        options.put("reference_id", razorPayData.referenceId)
        if (isUpiPayment) {
            options.put("method", "upi")
        }
        Checkout().open(this, options)
    }

    override fun onPaymentSuccess(paymentId: String?, data: PaymentData?) {
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData?.accessToken ?: JSONParser.getAccessTokenPair(this).first
        // Missing values are sent as empty strings rather than left out.
        params["reference_id"] = referenceId ?: ""
        params["auth_order_id"] = authOrderId ?: ""
        params["purchase_type"] = purchaseType.toString()
        params["razorpay_payment_id"] = paymentId ?: ""
        params["razorpay_signature"] = data?.signature ?: ""
        ApiCommon<FeedCommonResponse>(this).execute(params, ApiName.RAZORPAY_PAYMENT_CALLBACK,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                    postResult(flag, message ?: "")
                }

                // Server errors are broadcast with the server's own flag and message, just like a
                // success, so the screen must check the flag.
                override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                    postResult(flag, message ?: "")
                    return true
                }

                // A network failure has no server flag, so it is reported as ACTION_FAILED with
                // the connection-lost text.
                override fun onFailure(error: RetrofitError): Boolean {
                    postResult(ApiResponseFlags.ACTION_FAILED.getOrdinal(), getString(R.string.alert_connection_lost_please_try_again))
                    return true
                }
            })
    }

    /**
     * Checkout's error code is not passed on; only its description, or an empty message, reaches
     * the screen.
     */
    override fun onPaymentError(code: Int, description: String?, data: PaymentData?) {
        postResult(ApiResponseFlags.ACTION_FAILED.getOrdinal(), description ?: "")
    }

    private fun postResult(flag: Int, message: String) {
        // org.json drops a key whose value is null, so with no order recorded the broadcast
        // carries only flag, message and purchase_type 0.
        val response = JSONObject().put("flag", flag).put("message", message)
            .put("reference_id", referenceId).put("auth_order_id", authOrderId).put("purchase_type", purchaseType)
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("INTENT_ACTION_RAZOR_PAY_CALLBACK").putExtra("response", response.toString()))
    }
}
