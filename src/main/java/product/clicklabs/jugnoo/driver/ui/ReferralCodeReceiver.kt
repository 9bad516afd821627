/*
 * Reacts to broadcasts whose action equals ACTION_BRANCH_REFERRAL_CODE, ignoring case, by asking
 * DriverSetupFragment to fill in the referral code.
 */
package product.clicklabs.jugnoo.driver.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ReferralCodeReceiver(private val fragment: DriverSetupFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && "ACTION_BRANCH_REFERRAL_CODE".equals(intent.action, ignoreCase = true)) {
            // Skips the update when the fragment currently has no view.
            if (fragment.view != null) {
                fragment.setReferralCodeFromBranch()
            }
        }
    }
}
