package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/** A plain flag-and-message answer read through a Retrofit 1 callback. */
public class RegisterScreenResponse extends FeedCommonResponse {
}
