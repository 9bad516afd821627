/*
 * Shows a paged tutorial dialog for a location: it keeps a loading indicator up while awaiting
 * pages for the LatLng, then fills a dimmed, cancelable dialog's ViewPager through
 * InfoPagerAdapter with linked TabLayout dots. It is a suspend function, so it must be called from
 * a coroutine.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.InfoPagerAdapter
import product.clicklabs.jugnoo.driver.utils.DialogPopup

suspend fun showAddToll(activity: Activity, latLng: LatLng) {
    // The loading dialog is dismissed before the empty check, so an early return never leaves the
    // spinner showing.
    DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_tv_loading))
    val tutorialsData = TutorialInfoDialog.getTutorialsApiAsync(latLng).await()
    DialogPopup.dismissLoadingDialog()

    // A null or empty result shows nothing at all, so there is no blank pager.
    if (tutorialsData == null || tutorialsData.size == 0 ) return

    val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar).apply {
        window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        setContentView(R.layout.dialog_info_pager)
        window!!.attributes.dimAmount = 0.6f
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    val imageViewClose: ImageView = dialog.findViewById(R.id.imageViewClose)
    val ivNext: ImageView = dialog.findViewById(R.id.ivNext)
    var viewPagerInfo: ViewPager = dialog.findViewById(R.id.viewPagerInfo)
    val tabDots: TabLayout = dialog.findViewById(product.driver.toleka.R.id.tabDots)



    val infoPagerAdapter = InfoPagerAdapter(activity, tutorialsData)
    viewPagerInfo.adapter = infoPagerAdapter
    tabDots.setupWithViewPager(viewPagerInfo, true)

    // The TabLayout's first child holds one view per dot, and each dot at index i gets a 20 px
    // start margin.
    val tabCount = tabDots.tabCount
    for (i in 0 until tabCount) {
        val tabView = (tabDots?.getChildAt(0) as ViewGroup).getChildAt(i)
        (tabView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(20, 0, 0, 0)
            marginStart = 20
            marginEnd = 0
        }
        tabView.requestLayout()
    }


    ivNext.setOnClickListener {
        // Advances until the last page, then closes; with 3 pages, index 2 is not below 3-1=2, so
        // the tap dismisses.
        if (viewPagerInfo.currentItem < viewPagerInfo.adapter?.count!!-1) viewPagerInfo.currentItem=viewPagerInfo.currentItem+1
        else dialog.dismiss()
    }



    imageViewClose.setOnClickListener { dialog.dismiss() }

    dialog.show()
}
