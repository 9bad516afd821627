package product.clicklabs.jugnoo.driver.retrofit.model

/**
 * One earn-more card: type 1 invite a customer, 2 refer a driver, 21 refer and earn (referral
 * plan), or a branding kind, with the amount and text it offers.
 */
class InviteEarnData(val amount: Double, val type: Int, val text: String = "")
