/*
 * Renders a WalletTransactionResponse in a RecyclerView. setList copies the currency and the
 * transactions into the adapter's own list and redraws every row. Each row shows the kind, the
 * date converted from UTC to local time, and the amount formatted with the list's single currency.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.model.WalletTransactionResponse
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Utils

/** The wallet's transactions: what kind, when, and how much. */
class WalletTransactionAdapter : RecyclerView.Adapter<WalletTransactionAdapter.ViewHolder>() {

    private var currency: String? = null
    /**
     * This list belongs to the adapter. setList clears it and refills it from the response, so
     * rows come only from the last call.
     */
    private val transactions = ArrayList<WalletTransactionResponse.Transaction>()

    fun setList(response: WalletTransactionResponse) {
        currency = response.currencyUnit
        transactions.clear()
        transactions.addAll(response.transactions)
        // Every row is rebound, since the whole list may have changed. An empty response leaves an
        // empty list with no rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_wallet_transaction, parent, false))

    override fun getItemCount(): Int = transactions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = transactions[position]
        holder.tvTransactionKind.text = transaction.kind
        holder.tvTransactionDate.text = DateOperations.utcToLocalWithTZFallback(transaction.date)
        // Every row uses the currency from the last setList. Before the first call that currency
        // is null.
        holder.tvTransactionAmount.text = Utils.formatCurrencyValue(currency, transaction.amount)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTransactionKind: TextView = view.findViewById(R.id.tvTransactionKind)
        val tvTransactionDate: TextView = view.findViewById(R.id.tvTransactionDate)
        val tvTransactionAmount: TextView = view.findViewById(R.id.tvTransactionAmount)
    }
}
