package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's three type faces, as functions and as values. The font files are not in the project,
 * so the device's sans-serif faces of the same weights stand for them.
 */
public class Fonts {

	public static Typeface mavenRegular = mavenRegular(null);
	public static Typeface mavenMedium = mavenMedium(null);
	public static Typeface mavenBold = mavenBold(null);

	public static Typeface mavenRegular(Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}

	public static Typeface mavenMedium(Context context) {
		return Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	public static Typeface mavenBold(Context context) {
		return Typeface.create("sans-serif", Typeface.BOLD);
	}
}
