/*
 * Maps one ride-history entry from the server's JSON. Tile only wraps an Extras, which carries the
 * ride's ids, date and time, pickup and drop places and coordinates, distance and durations, fare
 * lines and money amounts. Extras, SessionAddnInfo and Coordinate implement Serializable, so an
 * entry's extras can be handed on as one Serializable value; Tile itself cannot.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo;

/** A ride-history entry; its extras name the ride. */
public class Tile {

    /**
     * This is null when the entry has no extras key. Every value below is read through this
     * object.
     */
    @SerializedName("extras")
    private Extras extras;

    public Extras getExtras() {
        return extras;
    }

    /**
     * Java serialization walks every field, so each object reachable from here, including the
     * FareStructureInfo items in rideParam, must be serializable too for writing to succeed.
     */
    public static class Extras implements Serializable {
        /**
         * Boxed numbers stay null when the JSON lacks the key. Unboxing one into an int or double
         * without a check throws.
         */
        @SerializedName("session_id")
        private Integer sessionId;
        @SerializedName("engagement_id")
        private Integer engagementId;
        /**
         * This is null when the key is absent, so check it before calling getOrderId.
         */
        @SerializedName("session_addn_info")
        private SessionAddnInfo sessionAddnInfo;
        @SerializedName("date")
        private String date;
        @SerializedName("time")
        private String time;
        @SerializedName("from")
        private String from;
        /**
         * from is a single string while to is a list. The to list and dropCoordinates are parsed
         * independently, so nothing here ties their lengths together.
         */
        @SerializedName("to")
        private List<String> to;
        @SerializedName("pickup_latitude")
        private Double pickupLatitude;
        @SerializedName("pickup_longitude")
        private Double pickupLongitude;
        @SerializedName("drop_coordinates")
        private List<Coordinate> dropCoordinates;
        /**
         * A primitive, unlike the boxed fields around it: a missing distance reads as 0.0, which
         * cannot be told apart from a real zero.
         */
        @SerializedName("distance")
        private double distance;
        @SerializedName("distance_unit")
        private String distanceUnit;
        /**
         * rideTime and waitTime are boxed and may be null. Nothing here fixes their unit.
         */
        @SerializedName("ride_time")
        private Integer rideTime;
        @SerializedName("wait_time")
        private Integer waitTime;
        @SerializedName("currency_unit")
        private String currencyUnit;
        @SerializedName("ride_param")
        private List<FareStructureInfo> rideParam;
        /**
         * The four money fields arrive as separate numbers. Nothing here adds them or checks that
         * they agree: earning 120.0 and collectCash 50.0 are kept exactly as sent.
         */
        @SerializedName("earning")
        private Double earning;
        @SerializedName("collect_cash")
        private Double collectCash;
        @SerializedName("paid_using_cash")
        private Double paidUsingCash;
        @SerializedName("account")
        private Double account;

        public Integer getSessionId() {
            return sessionId;
        }

        /**
         * sessionId is the only field that can be changed after parsing; every other field is
         * read-only.
         */
        public void setSessionId(Integer sessionId) {
            this.sessionId = sessionId;
        }

        public Integer getEngagementId() {
            return engagementId;
        }

        public SessionAddnInfo getSessionAddnInfo() {
            return sessionAddnInfo;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getFrom() {
            return from;
        }

        public List<String> getTo() {
            return to;
        }

        public Double getPickupLatitude() {
            return pickupLatitude;
        }

        public Double getPickupLongitude() {
            return pickupLongitude;
        }

        public List<Coordinate> getDropCoordinates() {
            return dropCoordinates;
        }

        public double getDistance() {
            return distance;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }

        public Integer getRideTime() {
            return rideTime;
        }

        public Integer getWaitTime() {
            return waitTime;
        }

        public String getCurrencyUnit() {
            return currencyUnit;
        }

        public List<FareStructureInfo> getRideParam() {
            return rideParam;
        }

        public Double getEarning() {
            return earning;
        }

        public Double getCollectCash() {
            return collectCash;
        }

        public Double getPaidUsingCash() {
            return paidUsingCash;
        }

        public Double getAccount() {
            return account;
        }
    }

    /** Extra details of a delivery trip: its order. */
    public static class SessionAddnInfo implements Serializable {
        @SerializedName("order_id")
        private Integer orderId;

        public Integer getOrderId() {
            return orderId;
        }
    }

    /** A drop point of the trip. */
    public static class Coordinate implements Serializable {
        /**
         * These are primitive doubles, so a drop point missing latitude or longitude reads as 0.0.
         */
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
