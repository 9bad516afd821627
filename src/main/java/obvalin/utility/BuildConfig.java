package obvalin.utility;

/**
 * The SDK's build values read by Log: a release build, so nothing is logged.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0";

    private BuildConfig() {
    }
}
