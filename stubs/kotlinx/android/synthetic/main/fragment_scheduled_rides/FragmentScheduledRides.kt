// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout fragment_scheduled_rides: each property finds its view by id in the
// fragment's view, so ScheduledRidesFragment.kt keeps its `kotlinx.android.synthetic` import as written.
package kotlinx.android.synthetic.main.fragment_scheduled_rides

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import product.clicklabs.jugnoo.driver.R

val Fragment.tvNoScheduledRides: TextView get() = requireView().findViewById(R.id.tvNoScheduledRides)
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefreshLayout)
val Fragment.rvScheduledRides: RecyclerView get() = requireView().findViewById(R.id.rvScheduledRides)
