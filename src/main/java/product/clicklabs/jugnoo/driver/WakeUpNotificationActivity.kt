/*
 * Shows the assigned customer entries with status 0 on a woken screen and rings for the first
 * entry. onCreate loads that list from Data and closes at once if it is empty. Otherwise it sets
 * Data.lockOpened, calls Utils to turn the screen on, binds the adapter and starts the ring one
 * second later. An "UPDATE_NOTIFICATION_LIST" broadcast turns the screen off and ends the task,
 * and onDestroy clears the flag and unregisters the receiver.
 */
package product.clicklabs.jugnoo.driver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo
import product.clicklabs.jugnoo.driver.home.adapters.NewWakeUpRequestAdapter
import product.clicklabs.jugnoo.driver.utils.Utils

class WakeUpNotificationActivity : AppCompatActivity()
{
    private var customerInfo: ArrayList<CustomerInfo>? = null
    private var newRequestAdapter: NewWakeUpRequestAdapter? = null
    private var message: String = ""
    /**
     * finishAffinity closes this activity and any below it in the task that share its affinity,
     * not only this screen.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Utils.turnScreenOffAndKeyguardOn(context);
            finishAffinity();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wake_up_notification)
        // The receiver is registered before the empty-list exit below, so every path, the early
        // finish() included, reaches the unregister in onDestroy.
        registerReceiver(broadcastReceiver, IntentFilter("UPDATE_NOTIFICATION_LIST"))
        customerInfo = Data.getAssignedCustomerInfosListForStatus(0);
        // The `!!` throws if Data returns null rather than an empty list.
        if (customerInfo!!.size < 1) {
            GCMIntentService.stopRing(false, this)
            GCMIntentService.clearNotifications(this);
            finish()
            return;
        }
        if (newRequestAdapter == null) {
            newRequestAdapter = customerInfo?.let { NewWakeUpRequestAdapter(it, this) }
        }
        Data.lockOpened = true
        Utils.turnScreenOnAndKeyguardOff(this)
        resetRecyclerview();
        customerInfo?.let {
            if(it.size > 0)
            {
                // After the 1000 ms delay, the ring uses element 0 of the list loaded here, even
                // if Data has changed since.
                Handler(Looper.getMainLooper()).postDelayed({
                    GCMIntentService.startRing(
                        this, customerInfo!![0].engagementId.toString(),
                        customerInfo!![0].rideType
                    )
                }, 1000)
            }
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    //RESETTING THE RECYCLERVIEW
    private fun resetRecyclerview() {
        // The adapter and layout manager are cleared before being set again so the list is bound
        // from scratch.
        findViewById<RecyclerView>(R.id.driverNotificationRideRequestsList).adapter = null
        findViewById<RecyclerView>(R.id.driverNotificationRideRequestsList).layoutManager = null

        findViewById<RecyclerView>(R.id.driverNotificationRideRequestsList).adapter = newRequestAdapter
        findViewById<RecyclerView>(R.id.driverNotificationRideRequestsList).layoutManager = LinearLayoutManager(this)
        // The adapter gets a fresh query from Data, not the customerInfo snapshot taken in
        // onCreate.
        newRequestAdapter!!.setResults(Data.getAssignedCustomerInfosListForStatus(0))
        newRequestAdapter?.notifyDataSetChanged()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        Data.lockOpened = false
        unregisterReceiver(broadcastReceiver)
    }
}
