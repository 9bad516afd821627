package product.clicklabs.jugnoo.driver.stripe

import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData
import java.util.ArrayList

/** What the card screens ask of the activity that hosts them. */
interface StripeCardsStateListener {
    fun isStripeEnabled(): Boolean
    fun openAddCard()
    fun openViewCard(stripeCardData: StripeCardData)
    fun onCardsUpdated(stripeCardData: ArrayList<StripeCardData>?)
}
