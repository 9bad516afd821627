/*
 * Crops the middle square of the image, paints it through a shader into a circle on a new bitmap,
 * and frees both intermediate bitmaps. A 300×200 source gives size 200 and an x offset of
 * (300−200)/2 = 50.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Crops an image to the largest circle in its middle (the app's round badge and profile images). */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		// createBitmap can return the source itself when the crop covers all of it, so the source
		// is recycled only when it is a different bitmap.
		if (squared != source) {
			source.recycle();
		}
		// getConfig can be null for some formats, so ARGB_8888 is the fallback.
		Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap circle = Bitmap.createBitmap(size, size, config);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		squared.recycle();
		return circle;
	}

	@Override
	public String key() {
		// Picasso uses this in its cache key, so it has to differ from every other
		// transformation's key.
		return "circle";
	}
}
