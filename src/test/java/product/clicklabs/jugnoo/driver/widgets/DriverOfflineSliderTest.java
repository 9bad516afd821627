/*
 * Inflates the offline slider layout into a plain activity, lays it out 632 px wide and wraps it
 * in a DriverOfflineSlider whose onOnlineClick only counts calls. A drag sends down, move and up
 * at one x position. A drag to 30% of the track calls nothing and, 300 ms later, the slider is
 * back in its first stage. A drag to 90% calls it once, the slider leaves that stage, and the
 * slider text is hidden.
 */
package product.clicklabs.jugnoo.driver.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import product.clicklabs.jugnoo.driver.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DriverOfflineSliderTest {

    /**
     * Counts calls to the overridden onOnlineClick.
     */
    private int onlineClicks;

    @Test
    public void swipingPastSixtyPercentGoesOnlineAndAShortSwipeSnapsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.layout_driver_offline_slider, null);
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(632, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 632, root.getMeasuredHeight());
        DriverOfflineSlider slider = new DriverOfflineSlider(root) {
            @Override
            protected void onOnlineClick() {
                onlineClicks++;
            }
        };
        View thumb = root.findViewById(R.id.tvSlide);
        int track = root.findViewById(R.id.relativeLayoutSlider).getWidth();
        // 16 dp in pixels, added to each target x so the drag is measured from that offset plus a
        // share of the track width.
        float start = 16 * root.getResources().getDisplayMetrics().density;

        drag(thumb, start + track * 0.3f);
        assertEquals(0, onlineClicks);
        // Runs the main-looper work due within the next 300 ms before the stage is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(slider.isSliderInIntialStage());

        drag(thumb, start + track * 0.9f);
        assertEquals(1, onlineClicks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(slider.isSliderInIntialStage());
        assertEquals(View.GONE, root.findViewById(R.id.sliderText).getVisibility());
    }

    private static void drag(View thumb, float rawX) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one time and one x, so the move jumps straight to the target;
            // y is fixed at 10.
            MotionEvent e = MotionEvent.obtain(t, t, action, rawX, 10, 0);
            thumb.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
