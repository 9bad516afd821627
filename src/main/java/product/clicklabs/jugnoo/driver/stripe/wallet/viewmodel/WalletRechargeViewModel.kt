/*
 * Adds money to a linked wallet and unlinks it, each through its own server call. addPaytmMoney
 * calls the string REST client directly and runs the loading dialog itself. It delivers the raw
 * response body as a String rather than a parsed model. unlinkPaytmWallet goes through ApiCommon
 * and delivers a parsed FeedCommonResponse. Both read the token from Data.userData, so user data
 * must be loaded before either is called.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Each call gets a fresh LiveData, so an earlier answer or observer never fires for a later call.
 */
class WalletRechargeViewModel : ViewModel() {

    private var unlinkWalletLD: MutableLiveData<FeedCommonResponse>? = null
    private var walletAddMoneyLD: MutableLiveData<String>? = null

    fun addPaytmMoney(activity: Activity, amount: String): MutableLiveData<String>? {

        walletAddMoneyLD = MutableLiveData()
        val params = HashMap<String, String>()

        params["access_token"] = Data.userData.accessToken
        params["client_id"] = "YOUR_PAYTM_CLIENT_ID"
        params["amount"] = amount
        // In these files, only this request adds HomeUtil's default parameters, and they go into
        // the same map as the keys above.
        HomeUtil.putDefaultParams(params)

        // Shown before the request. Both success and failure dismiss it, so every outcome closes
        // the dialog.
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_tv_loading))
        RestClient.getStringRestClient().paytmAddMoney(params, object : Callback<String> {
            override fun success(t: String?, response: Response?) {
                DialogPopup.dismissLoadingDialog()
                // The cast requires the body to be a TypedByteArray. Kotlin's String(bytes)
                // decodes it as UTF-8, so the observer gets the server's text unparsed.
                val bytes = (response!!.getBody() as TypedByteArray).bytes
                val responseStr = String(bytes)

                // Posted without any check of its content. Parsing the string is left to the
                // observer.
                walletAddMoneyLD!!.value = responseStr
            }

            override fun failure(error: RetrofitError?) {
                DialogPopup.dismissLoadingDialog()
                // On failure the LiveData stays empty, and the user sees a connection-lost alert
                // instead.
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost))
            }
        })

        return walletAddMoneyLD
    }


    fun unlinkPaytmWallet(activity: Activity): MutableLiveData<FeedCommonResponse>? {

        unlinkWalletLD = MutableLiveData()
        val params = HashMap<String, String>()
        params["client_id"] = "YOUR_PAYTM_CLIENT_ID"
        // Like addPaytmMoney, this reads Data.userData with no fallback token.
        params["access_token"] = Data.userData.accessToken

        ApiCommon<FeedCommonResponse>(activity)
            .execute(params, ApiName.PAYTM_REMOVE_WALLET,object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int) {
                    // The reply is posted as it is, including null.
                    unlinkWalletLD!!.value = feedCommonResponse
                }

                override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                    // Errors post nothing, so an observer waiting for the unlink result gets no
                    // value.
                    return false
                }

            })

        return unlinkWalletLD
    }

}
