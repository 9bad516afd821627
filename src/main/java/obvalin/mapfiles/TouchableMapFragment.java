/*
 * Wraps the map view in a FrameLayout that sees each touch event before the map does. It reports
 * finger down and up to the one registered listener, then passes the event on unchanged so map
 * gestures keep working. A new listener replaces the previous one.
 */
package obvalin.mapfiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells whether a finger is on the map (MapStateListener reads it).
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Without a listener, events simply pass through.
                if (touchListener != null) {
                    int action = event.getActionMasked();
                    // Only the first finger's down and the gesture's final up or cancel are
                    // reported, so one gesture gives one down and one up. A cancel counts as up,
                    // so the touched state still clears.
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchListener.onTouchDown();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        touchListener.onTouchUp();
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
        // The map view is inflated with the wrapper as its parent and added to it, so the wrapper
        // is the fragment's root view.
        wrapper.addView(super.onCreateView(inflater, wrapper, savedInstanceState));
        return wrapper;
    }
}
