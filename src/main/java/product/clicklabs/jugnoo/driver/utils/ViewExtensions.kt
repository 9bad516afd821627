/*
 * Shorthand visibility setters; gone() also frees the view's space in layout.
 */
package product.clicklabs.jugnoo.driver.utils

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
