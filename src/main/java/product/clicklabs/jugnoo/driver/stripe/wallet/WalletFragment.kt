/*
 * Binds the wallet screen to WalletViewModel and to its host, which may implement
 * StripeWalletInteractor for navigation and StripeCardsStateListener for the card entry.
 * onViewCreated wires the buttons, draws the card entry and starts fetchWalletData, whose result
 * is kept in wallet. The add-money and settle buttons do nothing until that first result arrives.
 * Both buttons open PaymentOptionsDialog. Its confirm callback then recharges through the view
 * model, opens the recharge screen, or shows a toast. The host can push card data in through
 * setStripeData and can ask for the balance or the open transactions screen to reload.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fragments.WalletTransactionFragment
import product.clicklabs.jugnoo.driver.retrofit.model.RazorPayData
import product.clicklabs.jugnoo.driver.stripe.StripeCardsStateListener
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.wallet.dialog.PaymentOptionsDialog
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.WalletViewModel
import product.clicklabs.jugnoo.driver.utils.Utils

/** The wallet: its balance, adding money (Paytm), settling a negative balance, the transactions and, with cards enabled, the card. */
class WalletFragment : Fragment() {

    interface StripeWalletInteractor {
        fun openAddWalletFragment()
        fun openWalletRechargeFragment(currency: String, balance: Double)
        fun openWalletTransactions()
        fun openRazorpaySdk(razorPayData: RazorPayData?)
    }

    private var interactor: StripeWalletInteractor? = null
    private var cardsListener: StripeCardsStateListener? = null
    private lateinit var viewModel: WalletViewModel
    /**
     * This holds the last balance response and stays null until fetchWalletData's LiveData first
     * emits. That is why the add and settle clicks go through wallet?.let.
     */
    private var wallet: WalletModelResponse? = null
    private var stripeCardData: StripeCardData? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts are soft. A host lacking either interface leaves that field null, and the
        // matching buttons then do nothing.
        interactor = context as? StripeWalletInteractor
        cardsListener = context as? StripeCardsStateListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        view.findViewById<Button>(R.id.bAddMoney).setOnClickListener { wallet?.let { showOptions(it, false) } }
        view.findViewById<Button>(R.id.bSettle).setOnClickListener { wallet?.let { showOptions(it, true) } }
        view.findViewById<Button>(R.id.bTransactions).setOnClickListener { interactor?.openWalletTransactions() }
        view.findViewById<Button>(R.id.bCard).setOnClickListener {
            val card = stripeCardData
            if (card != null) cardsListener?.openViewCard(card) else cardsListener?.openAddCard()
        }
        showCardEntry(view)
        fetchWalletData()
    }

    fun fetchWalletData() {
        // A null LiveData from the view model means no update. Each emission replaces wallet and
        // redraws the balance and the settle button.
        viewModel.fetchWalletBalance(requireActivity())?.observe(viewLifecycleOwner) {
            wallet = it
            requireView().findViewById<TextView>(R.id.tvBalance).text = Utils.formatCurrencyValue(it.currencyUnit, it.balance)
            // The settle button shows only for a positive settlementAmount. For example, 12.5
            // shows it, while 0.0 or -5.0 hides it.
            requireView().findViewById<Button>(R.id.bSettle).visibility = if (it.settlementAmount > 0) View.VISIBLE else View.GONE
        }
    }

    /** The transactions are a screen of their own, loaded afresh when it opens and here while it is open. */
    fun refreshTransactions() {
        (parentFragmentManager.findFragmentByTag(WalletTransactionFragment::class.simpleName) as? WalletTransactionFragment)?.fetchTransactions()
    }

    fun setStripeData(stripeCardData: StripeCardData?) {
        this.stripeCardData = stripeCardData
        // Before the view exists the card is only stored. onViewCreated later draws it through
        // showCardEntry.
        view?.let { showCardEntry(it) }
    }

    /** With cards enabled: adding a card while none is saved, else the saved one. */
    private fun showCardEntry(view: View) {
        val bCard = view.findViewById<Button>(R.id.bCard)
        // The button shows only when the host implements StripeCardsStateListener and
        // isStripeEnabled returns true. Otherwise it is hidden, though its label is still set.
        bCard.visibility = if (cardsListener?.isStripeEnabled() == true) View.VISIBLE else View.GONE
        bCard.setText(if (stripeCardData == null) R.string.wallet_screen_tv_add_card else R.string.wallet_screen_tv_saved_card)
    }

    private fun showOptions(wallet: WalletModelResponse, isNegativeBalanceSettlement: Boolean) {
        PaymentOptionsDialog.show(requireActivity(), wallet, object : PaymentOptionsDialog.Callback {
            override fun linkPaymentOption(paymentOptionModel: PaymentOptionModel) {
                interactor?.openAddWalletFragment()
            }

            override fun paymentConfirm(paymentOptionModel: PaymentOptionModel) {
                if (isNegativeBalanceSettlement) {
                    viewModel.rechargeWallet(requireActivity(), paymentOptionModel)?.observe(viewLifecycleOwner) {
                        // On a settlement, a response whose purchase data carries pref 6 hands its
                        // payment data to the host. Any other response, including a null one, just
                        // refetches the balance.
                        if (it?.purchaseData?.paymentOptionPref == 6) {
                            interactor?.openRazorpaySdk(it.paymentData)
                        } else {
                            fetchWalletData()
                        }
                    }
                } else if (paymentOptionModel.paymentOptionPref == 2) {
                    // Adding money with pref 2 opens the recharge screen with the wallet's
                    // currency, or an empty string when none is known, and its paytmBalance().
                    interactor?.openWalletRechargeFragment(wallet.currencyUnit ?: "", wallet.paytmBalance())
                } else {
                    Utils.showToast(requireContext(), getString(R.string.wallet_screen_alert_no_payment_methods_available))
                }
            }
        }, isNegativeBalanceSettlement)
    }
}
