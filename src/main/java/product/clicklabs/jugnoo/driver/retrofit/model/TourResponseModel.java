package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** The server's guided tour of the driver home: the practice ride request it shows. */
public class TourResponseModel {

	@SerializedName("responses")
	public Responses responses;

	public static class Responses {
		@SerializedName("request_response")
		public RequestResponse requestResponse;
	}

	public static class RequestResponse {
		@SerializedName("engagement_id")
		private int engagementId;

		public int getEngagementId() {
			return engagementId;
		}
	}
}
