package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

/** The order the server opened for a Razorpay payment. */
class RazorPayData {
    @SerializedName("reference_id")
    var referenceId: String? = null
    @SerializedName("auth_order_id")
    var authOrderId: String? = null
}
