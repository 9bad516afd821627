/*
 * Builds and shows a modal dialog that lists the enabled payment modes from a wallet response and
 * lets the user confirm one, with an optional settlement amount. show() rebuilds the shared
 * paymentOptionModels list, marks its first entry selected and hands it to PaymentOptionsAdapter.
 * The adapter's click handler and the Confirm button read and write the same isSelected flags on
 * that list. Picking an unlinked option goes to Callback.linkPaymentOption and a linked one to
 * paymentConfirm; either path dismisses the dialog.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.wallet.adapter.PaymentOptionsAdapter
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible

object PaymentOptionsDialog {

    interface Callback {
        fun linkPaymentOption(paymentOptionModel: PaymentOptionModel)
        fun paymentConfirm(paymentOptionModel: PaymentOptionModel)
    }

    /**
     * Every call to show() clears and refills this list, so its contents belong to the most
     * recently shown dialog.
     */
    val paymentOptionModels: MutableList<PaymentOptionModel> = ArrayList()

    fun show(activity: Activity, walletModelResponse: WalletModelResponse, callback: Callback?, isNegativeBalanceSettlement: Boolean): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_payment_options)

        val layoutParams = dialog.window!!.attributes
        layoutParams.dimAmount = 0.6f
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Back presses and outside taps do nothing; only Cancel, a successful confirm or a link
        // request close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        paymentOptionModels.clear()
        walletModelResponse.paymentModeConfigDatas?.let {
            // Disabled modes and any mode other than 2 or 6 are skipped, and the order from the
            // response is kept. A mode-2 entry gets a currency-formatted balance, and a third
            // argument of 1, only when the config has a balance. Mode 6 always gets 1 and no
            // balance.
            loop@ for(pmcd in walletModelResponse.paymentModeConfigDatas!!){
                when {
                    pmcd.enabled != 1 -> continue@loop
                    // Paytm wallet
                    pmcd.paymentMode == 2 -> paymentOptionModels.add(PaymentOptionModel(pmcd.paymentMode!!, if(pmcd.balance != null)Utils.formatCurrencyValue(walletModelResponse.currencyUnit, pmcd.balance!!) else null, if(pmcd.balance != null)1 else 0, 0, "0"))
                    // UPI / cards / netbanking
                    pmcd.paymentMode == 6 -> paymentOptionModels.add(PaymentOptionModel(pmcd.paymentMode!!, null, 1, 0, "0"))
                }
            }
        }
        // The first option is preselected so Confirm works without a tap. With no enabled modes
        // the list is empty, and Confirm only shows the select-an-option toast.
        if(paymentOptionModels.size > 0){paymentOptionModels[0].isSelected = 1}

        val adapterCallback = object : PaymentOptionsAdapter.Callback{
            override fun onPaymentOptionClick(pos: Int, paymentOptionModel: PaymentOptionModel) {
                // This runs after the adapter has cleared every flag. A linked option therefore
                // becomes the sole selection, while an unlinked one leaves nothing selected and
                // hands off to linking.
                if(paymentOptionModel.linked == 1){
                    paymentOptionModel.isSelected = 1
                }else{
                    callback?.linkPaymentOption(paymentOptionModel)
                    dialog.dismiss()
                }
            }
        }

        val paymentOptionAdapter = PaymentOptionsAdapter(activity, dialog.findViewById(R.id.rvPaymentOptions), paymentOptionModels, adapterCallback)
        dialog.findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        dialog.findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionAdapter

        dialog.findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            if(isNegativeBalanceSettlement){
                // An empty field, text that does not parse, or a value of 0 or less fails. For
                // example, "abc" parses to null, falls back to 0.0 and is rejected, while "12.5"
                // passes.
                val isValidAmount = dialog.findViewById<AppCompatEditText>(R.id.etAmount).text.let { text ->
                    if(text.isNullOrEmpty()){
                        false
                    }else{
                        (text.toString().toDoubleOrNull() ?: 0.0) > 0
                    }
                }
                if(!isValidAmount){
                    Utils.showToast(activity, dialog.context.getString(R.string.payment_options_screen_alert_settlement_amount_must_be_greater_than_0))
                    return@setOnClickListener
                }
            }
            // Acts on the first selected option and copies the field's current text into it as the
            // settlement amount, even when the field is hidden.
            for(paymentModel in paymentOptionModels){
                if (paymentModel.isSelected == 1){
                    paymentModel.settlementAmount = dialog.findViewById<AppCompatEditText>(R.id.etAmount).text.toString()
                    if(paymentModel.linked == 1){
                        callback?.paymentConfirm(paymentModel)
                    }else{
                        callback?.linkPaymentOption(paymentModel)
                    }
                    dialog.dismiss()
                    return@setOnClickListener
                }
            }
            Utils.showToast(activity, activity.getString(R.string.payment_options_screen_alert_please_select_a_payment_option))
        }

        dialog.findViewById<AppCompatButton>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()


        // The amount field's visibility, prefill, focus and keyboard are set after show(). The
        // amount is prefilled only when the response's settlementAmount is positive.
        if(isNegativeBalanceSettlement){
            dialog.findViewById<AppCompatEditText>(R.id.etAmount).visible()
            dialog.findViewById<AppCompatTextView>(R.id.tvRechargeAmount).visible()

            if(walletModelResponse.settlementAmount > 0){
                dialog.findViewById<AppCompatEditText>(R.id.etAmount).setText("${walletModelResponse.settlementAmount}")
            }

            dialog.findViewById<AppCompatEditText>(R.id.etAmount).requestFocus()
            Utils.showSoftKeyboard(activity, dialog.findViewById<AppCompatEditText>(R.id.etAmount))
        }else{
            dialog.findViewById<AppCompatEditText>(R.id.etAmount).gone()
            dialog.findViewById<AppCompatTextView>(R.id.tvRechargeAmount).gone()
        }

        // Consumes every editor action: focus stays on the field and the cursor moves to the end
        // of any text, so the keyboard action goes no further.
        dialog.findViewById<AppCompatEditText>(R.id.etAmount).setOnEditorActionListener { v, actionId, event ->
            dialog.findViewById<AppCompatEditText>(R.id.etAmount).requestFocus()

            if(!dialog.findViewById<AppCompatEditText>(R.id.etAmount).text.isNullOrEmpty()){
                dialog.findViewById<AppCompatEditText>(R.id.etAmount).setSelection(dialog.findViewById<AppCompatEditText>(R.id.etAmount).text!!.length)
            }
            true
        }

        return dialog
    }
}
