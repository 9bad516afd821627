/*
 * A Parcelable with no fields, so it goes through Task's parcel as an empty instance. Writing and
 * reading are both empty. A field added later must be written and read in the same order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image the agent took when acknowledging a task; Task only carries it along.
 */
public class AcknowledgedImage implements Parcelable {

    public AcknowledgedImage() {
    }

    protected AcknowledgedImage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what Android uses to rebuild instances from a parcel.
     */
    public static final Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {
        @Override
        public AcknowledgedImage createFromParcel(Parcel source) {
            return new AcknowledgedImage(source);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }
    };
}
