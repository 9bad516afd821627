/*
 * Shows a driver's upcoming scheduled work in a tabbed pager, with one tab for scheduled rides and
 * one for car rental pickup and delivery rides, depending on which services the user data enables.
 * Each resume or swipe refresh fetches a single schedules response, and its two lists are fed to
 * whichever fragments the pager holds. The fragments report user actions back through their
 * Callback interfaces, and the activity confirms each action in a dialog before calling the
 * delete, cancel or start endpoint. Successful delete and cancel calls refetch the list, while a
 * successful start advances the ride's local status and opens its tracking screen.
 */
package product.clicklabs.jugnoo.driver.scheduleride.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.p2prental.activity.CRPickupDeliveryRideTrackingActivity
import product.clicklabs.jugnoo.driver.p2prental.fragment.CRPickupDeliveryRidesFragment
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide
import product.clicklabs.jugnoo.driver.p2prental.model.CarRentalEngagementStatus
import product.clicklabs.jugnoo.driver.scheduleride.adapter.ScheduledRidesFragmentAdapter
import product.clicklabs.jugnoo.driver.scheduleride.fragment.ScheduledRidesFragment
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRideModel
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRidesResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup

/**
 * Acts as the callback target for both fragments, so the network calls and confirmation dialogs
 * for both lists are made from here.
 */
class ScheduledRidesActivity : BaseFragmentActivity(),
    ScheduledRidesFragment.Callback, CRPickupDeliveryRidesFragment.Callback {

    companion object{
        /**
         * Extra read in onCreate to pick the tab that is selected when the screen opens; a missing
         * extra selects tab 0.
         */
        const val KEY_OPEN_TAB_POSITION = "openTabPosition"

        /**
         * Builds the launch intent; openTabPosition defaults to 0, the first page of the pager.
         */
        fun createIntent(context: Context, openTabPosition:Int = 0):Intent{
            return Intent(context, ScheduledRidesActivity::class.java)
                .putExtra(KEY_OPEN_TAB_POSITION, openTabPosition)
        }
    }

    /**
     * Created once by initScheduledRidesFragmentAdapter; the isInitialized checks on these three
     * lateinit fields keep one instance of each per activity, so the fragments placed in the pager
     * are the same objects that updateFragments later fills.
     */
    private lateinit var scheduledRidesFragmentAdapter: ScheduledRidesFragmentAdapter
    private lateinit var scheduledRidesFragment: ScheduledRidesFragment
    private lateinit var crPickupDeliveryRidesFragment: CRPickupDeliveryRidesFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scheduled_rides)
        setToolBar()

        // The adapter must be set before setupWithViewPager so the tab layout can build its tabs
        // from the adapter's pages; building the adapter also sets the tab layout's visibility,
        // which needs setContentView to have run first.
        findViewById<ViewPager>(R.id.viewPager).adapter = initScheduledRidesFragmentAdapter()
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Selects the tab passed through KEY_OPEN_TAB_POSITION; when the pager holds a single
        // fragment, position 0 is that fragment.
        findViewById<ViewPager>(R.id.viewPager).currentItem = intent.getIntExtra(KEY_OPEN_TAB_POSITION, 0)
    }

    /**
     * The back arrow behaves like the system back action, and the title is fixed.
     */
    private fun setToolBar(){
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.title).text = getString(R.string.scheduled_rides_screen_tv_scheduled_rides)
    }


    /**
     * Lazily creates the pager adapter once; checkForEnabledServices decides which fragments it
     * holds and also hides or shows the tab strip.
     */
    private fun initScheduledRidesFragmentAdapter(): ScheduledRidesFragmentAdapter {
        if(!::scheduledRidesFragmentAdapter.isInitialized){
            scheduledRidesFragmentAdapter = ScheduledRidesFragmentAdapter(
                this,
                checkForEnabledServices(),
                supportFragmentManager
            )
        }
        return scheduledRidesFragmentAdapter
    }

    /**
     * Returns the memoized scheduled rides fragment and creates it on first use; both
     * checkForEnabledServices and updateFragments go through here, so they share one instance.
     */
    private fun initScheduledRidesFragment():ScheduledRidesFragment{
        if(!::scheduledRidesFragment.isInitialized){
            scheduledRidesFragment = ScheduledRidesFragment.newInstance()
        }
        return scheduledRidesFragment
    }

    /**
     * Same memoization for the car rental pickup and delivery fragment.
     */
    private fun initCRPickupDeliveryRidesFragment():CRPickupDeliveryRidesFragment{
        if(!::crPickupDeliveryRidesFragment.isInitialized){
            crPickupDeliveryRidesFragment = CRPickupDeliveryRidesFragment.newInstance()
        }
        return crPickupDeliveryRidesFragment
    }

    /**
     * Fetches all schedules and pushes the result into the fragments. With a SwipeRefreshLayout
     * the spinner is turned on here and turned off on every exit path: success, error and
     * exception. onResume, the Refresh button in the start dialog and successful delete or cancel
     * calls pass no layout, and the two swipe callbacks pass theirs.
     */
    private fun getScheduledRidesApi(swipeRefreshLayout: SwipeRefreshLayout? = null){
        try {
            val params = HashMap<String, String>()
            swipeRefreshLayout?.let { it.isRefreshing = true }
            // the loader is shown only when no swipe refresh indicator is present
            ApiCommonKt<ScheduledRidesResponse>(this,
                swipeRefreshLayout == null, onOffline = true)
                .execute(params, ApiName.SHOW_DRIVER_SCHEDULES,
                object : APICommonCallbackKotlin<ScheduledRidesResponse>() {
                    override fun onSuccess(
                        scheduledRidesResponse: ScheduledRidesResponse?,
                        message: String?,
                        flag: Int
                    ) {
                        // Only the ACTION_COMPLETE flag counts as success; any other flag leaves
                        // the lists as they were and shows the server's message.
                        if (ApiResponseFlags.ACTION_COMPLETE.getKOrdinal() == flag) {
                            updateFragments(scheduledRidesResponse)
                        } else {
                            DialogPopup.alertPopup(this@ScheduledRidesActivity, "", message)
                        }
                        swipeRefreshLayout?.let { it.isRefreshing = false }
                    }

                    override fun onError(
                        scheduledRidesResponse: ScheduledRidesResponse?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        // On error the fragments are still updated, with a null response, so each
                        // one receives a null list.
                        updateFragments()
                        swipeRefreshLayout?.let { it.isRefreshing = false }
                        return false
                    }
                })
        } catch (e: Exception) {
            // An exception thrown while building or starting the call still stops the swipe
            // spinner.
            e.printStackTrace()
            swipeRefreshLayout?.let { it.isRefreshing = false }
        }

    }

    /**
     * Routes the response lists using the same three service cases as checkForEnabledServices, so
     * only fragments that sit in the pager are updated. For example, with an auto service enabled
     * and car rental disabled, only scheduledRideModels is used. If both services or neither are
     * enabled, the final branch feeds both lists. A null response gives null to each fragment.
     */
    private fun updateFragments(scheduledRidesResponse: ScheduledRidesResponse? = null){
        if(Data.userData.isAnyAutoServiceEnabled() && !Data.userData.isCarRentalEnabled()){
            initScheduledRidesFragment().updateAdapter(
                scheduledRidesResponse?.scheduledRideModels
            )
        }else if(!Data.userData.isAnyAutoServiceEnabled() && Data.userData.isCarRentalEnabled()){
            initCRPickupDeliveryRidesFragment().updateAdapter(
                scheduledRidesResponse?.crPickupDeliveryRides
            )
        }else{
            initScheduledRidesFragment().updateAdapter(
                scheduledRidesResponse?.scheduledRideModels
            )
            initCRPickupDeliveryRidesFragment().updateAdapter(
                scheduledRidesResponse?.crPickupDeliveryRides
            )
        }
    }

    /**
     * Picks the pager's pages from the enabled services. An auto service alone gives one scheduled
     * rides page, and car rental alone gives one pickup and delivery page. Any other combination,
     * including neither enabled, gives both pages in that order. The tab strip is hidden when
     * there is a single page and shown when there are two.
     */
    private fun checkForEnabledServices(): ArrayList<Fragment> {
        return if(Data.userData.isAnyAutoServiceEnabled() && !Data.userData.isCarRentalEnabled()){
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            arrayListOf(initScheduledRidesFragment())
        }else if(!Data.userData.isAnyAutoServiceEnabled() && Data.userData.isCarRentalEnabled()){
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            arrayListOf(initCRPickupDeliveryRidesFragment())
        }else{
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            arrayListOf(
                initScheduledRidesFragment(),
                initCRPickupDeliveryRidesFragment()
            )
        }
    }

    /**
     * Asks for confirmation first; the delete request is sent only from the dialog's positive
     * action, and the position argument is not used.
     */
    override fun onDeleteScheduleClick(position: Int, scheduledRideModel: ScheduledRideModel) {
        DialogPopup.alertPopupTwoButtonsWithListeners(this,
            getString(R.string.scheduled_rides_screen_alert_are_you_sure_you_want_to_delete_this_schedule)){
            deleteScheduleApi(scheduledRideModel)
        }
    }

    /**
     * Refetches each time the screen comes to the foreground, including right after onCreate and
     * after returning from the tracking screen.
     */
    override fun onResume() {
        getScheduledRidesApi()
        super.onResume()
    }

    /**
     * Removes one scheduled pickup, identified by its pickupId, with is_driver set to "1"; the
     * loader is shown during the call.
     */
    private fun deleteScheduleApi(scheduledRideModel: ScheduledRideModel){
        val params = HashMap<String, String>()
        params["pickup_id"] = scheduledRideModel.pickupId.toString()
        params["is_driver"] = "1"

        ApiCommonKt<FeedCommonResponseKotlin>(this,
            true,
            onOffline = true)
            .execute(params, ApiName.REMOVE_PICKUP_SCHEDULE,
            object : APICommonCallbackKotlin<FeedCommonResponseKotlin>(){
                override fun onSuccess(
                    feedCommonResponseKotlin: FeedCommonResponseKotlin?,
                    message: String?,
                    flag: Int
                ) {
                    // A null response body shows nothing. Otherwise the server message is shown
                    // either way, and only ACTION_COMPLETE reloads the list so the deleted
                    // schedule disappears.
                    feedCommonResponseKotlin?.let {
                        if(ApiResponseFlags.ACTION_COMPLETE.getKOrdinal() == flag){
                            DialogPopup.alertPopup(
                                this@ScheduledRidesActivity, "", message)
                            getScheduledRidesApi()
                        }else{
                            DialogPopup.alertPopup(
                                this@ScheduledRidesActivity, "", message)
                        }
                    }
                }

                override fun onError(
                    feedCommonResponseKotlin: FeedCommonResponseKotlin?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    // The error path does nothing here beyond returning false.
                    return false
                }
            })
    }

    /**
     * Both swipe callbacks run the same fetch, so a pull on either tab reloads both lists.
     */
    override fun onSwipeScheduledRidesRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        getScheduledRidesApi(swipeRefreshLayout)
    }

    /**
     * Cancelling also needs confirmation; the cancel request is sent only from the dialog's
     * positive action.
     */
    override fun onCancelCRPickupDeliveryRideClick(
        position: Int,
        crPickupDeliveryRide: CRPickupDeliveryRide
    ) {
        DialogPopup.alertPopupTwoButtonsWithListeners(this,
            getString(R.string.scheduled_rides_screen_alert_are_you_sure_you_want_to_cancel_this_car_rental_pickup_delivery_ride)){
            cancelCRPickupDeliveryRideApi(crPickupDeliveryRide)
        }
    }

    override fun onStartCRPickupDeliveryRideClick(
        position: Int,
        crPickupDeliveryRide: CRPickupDeliveryRide
    ) {
        // A ride can be started only from PAID, which begins the pickup leg, or DROP_PENDING,
        // which begins the drop leg, and the driver confirms with the Start Ride button.
        if(crPickupDeliveryRide.engagementStatus == CarRentalEngagementStatus.PAID.pEngagementStatus ||
            crPickupDeliveryRide.engagementStatus == CarRentalEngagementStatus.DROP_PENDING.pEngagementStatus){
            DialogPopup.alertPopupTwoButtonsWithListeners(this,
                "",
                getString(R.string.scheduled_rides_screen_alert_please_reach_the_pickup_location_and_start_the_ride)
            , getString(R.string.start_ride),
            getString(R.string.cancel), {
                    startCRPickupDeliveryRideApi(crPickupDeliveryRide)
                }, {}, false, false
            )
        }else {
            // For every other status the driver is told to wait. RIDE_STARTED means the customer's
            // journey is still running, and any other status is treated as awaiting payment. The
            // Refresh button refetches the list so a status change on the server can be picked up.
            val message:Int =
                if(crPickupDeliveryRide.engagementStatus == CarRentalEngagementStatus.RIDE_STARTED.pEngagementStatus){
                    R.string.scheduled_rides_screen_alert_customer_journey_is_not_completed_yet_please_wait
                }else{
                    R.string.scheduled_rides_screen_alert_please_wait_for_customer_payment
                }
            DialogPopup.alertPopupTwoButtonsWithListeners(this,
                "",
                getString(message),
                getString(R.string.scheduled_rides_screen_tv_refresh),
                getString(R.string.cancel), {
                    getScheduledRidesApi()
                }, {}, false, false
            )
        }
    }

    override fun onSwipeCRPickupDeliveryRidesRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        getScheduledRidesApi(swipeRefreshLayout)
    }

    private fun cancelCRPickupDeliveryRideApi(crPickupDeliveryRide: CRPickupDeliveryRide){
        // No request is made without user data, since the access token comes from it.
        if(Data.userData == null)
            return
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        params["engagement_id"] = crPickupDeliveryRide.engagementId.toString()

        ApiCommon<FeedCommonResponse>(this)
            .execute(params, ApiName.CR_CANCEL_RIDE,
                object : APICommonCallback<FeedCommonResponse>(){
                    override fun onSuccess(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int
                    ) {
                        // The server message is shown for any flag, and the list is refetched only
                        // on ACTION_COMPLETE.
                        DialogPopup.alertPopup(this@ScheduledRidesActivity, "", message)
                        if (ApiResponseFlags.ACTION_COMPLETE.getKOrdinal() == flag) {
                            getScheduledRidesApi()
                        }
                    }

                    override fun onError(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    /**
     * Starts a PAID or DROP_PENDING ride on the server, sending the user's access token and the
     * engagement id.
     */
    private fun startCRPickupDeliveryRideApi(crPickupDeliveryRide: CRPickupDeliveryRide){
        if(Data.userData == null)
            return
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        params["engagement_id"] = crPickupDeliveryRide.engagementId.toString()

        ApiCommon<FeedCommonResponse>(this)
            .execute(params, ApiName.CR_START_RIDE,
                object : APICommonCallback<FeedCommonResponse>(){
                    override fun onSuccess(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int
                    ) {
                        if (ApiResponseFlags.ACTION_COMPLETE.getKOrdinal() == flag) {
                            DialogPopup.alertPopupWithListener(this@ScheduledRidesActivity, "",
                                message) {
                                // When the success dialog's listener runs, the local status is
                                // moved forward to match the started leg: PAID becomes
                                // PICKUP_STARTED and DROP_PENDING becomes DROP_STARTED, while
                                // other statuses stay as they are. The updated object is then
                                // handed to the tracking screen.
                                if(crPickupDeliveryRide.engagementStatus ==
                                    CarRentalEngagementStatus.PAID.pEngagementStatus){
                                    crPickupDeliveryRide.engagementStatus =
                                        CarRentalEngagementStatus.PICKUP_STARTED.pEngagementStatus
                                }else if(crPickupDeliveryRide.engagementStatus ==
                                    CarRentalEngagementStatus.DROP_PENDING.pEngagementStatus){
                                    crPickupDeliveryRide.engagementStatus =
                                        CarRentalEngagementStatus.DROP_STARTED.pEngagementStatus
                                }
                                openCRPickupDeliveryRideTrackingActivity(crPickupDeliveryRide)
                            }
                        } else {
                            DialogPopup.alertPopup(this@ScheduledRidesActivity, "", message)
                        }
                    }

                    override fun onError(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    /**
     * Opens the tracking screen for the given ride. This activity is not finished, so it stays on
     * the back stack and reloads its lists in onResume when the driver returns.
     */
    private fun openCRPickupDeliveryRideTrackingActivity(crPickupDeliveryRide: CRPickupDeliveryRide) {
        startActivity(CRPickupDeliveryRideTrackingActivity
            .createIntent(this, crPickupDeliveryRide))
    }
}
