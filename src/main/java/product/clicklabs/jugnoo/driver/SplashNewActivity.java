package product.clicklabs.jugnoo.driver;

import android.app.Activity;

import org.json.JSONObject;

/** What the splash screen knows of the server's answers, for the screens that call it directly. */
public class SplashNewActivity {

	/**
	 * Whether the answer is a session-level error that is handled here instead of by the caller.
	 * The driver server's flags (ApiResponseFlags) hold none: an expired session answers
	 * ACTION_FAILED with its message, which the caller shows. So every answer goes back to the
	 * caller.
	 */
	public static boolean checkIfTrivialAPIErrors(Activity activity, JSONObject jObj, int flag, Object extra) {
		return false;
	}
}
