package product.clicklabs.jugnoo.driver.retrofit.model

/** The payment mode a purchase was made with (2 Paytm, 6 Razorpay). */
class PurchaseData(var paymentOptionPref: Int)
