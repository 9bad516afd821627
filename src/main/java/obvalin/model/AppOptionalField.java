/*
 * Holds one optional task feature's label, value and two integer flags, and carries them between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel share one field
 * order: label, value, required, show. The flags are exposed only as booleans, which are true just
 * for the value 1.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the template's optional task features (notes, images, accept, arrived, ...), as the
 * server sends it in fields.app_optional_fields: its label, value and the show/required flags.
 */
public class AppOptionalField implements Parcelable {

    private String label;
    private String value;
    private int required;
    private int show;

    /**
     * Reads each field in the order writeToParcel writes it; a field added to one side needs the
     * same step at the same place in the other.
     */
    protected AppOptionalField(Parcel in) {
        label = in.readString();
        value = in.readString();
        required = in.readInt();
        show = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeInt(required);
        dest.writeInt(show);
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Any value other than 1, such as 0 or 2, counts as not required; isShow applies the same rule
     * to show.
     */
    public boolean isMandatory() {
        return required == 1;
    }

    public boolean isShow() {
        return show == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        @Override
        public AppOptionalField createFromParcel(Parcel source) {
            return new AppOptionalField(source);
        }

        @Override
        public AppOptionalField[] newArray(int size) {
            return new AppOptionalField[size];
        }
    };
}
