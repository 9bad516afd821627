/*
 * One checklist entry read from a field's checklist JSON, holding an id, a value and a text check
 * flag that getCheck turns into a boolean; CustomField.isInComplete reads that flag to see whether
 * any entry is ticked. Its three strings are parceled and read back in the same order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public final class CustomFieldCheckListItem implements Parcelable {
    private String id;
    private String value;
    private String check;

    public String getValue() {
        return value;
    }

    /**
     * Only the text "true", in any letter case, counts as checked; null, "1" or "yes" all give
     * false.
     */
    public boolean getCheck() {
        return "true".equalsIgnoreCase(check);
    }

    public void setCheck(final String check) {
        this.check = check;
    }

    @Override
    public String toString() {
        return "id: " + id + ", value: " + value + ", check: " + check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.value);
        dest.writeString(this.check);
    }

    /**
     * Only CREATOR calls this private constructor, reading the strings in write order.
     */
    private CustomFieldCheckListItem(Parcel in) {
        this.id = in.readString();
        this.value = in.readString();
        this.check = in.readString();
    }

    public static final Creator<CustomFieldCheckListItem> CREATOR = new Creator<CustomFieldCheckListItem>() {
        @Override
        public CustomFieldCheckListItem createFromParcel(Parcel source) {
            return new CustomFieldCheckListItem(source);
        }

        @Override
        public CustomFieldCheckListItem[] newArray(int size) {
            return new CustomFieldCheckListItem[size];
        }
    };
}
