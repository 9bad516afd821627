/*
 * Maps one option (id and value) of a conditional field to the custom fields shown for it, and
 * parcels them together, nesting each CustomField through its own CREATOR.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The fields a conditional field shows when its value is the given option.
 */
public class ChildItem implements Parcelable {

    private String id;
    private String value;
    private ArrayList<CustomField> items;

    protected ChildItem(Parcel in) {
        id = in.readString();
        value = in.readString();
        // Rebuilds the nested fields with CustomField.CREATOR from the list that writeTypedList
        // wrote; a list written as null comes back as null here.
        items = in.createTypedArrayList(CustomField.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
        dest.writeTypedList(items);
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<CustomField> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChildItem> CREATOR = new Creator<ChildItem>() {
        @Override
        public ChildItem createFromParcel(Parcel source) {
            return new ChildItem(source);
        }

        @Override
        public ChildItem[] newArray(int size) {
            return new ChildItem[size];
        }
    };
}
