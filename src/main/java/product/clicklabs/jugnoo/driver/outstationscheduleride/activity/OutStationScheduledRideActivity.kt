/*
 * Shows the driver's active outstation scheduled rides in a list and lets the driver accept one.
 * onCreate sets up the toolbar and adapter first, then loads the rides through
 * SHOW_OUTSTATION_DRIVER_SCHEDULES; a swipe or a tap on the empty-list text loads them again. A
 * successful load replaces both scheduleRideList and the adapter's rows, and the empty-list text
 * is then recomputed from the adapter's item count. Accepting a ride sends its pickup id through
 * ACCEPT_ACTIVE_SCHEDULE_RIDES, removes the row on success, and opens ScheduledRidesActivity after
 * the confirmation popup.
 */
package product.clicklabs.jugnoo.driver.outstationscheduleride.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import java.util.HashMap
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.outstationscheduleride.adapter.OutStationScheduledRidesAdapter
import product.clicklabs.jugnoo.driver.scheduleride.activity.ScheduledRidesActivity
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRideModel
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduledRidesResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup

class OutStationScheduledRideActivity : BaseFragmentActivity(), OutStationScheduledRidesAdapter.Callback {
    private var scheduledRidesAdapter: OutStationScheduledRidesAdapter? = null
    /**
     * The last list received from the server. The accept flow removes rows from it, and on a
     * rejected accept the adapter is redrawn from it.
     */
    var scheduleRideList: ArrayList<ScheduledRideModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_station_shedule_ride)
        setToolBar()
        // Starts empty so that the accept flow has a list to work on before the first load
        // returns.
        scheduleRideList = ArrayList()
        setAdapter()
        // Kept hidden until the first load decides whether there are any rides.
        findViewById<TextView>(R.id.tvNoScheduledRides).visibility = View.GONE
        getScheduledRidesApi(false)
        // The empty-list text doubles as a retry control and reloads with the non-swipe flag.
        findViewById<TextView>(R.id.tvNoScheduledRides).setOnClickListener { getScheduledRidesApi(false) }
        // Passes true, which only inverts the second ApiCommonKt constructor flag; the request
        // itself is the same.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getScheduledRidesApi(true) }
    }

    /**
     * User define method used to set custom toolbar for this Activity
     */
    private fun setToolBar() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { onBackPressed() }
        val title = intent.getStringExtra("screen_title")
        // Falls back to the default active-scheduled-rides title when the launching intent carries
        // no screen_title extra.
        findViewById<TextView>(R.id.title).text = title ?: getString(R.string.outstation_scheduled_ride_screen_tv_active_scheduled_rides)
    }

    /**
     * User defined method used for setting RecyclerView adapter
     */
    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rvScheduledRides).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Without user data no adapter is created. Later setList calls are then skipped through
        // the safe call, and setNoScheduledRidesText shows the empty text.
        if (Data.userData != null) {
            scheduledRidesAdapter = OutStationScheduledRidesAdapter(Data.userData!!.currency, this)
            findViewById<RecyclerView>(R.id.rvScheduledRides).adapter = scheduledRidesAdapter
        }
    }

    /**
     * User defined method used for call the API to get active schedule rides of driver
     */
    private fun getScheduledRidesApi(fromSwipe: Boolean) {
        try {
            val params = HashMap<String, String>()
            // No request parameters are added, and fromSwipe only flips the second constructor
            // flag.
            ApiCommonKt<ScheduledRidesResponse>(this, !fromSwipe, false, true).execute(params,
                ApiName.SHOW_OUTSTATION_DRIVER_SCHEDULES, object : APICommonCallbackKotlin<ScheduledRidesResponse>() {
                override fun onSuccess(t: ScheduledRidesResponse?, message: String?, flag: Int) {
                    // A null body is ignored, which leaves the list and the empty text as they
                    // were.
                    if (t != null) {
                        // Only ACTION_COMPLETE replaces the rows. Any other flag shows the server
                        // message and keeps the previous rows.
                        if (flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                            scheduleRideList = t.scheduledRideModels
                            scheduledRidesAdapter?.setList(t.scheduledRideModels)
                            setNoScheduledRidesText()
                        } else {
                            DialogPopup.alertPopup(this@OutStationScheduledRideActivity, "", message)
                        }
                    }
                }

                override fun onError(t: ScheduledRidesResponse?, message: String?, flag: Int): Boolean {
                    // On failure the empty text appears only if the adapter has no rows, which
                    // gives the driver the tap-to-retry path.
                    setNoScheduledRidesText()
                    return false
                }

                override fun onFinish() {
                    super.onFinish()
                    // Stops the pull-to-refresh spinner once the request finishes, so a swipe does
                    // not leave it spinning.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * User defined method used for set not scheduled rides if not exists
     */
    private fun setNoScheduledRidesText() {
        // The <= 0 check together with the null check covers both a missing adapter and an empty
        // list.
        if (scheduledRidesAdapter == null || scheduledRidesAdapter!!.itemCount <= 0) {
            findViewById<TextView>(R.id.tvNoScheduledRides).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoScheduledRides).visibility = View.GONE
        }
    }

    /**
     * Accepts the ride at position by its pickupId, sending the access token along with the
     * default parameters.
     */
    override fun onScheduleRideRequestAcceptClick(position: Int, scheduledRideModel: ScheduledRideModel) {
        val params = HashMap<String, String>()
        params["access_token"] = JSONParser.getAccessTokenPair(this).first
        params["pickup_id"] = scheduledRideModel.pickupId.toString()
        HomeUtil.putDefaultParams(params)
        ApiCommonKt<FeedCommonResponseKotlin>(this, true, false, false).execute(params, ApiName.ACCEPT_ACTIVE_SCHEDULE_RIDES,
            object : APICommonCallbackKotlin<FeedCommonResponseKotlin>() {
                override fun onSuccess(t: FeedCommonResponseKotlin?, message: String?, flag: Int) {
                    if (t != null) {
                        if (flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                            // Removes the row at position from both the adapter and
                            // scheduleRideList, so position must still match the list it was
                            // clicked in.
                            scheduledRidesAdapter!!.itemRemovedAt(position, scheduleRideList)
                            DialogPopup.alertPopupWithListener(this@OutStationScheduledRideActivity, "", message) {
                                // The app moves to ScheduledRidesActivity only after the driver
                                // dismisses the success popup.
                                startActivity(Intent(this@OutStationScheduledRideActivity, ScheduledRidesActivity::class.java))
                                overridePendingTransition(R.anim.right_in, R.anim.right_out)
                            }
                        } else {
                            // Once the failure message is dismissed, the adapter is reset from
                            // scheduleRideList, so it shows the list as last stored.
                            DialogPopup.alertPopupWithListener(this@OutStationScheduledRideActivity, "", message) { scheduledRidesAdapter?.setList(scheduleRideList) }
                        }
                    }
                }

                override fun onError(t: FeedCommonResponseKotlin?, message: String?, flag: Int): Boolean {
                    // Shows the error message only; the list is left unchanged.
                    DialogPopup.alertPopup(this@OutStationScheduledRideActivity, "", message)
                    return false
                }
            }
        )
    }

    override fun onDeleteScheduleClick(position: Int, scheduledRideModel: ScheduledRideModel) {}
}
