/*
 * An image view that, once a RecordView is attached, forwards the press, release and cancel of
 * each touch to it and consumes every event. Without a RecordView it handles touches as a plain
 * image view does.
 */
package obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The button held down to record; hands the gesture to its RecordView.
 */
public class RecordButton extends AppCompatImageView {

    private RecordView recordView;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no RecordView attached, normal handling applies, including click listeners.
        if (recordView == null) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onActionDown();
                break;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionCancel();
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view. Move
        // events are swallowed, and because performClick is never reached, click listeners do not
        // fire.
        return true;
    }
}
