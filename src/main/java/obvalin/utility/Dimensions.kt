@file:JvmName("Dimensions")

package obvalin.utility

import android.content.Context

/** dp to pixels, as Utils.dpToPx. */
fun dpToPx(context: Context, dp: Int): Int = Utils.dpToPx(context, dp)

fun dpToPx(context: Context, dp: Float): Int = Utils.dpToPx(context, dp)
