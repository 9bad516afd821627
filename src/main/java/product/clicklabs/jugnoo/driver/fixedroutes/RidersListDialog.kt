/*
 * Shows one shared dialog listing the shuttle riders for the active stop, split into an onboarding
 * tab (riders picked up here) and an offboarding tab (riders dropped here). show() binds the views
 * and the adapter and stores the callback, then hands the data to updateList(). updateList()
 * caches that data so the tab listeners can re-filter without new input. checkAndSetData() syncs
 * the radio buttons to the shared isOnboardingList flag, filters through getListOfRiders(),
 * toggles the empty view and refreshes the tab counts. show() must run before updateList(),
 * because the lateinit views are only bound in show().
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.HashMap

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.RidersListAdapter
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RidersData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops

@SuppressLint("StaticFieldLeak")
object RidersListDialog {
    /**
     * Only one dialog is held at a time; each show() call replaces this reference.
     */
    private var dialog: Dialog? = null
    lateinit var callback: Callback
    lateinit var tvRides: AppCompatTextView
    lateinit var rvData: RecyclerView
    lateinit var rbOnboarding: AppCompatRadioButton
    lateinit var rbOffboarding: AppCompatRadioButton
    lateinit var tvNoData: AppCompatTextView
    lateinit var ivBack: AppCompatImageView
    lateinit var ridesAdapter: RidersListAdapter
    var isOnboardingList = true //true means riders onboarding, false means offboarding
    /**
     * These hold the inputs from the latest updateList() call and are read back whenever a tab is
     * clicked.
     */
    private var latestRiders: ArrayList<Riders> = ArrayList()
    private var latestStopId = 0
    private var latestAddresses: HashMap<Int, Stops> = HashMap()
    private var latestRidersData: RidersData? = null

    /**
     * Each of the four rider actions receives the stop, the rider and the ShuttleRideStatus type
     * that the action asks for.
     */
    interface Callback {
        fun openScanQRVerification(stop: Stops, rider: Riders, engagementStatus: Int)
        fun openOTPVerification(stop: Stops, rider: Riders, engagementStatus: Int)
        fun onCancelRideClicked(stop: Stops, rider: Riders, engagementStatus: Int)
        fun onOffboardRiderClicked(stop: Stops, rider: Riders, engagementStatus: Int)
        fun refreshList()
    }

    /**
     * riders may be null, and then both tab labels show without counts. The returned dialog lets
     * the caller dismiss it.
     */
    fun show(
        activity: Activity,
        callback: Callback,
        listOfAllRiders: ArrayList<Riders>,
        activeStop: Stops,
        hmAddresses: HashMap<Int, Stops>,
        riders: RidersData?,
    ): Dialog {
        dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog!!.window!!.attributes.windowAnimations = R.style.Animations_BottomInBottomOutSlow
        dialog!!.setContentView(R.layout.dialog_shuttle_riders)
        val lp = dialog!!.window!!.attributes
        lp.dimAmount = 0.6f
        lp.gravity = Gravity.CENTER
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog!!.setCancelable(true)
        // The back key can dismiss the dialog, but a touch outside it cannot.
        dialog!!.setCanceledOnTouchOutside(false)
        this.callback = callback
        // This id comes from the product.driver.toleka R class, while the other views use this
        // module's R.
        ivBack = dialog!!.findViewById(product.driver.toleka.R.id.ivBack)
        tvRides = dialog!!.findViewById(R.id.dialog_fixed_tv_heading)
        rvData = dialog!!.findViewById(R.id.dialog_fixed_rv_rides)
        tvNoData = dialog!!.findViewById(R.id.dialog_fixed_tv_no_data)
        rbOnboarding = dialog!!.findViewById(R.id.dialog_fixed_rb_onboarding)
        rbOffboarding = dialog!!.findViewById(R.id.dialog_fixed_rb_offboarding)
        
        // Row actions report the activeStop captured by this show() call. Later updateList() calls
        // change the filter but not this captured stop.
        ridesAdapter = RidersListAdapter(activity, hmAddresses, object : RidersListAdapter.Callback {
            override fun onScanClick(rider: Riders) {
                // Scan and OTP verification both ask for the STARTED status, cancel asks for
                // REJECTED_BY_DRIVER, and offboarding asks for ENDED.
                RidersListDialog.callback.openScanQRVerification(activeStop, rider, ShuttleRideStatus.STARTED.type)
            }
            override fun onOTPClick(rider: Riders) {
                RidersListDialog.callback.openOTPVerification(activeStop, rider, ShuttleRideStatus.STARTED.type)
            }
            
            override fun onCancelClick(rider: Riders) {
            	RidersListDialog.callback.onCancelRideClicked(activeStop, rider, ShuttleRideStatus.REJECTED_BY_DRIVER.type)
            }

            override fun onOffboardClick(rider: Riders) {
                RidersListDialog.callback.onOffboardRiderClicked(activeStop, rider, ShuttleRideStatus.ENDED.type)
            }
        })
        rvData.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvData.adapter = ridesAdapter

        // The back icon dismisses the dialog, which the cancelable flag also allows.
        ivBack.setOnClickListener { dialog!!.dismiss() }
        
        // The tab listeners re-filter the latest list and counts passed to updateList().
        rbOnboarding.setOnClickListener {
            isOnboardingList = true
            checkAndSetData(latestStopId, latestRiders, latestAddresses, latestRidersData)
        }
        
        rbOffboarding.setOnClickListener {
            isOnboardingList = false
            checkAndSetData(latestStopId, latestRiders, latestAddresses, latestRidersData)
        }
        
        //Setting initial counts of riders 
        if(riders != null && riders.onboardCustomerCount > 0) rbOnboarding.text =
            rbOnboarding.context.getString(R.string.shuttle_riders_screen_dialog_tv_onboarding) + " (" + riders.onboardCustomerCount + ")"
        else rbOnboarding.setText(R.string.shuttle_riders_screen_dialog_tv_onboarding)
        // Null data or a count of zero or less gives the bare label. For example, an
        // offboardCustomerCount of 2 gives the offboarding string followed by " (2)".
        if(riders != null && riders.offboardCustomerCount > 0) rbOffboarding.text =
                rbOffboarding.context.getString(R.string.shuttle_riders_screen_dialog_tv_offboarding) + " (" + riders.offboardCustomerCount + ")"
        else rbOffboarding.setText(R.string.shuttle_riders_screen_dialog_tv_offboarding)
        
        // The first render always goes through updateList(), so the caches are filled before any
        // tab click.
        updateList(listOfAllRiders, activeStop, hmAddresses, riders)
        dialog!!.show()
        return dialog!!
    }
    
    /**
     * Returns the number of riders shown for the current tab. updateList() uses that number to
     * decide whether to switch tabs.
     */
    private fun checkAndSetData(
        activeStopId: Int,
        listOfAllRiders: ArrayList<Riders>,
        hmAddresses: HashMap<Int, Stops>,
        ridersItem: RidersData?,
    ): Int {
        
        // The buttons are set explicitly so the checked state always matches the flag, including
        // after performClick().
        if (isOnboardingList) {
            rbOnboarding.isChecked = true
            rbOffboarding.isChecked = false
        } else {
            rbOnboarding.isChecked = false
            rbOffboarding.isChecked = true
        }
        val listOfRiders = getListOfRiders(activeStopId, listOfAllRiders)
        
        // When the list is empty, the adapter is not updated and keeps its old rows; they stay
        // hidden only because the list is GONE.
        if (listOfRiders.size > 0) {
            tvNoData.visibility = View.GONE
            rvData.visibility = View.VISIBLE
            ridesAdapter.setData(isOnboardingList, listOfRiders, hmAddresses)
        } else {
            tvNoData.visibility = View.VISIBLE
            rvData.visibility = View.GONE
        }
        //Setting counts of riders
	    if(ridersItem != null && ridersItem.onboardCustomerCount > 0) rbOnboarding.text =
                rbOnboarding.context.getString(R.string.shuttle_riders_screen_dialog_tv_onboarding) + " (" + ridersItem.onboardCustomerCount + ")"
	    else rbOnboarding.setText(R.string.shuttle_riders_screen_dialog_tv_onboarding)
	    // The same label rule as in show() is applied here, so each refresh shows the counts from
	    // the latest data.
	    if(ridersItem != null && ridersItem.offboardCustomerCount > 0) rbOffboarding.text =
                rbOffboarding.context.getString(R.string.shuttle_riders_screen_dialog_tv_offboarding) + " (" + ridersItem.offboardCustomerCount + ")"
	    else rbOffboarding.setText(R.string.shuttle_riders_screen_dialog_tv_offboarding)
        return listOfRiders.size
    }

    /**
     * Always resets to the onboarding tab. If no rider is picked up at this stop (size 0),
     * clicking offboarding sets the flag to false and filters by drop stop. If that is also empty,
     * the empty view shows with the offboarding tab checked.
     */
    fun updateList(listOfAllRiders: ArrayList<Riders>, activeStop: Stops, hmAddresses: HashMap<Int, Stops>, riders: RidersData?,) {
        latestRiders = listOfAllRiders
        latestStopId = activeStop.stopId
        latestAddresses = hmAddresses
        latestRidersData = riders
        isOnboardingList = true
        val size = checkAndSetData(activeStop.stopId, listOfAllRiders, hmAddresses, riders)
        if (size == 0)
            rbOffboarding.performClick()
    }
    
    /**
     * The result depends on the current isOnboardingList value. For stop 5, a rider with pickup 5
     * and drop 9 appears only in onboarding, and a rider with pickup 2 and drop 5 appears only in
     * offboarding. A rider whose pickup and drop stops are both 5 appears in both tabs.
     */
    fun getListOfRiders(currentStopId: Int, listOfAllRiders: ArrayList<Riders>): ArrayList<Riders> {
        val listOfSortedRiders: ArrayList<Riders> = ArrayList()
        for (rider in listOfAllRiders) {
            if (isOnboardingList) {
                if(currentStopId == rider.pickupStopId) listOfSortedRiders.add(rider)
            } else {
                if (currentStopId == rider.dropStopId) listOfSortedRiders.add(rider)
            }
        }
        return listOfSortedRiders
    }
    
}
