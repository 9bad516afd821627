package obvalin.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that moves only when its thumb is dragged: a touch that starts off the thumb is
 * ignored, so a tap on the track cannot jump the status slider to either end.
 */
public class OnlySeekableSeekBar extends SeekBar {

    public OnlySeekableSeekBar(Context context) {
        super(context);
    }

    public OnlySeekableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            Rect bounds = getThumb().getBounds();
            float x = event.getX() - getPaddingLeft() + getThumbOffset();
            if (x < bounds.left || x > bounds.right) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
