package product.clicklabs.jugnoo.driver.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Helpers called as UtilsKt.x from Kotlin and Java. */
object UtilsKt {

    /** The code a shuttle rider shows the driver: the last four digits of the booking's engagement id. */
    @JvmStatic
    fun getOtpFromEngagementId(engagementId: String): String = engagementId.padStart(4, '0').takeLast(4)

    /** Opens the link in whatever app handles it (a browser for web links). */
    @JvmStatic
    fun openLink(activity: Activity, link: String) {
        if (link.isBlank()) return
        val url = if (link.contains("://")) link.trim() else "http://" + link.trim()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.e("UtilsKt", "no app opens $url")
        }
    }
}
