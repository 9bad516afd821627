package obvalin.appdata;

import android.content.Context;
import android.os.Build;

import obvalin.utility.Prefs;

/**
 * The type Config.
 */
public final class Config {

    /**
     * Is white label app or not
     */
    public static boolean isWhiteLabel = false;

    /**
     * Returns whether app is in release mode or not.
     *
     * @return boolean is release
     */
    public static boolean isRelease() {
        // This always returns true, so getCurrentAppMode always resolves to the default APP mode.
        return true;
    }

    /**
     * Save log files or not.
     */
    public static final boolean SAVE_LOG_FILES = false;

    /**
     * Define if build is for automated code check purpose.
     *
     * @return the boolean
     */
    private static boolean isAutomatedBuild() {
        return false;
    }

    /**
     * The Device api level.
     */
    public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;

    /**
     * The Is punched.
     */
    public static boolean isPunched = false;

    /**
     * Gets default app mode.
     *
     * @return the default app mode
     */
    private static Config.AppMode getDefaultAppMode() {
        return Config.AppMode.APP;
    }

    /**
     * Gets current app mode.
     *
     * @param context the context
     * @return the current app mode
     */
    private static Config.AppMode getCurrentAppMode(Context context) {
        Config.AppMode appMode;
        if (isRelease()) {
            appMode = getDefaultAppMode();
        } else {
            appMode = getAppMode(context);
        }
        // The resolved mode is written back on every call. With isRelease true, any stored name
        // other than MANUAL is overwritten with APP.
        setAppMode(context, appMode.name());
        return appMode;
    }

    /**
     * Gets server url.
     *
     * @param context the context
     * @return the server url
     */
    public static String getServerUrl(Context context) {
        // This check comes before getCurrentAppMode, so a stored MANUAL survives even when
        // isRelease is true. Its URL is read from a separate key and falls back to the APP URL.
        if (getCurrentAppModeName(context).equalsIgnoreCase(Config.AppMode.MANUAL.name())) {
            return Prefs.with(context).getString("obvalin_app_manual_mode", getDefaultAppMode().serverUrl);
        } else {
            return getCurrentAppMode(context).serverUrl;
        }
    }

    /**
     * Sets app mode.
     *
     * @param context the context
     * @param appMode the app mode
     */
    public static void setAppMode(Context context, String appMode) {
        Prefs.with(context).save("obvalin_app_mode", appMode);
    }

    /**
     * Gets app mode.
     *
     * @param context the context
     * @return the app mode
     */
    private static Config.AppMode getAppMode(Context context) {
        // valueOf throws IllegalArgumentException unless the stored name exactly matches a
        // constant name. This is reached only when isRelease is false.
        return Config.AppMode.valueOf(getCurrentAppModeName(context));
    }

    /**
     * Gets current app mode name.
     *
     * @param context the context
     * @return the current app mode name
     */
    public static String getCurrentAppModeName(Context context) {
        // If no mode has been saved yet, the default APP name is returned.
        return Prefs.with(context).getString("obvalin_app_mode", getDefaultAppMode().name());
    }

    /**
     * The enum App mode.
     */
    public enum AppMode {
        APP("https://api.server.example/", "app"),
        BETA("https://node1-api.server.example/", "beta"),
        NADEEM("https://dev1-api.server.example:444/", "test"),
        SIDDHARTHA("https://dev2-api.server.example:444/", "test"),
        YUKTA("https://dev3-api.server.example:444/", "test"),
        ISHAN("https://dev4-3018.server.example:444", "test"),
        ANKITA("https://dev5-api-8061.server.example:444", "test"),
        YUKTATEST("https://dev6-api.server.example:444/", "test"),
        SUKHBIR("https://dev7-api.server.example:444/", "test"),

        MANUAL("https://dev3-api.server.example:444/", "manual");

        private final String serverUrl;

        AppMode(String serverUrl, String dashboardServerUrl) {
            this.serverUrl = serverUrl;
        }
    }
}
