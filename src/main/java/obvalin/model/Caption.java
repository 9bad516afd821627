/*
 * Carries an image URL and its caption text as a Parcelable; they cannot change once built, since
 * only the Parcel constructor sets the fields.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The caption the server keeps for one image of an image or document field.
 */
public class Caption implements Parcelable {

    private String image_url;
    private String caption_data;

    /**
     * Reads image_url before caption_data, the order writeToParcel uses; swapping either side
     * would put the URL in the caption and the caption in the URL.
     */
    protected Caption(Parcel in) {
        image_url = in.readString();
        caption_data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
        dest.writeString(caption_data);
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCaption_data() {
        return caption_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel source) {
            return new Caption(source);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };
}
