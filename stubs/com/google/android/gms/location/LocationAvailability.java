// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device: whether locations can be
// had, carried in an Intent extra to clients that asked with a PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationAvailability implements Parcelable {
    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    /** The availability in the intent, or null when it carries none. */
    public static LocationAvailability extractLocationAvailability(Intent intent) {
        return hasLocationAvailability(intent) ? intent.getParcelableExtra(EXTRA) : null;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(available ? 1 : 0);
    }

    public static final Creator<LocationAvailability> CREATOR = new Creator<LocationAvailability>() {
        @Override
        public LocationAvailability createFromParcel(Parcel in) {
            return new LocationAvailability(in.readInt() == 1);
        }

        @Override
        public LocationAvailability[] newArray(int size) {
            return new LocationAvailability[size];
        }
    };
}
