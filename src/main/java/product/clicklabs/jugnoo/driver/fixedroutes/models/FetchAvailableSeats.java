package product.clicklabs.jugnoo.driver.fixedroutes.models;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** The free seats between two stops of a journey and the fare of one. */
public class FetchAvailableSeats extends FeedCommonResponse {

    @SerializedName("operator_id")
    private Integer operatorId;
    @SerializedName("available_seats_count")
    private int availableSeatsCount;
    @SerializedName("fare_per_seat")
    private double farePerSeat;

    public Integer getOperatorId() {
        return operatorId;
    }

    public int getAvailableSeatsCount() {
        return availableSeatsCount;
    }

    public double getFarePerSeat() {
        return farePerSeat;
    }
}
