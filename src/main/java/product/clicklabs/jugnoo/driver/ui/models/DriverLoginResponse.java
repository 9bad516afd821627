package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.datastructure.UserData;

/** The answer to a login or a registration: the new session's token and the driver. */
public class DriverLoginResponse extends FeedCommonResponse {

	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("user_data")
	private UserData userData;

	public String getAccessToken() {
		return accessToken;
	}

	public UserData getUserData() {
		return userData;
	}
}
