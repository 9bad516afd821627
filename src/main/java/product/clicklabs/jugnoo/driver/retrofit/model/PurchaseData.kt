package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

/** The payment mode a purchase was made with (2 Paytm, 6 Razorpay). */
class PurchaseData(@SerializedName("payment_mode") var paymentOptionPref: Int) {
    /** The plans screen's name for the same mode. */
    val paymentMode: Int
        get() = paymentOptionPref
}
