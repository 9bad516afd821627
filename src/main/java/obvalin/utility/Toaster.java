package obvalin.utility;

/**
 * Debug notices: printed to the log while logging is on (see Log), never shown to the user.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void info(String message) {
        Log.i("Toaster", message);
    }
}
