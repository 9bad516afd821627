/*
 * Draws a white stroked arc of 270 degrees, inset from the view's edges. Once spin() is called,
 * each onDraw moves the arc on 8 degrees and asks for another frame, which keeps the arc turning.
 * Nothing in this class sets spinning back to false.
 */
package obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading dialog's spinner: an arc that turns while spinning.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp; at density 3 that is 18 px.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Half the stroke lies outside the arc's path, so insetting by the full width keeps it
        // from being clipped at the view's edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            // The modulo keeps angle in 0..360; one turn takes 45 frames, which is 0.75 s at 60
            // frames a second.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
