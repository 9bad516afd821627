/*
 * Parses the wallet answer and reads the Paytm entry out of the per-mode list. Each Paytm helper
 * looks up the first entry whose paymentMode is 2. It falls back to 0 or 0.0 when the list, the
 * entry or the field is null.
 */
package product.clicklabs.jugnoo.driver.stripe.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** The driver's wallet: the payment modes of the city with the Paytm balance, and what is owed. */
class WalletModelResponse : FeedCommonResponse() {
    @SerializedName("payment_mode_config_data")
    var paymentModeConfigDatas: List<PaymentModeConfigData>? = null
    @SerializedName("currency_unit")
    var currencyUnit: String? = null
    /**
     * This top-level balance is separate from each mode's own balance, and the Paytm helpers read
     * only the latter.
     */
    @SerializedName("balance")
    var balance: Double = 0.0
    @SerializedName("settlement_amount")
    var settlementAmount: Double = 0.0

    class PaymentModeConfigData {
        @SerializedName("enabled")
        var enabled: Int? = null
        @SerializedName("payment_mode")
        var paymentMode: Int? = null
        @SerializedName("balance")
        var balance: Double? = null
    }

    private fun paytm(): PaymentModeConfigData? = paymentModeConfigDatas?.firstOrNull { it.paymentMode == 2 }

    fun paytmEnabled(): Int = paytm()?.enabled ?: 0

    /**
     * Added means a balance field is present, even a zero one: balance 0.0 gives 1 and a missing
     * balance gives 0. paytmBalance returns 0.0 in both cases.
     */
    fun paytmAdded(): Int = if (paytm()?.balance != null) 1 else 0

    fun paytmBalance(): Double = paytm()?.balance ?: 0.0
}
