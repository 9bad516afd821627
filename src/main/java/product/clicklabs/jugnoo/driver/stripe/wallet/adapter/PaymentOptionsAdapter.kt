/*
 * Binds payment option models to rows that each show a radio button, an optional icon and a label,
 * and turns a row tap into a single-selection event. Each row's root view forwards its tap through
 * ItemListener to onClickItem. That method clears every model's isSelected flag and passes the
 * tapped model to Callback, which decides whether to select it again. It then redraws all rows, so
 * the radio buttons match the flags.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel

class PaymentOptionsAdapter(
    private val activity: Activity,
    private val rv: RecyclerView,
    private var paymentOptions: List<PaymentOptionModel>,
    private val callback: Callback
) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolderPaymentOption>(), ItemListener {

    interface Callback {
        fun onPaymentOptionClick(pos: Int, paymentOptionModel: PaymentOptionModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPaymentOption {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_option, parent, false)
        return ViewHolderPaymentOption(v, this)
    }

    /**
     * The listener is set once per holder when it is created and passes the row view and its root.
     * onClickItem works out the position at tap time, so it never uses a bind-time position that
     * may have gone stale.
     */
    inner class ViewHolderPaymentOption(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<ConstraintLayout>(R.id.clRoot).setOnClickListener {
                listener.onClickItem(view, view.findViewById<ConstraintLayout>(R.id.clRoot))
            }
        }
    }

    override fun getItemCount(): Int {
        return paymentOptions.size
    }

    /**
     * The radio state comes only from isSelected == 1, so the models own the selection and the
     * views just mirror it.
     */
    override fun onBindViewHolder(holder: ViewHolderPaymentOption, position: Int) {
        holder.itemView.findViewById<RadioButton>(R.id.rbPaymentOption)
            .setChecked(paymentOptions[position].isSelected == 1)
        when (paymentOptions[position].paymentOptionPref) {
            // Paytm wallet
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon)
                    .setImageResource(R.drawable.ic_paytm_big)
                // The balance is shown in parentheses only for a linked wallet that has one. For
                // example, a balance of "50.00" gives the wallet label followed by "(50.00)"; any
                // other case gets the add-wallet label.
                holder.itemView.findViewById<TextView>(R.id.tvPaymentOption).text = if ((paymentOptions[position].linked == 1
                        && paymentOptions[position].balance != null)
                )
                    activity.getString(R.string.wallet_screen_tv_paytm_wallet) + "(" + paymentOptions[position].balance + ")"
                else
                    activity.getString(R.string.wallet_screen_tv_add_paytm_wallet)
            }
            // UPI / cards / netbanking
            6 -> {
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvPaymentOption).text =
                    activity.getString(R.string.wallet_screen_tv_upi_cards_netbanking)
            }
            else -> {
                // Other modes hide the icon and leave the label text as it was.
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.GONE
            }
        }
    }

    override fun onClickItem(parentView: View?, childView: View?) {
        // A result of -1 means the view is no longer laid out in the list, so the tap is ignored.
        val pos = rv.getChildLayoutPosition(parentView!!)
        if (pos == -1) {
            return
        }
        when (childView!!.id) {
            product.driver.toleka.R.id.clRoot -> {
                // Clearing every flag before the callback keeps at most one option selected. If
                // the callback does not set the flag back, no row stays checked after the redraw.
                for (model in paymentOptions) {
                    model.isSelected = 0
                }
                callback.onPaymentOptionClick(pos, paymentOptions[pos])
                notifyDataSetChanged()
            }
        }
    }
}
