package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Auto-scaling of the layouts: sizes in the code are given for a 720 x 1280 screen and multiplied
 * by the screen's own scale.
 */
public class ASSL {

	private static final float BASE_WIDTH = 720f;
	private static final float BASE_HEIGHT = 1280f;

	/**
	 * Scales the screen's views (fixed sizes, margins, paddings and text) from a layout drawn for
	 * baseWidth x baseHeight pixels to the screen; with keepRatio both ways by the smaller scale.
	 */
	public ASSL(Activity activity, ViewGroup root, int baseHeight, int baseWidth, boolean keepRatio) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float x = metrics.widthPixels / (float) baseWidth;
		float y = metrics.heightPixels / (float) baseHeight;
		if (keepRatio) {
			x = y = Math.min(x, y);
		}
		scale(root, x, y);
	}

	private static void scale(View view, float x, float y) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			if (params.width > 0) params.width = (int) (params.width * x);
			if (params.height > 0) params.height = (int) (params.height * y);
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
				m.setMargins((int) (m.leftMargin * x), (int) (m.topMargin * y), (int) (m.rightMargin * x),
						(int) (m.bottomMargin * y));
			}
			view.setLayoutParams(params);
		}
		view.setPadding((int) (view.getPaddingLeft() * x), (int) (view.getPaddingTop() * y),
				(int) (view.getPaddingRight() * x), (int) (view.getPaddingBottom() * y));
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(x, y));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				scale(((ViewGroup) view).getChildAt(i), x, y);
			}
		}
	}

	public static float Xscale() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels) / BASE_WIDTH;
	}

	public static float Yscale() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels) / BASE_HEIGHT;
	}
}
