/*
 * Describes one fixed-route journey with its driver, list of stops, fare estimates, timing and
 * route distance, built from JSON by newInstance and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel share one field order, while the nested
 * DriverFare and the Stops list are handled by their own Parcelable code. Total distance is turned
 * into 0.0 whenever it is null, both when read through its getter and when parcelled, so an
 * unparcelled Routes never holds a null distance.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Routes implements Parcelable {

    /**
     * Boxed and defaulted to 0.0, but it can still become null through setTotal_route_distance,
     * which is why the getter guards it.
     */
    @Expose
    @SerializedName("total_distance")
    private Double total_route_distance = 0.0;

    /**
     * Written and read as the very last parcel item, right after the distance, so the two stay
     * paired at the tail of the stream.
     */
    @Expose
    @SerializedName("distance_unit")
    private String distance_unit = "km";

    @Expose
    @SerializedName("driver_id")
    private int driverId;

    @Expose
    @SerializedName("route_id")
    private int routeId;

    @Expose
    @SerializedName("route_name")
    private String route_name;

    @Expose
    @SerializedName("journey_id")
    private int journeyId;

    @Expose
    @SerializedName("estimated_driver_fare")
    private DriverFare estimatedDriverFare;

    @Expose
    @SerializedName("stops")
    private List<Stops> stops;

    @Expose
    @SerializedName("day")
    private int day;

    @Expose
    @SerializedName("last_arrived_stop")
    private int lastArrivedStopId;

    @Expose
    @SerializedName("trip_duration")
    private int tripDuration;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("pickup_time")
    private String pickupTime;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("estimated_fare")
    private double estimatedFare;

    @Expose
    @SerializedName("estimated_joruney_time_in_minutes")
    private int journeyTimeInMinutes;

    @Expose
    @SerializedName("journey_date")
    private String journeyDate;

    @Expose
    @SerializedName("metadata")
    private String metadata;

    /**
     * Reads fields in the same sequence writeToParcel writes them; the distance and its unit come
     * last here even though they are declared first, so both sides must keep that tail order.
     */
    protected Routes(Parcel in) {
        driverId = in.readInt();
        routeId = in.readInt();
        route_name = in.readString();
        journeyId = in.readInt();
        // Uses DriverFare's class loader so the nested Parcelable type can be resolved when
        // unparcelling; the result is null if a null fare was written.
        estimatedDriverFare = in.readParcelable(DriverFare.class.getClassLoader());
        // Rebuilds the stops through Stops.CREATOR, matching writeTypedList on the write side.
        stops = in.createTypedArrayList(Stops.CREATOR);
        day = in.readInt();
        lastArrivedStopId = in.readInt();
        tripDuration = in.readInt();
        time = in.readString();
        pickupTime = in.readString();
        status = in.readInt();
        estimatedFare = in.readDouble();
        journeyTimeInMinutes = in.readInt();
        journeyDate = in.readString();
        metadata = in.readString();
        total_route_distance = in.readDouble();
        distance_unit = in.readString();
    }

    public static final Creator<Routes> CREATOR = new Creator<Routes>() {
        @Override
        public Routes createFromParcel(Parcel in) {
            return new Routes(in);
        }

        @Override
        public Routes[] newArray(int size) {
            return new Routes[size];
        }
    };

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public int getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(int journeyId) {
        this.journeyId = journeyId;
    }

    public List<Stops> getStops() {
        return stops;
    }

    public void setStops(List<Stops> stops) {
        this.stops = stops;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLastArrivedStopId() {
        return lastArrivedStopId;
    }

    public void setLastArrivedStopId(int lastArrivedStopId) {
        this.lastArrivedStopId = lastArrivedStopId;
    }

    public int getTripDuration() {
        return tripDuration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public int getJourneyTimeInMinutes() {
        return journeyTimeInMinutes;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * Returns 0.0 instead of null, for example after setTotal_route_distance(null), so callers and
     * writeToParcel can treat it as a plain number.
     */
    public Double getTotal_route_distance() {
        if(total_route_distance!= null){
            return total_route_distance;
        }else {
            return 0.0;
        }
    }

    public void setTotal_route_distance(Double total_route_distance) {
        this.total_route_distance = total_route_distance;
    }

    public String getDistance_unit() {
        return distance_unit;
    }

    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(driverId);
        dest.writeInt(routeId);
        dest.writeString(route_name);
        dest.writeInt(journeyId);
        dest.writeParcelable(estimatedDriverFare, flags);
        dest.writeTypedList(stops);
        dest.writeInt(day);
        dest.writeInt(lastArrivedStopId);
        dest.writeInt(tripDuration);
        dest.writeString(time);
        dest.writeString(pickupTime);
        dest.writeInt(status);
        dest.writeDouble(estimatedFare);
        dest.writeInt(journeyTimeInMinutes);
        dest.writeString(journeyDate);
        dest.writeString(metadata);
        // Goes through the getter because writeDouble takes a primitive; passing a null field
        // directly would throw a NullPointerException on unboxing.
        dest.writeDouble(getTotal_route_distance());
        dest.writeString(distance_unit);
    }

    public DriverFare getEstimatedDriverFare() {
        return estimatedDriverFare;
    }

    public static Routes newInstance(String string, Gson gson){
       Routes routes = gson.fromJson(string, Routes.class);
       return routes;
    }
}
