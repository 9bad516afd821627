/*
 * Pairs a rider list with two counts on top of the common flag and message. The counts are
 * primitives and read 0 when absent. The riders list stays null, not empty, when its key is
 * missing.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** The riders of a journey, with how many board and leave at the asked stop. */
public class RidersData extends FeedCommonResponse {

    @SerializedName("riders")
    private ArrayList<Riders> riders;
    @SerializedName("onboard_customer_count")
    private int onboardCustomerCount;
    @SerializedName("offboard_customer_count")
    private int offboardCustomerCount;

    public ArrayList<Riders> getRiders() {
        return riders;
    }

    public int getOnboardCustomerCount() {
        return onboardCustomerCount;
    }

    public int getOffboardCustomerCount() {
        return offboardCustomerCount;
    }
}
