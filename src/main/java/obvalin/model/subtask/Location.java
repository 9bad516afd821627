/*
 * Holds an address with a latitude and longitude and passes them between Android components as a
 * Parcelable. The Parcel constructor reads add, lat and lng in the same order writeToParcel writes
 * them, so the two methods must change together.
 */
package obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location value: address and coordinates (a table cell's, or a place search's answer).
 */
public class Location implements Parcelable {

    private String add;
    /**
     * Both coordinates are plain doubles; every constructor assigns them.
     */
    private double lat;
    private double lng;

    public Location(String add, double lat, double lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }

    protected Location(Parcel in) {
        add = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public String getAdd() {
        return add;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call instead of storing one. The Maps LatLng constructor
        // clamps latitude to -90..90 and wraps longitude into -180..180, so a stored lng of 190
        // comes back as -170.
        return new LatLng(lat, lng);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(add);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
