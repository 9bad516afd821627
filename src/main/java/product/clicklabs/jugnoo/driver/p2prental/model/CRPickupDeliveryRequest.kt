/*
 * Holds a rental pickup-and-delivery request that Gson fills from JSON through the serialized
 * names. newInstance also stamps the local parse time into startTime. Equality looks at the
 * engagement id alone.
 */
package product.clicklabs.jugnoo.driver.p2prental.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class CRPickupDeliveryRequest(
    @field:SerializedName("engagement_id")
    var engagementId: Long?,
    @field:SerializedName("pickup_address")
    var pickupAddress: String?,

    @field:SerializedName("pickup_latitude")
    var pickupLatitude: Double?,
    @field:SerializedName("pickup_longitude")
    var pickupLongitude: Double?,

    @field:SerializedName("drop_address")
    var dropAddress: String?,
    @field:SerializedName("drop_latitude")
    var dropLatitude: Double?,
    @field:SerializedName("drop_longitude")
    var dropLongitude: Double?,

    @field:SerializedName("requested_start_time")
    var requestedStartTime: String?,

    @field:SerializedName("timeout_limit")
    var timeoutLimit: Double?
) {
    /**
     * Only newInstance sets this, to epoch milliseconds, so an instance built through the
     * constructor keeps null.
     */
    var startTime: Long? = null

    /**
     * Requests match when their engagement ids are equal, including when both are null; addresses,
     * coordinates and times are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CRPickupDeliveryRequest) {
            return other.engagementId == engagementId
        }
        return false
    }

    companion object {
        fun newInstance(string: String, gson: Gson): CRPickupDeliveryRequest {
            // The current clock value is written after parsing, so it overrides any startTime read
            // from the JSON.
            return gson.fromJson<CRPickupDeliveryRequest>(string, CRPickupDeliveryRequest::class.java).also {
                it.startTime = System.currentTimeMillis()
            }
        }
    }
}
