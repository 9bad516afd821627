package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Helpers that Kotlin code names as UtilsKt (a class, so that callers can name it). */
public class UtilsKt {

	/** Opens the link in whatever app handles it (a browser for web links). */
	public static void openLink(Activity activity, String link) {
		if (link == null || link.trim().isEmpty()) {
			return;
		}
		String url = link.trim();
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e("UtilsKt", "no app opens " + url);
		}
	}

	/** The ride's OTP the customer is shown: the last four digits of the engagement id. */
	public static String getOtpFromEngagementId(String engagementId) {
		String digits = engagementId == null ? "" : engagementId.replaceAll("[^0-9]", "");
		while (digits.length() < 4) {
			digits = "0" + digits;
		}
		return digits.substring(digits.length() - 4);
	}
}
