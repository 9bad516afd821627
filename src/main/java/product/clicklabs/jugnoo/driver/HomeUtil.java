package product.clicklabs.jugnoo.driver;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.utils.LocaleHelper;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** Helpers of the driver home and its calls. */
public class HomeUtil {

	/** What every call to the driver server carries: the operator, the language and the device type. */
	public static void putDefaultParams(HashMap<String, String> params) {
		MyApplication context = MyApplication.getInstance();
		params.put("operator_token", Prefs.with(context).getString("operator_token",
				context.getString(R.string.white_label_key)));
		params.put("locale", LocaleHelper.getLanguage(context));
		params.put("device_type", "0");
	}
}
