package product.clicklabs.jugnoo.driver.home

import android.content.Intent
import product.clicklabs.jugnoo.driver.ShareActivity
import product.clicklabs.jugnoo.driver.dialogs.ReferDriverDialog
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity

/**
 * Opens what a banner or earn-more card links to, by its deep index: 1 invite a customer (share
 * the referral code), 2 refer a driver, 21 refer and earn (the share screen in its referral-plan
 * mode). Other indexes open nothing.
 */
object HomeBannerAction {

    const val INVITE_CUSTOMER = 1
    const val REFER_DRIVER = 2
    const val REFER_AND_EARN = 21

    @JvmStatic
    fun performBannerClick(activity: BaseFragmentActivity, deepIndex: Int) {
        when (deepIndex) {
            INVITE_CUSTOMER -> activity.startActivity(Intent(activity, ShareActivity::class.java))
            REFER_DRIVER -> ReferDriverDialog(activity).show()
            REFER_AND_EARN -> activity.startActivity(Intent(activity, ShareActivity::class.java)
                    .putExtra("for_jul_referral", true))
        }
    }
}
