package product.clicklabs.jugnoo.driver.ui.models

import com.google.gson.annotations.SerializedName

/** What every server answer carries, for Kotlin callers: its flag and message. */
open class FeedCommonResponseKotlin {
    @SerializedName("flag")
    var flag: Int? = null
    @SerializedName("message")
    var message: String? = null
}
