// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout activity_branding_and_offer: each property finds its view by id in the
// activity, so BrandingAndReferralActivity.kt keeps its `kotlinx.android.synthetic` import as written.
package kotlinx.android.synthetic.main.activity_branding_and_offer

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import product.clicklabs.jugnoo.driver.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)
val Activity.clBrandingMain: ConstraintLayout get() = findViewById(R.id.clBrandingMain)
val Activity.rvInviteEarn: RecyclerView get() = findViewById(R.id.rvInviteEarn)
val Activity.rvBranding: RecyclerView get() = findViewById(R.id.rvBranding)
val Activity.vpBanner: ViewPager get() = findViewById(R.id.vpBanner)
val Activity.tlBanner: TabLayout get() = findViewById(R.id.tlBanner)
val Activity.tvCreditBalanceLabel: TextView get() = findViewById(R.id.tvCreditBalanceLabel)
val Activity.groupOffer: Group get() = findViewById(R.id.groupOffer)
val Activity.groupBranding: Group get() = findViewById(R.id.groupBranding)
val Activity.groupCategory: Group get() = findViewById(R.id.groupCategory)
val Activity.groupCreditBalance: Group get() = findViewById(R.id.groupCreditBalance)
