package product.clicklabs.jugnoo.driver.utils.dashedCircularView;

import android.graphics.Canvas;

/** Paints a circular progress on the canvas of the view that holds it. */
public interface ProgressPainter {

    void draw(Canvas canvas);

    void setPortionColorForIndex(int index, int color);
}
