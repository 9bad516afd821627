/*
 * Runs one server call for a screen and hands back its answer. execute checks the connection and
 * adds the default params, then passes to call with its own Listener. call shows the loader, posts
 * the params to the api's path, and reads the JSON body twice: once for its flag and message, and
 * once through Gson into the type the callback declares. execute's listener then sorts answers by
 * flag. call's failure path shows the connection-lost alert unless the listener handles it.
 * ApiCommonKt reuses call and answerType with a listener of its own.
 */
package product.clicklabs.jugnoo.driver.ui.api;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Log;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts a call to the driver server and hands its answer, read into the callback's type, back on
 * the main thread.
 */
public class ApiCommon<T> {

	private static final String TAG = "ApiCommon";

	/** What one call's answer goes to. */
	interface Listener<T> {
		void onAnswer(T t, String message, int flag);

		boolean onFailure(RetrofitError error);
	}

	private final Activity activity;
	/**
	 * Both flags are read only when execute runs, so the chained setters must come before it.
	 */
	private boolean showLoader = true;
	private boolean putDefaultParams = true;

	public ApiCommon(Activity activity) {
		this.activity = activity;
	}

	public ApiCommon<T> showLoader(boolean showLoader) {
		this.showLoader = showLoader;
		return this;
	}

	public ApiCommon<T> putDefaultParams(boolean putDefaultParams) {
		this.putDefaultParams = putDefaultParams;
		return this;
	}

	public void execute(HashMap<String, String> params, ApiName apiName, final APICommonCallback<T> callback) {
		// Offline, no request is made and neither onSuccess nor onFailure runs; the callback hears
		// only onDialogClick once the alert is closed.
		if (!AppStatus.getInstance(activity).isOnline(activity)) {
			DialogPopup.alertPopupWithListener(activity, "",
					activity.getString(R.string.alert_check_internet_message), v -> callback.onDialogClick());
			return;
		}
		if (putDefaultParams) {
			HomeUtil.putDefaultParams(params);
		}
		// answerType, with APICommonCallback as the base, yields the T that Gson reads the body
		// into.
		call(activity, params, apiName, answerType(callback, APICommonCallback.class), showLoader, new Listener<T>() {
			@Override
			public void onAnswer(T t, String message, int flag) {
				// Only ACTION_FAILED goes to onError; every other flag, including ones the app
				// doesn't know, goes to onSuccess.
				if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
					if (!callback.onError(t, message, flag)) {
						DialogPopup.alertPopupWithListener(activity, "", message, v -> callback.onDialogClick());
					}
				} else {
					callback.onSuccess(t, message, flag);
				}
			}

			@Override
			public boolean onFailure(RetrofitError error) {
				return callback.onFailure(error);
			}
		});
	}

	/** The type argument the callback's class gives its base (the T of an anonymous callback). */
	static Type answerType(Object callback, Class<?> base) {
		Class<?> type = callback.getClass();
		// Walks up to the class whose direct superclass is base. For new
		// APICommonCallback<CityResponse>(){...} the anonymous class matches at once and gives
		// CityResponse.
		while (type != null && type.getSuperclass() != base) {
			type = type.getSuperclass();
		}
		if (type != null && type.getGenericSuperclass() instanceof ParameterizedType) {
			return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
		}
		// Reached when no class in the chain extends base directly or that superclass is raw; Gson
		// then reads the body into plain maps and lists.
		return Object.class;
	}

	static <T> void call(final Activity activity, HashMap<String, String> params, ApiName apiName,
						 final Type type, final boolean showLoader, final Listener<T> listener) {
		// The loader is dismissed in both success and failure, so exactly one path closes it.
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_tv_loading));
		}
		RestClient.getApiServices().callApi(apiName.getPath(), params, new Callback<Response>() {
			@Override
			public void success(Response response, Response raw) {
				if (showLoader) {
					DialogPopup.dismissLoadingDialog();
				}
				String body = RestClient.bodyOf(response);
				try {
					JSONObject jObj = new JSONObject(body);
					// A body with no flag counts as ACTION_COMPLETE.
					int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
					T t = new Gson().fromJson(body, type);
					listener.onAnswer(t, JSONParser.getServerMessage(jObj), flag);
				} catch (Exception e) {
					Log.e(TAG, apiName.getPath() + ": " + e);
					// An exception from parsing, or from listener.onAnswer and so from the
					// callback's own code, is turned into an unexpected error and taken down the
					// failure path.
					failure(RetrofitError.unexpectedError(response.getUrl(), e));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (showLoader) {
					DialogPopup.dismissLoadingDialog();
				}
				Log.e(TAG, apiName.getPath() + ": " + error);
				// A listener returning true suppresses the connection-lost alert.
				if (!listener.onFailure(error)) {
					DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_please_try_again));
				}
			}
		});
	}
}
