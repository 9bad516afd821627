/*
 * Typed reads and writes over one private SharedPreferences file. Each with() call builds a new
 * wrapper, but every wrapper reaches the same named file through the application context, so any
 * wrapper sees what another saved.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class Prefs {

	private static final String NAME = "driver_prefs";
	private final SharedPreferences preferences;

	private Prefs(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Prefs with(Context context) {
		return new Prefs(context);
	}

	public void save(String key, String value) {
		// apply() updates memory at once and disk in the background, so a read right after sees
		// the value. Every save opens its own editor.
		preferences.edit().putString(key, value).apply();
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
