/*
 * Draws a circular progress ring made of a faint full track circle and a solid arc that sweeps
 * from 0 to 360 degrees over a given duration. A ValueAnimator's update listener stores each value
 * in newAngle and calls invalidate, so onDraw repaints the arc at that sweep. onLayout sets the
 * rectangle both arcs are drawn in, and startAnimation starts or restarts the sweep.
 */
package product.clicklabs.jugnoo.driver.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import product.clicklabs.jugnoo.driver.R

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = 10.5f
    private val themeColorString = "#" + Integer.toHexString(resources.getColor(R.color.themeColor))
    private val themeColorStringAlpha = "#" + Integer.toHexString(resources.getColor(R.color.themeColorAlpha))
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(themeColorStringAlpha)
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(themeColorString)
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
    }
    private var currentAngle = -90f
    private var rectProgress = RectF()
    private var mEngId: String? = null
    private var animator: ValueAnimator? = null

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, this.left, this.top, this.right, this.bottom)
        rectProgress.apply {
            this.left = strokeWidth
            this.top = strokeWidth
            // Insets the oval by the stroke width on every side so the stroke isn't clipped; a 200
            // px wide view gives left 10.5 and right 189.5.
            this.right = (right - left - strokeWidth)
            this.bottom = (bottom - top - strokeWidth)
        }
    }

    private var newAngle = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawArc(rectProgress, 0f, 360f, false, circlePaint)
        // Starts at -90 degrees (the top) and sweeps newAngle degrees clockwise.
        canvas.drawArc(rectProgress, currentAngle, newAngle, false, progressPaint)
    }

    fun startAnimation(duration: Long, engId: String) {
        // ValueAnimator rejects a negative duration, so such calls are ignored.
        if (duration < 0) return
        // an animation already running for the same id is left alone
        if (animator != null && mEngId != null && engId == mEngId) return
        mEngId = engId
        // Cancels the previous sweep so two animators don't both write newAngle.
        animator?.cancel()

        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            this.duration = duration
            addUpdateListener {
                newAngle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }
}
