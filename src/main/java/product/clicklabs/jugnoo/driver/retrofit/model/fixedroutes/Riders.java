/*
 * Holds one rider's booking on a fixed route, filled from JSON through Gson's serialized names and
 * carried between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the fields in exactly the same order and with the same types, since a Parcel
 * stores no field names. CREATOR is the entry point Android uses to rebuild instances from that
 * stream. Apart from status and userRating, which have setters, the fields are only read through
 * getters once an instance is built.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Riders implements Parcelable, Serializable {
    @Expose
    @SerializedName("engagement_id")
    private int engagementId;
    @Expose
    @SerializedName("booking_id")
    private int bookingId;
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("user_name")
    private String userName;
    @Expose
    @SerializedName("phone_no")
    private String phoneNo;
    @Expose
    @SerializedName("pickup_stop_id")
    private int pickupStopId;
    @Expose
    @SerializedName("drop_stop_id")
    private int dropStopId;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("no_of_tickets")
    private int noOfTickets;
    /**
     * Boxed so that a missing amount can stay null; the parcel code writes a presence flag for it
     * instead of a plain double.
     */
    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("seat_numbers")
    private String seat_numbers;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("user_image")
    private String userImage;
    @Expose
    @SerializedName("user_rating")
    private double userRating;
    @Expose
    @SerializedName("request_pickup_latitude")
    private double requestPickupLatitude;
    @Expose
    @SerializedName("request_pickup_longitude")
    private double requestPickupLongitude;
    @Expose
    @SerializedName("request_pickup_address")
    private String requestPickupAddress;
    @Expose
    @SerializedName("request_drop_latitude")
    private double requestDropLatitude;
    @Expose
    @SerializedName("request_drop_longitude")
    private double requestDropLongitude;
    @Expose
    @SerializedName("request_drop_address")
    private String requestDropAddress;
    @Expose
    @SerializedName("payment_status")
    private int paymentStatus;
    @Expose
    @SerializedName("payment_preference")
    private int paymentPreference;

    /**
     * Rebuilds a rider in the order writeToParcel used; adding or moving a field here without the
     * same change there shifts every later read onto the wrong bytes.
     */
    protected Riders(Parcel in) {
        engagementId = in.readInt();
        bookingId = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        phoneNo = in.readString();
        pickupStopId = in.readInt();
        dropStopId = in.readInt();
        status = in.readInt();
        noOfTickets = in.readInt();
        // A zero flag byte means amount was null when written, so no double follows; for example a
        // null amount is written as byte 0 alone, while 12.5 is written as byte 1 followed by
        // 12.5.
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        seat_numbers = in.readString();
        currency = in.readString();
        userImage = in.readString();
        userRating = in.readDouble();
        requestPickupLatitude = in.readDouble();
        requestPickupLongitude = in.readDouble();
        requestPickupAddress = in.readString();
        requestDropLatitude = in.readDouble();
        requestDropLongitude = in.readDouble();
        requestDropAddress = in.readString();
        paymentStatus = in.readInt();
        paymentPreference = in.readInt();
    }

    /**
     * Android calls createFromParcel to unparcel one rider and newArray to allocate an empty array
     * of the requested length.
     */
    public static final Creator<Riders> CREATOR = new Creator<Riders>() {
        @Override
        public Riders createFromParcel(Parcel in) {
            return new Riders(in);
        }

        @Override
        public Riders[] newArray(int size) {
            return new Riders[size];
        }
    };

    public int getEngagementId() {
        return engagementId;
    }

    public int getBookingId() {
        return bookingId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getPickupStopId() {
        return pickupStopId;
    }

    public int getDropStopId() {
        return dropStopId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNoOfTickets() {
        return noOfTickets;
    }

    public Double getAmount() {
        return amount;
    }

    public String getSeat_numbers() {
        return seat_numbers;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUserImage() {
        return userImage;
    }

    public double getUserRating() {
        return userRating;
    }

    /**
     * Drops the fractional part by casting, so 4.7 becomes 4 and -0.5 becomes 0; it does not
     * round.
     */
    public int getUserRatingInt(){
        return (int) userRating;
    }

    public double getRequestPickupLatitude() {
        return requestPickupLatitude;
    }

    public double getRequestPickupLongitude() {
        return requestPickupLongitude;
    }

    public String getRequestPickupAddress() {
        return requestPickupAddress;
    }

    public double getRequestDropLatitude() {
        return requestDropLatitude;
    }

    public double getRequestDropLongitude() {
        return requestDropLongitude;
    }

    public String getRequestDropAddress() {
        return requestDropAddress;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getPaymentPreference() {
        return paymentPreference;
    }

    public void setUserRating(double userRating) {
        this.userRating = userRating;
    }

    /**
     * Zero declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(engagementId);
        dest.writeInt(bookingId);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(phoneNo);
        dest.writeInt(pickupStopId);
        dest.writeInt(dropStopId);
        dest.writeInt(status);
        dest.writeInt(noOfTickets);
        // Writes a 0 or 1 flag first because writeDouble takes a primitive and unboxing a null
        // amount would throw; the constructor reads this flag to decide whether a double follows.
        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amount);
        }
        dest.writeString(seat_numbers);
        dest.writeString(currency);
        dest.writeString(userImage);
        dest.writeDouble(userRating);
        dest.writeDouble(requestPickupLatitude);
        dest.writeDouble(requestPickupLongitude);
        dest.writeString(requestPickupAddress);
        dest.writeDouble(requestDropLatitude);
        dest.writeDouble(requestDropLongitude);
        dest.writeString(requestDropAddress);
        dest.writeInt(paymentStatus);
        dest.writeInt(paymentPreference);
    }
}
