/*
 * Links a wallet in two steps: generateOtp asks the server to send an OTP, then loginWithOtp sends
 * back the code the user entered together with the access token. Each method builds a map of
 * string parameters and passes it to a shared API helper with a named endpoint. The parsed success
 * response goes into the LiveData that the method returns. The caller observes that LiveData, and
 * because no error branch sets a value, observers see only successful replies.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

/**
 * Each call gets a fresh LiveData, so an earlier answer or observer never fires for a later call.
 */
class AddWalletViewModel : ViewModel(){

    private var generateOtpLD: MutableLiveData<FeedCommonResponseKotlin>? = null
    private var loginWithOtpLD: MutableLiveData<FeedCommonResponse>? = null

    /**
     * Requests an OTP; its answer arrives through the returned LiveData.
     */
    fun generateOtp(activity: Activity): MutableLiveData<FeedCommonResponseKotlin>? {

        // Created before the request goes out, so the success callback below always has a LiveData
        // to write to.
        generateOtpLD = MutableLiveData()

        val params = HashMap<String, String>()
        params["client_id"] = "YOUR_PAYTM_CLIENT_ID"

        // Uses the Kotlin helper with checkForActionComplete switched on. loginWithOtp uses
        // ApiCommon without this flag.
        ApiCommonKt<FeedCommonResponseKotlin>(activity, checkForActionComplete = true)
            .execute(params, ApiName.PAYTM_REQUEST_OTP, object : APICommonCallbackKotlin<FeedCommonResponseKotlin>() {

                override fun onSuccess(feedCommonResponseKotlin: FeedCommonResponseKotlin?, message: String?, flag: Int) {
                    // The nullable response is posted as it is, so a null reply reaches the
                    // observer as null.
                    generateOtpLD!!.value = feedCommonResponseKotlin
                }

                override fun onError(t: FeedCommonResponseKotlin?, message: String?, flag: Int): Boolean {
                    // Errors set nothing on generateOtpLD, so the observer is never told that the
                    // request failed.
                    return false
                }

            })

        // Returned straight away, before the server replies; the value arrives later through
        // onSuccess.
        return generateOtpLD
    }

    /**
     * Sends the user's OTP together with the current session token. The result arrives through a
     * LiveData of its own.
     */
    fun loginWithOtp(activity: Activity, otp: String): MutableLiveData<FeedCommonResponse>? {

        loginWithOtpLD = MutableLiveData()

        val params = HashMap<String, String>()
        params["client_id"] = "YOUR_PAYTM_CLIENT_ID"
        params["otp"] = otp
        // Reads Data.userData directly with no fallback, so it must be loaded before this call.
        params["access_token"] = Data.userData.accessToken

        ApiCommon<FeedCommonResponse>(activity)
            .execute(params, ApiName.PAYTM_LOGIN_WITH_OTP,object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int) {
                    // Posts the parsed reply for the caller to inspect; this method does not check
                    // its content.
                    loginWithOtpLD!!.value = feedCommonResponse
                }

                override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                    // Failures leave loginWithOtpLD empty.
                    return false
                }

            })

        return loginWithOtpLD
    }
}
