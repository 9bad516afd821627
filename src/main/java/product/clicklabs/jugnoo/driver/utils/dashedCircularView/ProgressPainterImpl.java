/*
 * Paints a ring split into eight dashed arcs onto a Canvas, each arc in the base colour unless a
 * colour has been set for its index. onSizeChanged must run before draw, because it builds the
 * bounding rectangle that draw uses. Both paints share a 7-on, 12-off dash pattern and the
 * configured stroke width. draw lays out the arcs from portionsCount and startAngle.
 */
package product.clicklabs.jugnoo.driver.utils.dashedCircularView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseIntArray;

import product.clicklabs.jugnoo.driver.R;

public class ProgressPainterImpl implements ProgressPainter {
    private float startAngle;
    private float plusAngle;
    private float max;
    private float min;
    private int color = Color.RED;
    private Paint progressPaint;
    private float radius;
    private int width;
    private int height;

    private Paint progressPaintRed;
    private RectF progressCircle;

    private int internalStrokeWidth = 48;
    private int dashWith = 7;
    private int dashSpace = 12;
    private float padding;
    private float marginTop = 10;
    private int portionWidth = 0;
    private int portionsCount = 8;
    private int count = 0;

    /**
     * Holds colours for individual arcs by index; indices absent from it fall back to color.
     */
    private SparseIntArray portionToUpdateMap = new SparseIntArray();

    public ProgressPainterImpl(int color, float minValue, float maxValue, int progressStrokeWidth) {
        // 270 degrees puts the first arc at the top of the ring, since Canvas angles run clockwise
        // from three o'clock.
        this.startAngle = 270;
        this.plusAngle = 0;
        this.color = color;
        this.min = minValue;
        this.max = maxValue;
        this.internalStrokeWidth = progressStrokeWidth;

        init();
    }


    private void init() {
        initInternalCirclePainter();
    }

    private void initInternalCirclePainter() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(internalStrokeWidth);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Dash intervals are 7 pixels drawn and 12 skipped, with the pattern phase shifted by 12.
        progressPaint.setPathEffect(new DashPathEffect(new float[]{dashWith, dashSpace}, dashSpace));
        progressPaintRed = new Paint();
        progressPaintRed.setAntiAlias(true);
        progressPaintRed.setStrokeWidth(internalStrokeWidth);
        progressPaintRed.setColor(Color.RED);
        progressPaintRed.setStyle(Paint.Style.STROKE);
        progressPaintRed.setPathEffect(new DashPathEffect(new float[]{dashWith, dashSpace}, dashSpace));
    }

    private void initInternalCircle() {
        progressCircle = new RectF();
        // The rectangle is inset by 1.7 stroke widths so the thick stroke stays inside the view,
        // with an extra 10 on top; a stroke of 48 gives an inset of 81.6.
        padding = internalStrokeWidth * 1.7F;
        progressCircle.set(padding, padding + marginTop,width - padding, height - padding);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = this.radius;
        float cx = progressCircle.centerX();
        float cy = progressCircle.centerY();
        RectF oval = getOval(radius, cx, cy);

        // Integer division: with 8 portions each arc starts 45 degrees after the last, while
        // percent is 12, so getProgressAngle gives 43.2 degrees of arc and leaves 1.8 degrees
        // before the next start.
        int portions = portionsCount;
        float angle = (360 / portions);
        float percent = (100 / portions);
        for (int i = 0; i < portionsCount; i++) {
            // The colour is set again on every iteration, so an overridden arc does not carry over
            // into the next.
            progressPaint.setColor(getPaintColorForIndex(i));
            float calculatedStartAngle = startAngle + (i * angle);
            canvas.drawArc(progressCircle, (calculatedStartAngle) + (getSpacing() / 2), getProgressAngle(percent) - getSpacing(), false, progressPaint);
        }
    }

    private int getSpacing() {
        return 0;
    }

    private float getProgressAngle(float percent) {
        return ((percent) / 100) * 360;
    }

    private int getPaintColorForIndex(int i) {
        if (portionToUpdateMap.indexOfKey(i) >= 0)
            return portionToUpdateMap.get(i);
        else return color;

    }
    private RectF getOval(float radius, float cx, float cy) {
        RectF oval = new RectF();
        oval.set(cx - radius, cy - radius,
                cx + radius, cy + radius);
        return oval;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setValue(float value) {
        // Maps value onto almost a full turn; value 50 with max 100 gives 179.9 degrees.
        this.plusAngle = 359.80f * value / max;
    }

    /**
     * Takes height before width; radius is half the smaller side, and the drawing rectangle is
     * rebuilt from the new size.
     */
    public void onSizeChanged(int height, int width) {
        this.width = width;
        this.height = height;
        this.radius = Math.min(height / 2f, width / 2f);
        initInternalCircle();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setPortionColorForIndex(int index, int color) {
        // Only indices above portionsCount - 1 are rejected; with the default eight portions,
        // index 8 throws.
        if (index > portionsCount - 1) {
            throw new IllegalArgumentException("Index is Bigger than the count!");
        }
        portionToUpdateMap.put(index, color);
    }

    public void setColor(int color) {
        // Changes the colour of every arc not overridden in portionToUpdateMap.
        this.color = color;
        progressPaint.setColor(color);
    }
}
