/*
 * Stores the SDK's session state through Prefs and reads it back. Plain strings, ints, longs and
 * booleans are saved under fixed "obvalin_" keys. Model objects go through the private read/write
 * pair, which turns them into Gson JSON. The host config is also held in a static field, so
 * getSDKAgentData reads preferences only while that field is null. The locale and the date and
 * time patterns come from the saved language setting and the device's 24-hour choice, and device
 * facts come from Build, PackageManager and Settings.Secure.
 */
package obvalin.appdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.TimeZone;

import obvalin.model.FleetInfo;
import obvalin.model.Filters;
import obvalin.model.LoginData;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.utility.Prefs;

/**
 * The session and device values the SDK keeps between screens and runs: tokens, login and fleet
 * data, the host's config, filters, and facts about the device.
 */
public final class Dependencies {

    /** The dashboard key the SDK identifies itself with when it looks up or registers an agent. */
    private static final String DASHBOARD_KEY = "obvalin-sdk-dashboard";

    /**
     * One shared Gson instance serves every read and write of a model object below.
     */
    private static final Gson GSON = new Gson();
    /** The host's config, kept so that changes to the returned object are saved by the next save. */
    private static ObvalinConfigAttributes sdkAgentData;

    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private Dependencies() {
    }

    /**
     * Returns null when nothing is stored under the key; otherwise it parses the stored JSON into
     * the requested type.
     */
    private static <T> T read(Context context, String key, Class<T> type) {
        String json = Prefs.with(context).getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    /**
     * A null value is handed to Prefs as null rather than as the JSON text "null".
     */
    private static void write(Context context, String key, Object value) {
        Prefs.with(context).save(key, value == null ? null : GSON.toJson(value));
    }

    /* ---- session ---- */

    public static String getAccessToken(Context context) {
        // Falls back to an empty string, not null, when no token has been saved, so callers should
        // test for emptiness.
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("obvalin_access_token", accessToken);
    }

    public static String getFleetId(Context context) {
        return Prefs.with(context).getString("obvalin_fleet_id", "");
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("obvalin_fleet_id", fleetId);
    }

    public static FleetInfo getFleetInfo(Context context) {
        return read(context, "obvalin_fleet_info", FleetInfo.class);
    }

    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        write(context, "obvalin_fleet_info", fleetInfo);
    }

    public static LoginData getLoginData(Context context) {
        return read(context, "obvalin_login_data", LoginData.class);
    }

    public static void saveLoginData(Context context, LoginData loginData) {
        write(context, "obvalin_login_data", loginData);
    }

    public static ObvalinConfigAttributes getSDKAgentData(Context context) {
        // Loads the config lazily. If nothing was ever saved, the field stays null and the next
        // call reads preferences again.
        if (sdkAgentData == null) {
            sdkAgentData = read(context, "obvalin_sdk_agent_data", ObvalinConfigAttributes.class);
        }
        return sdkAgentData;
    }

    public static void saveSDKAgentData(Context context, ObvalinConfigAttributes config) {
        // The cache is set before the write, so a later get returns this same object without
        // parsing it again.
        sdkAgentData = config;
        write(context, "obvalin_sdk_agent_data", config);
    }

    public static Filters getFilters(Context context) {
        return read(context, "obvalin_filters", Filters.class);
    }

    public static void saveFilters(Context context, Filters filters) {
        write(context, "obvalin_filters", filters);
    }

    public static Filters getFreeLanceFilters(Context context) {
        return read(context, "obvalin_freelance_filters", Filters.class);
    }

    public static void saveFreelanceFilters(Context context, Filters filters) {
        write(context, "obvalin_freelance_filters", filters);
    }

    public static RuleDefinationLocal getActionType(Context context) {
        RuleDefinationLocal rules = read(context, "obvalin_action_type", RuleDefinationLocal.class);
        // Never returns null: with nothing stored, it hands back a fresh empty
        // RuleDefinationLocal, which is not saved.
        return rules == null ? new RuleDefinationLocal() : rules;
    }

    public static void saveActionType(Context context, RuleDefinationLocal rules) {
        write(context, "obvalin_action_type", rules);
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static int getDeviceType(Context context) {
        // Defaults to 0 when no type has been saved.
        return Prefs.with(context).getInt("obvalin_device_type", 0);
    }

    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).save("obvalin_device_type", deviceType);
    }

    public static long getLastRefreshTime(Context context) {
        // Defaults to 0 when nothing has been saved.
        return Prefs.with(context).getLong("obvalin_last_refresh_time", 0);
    }

    public static void saveLastRefreshTime(Context context, long time) {
        Prefs.with(context).save("obvalin_last_refresh_time", time);
    }

    public static long getLastLanguageUpdateTime(Context context) {
        return Prefs.with(context).getLong("obvalin_last_language_update_time", 0);
    }

    public static void setLastLanguageUpdateTime(Context context, long time) {
        Prefs.with(context).save("obvalin_last_language_update_time", time);
    }

    public static void setSignupEnable(Context context, boolean isEnabled) {
        Prefs.with(context).save("obvalin_signup_enable", isEnabled);
    }

    public static void setStripeConnectSkipped(Context context, boolean isSkipped) {
        Prefs.with(context).save("obvalin_stripe_connect_skipped", isSkipped);
    }

    /** True while activity recognition reports the device as still. */
    public static boolean getActivityStillStatus(Context context) {
        return Prefs.with(context).getBoolean("obvalin_activity_still", false);
    }

    public static void setActivityStillStatus(Context context, boolean isStill) {
        Prefs.with(context).save("obvalin_activity_still", isStill);
    }

    public static String getDashboardKey() {
        return DASHBOARD_KEY;
    }

    /* ---- locale and formats ---- */

    public static String getStringLocale(Context context) {
        Keys.Setting setting = Keys.Setting.LANGUAGE;
        // The key and default come from Keys.Setting.LANGUAGE. The cast is needed because defaults
        // are typed Object, and with nothing saved the result is "en".
        return Prefs.with(context).getString(setting.getKey(), (String) setting.getDefaultValue());
    }

    public static Locale getLocale(Context context) {
        // The saved string is used as a language code only, so "en" becomes a Locale with no
        // country part.
        return new Locale(getStringLocale(context));
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String getDateFormat(Context context) {
        // The same pattern is returned whatever the context: two-digit day, short month name,
        // four-digit year.
        return "dd MMM yyyy";
    }

    public static String getTimeFormat(Context context) {
        // Follows the device setting: "HH:mm" shows 14:05, while "hh:mm a" shows the same moment
        // as 02:05 PM.
        return is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    public static String getDateAndTimeFormat(Context context) {
        // Joins the two patterns with one space, for example "dd MMM yyyy HH:mm" on a 24-hour
        // device.
        return getDateFormat(context) + " " + getTimeFormat(context);
    }

    /** The device's offset from UTC in minutes (east positive). */
    public static int getTimeZoneInMinutes() {
        // The offset is taken at the current instant, so daylight saving is included. Worked
        // example: UTC+5:30 gives 19800000 ms, and 19800000 / 60000 = 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /* ---- device ---- */

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is deprecated, hence the suppression. The method gives 0 when the package
        // info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives an empty string when the package info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details. A NameNotFoundException is turned into
            // null, which both callers handle.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        // Joins manufacturer and model with a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID secure setting. The HardwareIds lint warning about using it as an
        // identifier is suppressed.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
