package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Map marker icons drawn from the app's drawables. */
public class CustomMapMarkerCreator {

	/** The drawable at the given size in pixels. */
	public static Bitmap createCustomMarkerBitmap(Context context, int drawableId, int widthPx, int heightPx) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, widthPx), Math.max(1, heightPx), Bitmap.Config.ARGB_8888);
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);
		if (drawable != null) {
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/** The drawable at the given size in dp, with the text (when there is one) written across its middle. */
	public static Bitmap createCustomMarkerBitmap(Context context, String text, float widthDp, float heightDp,
												  int drawableId) {
		Bitmap bitmap = createCustomMarkerBitmap(context, drawableId, Utils.dpToPx(context, widthDp),
				Utils.dpToPx(context, heightDp));
		if (text != null && !text.isEmpty()) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(bitmap.getHeight() / 2f);
			new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f,
					bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		}
		return bitmap;
	}
}
