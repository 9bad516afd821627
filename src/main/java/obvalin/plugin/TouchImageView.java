/*
 * Zooms with a pinch: a ScaleGestureDetector multiplies zoom by each step's scale factor, clamps
 * the result to 1..4 and applies it as the view's own scale. The whole view therefore grows around
 * its pivot, which is the center by default. Touches that are not part of a pinch go to ImageView
 * handling, so taps still reach the click listener.
 */
package obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch (1x to 4x). Taps still reach its click listener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The zoom is kept across gestures, so a new pinch continues from the last level.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // From zoom 3, a factor of 1.5 gives 4.5, which is clamped to 4; a factor of 0.2
                // gives 0.6, which is clamped to 1.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The detector sees every event first so it can tell when a pinch begins. While a pinch is
        // in progress the event is consumed and not passed on, so the pinch does not also count as
        // a click.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }
}
