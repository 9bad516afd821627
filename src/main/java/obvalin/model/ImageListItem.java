package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;

/**
 * An image or document of a custom field: where it was picked from (a local path or a URL),
 * the URL the server keeps once it is uploaded, its caption and what is happening to it now.
 */
public class ImageListItem implements Parcelable {

    private String imageUrl;
    private String serverUrl;
    private String caption;
    private transient Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
        this.serverUrl = imageUrl;
    }

    protected ImageListItem(Parcel in) {
        imageUrl = in.readString();
        serverUrl = in.readString();
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(serverUrl);
        dest.writeString(caption);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * The caption as typed, several details joined by "&&".
     */
    public String getCaptionText() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageListItem> CREATOR = new Creator<ImageListItem>() {
        @Override
        public ImageListItem createFromParcel(Parcel source) {
            return new ImageListItem(source);
        }

        @Override
        public ImageListItem[] newArray(int size) {
            return new ImageListItem[size];
        }
    };
}
