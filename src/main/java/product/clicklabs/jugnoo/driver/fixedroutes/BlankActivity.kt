/*
 * Dispatches a notification tap without showing any screen of its own. It clears notifications,
 * forwards "ACCEPT" or "ACCEPTED" actions with all extras to DriverSplashActivity, then finishes.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity

class BlankActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this.getIntent()
        val action: Any? = (intent?.extras?.get("action"))
        GCMIntentService.clearNotifications(applicationContext)
        // Any other action value falls through, so only the notification clearing and finish()
        // happen.
        when(action!!) {
            "ACCEPT", "ACCEPTED" -> {
                val intentAccept = Intent(this, DriverSplashActivity::class.java)
                // Reorder-to-front reuses an existing splash instance instead of stacking another.
                intentAccept.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intentAccept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentAccept.putExtras(getIntent().extras!!)
                startActivity(intentAccept)
            }
        }
        finish()
    }

}
