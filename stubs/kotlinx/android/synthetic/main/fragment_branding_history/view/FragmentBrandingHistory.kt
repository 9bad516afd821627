// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout fragment_branding_history (its `.view` form): each property finds its
// view by id under the fragment's view, so BrandingHistoryFragment.kt keeps its import as written.
package kotlinx.android.synthetic.main.fragment_branding_history.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R

val View.rvHistory: RecyclerView get() = findViewById(R.id.rvHistory)
val View.tvHistory: TextView get() = findViewById(R.id.tvHistory)
