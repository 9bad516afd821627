/*
 * Holds one car-rental pickup or delivery as Gson reads it from the server's keys, and carries it
 * between Android components as a Parcelable. writeToParcel and createFromParcel must list the
 * fields in the same order with matching write and read calls, so a new field has to be added to
 * both at the same place.
 */
package product.clicklabs.jugnoo.driver.p2prental.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A car-rental pickup or delivery the driver has accepted; same keys as CRPickupDeliveryRequest. */
class CRPickupDeliveryRide(
    @SerializedName("engagement_id") var engagementId: Long?,
    @SerializedName("engagement_status") var engagementStatus: Int?,
    @SerializedName("pickup_address") var pickupAddress: String?,
    @SerializedName("pickup_latitude") var pickupLatitude: Double?,
    @SerializedName("pickup_longitude") var pickupLongitude: Double?,
    @SerializedName("drop_address") var dropAddress: String?,
    @SerializedName("drop_latitude") var dropLatitude: Double?,
    @SerializedName("drop_longitude") var dropLongitude: Double?,
    @SerializedName("requested_start_time") var requestedStartTime: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value with its type and writes null as its own tag, so nullable
        // boxed fields survive: an engagementId of 42 comes back as Long 42, and a missing
        // latitude comes back null.
        dest.writeValue(engagementId)
        dest.writeValue(engagementStatus)
        dest.writeString(pickupAddress)
        dest.writeValue(pickupLatitude)
        dest.writeValue(pickupLongitude)
        dest.writeString(dropAddress)
        dest.writeValue(dropLatitude)
        dest.writeValue(dropLongitude)
        dest.writeString(requestedStartTime)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<CRPickupDeliveryRide> {
        private val loader = CRPickupDeliveryRide::class.java.classLoader

        override fun createFromParcel(p: Parcel) = CRPickupDeliveryRide(
            p.readValue(loader) as Long?, p.readValue(loader) as Int?, p.readString(),
            p.readValue(loader) as Double?, p.readValue(loader) as Double?, p.readString(),
            p.readValue(loader) as Double?, p.readValue(loader) as Double?, p.readString())

        override fun newArray(size: Int) = arrayOfNulls<CRPickupDeliveryRide>(size)
    }
}
