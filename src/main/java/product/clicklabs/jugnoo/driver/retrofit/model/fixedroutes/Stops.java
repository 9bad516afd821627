/*
 * Holds one stop of a fixed route, read by Gson from snake_case JSON keys, and lets it pass
 * between Android components as either a Parcelable or a Serializable. The Parcel constructor and
 * writeToParcel form a pair: they read and write the same fifteen fields in the same order. The
 * plain getters and setters expose every field to the rest of the app. Any field added or
 * reordered must change in both Parcel methods at once, or later values land in the wrong fields.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stops implements Parcelable, Serializable {
    @SerializedName("route_id")
    @Expose
    private int routeId;
    @SerializedName("stop_order_id")
    @Expose
    private int stopOrderId;
    @SerializedName("stop_longitude")
    @Expose
    private double stopLongitude;
    @SerializedName("stop_address")
    @Expose
    private String stopAddress;
    @SerializedName("stop_name")
    @Expose
    private String stopName;
    @SerializedName("city_id")
    @Expose
    private int cityId;
    @SerializedName("stop_latitude")
    @Expose
    private double stopLatitude;
    @SerializedName("stop_id")
    @Expose
    private int stopId;
    @SerializedName("time_to_reach")
    @Expose
    private int timeToReach;

    private String pickupDateTime;
    private String pickupTime;
    @SerializedName("onboard_customer_count")
    @Expose
    private int onboardCustomerCount;
    @SerializedName("offboard_customer_count")
    @Expose
    private int offboardCustomerCount;
    /**
     * The radius and wait time are kept as plain ints exactly as received, since nothing here
     * converts their units.
     */
    @SerializedName("arrived_radius_limit")
    @Expose
    private int arrivedRadiusLimit;
    @SerializedName("wait_time_on_stop")
    @Expose
    private int waitTimeOnStop;

    /**
     * Parcel values carry no names, so fields must be read in exactly the order writeToParcel
     * writes them. Reading stopLatitude before stopLongitude, for example, would silently swap the
     * coordinates.
     */
    protected Stops(Parcel in) {
        routeId = in.readInt();
        stopOrderId = in.readInt();
        stopLongitude = in.readDouble();
        stopAddress = in.readString();
        stopName = in.readString();
        cityId = in.readInt();
        stopLatitude = in.readDouble();
        stopId = in.readInt();
        timeToReach = in.readInt();
        pickupDateTime = in.readString();
        pickupTime = in.readString();
        onboardCustomerCount = in.readInt();
        offboardCustomerCount = in.readInt();
        arrivedRadiusLimit = in.readInt();
        waitTimeOnStop = in.readInt();
    }

    /**
     * Android uses this Creator to rebuild stops from a Parcel, such as one carried in an Intent
     * or Bundle. newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<Stops> CREATOR = new Creator<Stops>() {
        @Override
        public Stops createFromParcel(Parcel in) {
            return new Stops(in);
        }

        @Override
        public Stops[] newArray(int size) {
            return new Stops[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above. The strings may be
        // null, since writeString and readString carry null through.
        dest.writeInt(routeId);
        dest.writeInt(stopOrderId);
        dest.writeDouble(stopLongitude);
        dest.writeString(stopAddress);
        dest.writeString(stopName);
        dest.writeInt(cityId);
        dest.writeDouble(stopLatitude);
        dest.writeInt(stopId);
        dest.writeInt(timeToReach);
        dest.writeString(pickupDateTime);
        dest.writeString(pickupTime);
        dest.writeInt(onboardCustomerCount);
        dest.writeInt(offboardCustomerCount);
        dest.writeInt(arrivedRadiusLimit);
        dest.writeInt(waitTimeOnStop);
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getStopOrderId() {
        return stopOrderId;
    }

    public void setStopOrderId(int stopOrderId) {
        this.stopOrderId = stopOrderId;
    }

    public double getStopLongitude() {
        return stopLongitude;
    }

    public void setStopLongitude(double stopLongitude) {
        this.stopLongitude = stopLongitude;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public double getStopLatitude() {
        return stopLatitude;
    }

    public void setStopLatitude(double stopLatitude) {
        this.stopLatitude = stopLatitude;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getTimeToReach() {
        return timeToReach;
    }

    public void setTimeToReach(int timeToReach) {
        this.timeToReach = timeToReach;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public void setPickupDateTime(String pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public int getOnboardCustomerCount() {
        return onboardCustomerCount;
    }

    public void setOnboardCustomerCount(int onboardCustomerCount) {
        this.onboardCustomerCount = onboardCustomerCount;
    }

    public int getOffboardCustomerCount() {
        return offboardCustomerCount;
    }

    public void setOffboardCustomerCount(int offboardCustomerCount) {
        this.offboardCustomerCount = offboardCustomerCount;
    }

    public int getArrivedRadiusLimit() {
        return arrivedRadiusLimit;
    }

    public void setArrivedRadiusLimit(int arrivedRadiusLimit) {
        this.arrivedRadiusLimit = arrivedRadiusLimit;
    }

    public int getWaitTimeOnStop() {
        return waitTimeOnStop;
    }

    public void setWaitTimeOnStop(int waitTimeOnStop) {
        this.waitTimeOnStop = waitTimeOnStop;
    }
}
