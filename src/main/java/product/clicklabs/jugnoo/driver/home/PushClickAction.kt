/*
 * Opens the chat screen for the current engagement when the "open_chat" preference is set and a
 * current customer exists. It then clears the flag, so later calls do nothing until the flag is
 * set again.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.content.Intent
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.chat.ChatActivity
import product.clicklabs.jugnoo.driver.utils.Prefs

object PushClickAction {

    fun performAction(activity: Activity){
        if(Prefs.with(activity).getBoolean("open_chat", false) && Data.getCurrentCustomerInfo() != null){
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("engagement_id", Data.getCurrentEngagementId())
            intent.putExtra("user_image", Data.getCurrentCustomerInfo().image)
            activity.startActivity(intent)
            Prefs.with(activity).save("open_chat", false)
        }

    }
}
