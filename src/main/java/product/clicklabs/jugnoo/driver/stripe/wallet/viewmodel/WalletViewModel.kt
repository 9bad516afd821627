/*
 * Fetches the wallet balance and transaction history, and settles a negative balance. Each request
 * goes through ApiCommon with showLoader(true). Every request carries an access token: the
 * logged-in user's when Data.userData is set, otherwise the first element of the pair that
 * JSONParser.getAccessTokenPair returns for the activity. Successful results go into a LiveData
 * that the caller observes, and error callbacks set nothing. In fetchWalletBalance and
 * rechargeWallet, onDialogClick calls onBackPressed on the activity.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.retrofit.model.PurchaseData
import product.clicklabs.jugnoo.driver.retrofit.model.PurchasePlan
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.model.WalletTransactionResponse
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.utils.DialogPopup

/**
 * Each call gets a fresh LiveData, so an earlier answer or observer never fires for a later call.
 */
class WalletViewModel : ViewModel(){

    private var fetchWalletBalanceLD: MutableLiveData<WalletModelResponse>? = null
    /**
     * Internal rather than private, so code in the same module can read it. rechargeWallet
     * replaces it on each call.
     */
    internal var negativeBalanceSettle: MutableLiveData<PurchasePlan>? = null

    fun fetchWalletBalance(activity: Activity): MutableLiveData<WalletModelResponse>? {

        fetchWalletBalanceLD = MutableLiveData()

        val params = HashMap<String, String>()
        val accessToken: String
        // When Data.userData is null, the token comes from getAccessTokenPair instead, so this
        // call does not depend on user data being loaded.
        if (Data.userData != null) {
            accessToken = Data.userData.accessToken
        } else {
            accessToken = JSONParser.getAccessTokenPair(activity).first
        }
        params.put("access_token", accessToken)

        ApiCommon<WalletModelResponse>(activity).showLoader(true)
                .execute(params, ApiName.FETCH_WALLET, object : APICommonCallback<WalletModelResponse>() {
                    override fun onSuccess(walletModelResponse: WalletModelResponse?, message: String?, flag: Int) {
                        // This method dismisses the loading dialog itself in all three callbacks.
                        // rechargeWallet and fetchTransactions do not.
                        DialogPopup.dismissLoadingDialog()
                        fetchWalletBalanceLD!!.value=walletModelResponse
                    }

                    override fun onError(t: WalletModelResponse?, message: String?, flag: Int): Boolean {
                        DialogPopup.dismissLoadingDialog()
                        return false
                    }

                    override fun onDialogClick() {
                        DialogPopup.dismissLoadingDialog()
                        // Dismissing the dialog also takes the user off the screen through
                        // onBackPressed.
                        activity.onBackPressed()
                    }
                })

        return fetchWalletBalanceLD
    }

    fun rechargeWallet(activity: Activity, paymentOptionModel: PaymentOptionModel): MutableLiveData<PurchasePlan>? {

        negativeBalanceSettle = MutableLiveData()

        val params = HashMap<String, String>()
        val accessToken: String
        if (Data.userData != null) {
            accessToken = Data.userData.accessToken
        } else {
            accessToken = JSONParser.getAccessTokenPair(activity).first
        }
        params.put("access_token", accessToken)
        // The payment preference is sent in its toString form. The settlement amount is sent as
        // given, with no check here.
        params.put("payment_mode", paymentOptionModel.paymentOptionPref.toString())
        params.put("amount", paymentOptionModel.settlementAmount)

        ApiCommon<PurchasePlan>(activity).showLoader(true)
            .execute(params, ApiName.SETTLE_NEGATIVE_WALLET_BALANCE, object : APICommonCallback<PurchasePlan>() {
                override fun onSuccess(purchaseResult: PurchasePlan?, message: String?, flag: Int) {

                    // Attaches the chosen payment option to the result so the observer knows which
                    // mode was used. When the result is null, ?. skips this and null is still
                    // posted.
                    purchaseResult?.purchaseData = PurchaseData(paymentOptionModel.paymentOptionPref)
                    negativeBalanceSettle!!.value=purchaseResult

                }

                override fun onError(t: PurchasePlan?, message: String?, flag: Int): Boolean {
                    return false
                }

                override fun onDialogClick() {
                    // Unlike fetchWalletBalance, this does not dismiss a loading dialog before
                    // going back.
                    activity.onBackPressed()
                }
            })
        return negativeBalanceSettle
    }


    /** The wallet's transactions from the server, in a fresh LiveData. */
    fun fetchTransactions(activity: Activity): MutableLiveData<WalletTransactionResponse> {
        // A local rather than a field, so each call's callback writes only to the LiveData that
        // call returned.
        val transactions = MutableLiveData<WalletTransactionResponse>()
        val params = HashMap<String, String>()
        // The same token rule in shorter form: if Data.userData is null, ?: falls back to
        // getAccessTokenPair(activity).first.
        params["access_token"] = Data.userData?.accessToken ?: JSONParser.getAccessTokenPair(activity).first
        ApiCommon<WalletTransactionResponse>(activity).showLoader(true)
            .execute(params, ApiName.GET_WALLET_TRANSACTIONS, object : APICommonCallback<WalletTransactionResponse>() {
                override fun onSuccess(t: WalletTransactionResponse?, message: String?, flag: Int) {
                    transactions.value = t
                }

                // On error nothing is posted, and no loading dialog is dismissed here.
                override fun onError(t: WalletTransactionResponse?, message: String?, flag: Int): Boolean {
                    return false
                }
            })
        return transactions
    }
}
