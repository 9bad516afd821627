/*
 * Shows the driver's scheduled rides in a vertical list and passes pull-to-refresh and delete taps
 * up to the hosting activity. The host receives these events only if it implements Callback, which
 * onAttach picks up. onViewCreated builds the adapter and wires the swipe listener. After that the
 * host pushes data in through updateAdapter, which also switches the empty-state message on or
 * off.
 */
package product.clicklabs.jugnoo.driver.scheduleride.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_scheduled_rides.*
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fragments.BaseFragment
import product.clicklabs.jugnoo.driver.scheduleride.adapter.ScheduledRidesAdapter
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRideModel

class ScheduledRidesFragment : BaseFragment(), ScheduledRidesAdapter.Callback {

    /**
     * Set only when the attaching context implements Callback; otherwise it stays null and refresh
     * and delete events are dropped without notice.
     */
    private var callback: Callback? = null
    private var scheduledRidesAdapter: ScheduledRidesAdapter? = null

    interface Callback {
        fun onSwipeScheduledRidesRefresh(swipeRefreshLayout: SwipeRefreshLayout)
        fun onDeleteScheduleClick(position: Int, scheduledRideModel: ScheduledRideModel)
    }

    companion object {
        fun newInstance(): ScheduledRidesFragment {
            val fragment = ScheduledRidesFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scheduled_rides, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()

        // Hidden at start so the empty message does not appear before the first updateAdapter call
        // has supplied any data.
        tvNoScheduledRides.visibility = View.GONE

        swipeRefreshLayout.setOnRefreshListener {
            // Hands the layout itself to the host, giving it direct access to the refresh
            // indicator.
            callback?.onSwipeScheduledRidesRefresh(swipeRefreshLayout)
        }
    }

    private fun setAdapter() {
        rvScheduledRides.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The currency is read from Data.userData once, when the adapter is built, and this
        // fragment is registered as the adapter's delete callback.
        scheduledRidesAdapter = ScheduledRidesAdapter(Data.userData.currency, this)
        rvScheduledRides.adapter = scheduledRidesAdapter
    }

    /**
     * Depends on onViewCreated having run: before then the adapter is null, so the list is
     * ignored, and the empty-state view does not exist yet.
     */
    fun updateAdapter(scheduledRideModels: ArrayList<ScheduledRideModel>?) {
        scheduledRidesAdapter?.let {
            it.setList(scheduledRideModels)
        }
        // A null adapter counts as zero items through the elvis default, so the empty message is
        // shown; only a positive item count hides it.
        if (scheduledRidesAdapter?.itemCount?:0 > 0) {
            tvNoScheduledRides.visibility = View.GONE
        } else {
            tvNoScheduledRides.visibility = View.VISIBLE
        }
    }

    override fun getTitle(): String {
        return getString(R.string.scheduled_rides_screen_tv_scheduled_rides)
    }

    /**
     * Relays the adapter's delete tap to the host unchanged, keeping the position exactly as the
     * adapter reported it.
     */
    override fun onDeleteScheduleClick(position: Int, scheduledRideModel: ScheduledRideModel) {
        callback?.onDeleteScheduleClick(position, scheduledRideModel)
    }
}
