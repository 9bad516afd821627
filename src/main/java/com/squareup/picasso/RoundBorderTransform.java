/*
 * Center-crops to a square and draws it as a circle shrunk by BORDER. It then strokes a white ring
 * over the band left around it. The output is always ARGB_8888, so the corners outside the circle
 * stay transparent.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Crops the image to a circle and draws a thin white border round it. */
public class RoundBorderTransform implements Transformation {

    /**
     * Stroke width in pixels, and also how far the image circle is inset.
     */
    private static final float BORDER = 4f;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        if (squared != source) {
            source.recycle();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float r = size / 2f;

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // With size 100, r is 50, so the image circle has radius 46.
        canvas.drawCircle(r, r, r - BORDER, image);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(BORDER);
        border.setColor(Color.WHITE);
        // A stroke is centred on its path, so radius r − 2 with width 4 covers 46 to 50. That
        // meets the image edge and the bitmap edge, with no gap.
        canvas.drawCircle(r, r, r - BORDER / 2, border);

        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The Picasso cache key that keeps this output apart from CircleTransform's.
        return "round_border";
    }
}
