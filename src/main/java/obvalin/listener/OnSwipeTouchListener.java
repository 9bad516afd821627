/*
 * Touch listener that passes every event to a GestureDetector. The detector's callbacks sort
 * gestures into a tap or a mostly horizontal fling, which then calls onClick, onSwipeRight or
 * onSwipeLeft. These are empty hooks that a subclass or anonymous class overrides.
 */
package obvalin.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into left and right swipes and taps; override the ones to react to.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, for
     * a fling to count as a swipe.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector keep receiving the gesture. Returning
                // false would mean the fling and tap callbacks never fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // A fling without a recorded start event cannot be measured, so it is ignored.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                // The move must be more horizontal than vertical and pass both thresholds. For
                // example, dx = -150, dy = 40 and velocityX = -800 qualifies and calls
                // onSwipeLeft. dx = 80 fails the distance check and returns false.
                if (Math.abs(dx) > Math.abs(end.getY() - start.getY())
                        && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns whatever the detector reports, so the view treats the event as consumed exactly
        // when the detector handled it.
        return detector.onTouchEvent(event);
    }

    /**
     * Empty by default, so a user only overrides the gestures they care about.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }
}
