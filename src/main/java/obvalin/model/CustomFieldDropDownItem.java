/*
 * Holds one dropdown option's id and the value shown for it, parcelled as two strings: the Parcel
 * constructor reads id then value, the order writeToParcel writes them.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a dropdown field.
 */
public class CustomFieldDropDownItem implements Parcelable {

    private String id;
    private String value;

    /**
     * The only constructor; both fields stay as read, so an option written with a null value comes
     * back with a null value.
     */
    protected CustomFieldDropDownItem(Parcel in) {
        id = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomFieldDropDownItem> CREATOR = new Creator<CustomFieldDropDownItem>() {
        @Override
        public CustomFieldDropDownItem createFromParcel(Parcel source) {
            return new CustomFieldDropDownItem(source);
        }

        @Override
        public CustomFieldDropDownItem[] newArray(int size) {
            return new CustomFieldDropDownItem[size];
        }
    };
}
