package product.clicklabs.jugnoo.driver.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Auto-scaling of the layouts: sizes in the code are given for a 720 x 1280 screen and multiplied
 * by the screen's own scale.
 */
public class ASSL {

	private static final float BASE_WIDTH = 720f;
	private static final float BASE_HEIGHT = 1280f;

	public static float Xscale() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels) / BASE_WIDTH;
	}

	public static float Yscale() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels) / BASE_HEIGHT;
	}
}
