/*
 * An empty Parcelable that lets a Task carry appointment details through bundles; it has no
 * fields, so writeToParcel writes nothing and the Parcel constructor reads nothing.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details the agent entered for an appointment (job_details_by_fleet); Task only carries them along.
 */
public class AppointmentDetails implements Parcelable {

    public AppointmentDetails() {
    }

    /**
     * Must read exactly what writeToParcel writes, which is nothing now; a field added to one
     * needs the same step in the other.
     */
    protected AppointmentDetails(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        @Override
        public AppointmentDetails createFromParcel(Parcel source) {
            return new AppointmentDetails(source);
        }

        @Override
        public AppointmentDetails[] newArray(int size) {
            return new AppointmentDetails[size];
        }
    };
}
