/*
 * Stores the driver's language code in Prefs. getLanguage falls back to the device language until
 * setLanguage saves a code, and onAttach returns a new context rather than changing the one passed
 * in.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The language the driver picked; applied to each screen's base context. */
public class LocaleHelper {

	private static final String SELECTED_LANGUAGE = "selected_language";

	public static String getLanguage(Context context) {
		return Prefs.with(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
	}

	public static void setLanguage(Context context, String language) {
		Prefs.with(context).save(SELECTED_LANGUAGE, language);
	}

	public static Context onAttach(Context context, String language) {
		Locale locale = new Locale(language);
		// This also changes the process-wide default, so Locale.getDefault follows the chosen
		// language too.
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	}
}
