/*
 * Adds the ride_details object to the common flag-and-message answer. getRideDetails returns null
 * when the key is missing.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** A past shuttle ride's details. */
public class FixedRouteRideDetailsResponse extends FeedCommonResponse {

    @SerializedName("ride_details")
    private FixedRouteRideDetails rideDetails;

    public FixedRouteRideDetails getRideDetails() {
        return rideDetails;
    }
}
