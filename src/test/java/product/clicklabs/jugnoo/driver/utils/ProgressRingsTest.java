/*
 * Pixel tests for two progress rings, drawn into bitmaps with native graphics so real colours can
 * be read back. The countdown view is laid out at 100 by 100 and drawn before and after its
 * animation. Before, a point on the ring has the track colour's alpha; after, points on both sides
 * have the theme colour and the centre stays clear. The dashed painter draws a blue ring with
 * portion 1 set to green, and the opaque pixels are counted by colour.
 */
package product.clicklabs.jugnoo.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.dashedCircularView.ProgressPainterImpl;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressRingsTest {

    @Test
    public void requestCountdownRingFillsTheTrackWithTheThemeColour() {
        CircleProgressView view = new CircleProgressView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        int theme = ContextCompat.getColor(view.getContext(), R.color.themeColor);
        int track = ContextCompat.getColor(view.getContext(), R.color.themeColorAlpha);

        // Only the alpha is compared: the point lies 11 px inside the right edge, on the ring.
        assertEquals(Color.alpha(track), Color.alpha(draw(view).getPixel(89, 50)));
        // Robolectric runs animators to their end at once
        view.startAnimation(10000, "e1");
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap sweep = draw(view);
        assertEquals(theme, sweep.getPixel(89, 50));
        assertEquals(theme, sweep.getPixel(10, 50));
        // The centre stays fully transparent, so only the ring is painted.
        assertEquals(0, Color.alpha(sweep.getPixel(50, 50)));
    }

    /**
     * Draws into a new 100 by 100 ARGB bitmap that matches the size the view was laid out at.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dashedRingPaintsEachPortionInItsColourAndTheRestInTheRingColour() {
        ProgressPainterImpl painter = new ProgressPainterImpl(Color.BLUE, 0, 100, 20);
        painter.onSizeChanged(200, 200);
        painter.setPortionColorForIndex(1, Color.GREEN);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        painter.draw(new Canvas(bitmap));

        int green = 0, blue = 0, other = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                int p = bitmap.getPixel(x, y);
                // Pixels that are not fully opaque are skipped; edge pixels blend colours and
                // would match neither green nor blue.
                if (Color.alpha(p) < 255) continue;
                if (p == Color.GREEN) green++;
                else if (p == Color.BLUE) blue++;
                else other++;
            }
        }
        // portion 1 (of 8) is green, the seven others are the ring's own colour
        assertEquals(true, green > 0 && blue > 5 * green && other == 0);
    }
}
