/*
 * Shows pending pickup/delivery requests in a RecyclerView, each with a countdown in seconds and
 * accept/cancel buttons that forward to Callback. setList swaps the list, hides the RecyclerView
 * when the list is empty, and starts a one-second Handler loop. On each tick, updateProgress
 * rewrites the countdown on every holder in mBoundViewHolders, which tracks holders between bind
 * and recycle. Expired requests are removed from the list, their notifications are cancelled and
 * ringing is stopped. setList is then called again to redraw and reschedule.
 */
package product.clicklabs.jugnoo.driver.p2prental.adapter

import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.list_item_cr_pickup_delivery_request.view.*
import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Log

class CRPickupDeliveryRequestsAdapter(val rvCRPickupDeliveryRequests: RecyclerView, val callback: Callback?)
    : RecyclerView.Adapter<CRPickupDeliveryRequestsAdapter.ViewHolderCRPickupDeliveryRequest>() {

    /**
     * The list is held by reference, and updateProgress removes expired entries from this same
     * object, so the caller's list shrinks too.
     */
    private var crPickupDeliveryRequests: ArrayList<CRPickupDeliveryRequest>? = null
    private val TAG = CRPickupDeliveryRequestsAdapter::class.java.simpleName

    /**
     * Handler() attaches to the Looper of the thread that creates the adapter, so ticks run on
     * that thread.
     */
    private val handler = Handler()
    // Refreshes the countdowns every second while requests remain
    private val runnable = object : Runnable {
        override fun run() {
            // The loop ends itself once the list is null or empty; otherwise it reschedules itself
            // 1000 ms later.
            if (crPickupDeliveryRequests != null && crPickupDeliveryRequests!!.size > 0) {
                updateProgress()
                handler.postDelayed(this, 1000)
            } else {
                handler.removeCallbacks(this)
            }
        }
    }

    /**
     * Only holders in this set get countdown updates and expiry checks, so a request whose row has
     * not been bound is not checked until it is bound.
     */
    private val mBoundViewHolders = HashSet<CRPickupDeliveryRequestsAdapter.ViewHolderCRPickupDeliveryRequest>()

    fun setList(crPickupDeliveryRequests: ArrayList<CRPickupDeliveryRequest>?) {
        this.crPickupDeliveryRequests = crPickupDeliveryRequests
        // Old holders may still show rows of the previous list; notifyDataSetChanged rebinds
        // visible rows and re-adds their holders.
        mBoundViewHolders.clear()
        rvCRPickupDeliveryRequests.visibility = if (crPickupDeliveryRequests != null && crPickupDeliveryRequests.size > 0) View.VISIBLE else View.GONE

        // Pending ticks are removed before posting so that repeated setList calls do not pile up
        // extra loops.
        handler.removeCallbacks(runnable)
        if (crPickupDeliveryRequests != null && crPickupDeliveryRequests.size > 0) {
            handler.postDelayed(runnable, 1000)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCRPickupDeliveryRequest {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_cr_pickup_delivery_request, parent, false)
        return ViewHolderCRPickupDeliveryRequest(itemView)
    }

    override fun getItemCount(): Int {
        return crPickupDeliveryRequests?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolderCRPickupDeliveryRequest, position: Int) {
        // getItemCount returns 0 for a null list, so binding only happens while a list is set.
        val crPickupDeliveryRequest = crPickupDeliveryRequests!![position]
        holder.bind(position, crPickupDeliveryRequest)
        mBoundViewHolders.add(holder)
    }

    override fun onViewRecycled(holder: ViewHolderCRPickupDeliveryRequest) {
        super.onViewRecycled(holder)
        mBoundViewHolders.remove(holder)
    }

    inner class ViewHolderCRPickupDeliveryRequest(view: View) : RecyclerView.ViewHolder(view) {

        var crPickupDeliveryRequest: CRPickupDeliveryRequest? = null
        var position: Int? = null

        init {
            itemView.findViewById<TextView>(R.id.tvAccept).setOnClickListener {
                // adapterPosition is read at click time and can be -1 while the layout changes;
                // the indices check below drops such clicks.
                val position = adapterPosition
                if (this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests != null && this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests!!.size > 0) {
                    if (position in this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests!!.indices) {
                        callback?.onCRPickupDeliveryRequestAcceptClick(position, crPickupDeliveryRequests!![position])
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                val position = adapterPosition
                if (this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests != null && this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests!!.size > 0) {
                    if (position in this@CRPickupDeliveryRequestsAdapter.crPickupDeliveryRequests!!.indices) {
                        callback?.onCRPickupDeliveryRequestCancelClick(position, crPickupDeliveryRequests!![position])
                    }
                }
            }
        }

        fun bind(position: Int, crPickupDeliveryRequest: CRPickupDeliveryRequest) {
            this.crPickupDeliveryRequest = crPickupDeliveryRequest
            this.position = position

            itemView.apply {
                tvPickupId.text = context.getString(R.string.id) + ": " + crPickupDeliveryRequest.engagementId
                tvPickupAddress.text = crPickupDeliveryRequest.pickupAddress
                tvDropAddress.text = crPickupDeliveryRequest.dropAddress

                if (!TextUtils.isEmpty(crPickupDeliveryRequest.requestedStartTime)) {
                    tvPickupTime.visibility = View.VISIBLE
                    tvPickupTime.text = context.getString(R.string.cr_pickup_delivery_screen_tv_pickup_time_format,
                            DateOperations.convertDateViaFormat(DateOperations.utcToLocalWithTZFallback(crPickupDeliveryRequest.requestedStartTime))
                    )
                } else {
                    tvPickupTime.visibility = View.GONE
                }


                // Remaining time is timeoutLimit minus the time elapsed since startTime, all in
                // milliseconds. For example, a limit of 30000 started 12500 ms ago leaves 17500,
                // which is shown as "17" because integer division truncates.
                val remainingTime = crPickupDeliveryRequest.timeoutLimit!! - (System.currentTimeMillis() - crPickupDeliveryRequest.startTime!!)
                if (remainingTime > 0) {
                    tvTimeout.text = (remainingTime / 1000).toInt().toString()
                } else {
                    // Expired rows only show 0 here; they are removed on a later updateProgress
                    // tick.
                    tvTimeout.text = "0"
                }
            }
        }
    }

    fun updateProgress() {
        Log.i(TAG, "updateProgress")
        // Collects engagement ids of expired requests, so removal happens after the loop rather
        // than while mBoundViewHolders is iterated, since setList clears that set.
        val indexToRemove = ArrayList<Long>()
        mBoundViewHolders.forEach { holder ->
            if(holder.crPickupDeliveryRequest!=null){
                val root = holder.itemView
                val remainingTime = holder.crPickupDeliveryRequest!!.timeoutLimit!! - (System.currentTimeMillis() - holder.crPickupDeliveryRequest!!.startTime!!)

                if (remainingTime > 0) {
                    root.findViewById<TextView>(R.id.tvTimeout).text = (remainingTime / 1000).toInt().toString()
                } else {
                    indexToRemove.add(holder.crPickupDeliveryRequest!!.engagementId!!)
                }
            }
        }

        if(indexToRemove.size > 0){
            // Matching by engagement id removes every entry with that id, including duplicates.
            crPickupDeliveryRequests?.removeAll { crPickupDeliveryRequest: CRPickupDeliveryRequest ->
                indexToRemove.contains(crPickupDeliveryRequest.engagementId)
            }
            for (engId in indexToRemove){
                // Each notification id is the engagement id as Int, the same mapping the service
                // uses when it cancels.
                GCMIntentService.getNotificationManager(rvCRPickupDeliveryRequests.context, "Notifications").cancel(engId.toInt())
            }
            // Ringing is stopped once, however many requests expired in this tick.
            GCMIntentService.stopRing(true, rvCRPickupDeliveryRequests.context)
            // Re-running setList recomputes visibility, clears the bound holders and reschedules
            // the loop only if requests remain.
            setList(crPickupDeliveryRequests)
        }
    }

    /**
     * Clicks deliver the row's position at click time together with the request at that index in
     * the current list.
     */
    interface Callback {
        fun onCRPickupDeliveryRequestAcceptClick(position: Int?, crPickupDeliveryRequest: CRPickupDeliveryRequest?)

        fun onCRPickupDeliveryRequestCancelClick(position: Int?, crPickupDeliveryRequest: CRPickupDeliveryRequest?)
    }
}
