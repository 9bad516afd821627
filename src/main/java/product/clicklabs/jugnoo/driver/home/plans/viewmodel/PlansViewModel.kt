/*
 * Sends the plan-purchase and wallet-balance requests through ApiCommon and hands each successful
 * response to the UI through a LiveData held by the view model. Each request method creates its
 * LiveData on first use and then reuses it. So every caller gets the same instance, and an
 * observer added for one call also sees the results of every later call. Only successful responses
 * are published, because the error callbacks set nothing, so observers get no update when a
 * request fails.
 */
package product.clicklabs.jugnoo.driver.home.plans.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashMap
import java.util.Locale
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.PurchasePlan
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName

class PlansViewModel : ViewModel() {
    /**
     * Created on the first purchaseSubscription call and kept for the view model's lifetime; holds
     * the latest successful purchase response.
     */
    private var purchaseSubscriptionLD: MutableLiveData<PurchasePlan>? = null
    private var fetchWalletBalanceLD: MutableLiveData<WalletModelResponse>? = null


    /**
     * Returns null without sending anything when planInfo is null; otherwise it fires the request
     * and returns the shared LiveData at once, before any response has arrived.
     */
    fun purchaseSubscription(
            activity: Activity,
            planInfo: PlanInfo?,
            paymentPref: Int,
    ): MutableLiveData<PurchasePlan>? {
        return if (planInfo == null) {
            null

        } else {
            if (purchaseSubscriptionLD == null) {
                purchaseSubscriptionLD = MutableLiveData<PurchasePlan>()
            }

            val params = HashMap<String, String>()
            params["subscription_id"] = planInfo.subscriptionId.toString()
            params["payment_preference"] = paymentPref.toString()
            params["access_token"] = Data.userData.accessToken
            // Only one of account_id and referral_code is sent, and a positive accountId wins. For
            // example, accountId 0 with referralCode "ab12" sends referral_code "AB12", and
            // accountId 0 with an empty code sends neither. Locale.ENGLISH keeps the uppercasing
            // the same whatever the device language.
            if (planInfo.accountId > 0) {
                params["account_id"] = planInfo.accountId.toString()
            } else if (!planInfo.referralCode.isNullOrEmpty()) {
                params["referral_code"] = planInfo.referralCode!!.uppercase(Locale.ENGLISH)
            }
            ApiCommon<PurchasePlan>(activity).execute(params, ApiName.PURCHASE_SUBSCRIPTION,
                    object : APICommonCallback<PurchasePlan>() {
                        override fun onSuccess(purchasePlan: PurchasePlan?, message: String?, flag: Int) {
                            // Posts the parsed body, which may be null, to every current observer
                            // of the shared LiveData.
                            purchaseSubscriptionLD!!.value = purchasePlan
                        }

                        override fun onError(purchasePlan: PurchasePlan?, message: String?, flag: Int): Boolean {
                            return false
                        }
                    })

            return purchaseSubscriptionLD
        }
    }

    fun fetchWalletBalance(activity: Activity): MutableLiveData<WalletModelResponse>? {
        if (fetchWalletBalanceLD == null) {
            fetchWalletBalanceLD = MutableLiveData<WalletModelResponse>()
        }
        val params = HashMap<String, String>()
        // The token comes from JSONParser here, while purchaseSubscription reads it from
        // Data.userData.
        params["access_token"] = JSONParser.getAccessTokenPair(activity).first

        ApiCommon<WalletModelResponse>(activity).execute(params, ApiName.FETCH_WALLET,
                object : APICommonCallback<WalletModelResponse>() {
                    override fun onSuccess(walletModelResponse: WalletModelResponse?, message: String?, flag: Int) {
                        fetchWalletBalanceLD!!.value = walletModelResponse
                    }

                    override fun onError(walletModelResponse: WalletModelResponse?, message: String?, flag: Int): Boolean {
                        return false
                    }
                })

        // Returned before the wallet request completes; the value arrives later through onSuccess.
        return fetchWalletBalanceLD

    }
}
