/*
 * onDraw strokes a full ring and, over it, a themed arc that sweeps the progress share of 360
 * degrees. setProgress clamps and redraws. The animated variant drives that same setter through
 * ObjectAnimator's "progress" property, which needs the public getter and setter pair.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import product.clicklabs.jugnoo.driver.R;

/** A ring that fills clockwise with the progress (0 to 100) over a faint full ring. */
public class OtpCircularView extends View {

	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;

	public OtpCircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = Utils.dpToPx(context, 4f);
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(stroke);
		track.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(stroke);
		arc.setStrokeCap(Paint.Cap.ROUND);
		arc.setColor(ContextCompat.getColor(context, R.color.themeColor));
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(100f, progress));
		invalidate();
	}

	/** Runs the ring from where it is to the progress over the duration. */
	public void setProgressWithAnimation(float progress, long duration) {
		// With only an end value given, the animator reads the start from getProgress. A target
		// above 100 is clamped on each frame, so the ring fills early and holds.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the stroke inside the view: a 48px view with a 12px
		// stroke draws the oval from 6 to 42.
		float half = track.getStrokeWidth() / 2;
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(bounds, track);
		// Starting at -90 puts the arc's origin at the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, arc);
	}
}
