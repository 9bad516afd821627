/*
 * Moves one subscription plan from Gson-parsed JSON to other screens as a Parcelable. Its eight
 * fields are written and read in one fixed order. Adding, removing or reordering a field means
 * changing writeToParcel and the Parcel constructor together.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/** One subscription plan: offered, or bought (then with its start and end, UTC). */
class PlanInfo(
    @SerializedName("subscription_id") var subscriptionId: Int = 0,
    @SerializedName("title") var title: String? = null,
    @SerializedName("sub_title_custom") var subTitleCustom: String? = null,
    @SerializedName("amount") var amount: Double = 0.0,
    @SerializedName("start_from") var start_from: String? = null,
    @SerializedName("end_on") var endOn: String? = null,
    @SerializedName("account_id") var accountId: Int = 0,
    @SerializedName("referral_code") var referralCode: String? = null
) : Parcelable {

    /**
     * Reads in write order. subscriptionId, amount and accountId are primitives, so they come back
     * as 0 or 0.0, never null, while the four strings may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readDouble(),
        parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(subscriptionId)
        writeString(title)
        writeString(subTitleCustom)
        writeDouble(amount)
        // start_from keeps its underscored name. Both it and endOn are copied as the server's
        // strings, and no date parsing happens here.
        writeString(start_from)
        writeString(endOn)
        writeInt(accountId)
        writeString(referralCode)
    }

    override fun describeContents(): Int = 0

    /**
     * Exposed to Android as the static CREATOR field that Parcelable lookups require.
     */
    companion object CREATOR : Parcelable.Creator<PlanInfo> {
        override fun createFromParcel(parcel: Parcel): PlanInfo = PlanInfo(parcel)

        override fun newArray(size: Int): Array<PlanInfo?> = arrayOfNulls(size)
    }
}
