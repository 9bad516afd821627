package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** Reads the driver server's answers and keeps the driver's session. */
public class JSONParser {

	public static final String SP_ACCESS_TOKEN = "access_token";

	/** The saved session: first the access token ("" when logged out), second the operator token. */
	public static Pair<String, String> getAccessTokenPair(Context context) {
		Prefs prefs = Prefs.with(context);
		return new Pair<>(prefs.getString(SP_ACCESS_TOKEN, ""), prefs.getString("operator_token", ""));
	}

	public static String getServerMessage(JSONObject jObj) {
		return jObj.optString("message", jObj.optString("error", ""));
	}

	/** A feature the server switched on for this driver (a tag saved from its "user_data" as 1). */
	public static boolean isTagEnabled(Context context, String tag) {
		return Prefs.with(context).getInt(tag, 0) == 1;
	}

	/** Keeps the session the server gave and fills Data.userData. */
	public static void saveSession(Context context, String accessToken, UserData userData) {
		userData.accessToken = accessToken;
		Prefs prefs = Prefs.with(context);
		prefs.save(SP_ACCESS_TOKEN, accessToken);
		prefs.save("country_code", userData.countryCode);
		if (userData.settings != null) {
			// the driver's features and settings, kept under their names for the screens that read them
			for (Map.Entry<String, JsonElement> setting : userData.settings.entrySet()) {
				if (setting.getValue() == null || !setting.getValue().isJsonPrimitive()) continue;
				JsonPrimitive value = setting.getValue().getAsJsonPrimitive();
				if (value.isNumber()) prefs.save(setting.getKey(), value.getAsInt());
				else prefs.save(setting.getKey(), value.getAsString());
			}
		}
		Data.userData = userData;
	}

	public static void clearSession(Context context) {
		Prefs.with(context).remove(SP_ACCESS_TOKEN);
		Data.userData = null;
	}

	/**
	 * Fetches the driver's state for the access token and, when the server knows it, refills
	 * Data.userData. Blocks: call it off the main thread. Gives "SUCCESS", "SERVER_TIMEOUT" when
	 * the server can't be reached, or the server's message.
	 */
	public String getUserStatus(Context context, String accessToken) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		HomeUtil.putDefaultParams(params);
		try {
			JSONObject jObj = new JSONObject(RestClient.bodyOf(
					RestClient.getApiServices().callApiSync(ApiName.DRIVER_PROFILE.getPath(), params)));
			if (jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal())
					== ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
				saveSession(context, accessToken,
						new Gson().fromJson(jObj.getJSONObject("user_data").toString(), UserData.class));
				return "SUCCESS";
			}
			return getServerMessage(jObj);
		} catch (Exception e) {
			return "SERVER_TIMEOUT";
		}
	}
}
