/*
 * Hosts the wallet screen. The wallet fragment placed at R.id.frag_wallet stays underneath, and
 * each open* callback adds another fragment to the container with slide animations. The new
 * fragment is pushed on the back stack under its class simple name, and the wallet fragment is
 * hidden. Child fragments report back through the listener interfaces, and results such as a
 * wallet added, a recharge, an unlink or a card update are forwarded to WalletFragment so it
 * refetches its data. Razorpay results arrive as a local broadcast. The receiver is registered in
 * onCreate and unregistered in onDestroy, and it passes each result to handledRazorpayResponse.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.razorpay.Checkout

import java.util.ArrayList

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.fragments.WalletTransactionFragment
import product.clicklabs.jugnoo.driver.razorpay.RazorpayBaseActivity
import product.clicklabs.jugnoo.driver.retrofit.model.RazorPayData
import product.clicklabs.jugnoo.driver.stripe.StripeCardsStateListener
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Prefs

class WalletCardsActivity : RazorpayBaseActivity(), StripeCardsStateListener, WalletFragment.StripeWalletInteractor, AddWalletFragment.InteractionListener, WalletRechargeFragment.InteractionListener {
    /**
     * Set once in onCreate from the stripe_cards_enabled preference: only a stored 1 enables it,
     * so the default 0 or any other value, such as 2, leaves it false. It gates openAddCard and
     * openViewCard and is reported through isStripeEnabled.
     */
    private var isStripeCardsEnabled: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isStripeCardsEnabled = Prefs.with(this).getInt("stripe_cards_enabled", 0) == 1
        setContentView(R.layout.activity_stripe_cards)
        // Pairs with the unregisterReceiver call in onDestroy, and the filter from getIntentFiler
        // admits only the Razorpay callback action.
        LocalBroadcastManager.getInstance(this).registerReceiver(razoypayBroadcast, getIntentFiler())
        Checkout.preload(applicationContext)
    }


    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(razoypayBroadcast)
        super.onDestroy()
    }

    /**
     * Work runs inside runOnUiThread because it dismisses the loading dialog and touches
     * fragments. Any exception is caught and printed, so the screen stays as it was. For example,
     * the JSONObject constructor throws on malformed text, and getInt throws on a missing flag.
     */
    private val razoypayBroadcast = object:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            runOnUiThread {
                try {
                    when(intent.action){
                        "INTENT_ACTION_RAZOR_PAY_CALLBACK" ->{
                            DialogPopup.dismissLoadingDialog()
                            val response = intent.getStringExtra("response")
                            // A missing or empty response still dismisses the loading dialog, but
                            // handledRazorpayResponse(null) then returns without acting.
                            if (response != null && !TextUtils.isEmpty(response)) {
                                handledRazorpayResponse(JSONObject(response))
                            } else {
                                handledRazorpayResponse(null)
                            }
                        }
                        else -> {}
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Reads the integer flag and compares it with ApiResponseFlags ordinals. ACTION_COMPLETE
     * refreshes the wallet through onWalletRechargeSuccess, ACTION_FAILED shows the server message
     * in an alert, and any other flag is ignored.
     */
    private fun handledRazorpayResponse(jsonObject: JSONObject?) {
        jsonObject?: return
        val flag: Int = jsonObject.getInt("flag")
        val id: String = JSONParser.getServerMessage(jsonObject)
        if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
            onWalletRechargeSuccess()
        } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
            DialogPopup.alertPopup(this, "", id)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
       if (supportFragmentManager.fragments == null && supportFragmentManager.fragments.size == 0){
           super.onBackPressed()
       }
    }

    /**
     * The tag lookup keeps a second AddWalletFragment from being added while one is already
     * attached.
     */
    override fun openAddWalletFragment() {
        if(supportFragmentManager.
                        findFragmentByTag(AddWalletFragment::class.simpleName) == null) {
            // The fragment to hide is found by taking the tag of the fragment at R.id.frag_wallet.
            // If either lookup finds nothing, the !! operators throw NullPointerException.
            // commitAllowingStateLoss lets the commit go through after state has been saved.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(findViewById<CoordinatorLayout>(R.id.container).id, AddWalletFragment.newInstance(), AddWalletFragment::class.simpleName)
                    .addToBackStack(AddWalletFragment::class.simpleName)
                    .hide(supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag)!!)
                    .commitAllowingStateLoss()
        }

    }

    /**
     * Works like openAddWalletFragment, with the same tag guard, but passes the currency and
     * balance into the new fragment.
     */
    override fun openWalletRechargeFragment(currency: String, balance: Double) {
        if (supportFragmentManager
                        .findFragmentByTag(WalletRechargeFragment::class.simpleName) == null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(findViewById<CoordinatorLayout>(R.id.container).id, WalletRechargeFragment.newInstance(currency, balance), WalletRechargeFragment::class.simpleName)
                    .addToBackStack(WalletRechargeFragment::class.simpleName)
                    .hide(supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag)!!)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Unlike the add and recharge screens, this has no tag check, so each call adds another
     * WalletTransactionFragment and another back-stack entry.
     */
    override fun openWalletTransactions() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(findViewById<CoordinatorLayout>(R.id.container).id, WalletTransactionFragment.newInstance(true), WalletTransactionFragment::class.simpleName)
                .addToBackStack(WalletTransactionFragment::class.simpleName)
                .hide(supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag)!!)
                .commitAllowingStateLoss()

    }

    /**
     * Null data is ignored. referenceId and authOrderId must both be non-null, or the !! operators
     * throw before the payment starts. The ids are recorded through
     * setPurchaseSubscriptionResponse before startRazorPayPayment is called.
     */
    override fun openRazorpaySdk(razorPayData: RazorPayData?) {
        razorPayData?:  return
        setPurchaseSubscriptionResponse(razorPayData.referenceId!!, razorPayData.authOrderId!!, 1)
        startRazorPayPayment(razorPayData, false)
    }

    /**
     * Casts the fragment at R.id.frag_wallet to WalletFragment. A fragment of any other type there
     * would throw ClassCastException. The same cast is used in onWalletRechargeSuccess,
     * onWalletUnlink and onCardsUpdated.
     */
    override fun onWalletAdded() {
        (supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as WalletFragment).fetchWalletData()
    }

    /**
     * After a recharge, both the wallet data and the transaction list are refetched, because both
     * show the new balance activity.
     */
    override fun onWalletRechargeSuccess() {
        (supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as WalletFragment).fetchWalletData()
        (supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as WalletFragment).refreshTransactions()
    }

    override fun onWalletUnlink() {
        (supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as WalletFragment).fetchWalletData()
    }

    override fun isStripeEnabled(): Boolean {
        return isStripeCardsEnabled
    }

    /**
     * When Stripe cards are disabled, a toast is shown and no fragment is added. Like
     * openViewCard, this has no tag check, so repeated calls stack instances.
     */
    override fun openAddCard() {
        if (!isStripeCardsEnabled) {
            Toast.makeText(this, getString(R.string.wallet_screen_alert_no_payment_methods_available), Toast.LENGTH_LONG).show()
            return
        }
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(findViewById<CoordinatorLayout>(R.id.container).id, StripeAddCardFragment(), StripeAddCardFragment::class.simpleName)
                .addToBackStack(StripeAddCardFragment::class.simpleName)
                .hide(supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag)!!)
                .commitAllowingStateLoss()
    }

    /**
     * Uses the same gate as openAddCard, and the chosen card travels to the view screen through
     * StripeViewCardFragment.newInstance.
     */
    override fun openViewCard(stripeCardData: StripeCardData) {
        if (!isStripeCardsEnabled) {
            Toast.makeText(this, getString(R.string.wallet_screen_alert_no_payment_methods_available), Toast.LENGTH_LONG).show()
            return
        }
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(findViewById<CoordinatorLayout>(R.id.container).id, StripeViewCardFragment.newInstance(stripeCardData), StripeViewCardFragment::class.simpleName)
                .addToBackStack(StripeViewCardFragment::class.simpleName)
                .hide(supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag)!!)
                .commitAllowingStateLoss()
    }

    /**
     * Only the first card reaches WalletFragment, and a null or empty list sends null. For
     * example, a list [A, B] passes A, and an empty list clears the Stripe data.
     */
    override fun onCardsUpdated(stripeCardData: ArrayList<StripeCardData>?) {
        var cardData: StripeCardData? = null
        if (stripeCardData != null) {
            if (stripeCardData.size > 0) {
                cardData = stripeCardData[0]
            }
        }
        (supportFragmentManager.findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as WalletFragment).setStripeData(cardData)
    }
    /**
     * The action added here must match the string checked in the receiver's when branch, or
     * callbacks would be dropped.
     */
    private fun getIntentFiler(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("INTENT_ACTION_RAZOR_PAY_CALLBACK")
        return filter
    }

}
