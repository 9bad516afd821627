package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.SerializedName;

/** What every server answer carries: its flag and message. */
public class FeedCommonResponse {

	@SerializedName("flag")
	public int flag;
	@SerializedName("message")
	public String message;

	public int getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}
}
