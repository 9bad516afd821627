/*
 * Adds the routes list to the common answer. It is null, not empty, when the server sends no
 * routes key.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** The driver's fixed routes (the getRoutes answer). */
public class RoutesData extends FeedCommonResponse {

    @SerializedName("routes")
    private List<Routes> routes;

    public List<Routes> getRoutes() {
        return routes;
    }
}
