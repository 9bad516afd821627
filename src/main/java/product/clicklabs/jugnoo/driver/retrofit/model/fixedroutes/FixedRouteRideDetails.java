/*
 * Maps one past shuttle ride from JSON. A Session holds the ride's id, date, time, currency,
 * driver fare, tax and vehicle number, alongside lists of stops and riders. The whole tree is
 * Serializable, so it can be passed as one value, provided the Stops and Riders elements serialize
 * too.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** A past shuttle ride: its session, stops and riders. */
public class FixedRouteRideDetails implements Serializable {

    @SerializedName("session")
    private Session session;
    @SerializedName("stops")
    private ArrayList<Stops> stops;
    @SerializedName("riders")
    private ArrayList<Riders> riders;

    public Session getSession() {
        return session;
    }

    public ArrayList<Stops> getStops() {
        return stops;
    }

    public ArrayList<Riders> getRiders() {
        return riders;
    }

    /**
     * sessionId is a primitive and reads 0 when absent. driverFare and tax are boxed and stay
     * null, so they need a null check before arithmetic such as fare plus tax.
     */
    public static class Session implements Serializable {
        @SerializedName("session_id")
        private int sessionId;
        @SerializedName("journey_date")
        private String journeyDate;
        @SerializedName("time")
        private String time;
        @SerializedName("currency")
        private String currency;
        @SerializedName("driver_fare")
        private Double driverFare;
        @SerializedName("tax")
        private Double tax;
        @SerializedName("vehicle_no")
        private String vehicleNo;

        public int getSessionId() {
            return sessionId;
        }

        public String getJourneyDate() {
            return journeyDate;
        }

        public String getTime() {
            return time;
        }

        public String getCurrency() {
            return currency;
        }

        public Double getDriverFare() {
            return driverFare;
        }

        public Double getTax() {
            return tax;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }
    }
}
