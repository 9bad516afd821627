/*
 * Shows a wallet recharge screen with the current balance, three preset amounts and a free-entry
 * amount field prefixed with the currency symbol. Preset buttons write their value into the field,
 * and a text watcher highlights whichever preset matches the field's text, so the highlight always
 * follows the text. The add button either validates the amount and opens a web view activity with
 * post data from the view model, or, after the edit icon switches modes, asks to unlink the
 * wallet. A successful recharge or unlink tells the host through InteractionListener and then
 * leaves the screen by clicking the back button.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.WalletRechargeViewModel
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.widgets.PrefixedEditText

class WalletRechargeFragment : Fragment() {

    /**
     * Set in onAttach only when the host context implements InteractionListener; otherwise it
     * stays null and both success callbacks are skipped.
     */
    private var listener: InteractionListener? = null

    /**
     * Assigned in onActivityCreated; only the click handlers and unlinkPaytmWalletApi read it.
     */
    private lateinit var viewModel: WalletRechargeViewModel

    /**
     * Sent with the web view request and matched in onActivityResult to pick out that activity's
     * result.
     */
    private val rechargeRequestCode = 101

    /**
     * Preset amounts, shown formatted on the three buttons and compared exactly against the parsed
     * field text in afterTextChanged.
     */
    private val amount1 = 100.0
    private val amount2 = 200.0
    private val amount3 = 500.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet_recharge, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it is created once per fragment instance.
        viewModel = ViewModelProviders.of(this).get(WalletRechargeViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the keys written by newInstance; requireArguments throws if the fragment was
        // created without arguments.
        val currency = requireArguments().getString("currency")
        val balance = requireArguments().getDouble("wallet_balance")
        requireView().findViewById<TextView>(R.id.tvBalanceValue).text =
            Utils.formatCurrencyValue(currency, balance)
        requireView().findViewById<Button>(R.id.bAmount1).text =
            Utils.formatCurrencyValue(currency, amount1)
        requireView().findViewById<Button>(R.id.bAmount2).text =
            Utils.formatCurrencyValue(currency, amount2)
        requireView().findViewById<Button>(R.id.bAmount3).text =
            Utils.formatCurrencyValue(currency, amount3)
        requireView().findViewById<PrefixedEditText>(R.id.etAmount)
            .setPrefix(Utils.getCurrencySymbol(currency))

        // Highlights this preset, writes 100.0 into the field as "100.0" and moves the cursor to
        // the end; setText also fires the watcher, which highlights the same button again.
        requireView().findViewById<Button>(R.id.bAmount1).setOnClickListener {
            setButtonBackground(requireView().findViewById(R.id.bAmount1))
            requireView().findViewById<PrefixedEditText>(R.id.etAmount)
                .setText(amount1.toString())
            requireView().findViewById<PrefixedEditText>(R.id.etAmount).setSelection(
                requireView().findViewById<PrefixedEditText>(R.id.etAmount).text?.length
                    ?: 0
            )
        }
        requireView().findViewById<Button>(R.id.bAmount2).setOnClickListener {
            setButtonBackground(requireView().findViewById(R.id.bAmount2))
            requireView().findViewById<PrefixedEditText>(R.id.etAmount)
                .setText(amount2.toString())
            requireView().findViewById<PrefixedEditText>(R.id.etAmount).setSelection(
                requireView().findViewById<PrefixedEditText>(R.id.etAmount).text?.length
                    ?: 0
            )
        }
        requireView().findViewById<Button>(R.id.bAmount3).setOnClickListener {
            setButtonBackground(requireView().findViewById(R.id.bAmount3))
            requireView().findViewById<PrefixedEditText>(R.id.etAmount)
                .setText(amount3.toString())
            requireView().findViewById<PrefixedEditText>(R.id.etAmount).setSelection(
                requireView().findViewById<PrefixedEditText>(R.id.etAmount).text?.length
                    ?: 0
            )
        }

        requireView().findViewById<PrefixedEditText>(R.id.etAmount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    try {
                        when {
                            // Each branch parses the text anew, so typing "200" gives 200.0, which
                            // equals amount2 and highlights the second button.
                            s.toString().toDouble() == amount1 -> {
                                setButtonBackground(requireView().findViewById(R.id.bAmount1))
                            }
                            s.toString().toDouble() == amount2 -> {
                                setButtonBackground(requireView().findViewById(R.id.bAmount2))
                            }
                            s.toString().toDouble() == amount3 -> {
                                setButtonBackground(requireView().findViewById(R.id.bAmount3))
                            }
                            else -> {
                                // Any other number, such as 150, clears every highlight.
                                setButtonBackground(null)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<AppCompatButton>(R.id.bAddCash).setOnClickListener {
            // The visible add-cash group means top-up mode; when it is hidden, the same button
            // unlinks the wallet.
            if(requireView().findViewById<Group>(R.id.groupAddCash).visibility == View.VISIBLE) {
                try {
                    // Trimming every character up to a space removes spaces and control characters
                    // from both ends.
                    val amount = requireView().findViewById<PrefixedEditText>(R.id.etAmount).text.toString().trim { it <= ' ' }

                    // An empty field shows the range message rather than the invalid-amount
                    // message.
                    if(amount.equals("", ignoreCase = true)){
                        Utils.showToast(requireContext(), requireContext().getString(R.string.wallet_screen_alert_amount_range_error, currency, currency))
                        return@setOnClickListener
                    }

                    val amountInt = amount.toDouble()

                    // Both bounds are accepted: 1 and 5000 pass, while 0.5 and 5000.01 are
                    // rejected. The trimmed string, not the parsed number, is what gets sent.
                    if(amountInt < 1 || amountInt > 5000){
                        Utils.showToast(requireContext(), requireContext().getString(R.string.wallet_screen_alert_amount_range_error, currency, currency))
                    }
                    else {
                        // If the call returns null, nothing is observed and no web view opens;
                        // otherwise every value the LiveData emits opens the web view.
                        viewModel.addPaytmMoney(
                            requireActivity(),
                            amount
                        )?.observe(viewLifecycleOwner) {
                            openWebView(it)
                        }

                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                    Utils.showToast(requireContext(), requireContext().getString(R.string.wallet_screen_alert_enter_valid_amount))
                }
            } else {
                // The unlink runs only from the positive button; the cancel action does nothing.
                DialogPopup.alertPopupTwoButtonsWithListeners(requireActivity(), "", requireContext().getString(R.string.wallet_screen_alert_wallet_remove_alert),
                    requireContext().getString(R.string.wallet_screen_tv_unlink),
                    requireContext().getString(R.string.cancel), {
                        unlinkPaytmWalletApi()
                    }, { } , false, false);
            }
        }
        // Toggles between the two modes and keeps the add button's label in step with the group's
        // visibility.
        requireView().findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            if(requireView().findViewById<Group>(R.id.groupAddCash).visibility == View.VISIBLE){
                requireView().findViewById<Group>(R.id.groupAddCash).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.bAddCash).text = requireContext().getString(R.string.wallet_screen_tv_unlink_wallet)
            } else{
                requireView().findViewById<Group>(R.id.groupAddCash).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.bAddCash).text = requireContext().getString(R.string.wallet_screen_tv_add_to_paytm)
            }
        }
    }

    private fun unlinkPaytmWalletApi() {
        // On every emission it first notifies the host and then closes the screen through the back
        // button's click handler.
        viewModel.unlinkPaytmWallet(requireActivity())?.observe(viewLifecycleOwner) {
            listener?.onWalletUnlink()
            requireView().findViewById<ImageView>(R.id.backBtn).performClick()
        }
    }

    /**
     * Resets all three presets to the unselected background and text color, then styles only the
     * given button; passing null leaves none highlighted.
     */
    private fun setButtonBackground(selected: Button?) {
        requireView().findViewById<Button>(R.id.bAmount1).setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().findViewById<Button>(R.id.bAmount2).setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().findViewById<Button>(R.id.bAmount3).setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().findViewById<Button>(R.id.bAmount1).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<Button>(R.id.bAmount2).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<Button>(R.id.bAmount3).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        selected?.apply {
            setBackgroundResource(R.drawable.background_white_rounded_orange_bordered)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.themeColor))
        }
    }

    /**
     * Hands the view model's data to the web view under the "post_data" extra and waits for its
     * result under rechargeRequestCode.
     */
    internal fun openWebView(data: String) {
        val intent = Intent(requireContext(), WalletRechargeWebViewActivity::class.java)
        intent.putExtra("post_data", data)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, rechargeRequestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying other request codes are ignored here.
        if (requestCode == rechargeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                listener?.onWalletRechargeSuccess()
                requireView().findViewById<ImageView>(R.id.backBtn).performClick()
            } else {
                Utils.showToast(requireContext(), getString(R.string.alert_some_error_occurred))
            }
        }
    }

    /**
     * Implemented by the host activity to learn that a recharge succeeded or the wallet was
     * unlinked.
     */
    interface InteractionListener {
        fun onWalletRechargeSuccess()
        fun onWalletUnlink()
    }

    companion object {
        /**
         * The bundle keys must match the ones read in onViewCreated.
         */
        fun newInstance(currency: String, walletBalance: Double): WalletRechargeFragment {
            val frag = WalletRechargeFragment()
            val bundle = Bundle()
            bundle.putString("currency", currency)
            bundle.putDouble("wallet_balance", walletBalance)
            frag.arguments = bundle
            return frag
        }
    }

}
