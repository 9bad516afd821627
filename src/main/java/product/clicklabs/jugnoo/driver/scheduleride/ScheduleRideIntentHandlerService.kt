/*
 * Handles a driver's accept or decline of a scheduled ride on the IntentService worker thread. The
 * choice and the raw request text arrive through the intent that createIntent builds. The payload
 * is parsed with Gson to get pickupId. Accepting calls scheduleAcceptRequest synchronously and
 * broadcasts either the reply or the error message. Declining only broadcasts a cancel action.
 * Both paths stop the ringing alert.
 */
package product.clicklabs.jugnoo.driver.scheduleride

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest

import retrofit.mime.TypedByteArray

class ScheduleRideIntentHandlerService : IntentService("ScheduleRideIntentHandlerService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val manager = GCMIntentService.getNotificationManager(this, "Notifications")
        // Any value other than 1, including 0, takes the decline branch. A missing extra defaults
        // to 1, which accepts.
        val isAccept = intent.getIntExtra("is_accept", 1)
        val payload = intent.getStringExtra("payload")
        val gson = Gson()
        val scheduleRideRequest = ScheduleRideRequest.newInstance(payload!!, gson)
        if (isAccept == 1) {
            try {
                val params = HashMap<String, String>()
                params["access_token"] = JSONParser.getAccessTokenPair(this).first
                params["pickup_id"] = "" + scheduleRideRequest.pickupId
                HomeUtil.putDefaultParams(params)
                val response = RestClient.getApiServices().scheduleAcceptRequest(params)
                // The raw response bytes are turned into a string, so receivers get the server
                // reply as text.
                val res = String((response.body as TypedByteArray).bytes)
                val broadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_SCHEDULE_RIDE_ACCEPT_RESPONSE")
                broadcast.putExtra("response", res)
                broadcast.putExtra("payload", payload)
                broadcast.putExtra("pickup_id", scheduleRideRequest.pickupId)
                sendBroadcast(broadcast)
                // The notification id is pickupId. Only the success path cancels the notification
                // here, and the catch branch leaves it shown.
                manager?.cancel(scheduleRideRequest.pickupId!!.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                val broadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_SCHEDULE_RIDE_ACCEPT_RESPONSE")
                broadcast.putExtra("error", e.message)
                broadcast.putExtra("payload", payload)
                broadcast.putExtra("pickup_id", scheduleRideRequest.pickupId)
                sendBroadcast(broadcast)
            }

            // Runs after both the success and the failure outcome, so the alert stops either way.
            GCMIntentService.stopRing(true, this)
        } else {
            val broadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_SCHEDULE_RIDE_CANCEL_RESPONSE")
            broadcast.putExtra("payload", payload)
            broadcast.putExtra("pickup_id", scheduleRideRequest.pickupId)
            sendBroadcast(broadcast)
            manager?.cancel(scheduleRideRequest.pickupId!!.toInt())
            GCMIntentService.stopRing(true, this)
        }
    }

    companion object {

        /**
         * Builds the intent that starts this service, carrying the choice and the unparsed payload
         * that onHandleIntent reads.
         */
        fun createIntent(context: Context, isAccept: Int, payload: String): Intent {
            val intentAccept = Intent(context, ScheduleRideIntentHandlerService::class.java)
            intentAccept.putExtra("is_accept", isAccept)
            intentAccept.putExtra("payload", payload)
            return intentAccept
        }
    }
}
