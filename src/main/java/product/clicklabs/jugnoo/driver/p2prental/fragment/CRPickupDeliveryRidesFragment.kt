/*
 * Hosts the car-rental pickup and delivery list screen and passes its events to the host. onAttach
 * takes the host context as the Callback if it implements it. onViewCreated builds the adapter and
 * connects pull-to-refresh to that callback. Ride data comes from outside through updateAdapter,
 * which needs the view to exist because it calls requireView. Start and cancel taps come up from
 * the adapter and are passed on unchanged, so the fragment keeps no ride state of its own.
 */
package product.clicklabs.jugnoo.driver.p2prental.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fragments.BaseFragment
import product.clicklabs.jugnoo.driver.p2prental.adapter.CRPickupDeliveryRidesAdapter
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide

class CRPickupDeliveryRidesFragment : BaseFragment(), CRPickupDeliveryRidesAdapter.Callback {
    /**
     * Stays null if the host context does not implement Callback. In that case refresh, start and
     * cancel events are dropped without any error.
     */
    private var callback: Callback? = null
    /**
     * Created in setAdapter during onViewCreated. Before that, updateAdapter skips setList, then
     * throws from requireView.
     */
    private var crPickupDeliveryRidesAdapter: CRPickupDeliveryRidesAdapter? = null

    companion object {
        /**
         * The arguments bundle is empty, so the fragment takes no parameters.
         */
        fun newInstance(): CRPickupDeliveryRidesFragment {
            val args = Bundle()
            val fragment = CRPickupDeliveryRidesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_cr_pickup_delivery_rides, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        // The empty-state text starts hidden. It only appears after updateAdapter finds the list
        // has no rows.
        requireView().findViewById<TextView>(R.id.tvNoCRPickupDeliveryRides).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // The refresh layout itself is handed to the host. The fragment never resets the
                // layout's refreshing state.
                callback?.onSwipeCRPickupDeliveryRidesRefresh(requireView().findViewById(R.id.swipeRefreshLayout))
            }
    }

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvCRPickupDeliveryRides).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The fragment is the adapter's Callback, so row taps reach the two override methods
        // below.
        crPickupDeliveryRidesAdapter = CRPickupDeliveryRidesAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvCRPickupDeliveryRides).adapter =
            crPickupDeliveryRidesAdapter
    }

    fun updateAdapter(crPickupDeliveryRide: ArrayList<CRPickupDeliveryRide>?) {
        crPickupDeliveryRidesAdapter?.setList(crPickupDeliveryRide)
        // itemCount is 0 for a null or empty list, and the elvis covers an adapter that was never
        // created. For example, an empty list gives 0 > 0, which is false, so the empty-state text
        // is shown.
        if (crPickupDeliveryRidesAdapter?.itemCount ?: 0 > 0) {
            requireView().findViewById<TextView>(R.id.tvNoCRPickupDeliveryRides).visibility =
                View.GONE
        } else requireView().findViewById<TextView>(R.id.tvNoCRPickupDeliveryRides).visibility =
            View.VISIBLE
    }

    override fun getTitle(): String {
        return getString(R.string.cr_pickup_delivery_screen_tv_car_rental)
    }

    override fun onStartCRPickupDeliveryRideClick(
        position: Int,
        crPickupDeliveryRide: CRPickupDeliveryRide
    ) {
        // Forwarded unchanged. If the host did not implement Callback, the tap is ignored.
        callback?.onStartCRPickupDeliveryRideClick(position, crPickupDeliveryRide)
    }

    override fun onCancelCRPickupDeliveryRideClick(
        position: Int,
        crPickupDeliveryRide: CRPickupDeliveryRide
    ) {
        callback?.onCancelCRPickupDeliveryRideClick(position, crPickupDeliveryRide)
    }

    /**
     * The host context must implement this interface. onAttach looks for it there, and any other
     * host gets no events.
     */
    interface Callback {
        fun onSwipeCRPickupDeliveryRidesRefresh(swipeRefreshLayout: SwipeRefreshLayout)
        fun onStartCRPickupDeliveryRideClick(
            position: Int,
            crPickupDeliveryRide: CRPickupDeliveryRide
        )

        fun onCancelCRPickupDeliveryRideClick(
            position: Int,
            crPickupDeliveryRide: CRPickupDeliveryRide
        )
    }

}
