package product.clicklabs.jugnoo.driver.stripe.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** The driver's wallet transactions, latest first: when (UTC), how much and what kind (a recharge, a settlement). */
class WalletTransactionResponse : FeedCommonResponse() {
    @SerializedName("currency_unit")
    var currencyUnit: String? = null
    @SerializedName("transactions")
    var transactions: List<Transaction> = ArrayList()

    class Transaction {
        @SerializedName("date")
        var date: String? = null
        @SerializedName("amount")
        var amount: Double = 0.0
        @SerializedName("kind")
        var kind: String? = null
    }
}
