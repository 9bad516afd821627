/*
 * Carries one banner from the server's JSON into the app and between Android components. Gson
 * fills the fields by their serialized names, and the Parcelable half lets a banner travel inside
 * an Intent or Bundle. A parcel carries no field names, so writeToParcel and the Parcel
 * constructor must walk the fourteen fields in exactly the same order, with matching read and
 * write calls.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * One banner of the home carousel and the earn-more offer pages. type: 0 not subscribed, 1
 * subscribed (with the plan's start and end, UTC), 2 normal, 3 quest (rides done of the target),
 * 4 video. deepLink is the screen a tap opens (HomeBannerAction).
 */
class BannerData(
    @SerializedName("type") var type: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("background_image") var backgroundImage: String? = null,
    @SerializedName("background_color") var backgroundColor: String? = null,
    @SerializedName("text_color") var textColor: String? = null,
    @SerializedName("deep_link") var deepLink: Int? = null,
    @SerializedName("deep_link_text") var deepLinkText: String? = null,
    @SerializedName("video_url") var videoUrl: String? = null,
    @SerializedName("num_rides") var numRides: Int = 0,
    @SerializedName("total_num_rides") var totalNumRides: Int = 0,
    @SerializedName("start_from") var startFrom: String? = null,
    @SerializedName("end_on") var endOn: String? = null
) : Parcelable {

    /**
     * Reads back in write order. type and deepLink go through readValue, so a null written by
     * writeValue comes back as null. numRides and totalNumRides use readInt and can never come
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readString(), parcel.readString(),
        parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeValue(type)
        writeString(title)
        writeString(description)
        writeString(image)
        writeString(backgroundImage)
        writeString(backgroundColor)
        writeString(textColor)
        writeValue(deepLink)
        writeString(deepLinkText)
        writeString(videoUrl)
        // numRides and totalNumRides are plain ints written one after the other. A quest banner at
        // 3 of 10 writes 3, then 10, and is rebuilt with the same pair. A banner without them
        // parcels as 0 of 0.
        writeInt(numRides)
        writeInt(totalNumRides)
        writeString(startFrom)
        writeString(endOn)
    }

    /**
     * Nothing here writes a file descriptor, so there are no special contents to report.
     */
    override fun describeContents(): Int = 0

    /**
     * Android finds this companion through the static CREATOR field it compiles to. Each banner is
     * rebuilt through the Parcel constructor above.
     */
    companion object CREATOR : Parcelable.Creator<BannerData> {
        override fun createFromParcel(parcel: Parcel): BannerData = BannerData(parcel)

        override fun newArray(size: Int): Array<BannerData?> = arrayOfNulls(size)
    }
}
