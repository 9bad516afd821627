/*
 * Declares the driver server's form-encoded POST calls for Retrofit 1: methods taking a Callback
 * run asynchronously, while those returning Response run on the calling thread and belong off the
 * main thread, as LocaleFetcherUtil does. callApi and callApiSync reach any endpoint by its path;
 * the rest have fixed paths.
 */
package product.clicklabs.jugnoo.driver.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/** The driver server's calls (Retrofit 1). */
public interface ApiServices {

	/** Any call named by an ApiName (see ApiCommon); the answer is read by the caller. */
	@FormUrlEncoded
	@POST("/{path}")
	void callApi(@Path(value = "path", encode = false) String path, @FieldMap Map<String, String> params,
				 Callback<Response> callback);

	/**
	 * Blocking form of callApi; encode = false keeps slashes in the path as written, and a network
	 * or HTTP failure is thrown as a RetrofitError instead of reaching a callback.
	 */
	@FormUrlEncoded
	@POST("/{path}")
	Response callApiSync(@Path(value = "path", encode = false) String path, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/cancel_the_ride")
	void driverCancelRideRetro(@FieldMap Map<String, String> params, Callback<RegisterScreenResponse> callback);

	@FormUrlEncoded
	@POST("/send_invites")
	void sendReferralMessage(@FieldMap Map<String, String> params, Callback<RegisterScreenResponse> callback);

	@FormUrlEncoded
	@POST("/get_tutorial_data")
	Response fetchTutorialData(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/accept_schedule_request")
	Response scheduleAcceptRequest(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/cr_accept_request")
	Response crAcceptRequest(@FieldMap Map<String, String> params);

	/** The shuttle routes the driver may run near his location. */
	@FormUrlEncoded
	@POST("/fetch_driver_routes")
	void getRoutes(@FieldMap Map<String, String> params, Callback<RoutesData> callback);
}
