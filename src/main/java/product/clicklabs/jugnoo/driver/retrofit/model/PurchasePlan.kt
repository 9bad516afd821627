package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** The server's answer to a purchase: the Razorpay order when one is to be paid. */
class PurchasePlan : FeedCommonResponse() {
    @SerializedName("payment_data")
    var paymentData: RazorPayData? = null
    @SerializedName("purchase_data")
    var purchaseData: PurchaseData? = null
}
