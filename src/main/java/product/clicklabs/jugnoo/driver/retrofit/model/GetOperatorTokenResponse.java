package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** The answer to an operator code: the operator's token, which later requests carry. */
public class GetOperatorTokenResponse extends FeedCommonResponse {

	@SerializedName("operator_token")
	private String operatorToken;

	public String getOperatorToken() {
		return operatorToken;
	}
}
