/*
 * A RecyclerView that never measures taller than 240dp. Each constructor stores its context, and
 * onMeasure uses that context to convert 240dp into pixels before passing a height limit to the
 * parent's measuring.
 */
package obvalin.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvalin.utility.dpToPx

class MaxRecycleView : RecyclerView {

    /**
     * Set by every constructor, so onMeasure can always read it.
     */
    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
    }

    // Caps the height at 240dp
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The incoming heightSpec is dropped, so any exact or smaller limit from the parent is
        // replaced by an AT_MOST cap.
        val newHeightSpec = View.MeasureSpec.makeMeasureSpec(dpToPx(mContext, 240F), View.MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, newHeightSpec)
    }
}
