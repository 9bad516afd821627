/*
 * Holds one server poll: a title, a message and two buttons, each with its own text and link. Gson
 * fills the private fields by name, and the public constructor builds a poll directly. The Parcel
 * constructor chains to that constructor so a poll can be passed between components. Read-only
 * getters expose the values.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A two-answer poll the server puts to the driver; each answer opens its link. */
public class PollData implements Parcelable {

	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("message")
	private String message;
	@SerializedName("b1_text")
	private String b1Text;
	@SerializedName("b2_text")
	private String b2Text;
	/**
	 * b1Link pairs with b1Text, and b2Link with b2Text. Nothing in this class checks that a link
	 * or text is present.
	 */
	@SerializedName("b1_link")
	private String b1Link;
	@SerializedName("b2_link")
	private String b2Link;

	public PollData(String id, String title, String message, String b1Text, String b2Text, String b1Link, String b2Link) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.b1Text = b1Text;
		this.b2Text = b2Text;
		this.b1Link = b1Link;
		this.b2Link = b2Link;
	}

	/**
	 * Chains to the public constructor with seven readString calls. Java evaluates arguments left
	 * to right, so the strings come off the parcel in the same order writeToParcel writes them.
	 */
	protected PollData(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(b1Text);
		dest.writeString(b2Text);
		dest.writeString(b1Link);
		dest.writeString(b2Link);
	}

	/**
	 * No file descriptors are written, so 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PollData> CREATOR = new Creator<PollData>() {
		@Override
		public PollData createFromParcel(Parcel in) {
			return new PollData(in);
		}

		@Override
		public PollData[] newArray(int size) {
			return new PollData[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getB1Text() {
		return b1Text;
	}

	public String getB2Text() {
		return b2Text;
	}

	public String getB1Link() {
		return b1Link;
	}

	public String getB2Link() {
		return b2Link;
	}
}
