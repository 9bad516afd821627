package product.clicklabs.jugnoo.driver.utils

/** Helpers called as UtilsKt.x from Kotlin and Java. */
object UtilsKt {

    /** The code a shuttle rider shows the driver: the last four digits of the booking's engagement id. */
    @JvmStatic
    fun getOtpFromEngagementId(engagementId: String): String = engagementId.padStart(4, '0').takeLast(4)
}
