/*
 * Carries one history entry of a task and passes it between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel handle the same seven strings in the same order, id
 * through caption. A Parcel carries no field names, so a field added to one must go into the other
 * at the same position, or every later field is read into the wrong member. CREATOR is what the
 * platform uses to rebuild the entry.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a task's history: a status change, a note, an image, a signature or a barcode.
 * type names the kind ("image_added", "text_added", ...), description holds its content.
 */
public class TaskHistory implements Parcelable {

    private String id;
    private String type;
    private String description;
    private String creation_datetime;
    /**
     * Coordinates are kept as the strings received; this class never parses them into numbers.
     */
    private String latitude;
    private String longitude;
    /** An image's caption; read by AddImageItem. */
    String caption;

    public TaskHistory() {
    }

    protected TaskHistory(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; a null string written there comes back
        // as null here.
        id = in.readString();
        type = in.readString();
        description = in.readString();
        creation_datetime = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(creation_datetime);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(caption);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(String creation_datetime) {
        this.creation_datetime = creation_datetime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        // 0 because the entry writes no file descriptors into the Parcel.
        return 0;
    }

    public static final Creator<TaskHistory> CREATOR = new Creator<TaskHistory>() {
        @Override
        public TaskHistory createFromParcel(Parcel source) {
            return new TaskHistory(source);
        }

        @Override
        public TaskHistory[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new TaskHistory[size];
        }
    };
}
