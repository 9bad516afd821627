/*
 * Bundles a form's configuration: custom fields, optional app fields, reference image strings, an
 * optional Extras object and a rating-comment flag, carried through a Parcel. The write order
 * (custom fields, optional fields, images, extras, flag) differs from declaration order but
 * matches the Parcel constructor and must keep doing so.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fields implements Parcelable {

	private ArrayList<AppOptionalField> app_optional_fields;
	/**
	 * Public, so code can also read or replace the list directly instead of through
	 * getCustom_field.
	 */
	public ArrayList<CustomField> custom_field;
	private ArrayList<String> ref_images;
	private Extras extras;
	private int is_rating_comment_enabled;

	public ArrayList<String> getRef_images() {
		return ref_images;
	}

	public ArrayList<AppOptionalField> getApp_optional_fields() {
		return app_optional_fields;
	}

	public ArrayList<CustomField> getCustom_field() {
		return custom_field;
	}

	public Extras getExtras() {
		return extras;
	}

	public void setExtras(final Extras extras) {
		this.extras = extras;
	}

	/**
	 * True only when an Extras object is set.
	 */
	public boolean hasExtras() {
		return (extras != null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeTypedList(custom_field);
		dest.writeTypedList(app_optional_fields);
		dest.writeStringList(ref_images);
		// writeParcelable writes a null extras as null, and readParcelable then returns null,
		// using the Extras class loader to find its CREATOR.
		dest.writeParcelable(extras, flags);
		dest.writeInt(is_rating_comment_enabled);
	}

	Fields(final Parcel in) {
		custom_field = in.createTypedArrayList(CustomField.CREATOR);
		app_optional_fields = in.createTypedArrayList(AppOptionalField.CREATOR);
		ref_images = in.createStringArrayList();
		extras = in.readParcelable(Extras.class.getClassLoader());
		is_rating_comment_enabled = in.readInt();
	}

	/**
	 * A raw int carried through the Parcel; nothing here interprets its values.
	 */
	public int get_is_rating_comment_enabled() {
		return is_rating_comment_enabled;
	}

	public static final Creator<Fields> CREATOR = new Creator<Fields>() {
		@Override
		public Fields createFromParcel(final Parcel source) {
			return new Fields(source);
		}

		@Override
		public Fields[] newArray(final int size) {
			return new Fields[size];
		}
	};
}
