/*
 * A Picasso Transformation that paints the source through a clamped BitmapShader into a new
 * ARGB_8888 bitmap of the same size, as a rounded rectangle. The corners outside the curve stay
 * transparent, and the source is recycled.
 */
package obvalin.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a loaded thumbnail.
 */
public class RoundedCornerTransform implements Transformation {

    /**
     * The corner radius is this fraction of the shorter side; a 400x300 image gets a 30 px radius.
     */
    private static final float RADIUS_FRACTION = 0.1f;

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(source.getWidth(), source.getHeight()) * RADIUS_FRACTION;
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source itself;
        // output is always newly created here.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso puts this key into its cache key, so changing RADIUS_FRACTION without changing
        // the key can serve images cached with the old radius.
        return "rounded_corner";
    }
}
