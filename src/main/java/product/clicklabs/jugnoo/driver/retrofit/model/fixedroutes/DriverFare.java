/*
 * Wraps a single distance fare so it can be parsed from JSON and passed between components as a
 * Parcelable. Its parcel carries exactly one double, written in writeToParcel and read in the
 * Parcel constructor. Any added field must go into both, in the same order.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The driver's estimated earning for a journey. */
public class DriverFare implements Parcelable {

    @SerializedName("distance_fare")
    private double distanceFare;

    protected DriverFare(Parcel in) {
        distanceFare = in.readDouble();
    }

    public static final Creator<DriverFare> CREATOR = new Creator<DriverFare>() {
        @Override
        public DriverFare createFromParcel(Parcel in) {
            return new DriverFare(in);
        }

        @Override
        public DriverFare[] newArray(int size) {
            return new DriverFare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(distanceFare);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getDistanceFare() {
        return distanceFare;
    }
}
