/*
 * Shows a driver's branding task history as a list that loads page by page and passes the benefit
 * amounts from each response to the host activity. After the view is created, the view model is
 * fetched, the RecyclerView is set up and the page at offset 0 is requested. Each response is
 * appended to one shared task list, which is then pushed into the adapter. The host calls onScroll
 * to ask for the next page and refreshHistory to start again from offset 0.
 */
package product.clicklabs.jugnoo.driver.home.branding.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_branding_history.view.*
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fragments.BaseFragment
import product.clicklabs.jugnoo.driver.home.branding.adapter.BrandingTaskAdapter
import product.clicklabs.jugnoo.driver.home.branding.viewmodel.BrandingHistoryViewModel
import product.clicklabs.jugnoo.driver.retrofit.model.BrandingTask
import product.clicklabs.jugnoo.driver.retrofit.model.BrandingTaskData
import product.clicklabs.jugnoo.driver.utils.Log

class BrandingHistoryFragment : BaseFragment() {

    private lateinit var rootView: View
    private var brandingTaskAdapter: BrandingTaskAdapter? = null
    private lateinit var viewModel: BrandingHistoryViewModel
    /**
     * Holds every page loaded so far; this same list is given to the adapter and later passed to
     * its updateList.
     */
    private var taskList = ArrayList<BrandingTaskData>()
    /**
     * The start offset of the page to request; it grows in steps of PAGE_SIZE (0, 10, 20 and so
     * on).
     */
    private var offset = 0
    /**
     * Set to false once a response holds fewer than PAGE_SIZE tasks; onScroll then asks for no
     * more pages.
     */
    private var isMoreDataAvailable = true

    companion object {
        /**
         * As a companion var, this value is shared by every instance and also sets the step of
         * each offset.
         */
        var PAGE_SIZE = 10
        fun newInstance(): BrandingHistoryFragment {
            return BrandingHistoryFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_branding_history, container, false) as ViewGroup
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BrandingHistoryViewModel::class.java)
        setRecyclerView()
        // The RecyclerView and adapter are set up before the first request, so updateList always
        // finds an adapter.
        getTaskHistory()
    }

    override fun getTitle(): String {
        return ""
    }

    private fun getTaskHistory() {
        // A null LiveData means nothing is requested or shown. If the view model returns a
        // LiveData that already has an observer, no second one is added, so each emission is
        // handled only once.
        viewModel.getBrandingTask(requireActivity(), offset)?.let { liveData ->
            // Observe only once per LiveData instance
            if (!liveData.hasObservers()) {
                liveData.observe(
                    this,
                    Observer<BrandingTask> {
                        (context as HistoryDataReceived).onAmountReceived(
                            it.brandingData.selfBrandBenefitAmt,
                            it.brandingData.benefitAmt,
                            it.brandingData.benefitTxt,
                            it.brandingData.selfBrandBenefitTxt
                        )
                        Log.e("LIST COUNT", "" + it.brandingData.brandingTaskData.size)
                        // Example: a page of 7 tasks with PAGE_SIZE 10 is taken as the last page,
                        // and paging stops.
                        if (it.brandingData.brandingTaskData.size < PAGE_SIZE)
                            isMoreDataAvailable = false
                        // Pages are appended, which is why refreshHistory clears the list before
                        // it fetches again.
                        taskList.addAll(it.brandingData.brandingTaskData)
                        updateList()
                    }
                )
            }
        }

    }

    fun refreshHistory() {
        isMoreDataAvailable = true
        offset = 0
        taskList.clear()
        getTaskHistory()
    }

    fun onScroll(){
        val layoutManager = rootView.rvHistory.layoutManager as LinearLayoutManager
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // Example: with 10 items loaded and item 9 as the last visible one, 9 + 1 == 10, so offset
        // moves to 10 and the next page is requested.
        if (totalItemCount == lastVisibleItem + 1 && isMoreDataAvailable) {
            offset += PAGE_SIZE
            getTaskHistory()
        }
    }

    private fun setRecyclerView() {
        rootView.rvHistory.isNestedScrollingEnabled = false
        // The loading text stays until the first response makes updateList replace it.
        view!!.tvHistory.text =
            getString(R.string.branding_history_screen_tv_loading)
        rootView.rvHistory.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        brandingTaskAdapter =
            BrandingTaskAdapter(activity as Activity, rootView.rvHistory, object : BrandingTaskAdapter.BrandingTaskListener {
            }, taskList)
        rootView.rvHistory.adapter = brandingTaskAdapter
    }

    private fun updateList(){
        // An empty result hides the list and shows the "no task added yet" text instead.
        if(taskList.isNotEmpty()) {
            rootView.rvHistory.visibility = View.VISIBLE
            view!!.tvHistory.text = getString(R.string.history)
            brandingTaskAdapter!!.updateList(taskList)
        }
        else {
            rootView.rvHistory.visibility = View.GONE
            view!!.tvHistory.text =
                getString(R.string.branding_history_screen_tv_no_task_added_yet)
        }
    }

    interface HistoryDataReceived {
        fun onAmountReceived(
            selfBrandingBenefitAmt: Double,
            benefitAmount: Double,
            benefitTxt: String,
            selfBrandingBenefitTxt: String
        )
    }
}
