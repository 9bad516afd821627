/*
 * Adds two lists to the common answer: the scheduled rides under the data key and the car-rental
 * pickup and delivery rides. Both stay null, not empty, when their key is missing, so callers must
 * check before iterating.
 */
package product.clicklabs.jugnoo.driver.scheduleride.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

/** The driver's scheduled rides and car-rental pickups/deliveries. */
class ScheduledRidesResponse : FeedCommonResponseKotlin() {
    @SerializedName("data")
    var scheduledRideModels: ArrayList<ScheduledRideModel>? = null
    @SerializedName("cr_pickup_delivery_rides")
    var crPickupDeliveryRides: ArrayList<CRPickupDeliveryRide>? = null
}
