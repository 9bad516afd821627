/*
 * gradientText sets a LinearGradient shader on the TextView's paint and clearPaintShader removes
 * it. Each invalidates so the change draws at once, and gradientTextOf is the static form for Java
 * callers.
 */
package product.clicklabs.jugnoo.driver.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Paints the text with a left-to-right gradient between the two colours. */
fun TextView.gradientText(@ColorRes startColor: Int, @ColorRes endColor: Int) {
    // The gradient spans the width of the text at call time. With CLAMP, text lengthened later
    // shows the end colour past that width.
    val width = paint.measureText(text.toString()).coerceAtLeast(1f)
    paint.shader = LinearGradient(0f, 0f, width, textSize,
        ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor), Shader.TileMode.CLAMP)
    invalidate()
}

@JvmName("gradientTextOf")
fun gradientText(textView: TextView, @ColorRes startColor: Int, @ColorRes endColor: Int) =
    textView.gradientText(startColor, endColor)

/** Back to plain text colour after [gradientText]. */
fun TextView.clearPaintShader() {
    paint.shader = null
    invalidate()
}

/** Draws the activity under a transparent status bar. */
fun Activity.makeStatusBarTransparent() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // ORing in the new flags keeps the visibility flags already set.
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
}

fun View.setMarginTop(marginTop: Int) {
    // Views whose params carry no margins, or have no params yet, are left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = marginTop
    // Reassigning the params requests a new layout so the margin shows.
    layoutParams = params
}
