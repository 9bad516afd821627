/*
 * Wraps one private SharedPreferences file, opened through the application context so no activity
 * is held. Each with call builds a fresh wrapper over the same file, so values written through one
 * are read by all. Writes use apply, which updates memory at once and persists in the background.
 */
package obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: one SharedPreferences file for every saved setting and session value.
 */
public final class Prefs {

    private static final String FILE = "obvalin_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Each getter returns the default when the key is absent. Reading a key saved as another type
     * throws ClassCastException, so keep one type per key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
