@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.content.Context
import android.view.View
import android.widget.EditText

/**
 * USAGE: Helper functions for View such as visible / gone / invisible etc
 */

//FUN: Check if a view is visible
fun isVisible(view: View) = view.visibility == View.VISIBLE

//FUN: Check if a view is gone
fun isGone(view: View) = view.visibility == View.GONE

//FUN: Check if a view is invisible
fun isInVisible(view: View) = view.visibility == View.INVISIBLE

//FUN: Show Given Views
fun show(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }

//FUN: hide Given Views
fun hide(vararg views: View) = views.forEach { it.visibility = View.GONE }

fun isRTL(context: Context): Boolean {
    val isRTL = context.resources.configuration.layoutDirection
    return isRTL == android.util.LayoutDirection.RTL
}

/**
 * Start and end are relative, so they swap sides in RTL layouts; each value is a drawable resource
 * id, and 0 means none.
 */
fun setCompoundDrawables(start: Int, top: Int, end: Int, bottom: Int, vararg mViews: EditText) =
        mViews.forEach {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        }

/**
 * This replaces the whole input type rather than adding flags to it.
 */
fun setInputType(inputType: Int, vararg views: EditText)=
        views.forEach {
            it.inputType = inputType
        }

fun setFocusableInTouchMode(isFocusable: Boolean, vararg views: View) {
    views.forEach {
        it.isFocusableInTouchMode = isFocusable
    }
}

/**
 * The values are in dp and go through dpToPx before being applied, so callers must not pass
 * pixels.
 */
fun setPadding(mView: View, left: Int, top: Int, right: Int, bottom: Int) {
    mView.setPadding(dpToPx(mView.context, left), dpToPx(mView.context, top), dpToPx(mView.context, right), dpToPx(mView.context, bottom))
}
