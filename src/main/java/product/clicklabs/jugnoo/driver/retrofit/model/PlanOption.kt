package product.clicklabs.jugnoo.driver.retrofit.model

/** A driver preference shown on the current-plan card: its label, the server key it toggles, and whether it is on. */
class PlanOption(var name: String, var tag: String, var select: Boolean)
