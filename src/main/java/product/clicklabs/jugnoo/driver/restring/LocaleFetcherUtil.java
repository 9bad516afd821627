package product.clicklabs.jugnoo.driver.restring;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;

/**
 * The app's texts in each language, fetched from the driver server and kept on the device, and
 * exported as a file when asked.
 */
public class LocaleFetcherUtil {

	public interface Callback {
		void onComplete();

		void onException(Exception e);
	}

	public interface ExportCallback {
		void onComplete(String fileName, String data);

		void onException(Exception e);
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("locale_strings", Context.MODE_PRIVATE);
	}

	/** The texts last fetched for the language, as the server's JSON object of name to text. */
	public static String getSavedStrings(Context context, String locale) {
		return store(context).getString(locale, null);
	}

	/** Fetches the language's texts in the background and keeps them; the callback runs on the main thread. */
	public static void fetchLocale(final Activity activity, final String locale, final Callback callback) {
		new Thread(() -> {
			try {
				HashMap<String, String> params = new HashMap<>();
				HomeUtil.putDefaultParams(params);
				params.put("locale", locale);
				JSONObject jObj = new JSONObject(RestClient.bodyOf(RestClient.getApiServices().callApiSync(ApiName.FETCH_LOCALE.getPath(), params)));
				if (jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal())
						!= ApiResponseFlags.ACTION_COMPLETE.getOrdinal() || !jObj.has("strings")) {
					throw new IllegalStateException(jObj.optString("message", "no texts for " + locale));
				}
				store(activity).edit().putString(locale, jObj.getJSONObject("strings").toString()).commit();
				activity.runOnUiThread(callback::onComplete);
			} catch (final Exception e) {
				activity.runOnUiThread(() -> callback.onException(e));
			}
		}).start();
	}

	/** Hands the language's saved texts over as the contents of a file named for it. */
	public static void exportLocale(Context context, String locale, ExportCallback callback) {
		String data = getSavedStrings(context, locale);
		if (data == null) {
			callback.onException(new IllegalStateException("no texts saved for " + locale));
			return;
		}
		try {
			callback.onComplete("strings_" + locale + ".json", new JSONObject(data).toString(2));
		} catch (Exception e) {
			callback.onException(e);
		}
	}
}
