/*
 * Shows the driver's subscription plans and lets them buy one with Paytm or Razorpay. On start it
 * loads the wallet through PlansViewModel; only once the wallet arrives does it fetch the plans.
 * The plans response decides which screen opens: one purchase screen, a list of all plans, or a
 * no-plan alert. A purchase stores planToPurchase, shows PaymentOptionsDialog and routes the
 * chosen option to a purchaseSubscription LiveData. A Razorpay result comes back as a local
 * broadcast; a completed flag reloads the wallet and then the plans.
 */
package product.clicklabs.jugnoo.driver.home.plans

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.razorpay.Checkout
import java.util.HashMap
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.home.plans.fragment.AllPlansFragment
import product.clicklabs.jugnoo.driver.home.plans.fragment.PurchasePlanFragment
import product.clicklabs.jugnoo.driver.home.plans.viewmodel.PlansViewModel
import product.clicklabs.jugnoo.driver.razorpay.RazorpayBaseActivity
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.RazorPayData
import product.clicklabs.jugnoo.driver.retrofit.model.SubscriptionPlan
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletCardsActivity
import product.clicklabs.jugnoo.driver.stripe.wallet.dialog.PaymentOptionsDialog
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils
import retrofit.RetrofitError

/**
 * As the AllPlansListener, fragments reach this activity through onViewPlanClick and purchasePlan.
 */
class PlansActivity : RazorpayBaseActivity(), AllPlansFragment.AllPlansListener {

    /**
     * True when the last plans response had a non-empty purchasedPlan; it picks the title string
     * and the value written to subscriptionEnabled.
     */
    private var isPrepaidMember: Boolean = false

    /**
     * Set by purchasePlanApi just before the payment dialog opens; while it is null, both dialog
     * callbacks do nothing.
     */
    internal var planToPurchase: PlanInfo? = null
    /**
     * Filled only by the wallet observer; purchasePlanApi returns early while it is null, and
     * paymentViaPaytm dereferences it with !!.
     */
    internal var walletModelResponse: WalletModelResponse? = null
    private lateinit var viewModel: PlansViewModel
    /**
     * Created once; later fetches only swap its postFunc, so only the most recent continuation
     * runs on the next wallet change.
     */
    private var fetchWalletObserver: WalletObserver? = null
    /**
     * Set when the user is sent to the wallet screen, so that onResume reloads the balance on
     * return.
     */
    private var walletHitNeeded = false

    /**
     * Both callbacks route the same way: preference 2 goes to paymentViaPaytm and 6 to
     * paymentViaRazorpay, and any other preference is ignored.
     */
    private val paymentDialogCallback: PaymentOptionsDialog.Callback by lazy {
        object : PaymentOptionsDialog.Callback {
            override fun linkPaymentOption(paymentOptionModel: PaymentOptionModel) {
                planToPurchase?.let {
                    if (paymentOptionModel.getPaymentOptionPref() == 2)
                        paymentViaPaytm(it)
                    else if((paymentOptionModel.getPaymentOptionPref() == 6))
                        paymentViaRazorpay(it)
                }
            }

            override fun paymentConfirm(paymentOptionModel: PaymentOptionModel) {
                planToPurchase?.let {
                    if (paymentOptionModel.getPaymentOptionPref() == 2)
                        paymentViaPaytm(it)
                    else if((paymentOptionModel.getPaymentOptionPref() == 6))
                        paymentViaRazorpay(it)
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setStatusBarColor(R.color.themeColor, this)
        setContentView(R.layout.activity_plans)
        viewModel = ViewModelProviders.of(this).get(PlansViewModel::class.java)
        setFonts()
        setViewListeners()
        // The plans request runs inside the wallet observer after walletModelResponse is assigned,
        // so a plan screen never opens before the wallet has arrived.
        fetchWalletBalance(this) { getAllSubscription() }
        // The receiver stays registered from here until onDestroy and listens only for the
        // Razorpay callback action.
        LocalBroadcastManager.getInstance(this).registerReceiver(razoypayBroadcast, getIntentFiler())
        Checkout.preload(applicationContext)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(razoypayBroadcast)
        super.onDestroy()
    }

    /**
     * A null object is ignored. ACTION_COMPLETE reloads the wallet and plans, ACTION_FAILED shows
     * the server message, and other flags do nothing. A missing "flag" key throws, and the
     * receiver's try block catches it.
     */
    private fun handledRazorpayResponse(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }
        val flag = jsonObject.getInt("flag")
        val message = JSONParser.getServerMessage(jsonObject)

        if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
            refreshUi()
        } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
            DialogPopup.alertPopup(this, "", message)
        }
    }

    private fun setViewListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun setFonts() {
        findViewById<AppCompatTextView>(R.id.tvTitle).typeface = Fonts.mavenMedium
    }

    /**
     * Fetches the subscription plans and opens the matching plans screen
     */
    internal fun getAllSubscription() {

        val params = HashMap<String, String>()
        // An empty token is sent when there is no user data or no access token.
        params["access_token"] = if (Data.userData != null && !Data.userData.accessToken.isNullOrEmpty()) Data.userData.accessToken else ""


        ApiCommon<SubscriptionPlan>(this)
                .showLoader(true)
                .putDefaultParams(true)
                .execute(params, ApiName.GET_SUBSCRIPTION, object : APICommonCallback<SubscriptionPlan>() {
                    override fun onSuccess(allPlans: SubscriptionPlan?, message: String?, flag: Int) {
                        // Any response other than ACTION_COMPLETE, including null, turns driver
                        // coupons off by saving 0.
                        if (allPlans != null && allPlans.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            allPlans.let {
                                Prefs.with(this@PlansActivity).save("show_driver_coupons", it.showDriverCoupons)
                                (0 until supportFragmentManager.backStackEntryCount).forEach {
                                    supportFragmentManager.popBackStack()
                                }
                                isPrepaidMember = !(it.purchasedPlan.isNullOrEmpty())
                                Data.userData?.subscriptionEnabled = if(isPrepaidMember) 1 else 0
                                // With no purchased plan and exactly one plan, the purchase screen
                                // opens directly as a non-renewal. With no purchased plan and no
                                // plans, an alert closes the screen. Every other case opens the
                                // list; for example, no purchased plan and three plans opens the
                                // list.
                                if (it.purchasedPlan.isNullOrEmpty()
                                        && !it.planData.isNullOrEmpty() && it.planData?.size == 1) {
                                    val planData = it.planData!![0]
                                    openPurchasePlanFragment(planData, false)
                                    findViewById<AppCompatTextView>(R.id.tvNoPlanAvailable).visibility = View.GONE
                                } else if (it.purchasedPlan.isNullOrEmpty() && it.planData.isNullOrEmpty()) {
                                    findViewById<AppCompatTextView>(R.id.tvNoPlanAvailable).visibility = View.VISIBLE
                                    DialogPopup.alertPopupWithListener(this@PlansActivity, "", getString(R.string.plans_screen_tv_no_plan_available)) {
                                        this@PlansActivity.onBackPressed()
                                    }
                                } else {
                                    openAllPlansFragment(it)
                                    findViewById<AppCompatTextView>(R.id.tvNoPlanAvailable).visibility = View.GONE
                                }
                            }
                        } else {
                            Prefs.with(this@PlansActivity).save("show_driver_coupons", 0)
                        }
                    }

                    override fun onFailure(error: RetrofitError): Boolean {
                        return super.onFailure(error)
                    }

                    override fun onError(t: SubscriptionPlan?, message: String?, flag: Int): Boolean {
                        return false
                    }
                })
    }

    /**
     * A single entry is the root screen, so the activity finishes. Otherwise the purchase screen
     * is popped and the list title it replaced is restored.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount <= 1)
            finish()
        else {
            supportFragmentManager.popBackStack()
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(if(isPrepaidMember) R.string.plans_screen_tv_prepaid_member else R.string.plans_screen_tv_title_plans)
        }
    }

    /**
     * The list is added to the back stack and the title set to match isPrepaidMember;
     * getAllSubscription clears the stack before calling this.
     */
    fun openAllPlansFragment(allPlans: SubscriptionPlan) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.rlContainer, AllPlansFragment.newInstance(allPlans), AllPlansFragment::class.java.name)
                .addToBackStack(AllPlansFragment::class.java.name)
                .commit()
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(if(isPrepaidMember) R.string.plans_screen_tv_prepaid_member else R.string.plans_screen_tv_title_plans)
    }

    /**
     * Stacks on top of the list when reached from onViewPlanClick, so back returns to the list;
     * the title becomes the plan's own title.
     */
    fun openPurchasePlanFragment(planInfo: PlanInfo, isRenewPlan: Boolean) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.rlContainer, PurchasePlanFragment.newInstance(planInfo, isRenewPlan), PurchasePlanFragment::class.java.name)
                .addToBackStack(PurchasePlanFragment::class.java.name)
                .commit()
        findViewById<AppCompatTextView>(R.id.tvTitle).text = planInfo.title
    }

    override fun onViewPlanClick(planInfo: PlanInfo, isRenewPlan: Boolean) {
        this.openPurchasePlanFragment(planInfo, isRenewPlan)
    }


    /**
     * A new observer is attached only when the returned LiveData has none, so repeated fetches
     * never stack observers. If the view model returns null, nothing is observed and postFunc does
     * not run.
     */
    private fun fetchWalletBalance(activity: Activity, postFunc: () -> Unit = {}) {
        when {
            fetchWalletObserver == null -> fetchWalletObserver = object : WalletObserver(postFunc) {
                override fun onChanged(walletModelResponse: WalletModelResponse) {
                    this@PlansActivity.walletModelResponse = walletModelResponse
                    this.postFunc()
                }
            }
            else -> fetchWalletObserver?.postFunc = postFunc
        }

        viewModel.fetchWalletBalance(activity)?.also {
            if (!it.hasObservers()) {
                it.observe(this, fetchWalletObserver!!)
            }
        }
    }

    /**
     * When the wallet has not loaded yet, the purchase waits for it by passing purchasePlanApi as
     * the continuation.
     */
    override fun purchasePlan(planInfo: PlanInfo?) {
        if (walletModelResponse == null) {
            fetchWalletBalance(this) { purchasePlanApi(planInfo) }
        } else {
            purchasePlanApi(planInfo)
        }
    }

    private fun purchasePlanApi(planInfo: PlanInfo?) {
        // If the wallet is still missing, the purchase stops without any message.
        walletModelResponse ?: return

        planInfo?.run {
            planToPurchase = this
            PaymentOptionsDialog.show(this@PlansActivity, walletModelResponse!!, paymentDialogCallback, false)
        } ?: kotlin.run {
            Utils.showToast(this@PlansActivity, getString(R.string.plans_screen_alert_please_select_a_plan))
        }
    }

    /**
     * Reloads the wallet before the plans, the same order as onCreate.
     */
    private fun refreshUi() {
        fetchWalletBalance(this) { getAllSubscription() }
    }

    override fun onResume() {
        super.onResume()
        // The fetch keeps the continuation already stored on the observer, since none is passed
        // here.
        if (walletHitNeeded)
            fetchWalletBalance(this)

        walletHitNeeded = false
    }

    /**
     * The observer is attached once. A response with paymentMode 6 opens Razorpay, a null
     * purchaseData shows only the message, and any other result shows the message and reloads.
     */
    internal fun paymentViaRazorpay(
            planInfo: PlanInfo) {
        viewModel.purchaseSubscription(this, planInfo, 6)?.apply {
            if (!hasObservers()) {
                observe(this@PlansActivity, Observer {
                    if (it.purchaseData?.paymentMode == 6) {
                        openRazorpaySDK(it.paymentData)
                    } else if(it.purchaseData == null) {
                        Utils.showToast(this@PlansActivity, it.message)
                    } else {
                        Utils.showToast(this@PlansActivity, it.message)
                        refreshUi()
                    }
                })
            }
        }
    }

    private fun openRazorpaySDK(razorpayObj: RazorPayData?) {
        razorpayObj ?: return
        // Both ids must be present; they are stored before the SDK launches so the payment can be
        // matched with this purchase.
        setPurchaseSubscriptionResponse(razorpayObj.referenceId!!, razorpayObj.authOrderId!!, 0)
        startRazorPayPayment(razorpayObj, false)
    }


    /**
     * Checks run in order: Paytm enabled, wallet linked, then enough balance. For example, a
     * balance of 50 against a plan amount of 100 reaches the recharge dialog. Only when all three
     * pass is the purchase sent.
     */
    fun paymentViaPaytm(planInfo: PlanInfo) {
        when {
            walletModelResponse!!.paytmEnabled() != 1 -> Utils.showToast(this, getString(R.string.plans_screen_alert_paytm_not_enabled_in_your_city))

            walletModelResponse!!.paytmAdded() != 1 -> //--------- Link New Paytm Wallet

                DialogPopup.alertPopupTwoButtonsWithListeners(this, "",
                        getString(R.string.plans_screen_alert_paytm_not_added_message),
                        getString(R.string.dialog_ok),
                        getString(R.string.cancel), {
                    // Sends the user to the wallet screen to link Paytm.
                    startActivity(Intent(this, WalletCardsActivity::class.java))
                    // Makes onResume reload the balance, so a wallet linked on the other screen is
                    // seen next time.
                    walletHitNeeded = true
                }, {

                }, false, false)

            walletModelResponse!!.paytmBalance() < planInfo.amount -> //--------- Recharge Paytm Wallet

                DialogPopup.alertPopupTwoButtonsWithListeners(this, "",
                        getString(R.string.plans_screen_alert_please_recharge_paytm_wallet_first),
                        getString(R.string.dialog_ok),
                        getString(R.string.cancel), {
                    startActivity(Intent(this, WalletCardsActivity::class.java))
                    // Makes onResume reload the balance, so the recharge is reflected when the
                    // user comes back.
                    walletHitNeeded = true
                }, {

                }, false, false)



            else -> {
                // The request is sent with mode 2, but a reply with paymentMode 6 still opens the
                // Razorpay SDK.
                viewModel.purchaseSubscription(this, planInfo, 2)?.apply {
                    if (!hasObservers()) {
                        observe(this@PlansActivity, Observer {
                            when {
                                it.purchaseData?.paymentMode == 6 -> {
                                    openRazorpaySDK(it.paymentData)
                                }
                                it.purchaseData == null -> {
                                    Utils.showToast(this@PlansActivity, it.message)
                                }
                                else -> {
                                    Utils.showToast(this@PlansActivity, it.message)
                                    refreshUi()
                                }
                            }
                        })
                    }
                }
            }
        }
    }


    /**
     * postFunc is mutable so fetchWalletBalance can replace the continuation without creating a
     * new observer.
     */
    abstract class WalletObserver(var postFunc: () -> Unit) : Observer<WalletModelResponse>

    private val razoypayBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            run {
                // Moves handling to the UI thread because it shows dialogs and changes fragments;
                // any exception, such as bad JSON, is printed and dropped.
                runOnUiThread {
                    try {
                        when (intent.action) {
                            "INTENT_ACTION_RAZOR_PAY_CALLBACK" -> {
                                DialogPopup.dismissLoadingDialog()
                                val response = intent.getStringExtra("response")
                                // A missing or empty response still dismisses the loader but
                                // otherwise has no effect, because handledRazorpayResponse ignores
                                // null.
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    handledRazorpayResponse(JSONObject(response))
                                } else {
                                    handledRazorpayResponse(null)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Matches only the Razorpay callback action handled in razoypayBroadcast.
     */
    private fun getIntentFiler(): IntentFilter {
        val intent = IntentFilter()
        intent.addAction("INTENT_ACTION_RAZOR_PAY_CALLBACK")
        return intent
    }

    companion object {
        /**
         * Builds the intent other screens use to open this activity.
         */
        fun callingIntent(context: Context): Intent = Intent(context, PlansActivity::class.java)
    }
}
