/*
 * Holds one template name with its selection flag and passes them between Android components as a
 * Parcelable. The Parcel constructor reads templateName and then isSelected, the same order that
 * writeToParcel writes them, so both methods must change together. The only declared constructor
 * takes a Parcel.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task template the task list can be filtered by.
 */
public class Template implements Parcelable {

    private String templateName;
    /**
     * Selection is kept as an int and written with writeInt, so whatever value setIsSelected
     * stored survives a Parcel round trip unchanged.
     */
    private int isSelected;

    protected Template(Parcel in) {
        templateName = in.readString();
        isSelected = in.readInt();
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateName);
        dest.writeInt(isSelected);
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
