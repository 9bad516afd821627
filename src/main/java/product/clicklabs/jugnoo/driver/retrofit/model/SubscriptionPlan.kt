/*
 * Holds a subscription plan response that Gson fills from the data, purchased and
 * show_driver_coupons keys, and makes it Parcelable so it can be passed in Android intents and
 * bundles.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

class SubscriptionPlan(

    @SerializedName("data") var planData : ArrayList<PlanInfo>? = ArrayList(),

    @SerializedName("purchased") var purchasedPlan : ArrayList<PlanInfo>? = ArrayList(),

    @SerializedName("show_driver_coupons") var showDriverCoupons: Int = 0

) : FeedCommonResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeTypedList(planData)
        writeTypedList(purchasedPlan)
        writeInt(showDriverCoupons)
    }

    override fun describeContents(): Int = 0

    /**
     * Reads the values back in the order writeToParcel wrote them: available plans, purchased
     * plans, then the coupon flag. Changing the order on either side would mix up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PlanInfo.CREATOR),
        parcel.createTypedArrayList(PlanInfo.CREATOR),
        parcel.readInt()
    )

    companion object CREATOR : Parcelable.Creator<SubscriptionPlan> {
        override fun createFromParcel(parcel: Parcel): SubscriptionPlan {
            return SubscriptionPlan(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionPlan?> {
            return arrayOfNulls(size)
        }
    }
}
