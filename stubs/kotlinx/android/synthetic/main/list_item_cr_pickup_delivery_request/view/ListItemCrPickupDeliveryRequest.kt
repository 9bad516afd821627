// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout list_item_cr_pickup_delivery_request (its `.view` form): each property
// finds its view by id under the row's view, so CRPickupDeliveryRequestsAdapter.kt keeps its import.
package kotlinx.android.synthetic.main.list_item_cr_pickup_delivery_request.view

import android.view.View
import android.widget.TextView
import product.clicklabs.jugnoo.driver.R

val View.tvPickupId: TextView get() = findViewById(R.id.tvPickupId)
val View.tvPickupAddress: TextView get() = findViewById(R.id.tvPickupAddress)
val View.tvDropAddress: TextView get() = findViewById(R.id.tvDropAddress)
val View.tvPickupTime: TextView get() = findViewById(R.id.tvPickupTime)
val View.tvTimeout: TextView get() = findViewById(R.id.tvTimeout)
