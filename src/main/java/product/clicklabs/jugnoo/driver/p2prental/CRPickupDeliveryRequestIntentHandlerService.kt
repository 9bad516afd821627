/*
 * Handles the driver's accept or cancel choice for a pickup/delivery request that arrives as an
 * Intent, usually built with createIntent. It parses the JSON payload into a
 * CRPickupDeliveryRequest, stops the ringing, and either calls the accept API synchronously on the
 * IntentService worker thread or skips the network. Both paths report the outcome by broadcasting
 * an action string that carries the original payload. The accept path then opens
 * BlankIntentHandlerActivity. The notification whose id is the engagement id is cancelled after a
 * successful accept or on cancel.
 */
package product.clicklabs.jugnoo.driver.p2prental

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import kotlin.text.Charsets
import product.clicklabs.jugnoo.driver.BlankIntentHandlerActivity
import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import retrofit.mime.TypedByteArray

class CRPickupDeliveryRequestIntentHandlerService : IntentService("CRPickupDeliveryRequestIntentHandlerService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val notificationManager: NotificationManager? = GCMIntentService.getNotificationManager(this, "Notifications")
            // The default of 1 treats an intent without this extra as an accept; any other value
            // takes the cancel branch.
            val isAccept = intent.getIntExtra("is_accept", 1)
            val payload = intent.getStringExtra("payload")
            val gson = Gson()
            // The payload must be present: a missing extra makes the non-null assertion throw
            // before anything is sent.
            val crPickupDeliveryRequest = CRPickupDeliveryRequest.newInstance(payload!!, gson)
            // Ringing is stopped before branching, so both accept and cancel silence it.
            GCMIntentService.stopRing(true, this)
            if (isAccept == 1) {
                try {
                    val params = HashMap<String, String>()
                    params["access_token"] = JSONParser.getAccessTokenPair(this).first
                    params["engagement_id"] = crPickupDeliveryRequest.engagementId.toString()
                    HomeUtil.putDefaultParams(params)
                    val response = RestClient.getApiServices().crAcceptRequest(params)
                    // The raw body bytes are decoded as UTF-8 and broadcast as text without being
                    // parsed here.
                    val responseStr = String((response.body as TypedByteArray).bytes, Charsets.UTF_8)
                    val intentBroadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_CR_PICKUP_DELIVERY_ACCEPT_RESPONSE")
                    intentBroadcast.putExtra("response", responseStr)
                    intentBroadcast.putExtra("payload", payload)
                    sendBroadcast(intentBroadcast)
                    // The notification id is the engagement id converted to Int, for example 123L
                    // gives 123. It is only cancelled when the call succeeds.
                    notificationManager?.cancel(crPickupDeliveryRequest.engagementId!!.toInt())
                } catch (e: Exception) {
                    // Any failure, whether from the network, the body cast or the access token
                    // lookup, is broadcast with the message under "error" instead of "response",
                    // so listeners can tell the outcomes apart by key.
                    e.printStackTrace()
                    val intentBroadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_CR_PICKUP_DELIVERY_ACCEPT_RESPONSE")
                    intentBroadcast.putExtra("error", e.message)
                    intentBroadcast.putExtra("payload", payload)
                    sendBroadcast(intentBroadcast)
                }
                // This launch runs after both success and failure of the accept call.
                val intentLocal = Intent(this, BlankIntentHandlerActivity::class.java)
                intentLocal.putExtra("intent_source", CRPickupDeliveryRequestIntentHandlerService::class.java.name)
                // NEW_TASK is required because the activity is started from a Service context
                // rather than an Activity.
                intentLocal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intentLocal)
            } else {
                val intentBroadcast = Intent("product.clicklabs.jugnoo.driver.INTENT_ACTION_CR_PICKUP_DELIVERY_CANCEL_RESPONSE")
                intentBroadcast.putExtra("payload", payload)
                sendBroadcast(intentBroadcast)
                notificationManager?.cancel(crPickupDeliveryRequest.engagementId!!.toInt())
            }
        }
    }

    companion object {
        /**
         * Writes the same extra keys that onHandleIntent reads: isAccept 1 accepts, and any other
         * value cancels.
         */
        fun createIntent(context: Context, isAccept: Int, payload: String) = Intent(context, CRPickupDeliveryRequestIntentHandlerService::class.java).apply {
            putExtra("is_accept", isAccept)
            putExtra("payload", payload)
        }
    }
}
