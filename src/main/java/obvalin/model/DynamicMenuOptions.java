/*
 * A dynamic menu entry made of a name and a URL, created here only from a Parcel and compared by
 * both fields. The getters turn null into "", and the two strings are parceled in the same order
 * they are read.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DynamicMenuOptions implements Parcelable {
    private String name, url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    private DynamicMenuOptions(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DynamicMenuOptions) {
            // Equal only when both name and url match exactly; an argument of another type, or
            // null, gives false.
            return this.name.equals(((DynamicMenuOptions) o).name) && this.url.equals(((DynamicMenuOptions) o).url);
        } else
            return false;
    }

    public static Creator<DynamicMenuOptions> CREATOR = new Creator<DynamicMenuOptions>() {
        @Override
        public DynamicMenuOptions createFromParcel(Parcel source) {
            return new DynamicMenuOptions(source);
        }

        @Override
        public DynamicMenuOptions[] newArray(int size) {
            return new DynamicMenuOptions[size];
        }
    };

    /**
     * Null fields read as "", so callers need no null check.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }
}
