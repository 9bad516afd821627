/*
 * Runs a shuttle driver's journey on a fixed route and picks one of three bottom panels from
 * rideStatus: a request panel with a 60-second countdown and accept or reject, a start-ride
 * summary once the ride is accepted, and a paged list of stops with arrive, skip and end-ride
 * actions once it has started. An instant-ride form can replace any panel to book a walk-in
 * passenger between two stops. Route data arrives in the intent and is reloaded by
 * fetchAllRoutesApi or callAndHandleStateRestoreAPI. Each reload recomputes stop times and
 * lastReachedStop and then calls setData. The fields routes, lastReachedStop, activeStop and
 * listOfRiders are shared by every action. Rider changes go through markArriveStopApi, either
 * directly or after an OTP screen or QR scan returns in onActivityResult, and are followed by
 * fetchRidersApi, getCurrentActiveStop and setRouteStopAdapter in that order.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.google.zxing.integration.android.IntentIntegrator
import com.pelvenor.Country
import com.pelvenor.CountryPicker
import com.pelvenor.OnCountryPickerListener

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.GCMIntentService
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.LocationFetcher
import product.clicklabs.jugnoo.driver.LocationUpdate
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.RouteStopsAdapter
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.RouteStopsForRequestAdapter
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.StopsInfoWindowAdapter
import product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteOffboardCustomerDialog
import product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteRateCustomerDialog
import product.clicklabs.jugnoo.driver.fixedroutes.models.FetchAvailableSeats
import product.clicklabs.jugnoo.driver.fixedroutes.qrscanner.ScannerActivity
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RidersData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.StopStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.shuttle_route_details.activitys.RoutesStopsDetailActivity
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.CustomCountDownTimer
import product.clicklabs.jugnoo.driver.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.driver.utils.MapUtils
import product.clicklabs.jugnoo.driver.utils.OtpCircularView
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gradientText
import product.clicklabs.jugnoo.driver.utils.makeStatusBarTransparent
import product.clicklabs.jugnoo.driver.utils.setMarginTop
import product.clicklabs.jugnoo.driver.widgets.SimpleRatingBar

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * The listener interfaces let the stops adapter, the riders list dialog and the rate and offboard
 * dialogs call back into this activity. Those callbacks include arrive, skip, end ride, OTP or QR
 * verification, offboard and cancel.
 */
class FixedRouteHomeActivity : BaseFragmentActivity(), View.OnClickListener, OnMapReadyCallback,
    LocationUpdate, RouteStopsAdapter.RoutesListener, RidersListDialog.Callback,
    FixedRouteRateCustomerDialog.Callback, FixedRouteOffboardCustomerDialog.Callback {


    /**
     * Drop stop chosen in the instant-ride drop spinner. fetchSeatsApi and bookInstantRideApi
     * dereference it with !!, so both must run only after a drop stop has been selected.
     */
    var dropUpStopDetails: Stops? = null
    /**
     * Pickup stop chosen in the instant-ride pickup spinner. The drop spinner only gets its
     * adapter after a pickup is picked, so this is set before any drop selection fires.
     */
    var pickUpStopDetails: Stops? = null
    /**
     * Journey being shown. It is replaced from the intent, by fetchAllRoutesApi and by
     * callAndHandleStateRestoreAPI. Most methods dereference it or its stops with !!.
     */
    var routes: Routes? = null
    /**
     * Last riders response, kept even when its body is null. It is handed to RidersListDialog, and
     * its offboardCustomerCount decides what happens after a rating dialog closes.
     */
    private var riders: RidersData? = null
    /**
     * Measured height of whichever bottom panel is visible. setGoogleMapPadding adds 100 to it so
     * route bounds are never framed under the panel.
     */
    private var mapBottomPadding:Int = 0
    /**
     * Empty until the first seat response has been handled in setSeatUiData, so the first
     * fetchSeatsApi call of a screen sends an empty operator_id.
     */
    private var operatorId = ""

    /**
     * Holds a ShuttleRideStatus type; -1 when the intent carries none. setData only renders for
     * REQUESTED, ACCEPTED or STARTED and leaves the views untouched for any other value.
     */
    private var rideStatus = -1
    private var gMap: GoogleMap? = null
    private var highAccuracyLF: LocationFetcher? = null
    private var polyline: Polyline? = null
    private var polylineOption: PolylineOptions? = null
    /**
     * Created only in setMapUIAcceptedRequest when a non-zero Data position exists. Until then,
     * location updates move nothing on the map.
     */
    private var driverMarker: Marker? = null
    /**
     * Stop the pager scrolls to and the riders dialog works on. getCurrentActiveStop,
     * onArrivedClicked or the fallback in setRouteStopAdapter choose it.
     */
    private var activeStop: Stops? = null
    /**
     * Stop matching routes.lastArrivedStopId, or the stop just marked arrived or skipped in this
     * session. A null value means no stop has been reached yet.
     */
    private var lastReachedStop: Stops? = null
    /**
     * Riders of the journey, replaced as a whole on each successful fetchRidersApi. All pending
     * and done counts per stop are computed from this list.
     */
    private var listOfRiders = ArrayList<Riders>()
    private var ridersListDialog: Dialog? = null
    private var offboardCustomerDialog : FixedRouteOffboardCustomerDialog? = null
    private var rateCustomerDialog: FixedRouteRateCustomerDialog? = null
    /**
     * Back presses counted within a two-second window while a ride is started;
     * runnableBackPressReset sets it back to zero.
     */
    private var backPressedCount: Int = 0
    private var routeStopsAdapter: RouteStopsAdapter? = null

    /**
     * Stop markers in the same order as routes.stops. setRouteStopAdapter looks one up by
     * stopOrderId - 1, which lines up with the stop's position only when order ids run 1, 2, 3 in
     * list order.
     */
    private val stopMarkers: ArrayList<Marker?> by lazy { ArrayList<Marker?>() }
    /**
     * Zoom level and animation time, in milliseconds, used when zoomToStop centres on a marker.
     */
    private val stopMarkersZoomLevel = 14.0f
    private val stopMarkersZoomAnimTime = 300
    private var stopsInfoWindowAdapter : StopsInfoWindowAdapter? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set just before the riders refresh that follows a successful markArriveStopApi. It
     * suppresses the waiting-for-timer alert in getCurrentActiveStop once, and
     * getCurrentActiveStop resets it when that branch runs.
     */
    private var isFromOnBoardingScreen:Boolean = false
    /**
     * When true together with REQUESTED status, getIntentData accepts the ride without a tap.
     */
    private var autoAccept: Boolean = false

    /**
     * These three fields hold the stop, rider and engagement status while the QR scanner runs,
     * because the result comes back later in onActivityResult. They are also written to the saved
     * instance state so they survive the activity being recreated.
     */
    private var qrScanStop: Stops? = null
    private var qrScanRider: Riders? = null
    private var qrScanEngagementStatus: Int? = null

    /**
     * Main-looper handler used for the back-press reset and the delayed scroll on touching the
     * phone field.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Top system inset read in the insets listener and used to push the back and location buttons
     * below the status bar.
     */
    private var windowInsetTopMargin: Int = 0

    /**
     * Posted two seconds after each back press, so only a second press within that window counts
     * toward closing.
     */
    private val runnableBackPressReset = Runnable {
        backPressedCount = 0
    }

    /**
     * The fix is stored in the global HomeActivity.myLocation, which navigation, camera framing
     * and fetchAllRoutesApi read later. The driver marker is moved and turned to the fix's bearing
     * only when that marker exists.
     */
    override fun onLocationChanged(location: Location?, priority: Int) {
        HomeActivity.myLocation = location
        HomeActivity.myLocation?.let {  myLocation ->
            driverMarker?.position = LatLng(myLocation.latitude, myLocation.longitude)
            driverMarker?.rotation = myLocation.bearing
        }
    }

    /**
     * Single click dispatcher for the views registered in setViewListeners and setToolbar, keyed
     * by view id.
     */
    override fun onClick(v: View?) {
        val clickID = v?.id
        when (clickID) {
            R.id.ivBackBtn -> {
                // While the instant-ride form is open, back returns to the status panel through
                // setData, which hides the form in each of its branches, instead of leaving the
                // screen.
                if(findViewById<View>(R.id.fixed_route_instant_ride).visibility == View.VISIBLE) {
                    setData()
                    return
                }
                onBackPressed()
            }
            R.id.fixed_route_start_btn_start ->{
               // Starting is allowed only when checkIfDriverOnline passes; otherwise an offline
               // alert is shown and no request is sent.
               if (checkIfDriverOnline()) startRideApi() else DialogPopup.alertPopup(
                   this,
                   "",
                   getString(R.string.shuttle_home_screen_offline_error)
               )
            }
            R.id.instant_Ride -> {
                // Opened from the toolbar with no starting stop, so every stop of the route is
                // offered as a pickup.
                setShuttleInstantRideData(false, "")
            }
            R.id.book_instant_ride_btn -> {
                bookInstantRideApi()
            }
            R.id.btnCurrentLocation -> {
                beforeRideAcceptedZoom()
            }
            R.id.btnNavigation -> {
                navigateToGoogleMap()
            }
            R.id.fixed_route_request_btn_reject -> {
                // Notifications and the ringtone are cleared before leaving. In REQUESTED status
                // onBackPressed falls through to the default back handling.
                GCMIntentService.clearNotifications(applicationContext)
                GCMIntentService.stopRing(true, applicationContext)
                onBackPressed()
            }
            R.id.fixed_route_request_btn_accept -> {
                // The ringtone is stopped before the accept call so it does not keep playing while
                // the request is in flight.
                GCMIntentService.stopRing(true, applicationContext)
                acceptRideApi()
            }
            R.id.clRouteDetails -> {
                // journey_id is read with !!, so this click needs routes to be loaded.
                val intent = Intent(this, RoutesStopsDetailActivity::class.java)
                intent.putExtra("journey_id", routes!!.journeyId)
                startActivity(intent)
            }
        }
    }



    /**
     * Reads the phone field and the country-code label, validates them, then posts a booking for
     * the selected pickup and drop with the loader shown. With flag 143, an error toast appears
     * only when the body is null; with a body, nothing further happens and the form stays open.
     * Any other flag shows the server message and clicks the back button, which returns to the
     * status panel because the form is visible.
     */
    private fun bookInstantRideApi() {
        try {

            val phoneNo: String = findViewById<EditText>(R.id.edtPhoneNo).text.trim().toString()
            val countryCode: String = findViewById<AppCompatTextView>(R.id.tvCountryCode).text.trim().toString()

            if (phoneNo.length < 0) {
                return
            }else if (TextUtils.isEmpty(countryCode)) {
                Toast.makeText(this, getString(R.string.validation_please_select_country_code), Toast.LENGTH_SHORT).show()
                return
            }else if (!Utils.validPhoneNumber(phoneNo)) {
                Toast.makeText(this, getString(R.string.validation_enter_valid_phone_number), Toast.LENGTH_SHORT).show()
                return
            }

            val params = HashMap<String, String>()
            // The route, pickup and drop are dereferenced with !!. A missing one throws, the catch
            // below prints it, and no request is sent.
            params["route_id"] = routes!!.routeId.toString()
            params["pickup_stop_id"] = pickUpStopDetails!!.stopId.toString()
            params["drop_stop_id"] = dropUpStopDetails!!.stopId.toString()
            params["access_token"] = Data.userData.accessToken.toString()
            params["payment_preference"] = "1"
            // country_code comes from getSelectedCountryCode. phone_no joins the label and the
            // digits, so a code "+1" and number "5550100" are sent as "+15550100".
            params["country_code"] = getSelectedCountryCode()
            params["phone_no"] = countryCode + phoneNo
            // The saved operator token is used when present; otherwise the white_label_key string
            // resource is sent.
            params["operator_token"] = Prefs.with(MyApplication.getInstance())
                .getString("operator_token", MyApplication.getInstance().getString(R.string.white_label_key))

            // journey_date is added only when the route carries a non-empty date.
            routes!!.journeyDate?.let {
                if (it != "") {
                    params["journey_date"] = it.toString()
                }
            }
            params["journey_id"] = routes!!.journeyId.toString()

            ApiCommon<FetchAvailableSeats>(this@FixedRouteHomeActivity).showLoader(true).execute(
                params,
                ApiName.BOOK_INSTANT_RIDE,
                object : APICommonCallback<FetchAvailableSeats>() {

                    override fun onSuccess(
                        fetchAvailableSeats: FetchAvailableSeats?,
                        message: String?,
                        flag: Int
                    ) {
                        when {
                            flag == 143 -> {
                                if (fetchAvailableSeats == null) {
                                    Utils.showToast(
                                        this@FixedRouteHomeActivity,
                                        getString(R.string.shuttle_home_screen_some_error_occured_try_again)
                                    )
                                }
                            }

                            else -> {
                                Utils.showToast(
                                    this@FixedRouteHomeActivity,
                                    message
                                )

                                // Goes through onClick's back branch, which sees the form visible
                                // and calls setData.
                                findViewById<ImageView>(R.id.ivBackBtn).callOnClick()
                            }
                        }
                    }

                    override fun onError(
                        fetchAvailableSeats: FetchAvailableSeats?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

     /**
      * Runs each time a drop stop is selected and asks for the seats and per-seat fare between the
      * chosen pickup and drop, without a loader. On flag 143 with a body, the quantity is reset to
      * one before the seat UI is set up. Any other flag shows the message and closes the form
      * through the back button.
      */
     fun fetchSeatsApi() {
        try {

            val params = HashMap<String, String>()
            params["route_id"] = routes!!.routeId.toString()
            params["pickup_stop_id"] = pickUpStopDetails!!.stopId.toString()
            params["drop_stop_id"] = dropUpStopDetails!!.stopId.toString()
            params["access_token"] = Data.userData.accessToken.toString()
            // Carries the id stored by setSeatUiData from the previous answer, or an empty string
            // on the first call.
            params["operator_id"] = operatorId

            // Same optional journey_date rule as in bookInstantRideApi.
            routes!!.journeyDate?.let {
                if (it != "") {
                    params["journey_date"] = it.toString()
                }
            }
            params["journey_id"] = routes!!.journeyId.toString()

            ApiCommon<FetchAvailableSeats>(this@FixedRouteHomeActivity).showLoader(false).execute(
                params,
                ApiName.FETCH_AVAILABLE_SEATS,
                object : APICommonCallback<FetchAvailableSeats>() {

                    override fun onSuccess(
                        fetchAvailableSeats: FetchAvailableSeats?,
                        message: String?,
                        flag: Int
                    ) {
                        when {
                            flag == 143 -> {

                                if (fetchAvailableSeats != null) {
                                    // Must be set before setSeatUiData, which reads this label to
                                    // disable the minus button and to compute the total fare.
                                    findViewById<MaterialTextView>(R.id.tvQuantity).text = "1"
                                    setSeatUiData(fetchAvailableSeats)
                                }else {
                                    // A success flag without a body gets a generic retry toast,
                                    // and the form stays open.
                                    Utils.showToast(
                                        this@FixedRouteHomeActivity,
                                        getString(R.string.shuttle_home_screen_some_error_occured_try_again)
                                    )
                                }

                            }

                            else -> {
                                Utils.showToast(
                                    this@FixedRouteHomeActivity,
                                    message
                                )

                                // Closes the form through onClick's back branch when the server
                                // reports anything but 143.
                                findViewById<ImageView>(R.id.ivBackBtn).callOnClick()

                            }
                        }
                    }

                    override fun onError(
                        fetchAvailableSeats: FetchAvailableSeats?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }

                })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the label text unless it is empty or the literal text "null", and otherwise falls back
     * to Utils.getCountryCode. In bookInstantRideApi an empty label has already returned earlier,
     * so there only the text "null" reaches the fallback.
     */
    private fun getSelectedCountryCode(): String {
        val tvCountryCode = findViewById<AppCompatTextView>(R.id.tvCountryCode)
        var countryCode = ""
        countryCode = if (tvCountryCode.text.toString() !="" && tvCountryCode.text.toString() !="null")
            tvCountryCode.text.toString()
        else
            Utils.getCountryCode(this)

        return countryCode
    }

    /**
     * Stores the operator id for the next seat fetch, shows the fares, and wires the plus and
     * minus buttons. Both button closures capture this response, so the seat limit they enforce is
     * the one from the latest fetch, because setOnClickListener replaces the earlier listeners.
     */
    private fun setSeatUiData(fetchAvailableSeats: FetchAvailableSeats) {

        //save operator ID
        operatorId = fetchAvailableSeats.operatorId.toString()

        setFareValues(fetchAvailableSeats)

        // At one seat the minus button starts disabled; the text watcher below keeps it in step
        // afterwards.
        if (findViewById<MaterialTextView>(R.id.tvQuantity).text.toString().toInt() == 1)
            findViewById<ShapeableImageView>(R.id.ivDecreasee).isEnabled = false

        findViewById<ShapeableImageView>(R.id.ivDecreasee).setOnClickListener {
            // No lower bound is checked here. The button relies on being disabled at one seat,
            // e.g. from 3 a tap gives 2 and then recomputes the fare.
            val count =
                (findViewById<MaterialTextView>(R.id.tvQuantity).text.toString().toInt() - 1)
                    .toString()

            findViewById<MaterialTextView>(R.id.tvQuantity).text = count

            setFareValues(fetchAvailableSeats)
        }

        findViewById<ShapeableImageView>(R.id.ivIncrease).setOnClickListener {
            val count =
                (findViewById<MaterialTextView>(R.id.tvQuantity).text.toString().toInt() + 1)
                    .toString()

            // Caps the quantity at availableSeatsCount. With 4 seats, a tap at 4 computes 5, fails
            // the check, and leaves both label and fare unchanged.
            if (count.toInt() <= fetchAvailableSeats.availableSeatsCount) {
                findViewById<MaterialTextView>(R.id.tvQuantity).text = count

                setFareValues(fetchAvailableSeats)
            }
        }

        findViewById<MaterialTextView>(R.id.tvQuantity).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after each quantity change and enables minus only above one, so 2 to 1 disables
            // it and 1 to 2 enables it again.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ShapeableImageView>(R.id.ivDecreasee).isEnabled =
                    s.toString().toInt() > 1


            }
        })
    }
    /**
     * Shows the fare group and enables the booking button that setShuttleInstantRideData disabled,
     * so booking only becomes possible after a seat fetch succeeds. The group starts fully
     * transparent and animates to opaque while sliding down by its own height.
     */
    private fun setFareValues(fetchAvailableSeats: FetchAvailableSeats){
        findViewById<Group>(R.id.gpfareDetails).visibility = View.VISIBLE
        findViewById<Group>(R.id.gpfareDetails).alpha = 0f
        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).alpha = 1F
        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).isEnabled = true
        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).isClickable = true

        // Create a smooth slideDown + fade-in animation
        findViewById<Group>(R.id.gpfareDetails).animate()
            .translationY(findViewById<Group>(R.id.gpfareDetails).height.toFloat())
            .alpha(1f)
            .setListener(null)

        findViewById<AppCompatTextView>(R.id.tvAvailableSeat).text =
            getString(
                R.string.shuttle_instant_ride_tv_available_seats,
                fetchAvailableSeats.availableSeatsCount.toString()
            )

        // Per-seat fare goes through Utils.formatCurrencyValue with the driver's currency.
        findViewById<AppCompatTextView>(R.id.tvFarePerSeat).text =
            getString(
                R.string.shuttle_instant_ride_tv_fare_per_seat,
                Utils.formatCurrencyValue(Data.userData.currency, fetchAvailableSeats.farePerSeat)
            )

        // Total is quantity times per-seat fare, e.g. 3 seats at 50 give 150. That number is put
        // into the string resource with toString, without the currency formatting used for the
        // per-seat fare.
        val totalFare =
            (findViewById<MaterialTextView>(R.id.tvQuantity).text.toString()
                .toInt()) * fetchAvailableSeats.farePerSeat

        findViewById<AppCompatTextView>(R.id.tvTotalFare).text =
            getString(R.string.shuttle_instant_ride_tv_total_fare, totalFare.toString())

    }

    /**
     * Swaps the bottom panel for the instant-ride form, clears the name and phone fields, and
     * disables booking until a fare is known. It then fills the pickup spinner, optionally
     * starting from stopFromAdapter, and chains the pickup spinner to the drop spinner and the
     * drop spinner to fetchSeatsApi.
     */
    private fun setShuttleInstantRideData(
        isFromRouteStopsAdapter: Boolean,
        stopFromAdapter: String
    ) {
        findViewById<ConstraintLayout>(R.id.fixed_route_cl_request).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride).visibility = View.GONE
        findViewById<RecyclerView>(R.id.fixed_route_rv_stops).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride).visibility = View.VISIBLE

        findViewById<EditText>(R.id.edtPhoneNo).setText("")
        findViewById<AppCompatEditText>(R.id.edtName).setText("")

        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).alpha = 0.6F
        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).isEnabled = false
        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).isClickable = false


        // Posted so the height is measured after layout; the map padding then follows the form's
        // real height.
        findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride)?.post {
            mapBottomPadding = findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride)?.measuredHeight!!
            setGoogleMapPadding()
        }

        //Stop wise call
        var stopList = ArrayList<String>()
        // type1Stops always keeps the full, uncut list of names, so indexOf on it maps a chosen
        // name back to its position in routes.stops. If two stops share a name, both map to the
        // first one.
        val type1Stops = ArrayList<String>()

        for (stops in routes!!.stops) {
            stopList.add(stops.stopName)
            type1Stops.add(stops.stopName)
        }

        // Cuts the list to start at the tapped stop, e.g. stops A, B, C, D with "B" leave B, C, D.
        if (isFromRouteStopsAdapter) {
            stopList = ArrayList(
                stopList.subList(
                    stopList.indexOf(stopFromAdapter),
                    stopList.size
                )
            ) // from selected to all

        }

        // With only one name left, the tapped stop is the last one and has no drop after it, so a
        // toast is shown and the form is closed through the back button.
        if (stopList.size == 1) {
            Utils.showToast(
                this@FixedRouteHomeActivity,
                getString(R.string.shuttle_home_screen_last_stop)
            )
            findViewById<ImageView>(R.id.ivBackBtn).callOnClick()
            return
        }


        // type2Stops feeds the pickup spinner and gets a hint at index 0; dropStops starts as the
        // same names but is refilled on each pickup choice.
        val type2Stops = ArrayList<String>()
        val dropStops = ArrayList<String>()
        type2Stops.addAll(stopList)

        dropStops.addAll(stopList)

        //Add Select pickup as first item
        type2Stops.add(0, getString(R.string.shuttle_home_screen_select_pickup))

        // Drop stops available for the selected pickup
        var stopListForDrop: List<String> = ArrayList<String>()

        val spinnerArrayAdapter1 = object : ArrayAdapter<String>(
            this@FixedRouteHomeActivity,
            android.R.layout.simple_spinner_dropdown_item,
            type2Stops
        ) {
            // The "select pickup" hint can't be chosen
            override fun isEnabled(position: Int): Boolean {
                // Position 0 is the "select pickup" hint, so it is shown but cannot be chosen.
                return position != 0
            }
        }

        val spinnerArrayAdapter2 = object : ArrayAdapter<String>(
            this@FixedRouteHomeActivity,
            android.R.layout.simple_spinner_dropdown_item,
            dropStops
        ) {}

        findViewById<AppCompatSpinner>(R.id.pickUpSpinner).adapter = spinnerArrayAdapter1

        findViewById<AppCompatSpinner>(R.id.pickUpSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner reports position 0, the hint, when it first lays out. Ignoring
                    // it keeps a pickup from being set before the driver chooses one.
                    if (position == 0) return
                    // Spinner positions are one ahead of stopList because of the hint. With
                    // stopList A, B, C, D, position 2 picks "B", and subList(2, 4) leaves C and D
                    // as drop choices, every stop after the pickup.
                    val pickupStopName = stopList[position - 1]
                    pickUpStopDetails = routes!!.stops[type1Stops.indexOf(pickupStopName)]
                    stopListForDrop = stopList.subList(position, stopList.size)
                    spinnerArrayAdapter2.clear()
                    spinnerArrayAdapter2.addAll(stopListForDrop)
                    // The drop adapter is assigned only here, so drop selections, and with them
                    // seat fetches, cannot happen before a pickup exists.
                    findViewById<AppCompatSpinner>(R.id.dropUpSpinner).adapter = spinnerArrayAdapter2
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        findViewById<AppCompatSpinner>(R.id.dropUpSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Every drop selection, including the first one after a pickup change,
                    // triggers a new seat and fare fetch.
                    val dropStopName = stopListForDrop[position]
                    dropUpStopDetails = routes!!.stops[type1Stops.indexOf(dropStopName)]
                    fetchSeatsApi()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Opens an external navigation intent to the stop after the last reached one. It also passes
     * that stop's name and its straight-line distance from the current fix, scaled by the driver's
     * unit factor and suffixed with the unit label, to checkOverlayPermissionOpenJeanie. Without a
     * location fix it only shows a waiting toast.
     */
    private fun navigateToGoogleMap() {
        if (HomeActivity.myLocation != null) {
            // This is the stop after the last reached one. When nothing has been reached, indexOf
            // gives -1 and the target is the first stop; once the last stop is reached, it stays the target.
            val tempReachedStop = (routes?.stops!!.indexOf(lastReachedStop) + 1).coerceAtMost(routes?.stops!!.size - 1)

            val temp = routes?.stops!![tempReachedStop]
            val latLngDest: LatLng = LatLng(temp.stopLatitude, temp.stopLongitude)

            Utils.openNavigationIntent(this@FixedRouteHomeActivity, latLngDest)
            val distance = MapUtils.distance(LatLng(HomeActivity.myLocation!!.latitude, HomeActivity.myLocation!!.longitude), latLngDest)
            BaseFragmentActivity.checkOverlayPermissionOpenJeanie(this, true, true, Intent().putExtra("customer_name", temp.stopName)
                .putExtra("distance", Utils.getDecimalFormat().format(distance * UserData.getDistanceUnitFactor(this, false))
                        + Utils.getDistanceUnit(UserData.getDistanceUnit(this))))

        } else {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.alert_waiting_for_location), Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Reports the driver as offline only when autos, meals, fatafat and sharing availability are
     * all 0 and either delivery is not available or not enabled. For example, all four at 0 with
     * both delivery values at 1 still counts as online. Any exception, such as unset user data,
     * counts as offline.
     */
    fun checkIfDriverOnline(): Boolean {
        try {
            if (Data.userData.autosAvailable == 0
                && Data.userData.mealsAvailable == 0
                && Data.userData.fatafatAvailable == 0
                && Data.userData.sharingAvailable == 0
            ) {
                if (Data.userData.getDeliveryAvailable() == 0) {
                    return false
                }
                if (Data.userData.getDeliveryEnabled() == 0) {
                    return false
                }
            }
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * While the ride is started, leaving needs a double press; in every other status back behaves
     * normally.
     */
    override fun onBackPressed() {
        if (rideStatus == ShuttleRideStatus.STARTED.type) {
            finishWithToast()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each press counts and restarts the two-second reset. A press at 0 s shows the toast and a
     * press at 1.5 s closes the whole task with finishAffinity. A second press at 2.5 s counts as
     * a first press again.
     */
    private fun finishWithToast() {
        ++backPressedCount
        handler.removeCallbacks(runnableBackPressReset)
        handler.postDelayed(runnableBackPressReset, 2000L)
        if (backPressedCount == 2) {
            ActivityCompat.finishAffinity(this@FixedRouteHomeActivity)
            Utils.cancelToast()
        } else {
            Utils.showToast(
                this@FixedRouteHomeActivity,
                getString(R.string.shuttle_home_screen_alert_press_back_again_to_quit)
            )
        }
    }

    /**
     * Zooms in steps toward the current fix: below zoom 12 it goes to 12, below 15 it goes to 15,
     * otherwise it only pans. For example, zoom 13 becomes 15.
     */
    private fun moveToMyLOcation() {
        if (HomeActivity.myLocation != null) {
            if (gMap?.cameraPosition?.zoom!! < 12) {
                gMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            HomeActivity.myLocation!!.latitude,
                            HomeActivity.myLocation!!.longitude
                        ), 12f
                    ), 300, null
                )
            } else if (gMap?.cameraPosition?.zoom!! < 15) {
                gMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            HomeActivity.myLocation!!.latitude,
                            HomeActivity.myLocation!!.longitude
                        ), 15f
                    ), 300, null
                )
            } else {
                gMap?.animateCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            HomeActivity.myLocation!!.latitude,
                            HomeActivity.myLocation!!.longitude
                        )
                    ), 300, null
                )
            }
        } else {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.alert_waiting_for_location), Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Runs the blocking user-status request on a background thread, with the loading dialog shown
     * through runOnUiThread. A response containing SERVER_TIMEOUT triggers one more request. Back
     * on the UI thread, it takes the first entry of Data.userData.routes when there is one,
     * recomputes stop times and the last reached stop, and calls setData.
     */
    fun callAndHandleStateRestoreAPI() {
        Thread {
            if (Data.userData != null) {
                runOnUiThread {
                    DialogPopup.showLoadingDialog(
                        this@FixedRouteHomeActivity,
                        resources.getString(R.string.progress_wheel_tv_loading)
                    )
                }
                val resp = JSONParser().getUserStatus(
                    this@FixedRouteHomeActivity,
                    Data.userData.accessToken
                )
                Log.i("currentUserStatus0", resp)
                if (resp.contains("SERVER_TIMEOUT")) {
                    JSONParser().getUserStatus(
                        this@FixedRouteHomeActivity,
                        Data.userData.accessToken
                    )
                }
            }
            runOnUiThread {
                if (Data.userData != null && Data.userData.routes != null && Data.userData.routes.size > 0) {
                    // When user data has no routes, the previous routes value stays, and the calls
                    // below re-render it.
                    routes = Data.userData.routes[0] as Routes?

                    setPickupTimeWiththeStops()
                }
                DialogPopup.dismissLoadingDialog()
                setLastReachedStopFromRoute()
                setData()
            }
        }.start()
    }



    /**
     * Saved QR state is restored before getIntentData, so a scanner result that arrives after
     * recreation still finds its rider. setData runs before the map exists; drawing waits for
     * onMapReady through setMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fixed_routes_home)
        // Asks for location updates every 10 seconds (1000 ms × 10).
        highAccuracyLF = LocationFetcher(this@FixedRouteHomeActivity, 1000L * 10, 2)
        statusBarTransparentFunctions()
        restoreSavedInstanceStateBundle(savedInstanceState)


        setFont()
        getIntentData()
        setToolbar()
        setMap()
        setViewListeners()
    }

    /**
     * Lets the layout run under the status bar. The insets listener moves the back button 5 dp
     * below the top inset and the location button to the inset. It then consumes only the top
     * inset and passes left, right and bottom on.
     */
    private fun statusBarTransparentFunctions() {
        val clFixedRouteHome = findViewById<RelativeLayout>(R.id.clFixedRouteHome)
        clFixedRouteHome.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        ViewCompat.setOnApplyWindowInsetsListener(clFixedRouteHome) { _, insets ->
            val pad = Utils.dpToPx(this, 5.0f)
            windowInsetTopMargin = insets.systemWindowInsetTop
            findViewById<ImageView>(R.id.ivBackBtn).setMarginTop(windowInsetTopMargin + pad)
            findViewById<AppCompatButton>(R.id.btnCurrentLocation).setMarginTop(windowInsetTopMargin)
            insets.replaceSystemWindowInsets(
                insets.systemWindowInsetLeft, 0,
                insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        }
        makeStatusBarTransparent()
        // Resize mode shrinks the window for the keyboard, so the instant-ride phone field can
        // stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Recreates the fetcher if needed and reconnects it on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (highAccuracyLF == null) highAccuracyLF =
            LocationFetcher(this@FixedRouteHomeActivity, 1000L * 10, 2)
        highAccuracyLF?.connect()
    }

    /**
     * The countdown is cancelled so its finish callback cannot call onBackPressed on a destroyed
     * activity.
     */
    override fun onDestroy() {
        highAccuracyLF?.destroy()

        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Applies the app's Maven fonts to the start-ride and trip labels.
     */
    private fun setFont() {
        findViewById<AppCompatTextView>(R.id.start_ride_tv_duration).typeface = Fonts.mavenMedium(this)
        findViewById<TextView>(R.id.start_ride_tv_pickup).typeface = Fonts.mavenMedium(this)
        findViewById<TextView>(R.id.start_ride_tv_dropoff_time).typeface = Fonts.mavenMedium(this)
        findViewById<AppCompatButton>(R.id.fixed_route_start_btn_start).typeface = Fonts.mavenRegular(this)
        findViewById<AppCompatTextView>(R.id.start_ride_tv_amount).typeface = Fonts.mavenMedium(this)
        findViewById<TextView>(R.id.start_ride_tv_pickup_time).typeface = Fonts.mavenMedium(this)
        findViewById<TextView>(R.id.start_ride_tv_dropoff_time).typeface = Fonts.mavenMedium(this)
        findViewById<AppCompatTextView>(R.id.tvArrived).typeface = Fonts.mavenMedium(this)
        findViewById<AppCompatTextView>(R.id.tvTripDurationLabel).typeface = Fonts.mavenRegular(this)
        findViewById<AppCompatTextView>(R.id.start_ride_tv_time).typeface = Fonts.mavenRegular(this)
    }


    /**
     * Reads status, route and auto-accept from the extras written by callingIntent. It then
     * derives stop times and the last reached stop and renders the matching panel.
     */
    private fun getIntentData() {
        intent?.let {
            rideStatus = it.getIntExtra(
                EXTRA_RIDE_STATUS,
                -1
            )

            routes = it.getParcelableExtra(EXTRA_ROUTE_DATA)
            autoAccept = it.getBooleanExtra(EXTRA_RIDE_AUTO_ACCEPT, false)
            setPickupTimeWiththeStops()

            setLastReachedStopFromRoute()
            setData()

            // Perform auto-accept click after small delay
            if (rideStatus == ShuttleRideStatus.REQUESTED.type && autoAccept) {
                // The accept call is posted on the accept button 200 ms later. Clearing autoAccept
                // keeps it to a single automatic accept.
                findViewById<AppCompatButton>(R.id.fixed_route_request_btn_accept).postDelayed({
                    acceptRideApi()
                }, 200)
                autoAccept = false
            }
        }
    }

    /**
     * Gives each stop a pickup time equal to the route start plus the stop's timeToReach minutes.
     * For example, a 09:00 start and timeToReach 15 give 09:15, stored both as a long date text
     * and as a bare time text. The same loop also marks the stop whose id equals lastArrivedStopId
     * as lastReachedStop.
     */
    fun setPickupTimeWiththeStops() {
        val rideStartTime = routes?.time
        val rideStartDateTime = DateOperations.getUTCDateTime(rideStartTime, true)

        for (stop in routes?.stops!!) {
            val stopPickupDateTimeInUTC =
                Date(rideStartDateTime.time + stop.timeToReach * 60 * 1000)
            stop.pickupDateTime = DateOperations.utcToProvidedFormat(
                stopPickupDateTimeInUTC,
                "EEEE, dd MMMM, hh:mm a"
            )
            stop.pickupTime = DateOperations.utcToProvidedFormat(
                stopPickupDateTimeInUTC,
                "hh:mm a"
            )
            if (routes == null) {
                lastReachedStop = null
            } else if (routes!!.lastArrivedStopId == stop.stopId) {
                lastReachedStop = stop
            }
        }
    }

    /**
     * Unlike the loop in setPickupTimeWiththeStops, this sets lastReachedStop to null when no stop
     * id matches. Callers run it after that loop so the final value always reflects the current
     * route.
     */
    private fun setLastReachedStopFromRoute() {
        routes?.let {
            val stops = it.stops
            val lastArrivedStopId = it.lastArrivedStopId
            lastReachedStop = stops?.firstOrNull { stop -> stop.stopId == lastArrivedStopId }

        }
    }

    /**
     * Request panel list of stops, rebuilt on each REQUESTED render.
     */
    private fun setStopAdapterForRequest() {
        val stops = routes?.stops!!
        val adapter = RouteStopsForRequestAdapter(this, stops)
        findViewById<RecyclerView>(R.id.fixed_route_request_rv_stops).adapter = adapter
    }

    /**
     * When activeStop is null, it becomes the stop after lastReachedStop. lastIndexOf(null) is -1,
     * so with nothing reached the first stop is used; with 5 stops and the third reached, index 3
     * is used. Past the last stop the index is out of range, the catch leaves activeStop null, and
     * currentStop falls back to lastReachedStop. The pager then scrolls to that stop and its
     * marker opens its info window.
     */
    fun setRouteStopAdapter(update: Boolean){
        try {
            activeStop?:run {
                activeStop = routes?.stops!![routes?.stops!!.lastIndexOf(lastReachedStop)+1]
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val currentStop = activeStop ?: lastReachedStop

        // The adapter is built once. Later calls replace its data only when update is true and
        // RouteStopsAdapter.timerVisibility is false, so the list is left alone while that flag is
        // set.
        if (routeStopsAdapter == null) {
            routeStopsAdapter = RouteStopsAdapter(this, routes, routes?.stops, currentStop, this)
            findViewById<RecyclerView>(R.id.fixed_route_rv_stops).adapter = routeStopsAdapter
        } else if(!RouteStopsAdapter.timerVisibility && update) {
            routeStopsAdapter?.setList(routes, routes?.stops, currentStop)
        }
        // Order ids start at 1, so stopOrderId 3 scrolls to position 2; with no stop at all,
        // position 0 is used.
        val activeStopPosition = (currentStop?.stopOrderId ?: 1) - 1

        findViewById<RecyclerView>(R.id.fixed_route_rv_stops).scrollToPosition(activeStopPosition)
        // attachToRecyclerView throws when a fling listener is already set, so the one from a
        // previous call is cleared first.
        findViewById<RecyclerView>(R.id.fixed_route_rv_stops).onFlingListener = null
        PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.fixed_route_rv_stops))
        // Markers exist only after the map has drawn the stops, so the list size is checked before
        // indexing.
        if (stopMarkers.size > activeStopPosition)
        (stopMarkers[activeStopPosition])?.showInfoWindow()
    }

    /**
     * Shows exactly one bottom panel for the current status and fills it. Each branch measures
     * that panel after layout and reframes the map around it. REQUESTED also starts the accept
     * countdown, and STARTED fetches riders before building the stop pager.
     */
    private fun setData() {
        if (rideStatus == ShuttleRideStatus.REQUESTED.type) {
            startTimer()
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_request).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride).visibility = View.GONE
            findViewById<RecyclerView>(R.id.fixed_route_rv_stops).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.fixed_route_request_tv_id).text =
                "#" + routes?.journeyId.toString()
            findViewById<TextView>(R.id.fixed_route_request_tv_time).text =
                routes?.journeyTimeInMinutes.toString() + "mins"

            findViewById<AppCompatTextView>(R.id.fixed_route_request_tv_date).text =
                DateOperations.utcToProvidedFormat(
                    routes?.pickupTime,
                    "dd MMMM, hh:mm aa"
                )
            findViewById<TextView>(R.id.fixed_route_request_tv_fare).text =
                Utils.formatCurrencyValue(Data.getCurrencyNullSafety(null), routes?.estimatedFare!!)
            findViewById<AppCompatButton>(R.id.fixed_route_request_btn_reject).setText(R.string.shuttle_home_screen_btn_reject_request)
            findViewById<AppCompatButton>(R.id.fixed_route_request_btn_reject).gradientText(R.color.button_start_color_newui, R.color.button_end_color_newui)

            setStopAdapterForRequest()
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_request)?.post { mapBottomPadding = findViewById<ConstraintLayout>(R.id.fixed_route_cl_request)?.measuredHeight!!
                setGoogleMapPadding()
            }
        } else if (rideStatus == ShuttleRideStatus.ACCEPTED.type) {
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_request).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.fixed_route_rv_stops).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride).visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.start_ride_tv_duration).text =
                routes?.tripDuration.toString() + " min"
            // First and last stop give the pickup and drop rows; their times come from
            // setPickupTimeWiththeStops.
            findViewById<TextView>(R.id.start_ride_tv_pickup_time).text =
                routes?.stops!![0].pickupTime
            findViewById<TextView>(R.id.start_ride_tv_pickup).text = routes?.stops!![0].stopName
            findViewById<TextView>(R.id.start_ride_tv_dropoff_time).text =
                routes?.stops!![routes?.stops?.size!! - 1].pickupTime
            findViewById<TextView>(R.id.start_ride_tv_dropoff).text =
                routes?.stops!![routes?.stops?.size!! - 1].stopName
            findViewById<AppCompatTextView>(R.id.start_ride_tv_amount).text =
                Utils.formatCurrencyValue(
                    Data.getCurrencyNullSafety(null),
                    routes?.estimatedDriverFare!!.distanceFare
                )

            // The "Today, " prefix is fixed text and is shown whatever date routes.time holds.
            findViewById<AppCompatTextView>(R.id.start_ride_tv_time).text = "Today, " +
                    DateOperations.getUTCTimeInLocalTimeStamp(
                        routes?.time,
                        true,
                        "dd MMMM",
                        "hh:mm aa"
                    )
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride)?.post {
                mapBottomPadding = findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride)?.measuredHeight!!
                setGoogleMapPadding()
            }
        } else if (rideStatus == ShuttleRideStatus.STARTED.type) {
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_request).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.fixed_route_cl_start_ride).visibility = View.GONE
            findViewById<RecyclerView>(R.id.fixed_route_rv_stops).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride).visibility = View.GONE

            // Riders must be loaded first, because getCurrentActiveStop and the adapter's status
            // callbacks read listOfRiders. Passing false keeps activeStop from moving ahead on a
            // plain render.
            fetchRidersApi {
                getCurrentActiveStop(false)
                setRouteStopAdapter(true)
                updateRidersListDialog()
            }

            findViewById<RecyclerView>(R.id.fixed_route_rv_stops)?.post {
                mapBottomPadding = findViewById<RecyclerView>(R.id.fixed_route_rv_stops)?.measuredHeight!!
                setGoogleMapPadding()
            }
        }
    }

    /**
     * Registers onClick for every action button and sets up the country picker and the phone-field
     * watchers of the instant-ride form.
     */
    private fun setViewListeners() {

        findViewById<AppCompatButton>(R.id.btnCurrentLocation).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.btnNavigation).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.fixed_route_request_btn_reject).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.fixed_route_request_btn_accept).setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.clRouteDetails).setOnClickListener(this)

        //Instant Ride view listener

        findViewById<AppCompatButton>(R.id.fixed_route_start_btn_start).setOnClickListener(this)

        findViewById<ImageView>(R.id.instant_Ride).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.book_instant_ride_btn).setOnClickListener(this)

        val picker = CountryPicker.Builder().with(this)
            .listener(object : OnCountryPickerListener<Country> {
                override fun onSelectCountry(data: Country?) {
                    // A picked country writes its dial code into the label that
                    // getSelectedCountryCode and bookInstantRideApi read.
                    findViewById<AppCompatTextView>(R.id.tvCountryCode).text = data?.dialCode

                    //Open Keyboard
                    val rlEditTextContainer = findViewById<ConstraintLayout>(R.id.fixed_route_instant_ride)
                    val edtPhoneNo =
                        findViewById<EditText>(R.id.edtPhoneNo)

                    // Focus and keyboard are delayed 200 ms so they happen after the picker dialog
                    // has closed.
                    edtPhoneNo.postDelayed({
                        edtPhoneNo.requestFocus()
                        edtPhoneNo.setSelection(edtPhoneNo.length())
                        Utils.showSoftKeyboard(this@FixedRouteHomeActivity, edtPhoneNo)
                    }, 200)
                }
            })
            .build()

        // The label starts with Utils.getCountryCode, so a code is present before any picker use.
        findViewById<AppCompatTextView>(R.id.tvCountryCode).text = Utils.getCountryCode(this)

        findViewById<AppCompatTextView>(R.id.tvCountryCode).setOnClickListener {
            picker.showDialog(supportFragmentManager)
        }

        findViewById<EditText>(R.id.edtPhoneNo).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // A leading zero is removed, e.g. "0987" becomes "987" and a lone "0" becomes empty,
            // with a toast. setText fires this watcher again, so "007" goes to "07" and then to
            // "7", with one toast each time.
            override fun afterTextChanged(s: Editable?) {
                val phoneNumber = s?.toString() ?: ""
                if (phoneNumber.startsWith("0")) {
                    if (phoneNumber.length > 1) {
                        findViewById<EditText>(R.id.edtPhoneNo).setText(phoneNumber.substring(1))
                    } else {
                        findViewById<EditText>(R.id.edtPhoneNo).setText("")
                    }
                    Toast.makeText(
                        this@FixedRouteHomeActivity,
                        getString(R.string.login_screen_alert_number_should_not_start_with_zero),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })

        findViewById<EditText>(R.id.edtPhoneNo).apply {
            // Applies only when the field's tag string equals the tag_scroll_down_on_touch
            // integer. Each touch schedules the scroll-down 200 ms later and returns false, so the
            // touch is still handled normally.
            if (tag != null && tag is String && tag as String == resources.getInteger(R.integer.tag_scroll_down_on_touch).toString()) {
                setOnTouchListener { _, _ ->
                    this@FixedRouteHomeActivity.handler.postDelayed(showKeyboardRunnable, 200L)
                    false
                }
            }
        }
    }

    /**
     * Frames the route polyline plus the current fix, with at least the 100.0 minimum diagonal
     * from MapLatLngBoundsCreator. Top padding equals the back button's height, sides are 20, and
     * the bottom is the panel height plus 100. Nothing happens without a location fix, and camera
     * errors are caught and printed.
     */
    private fun setGoogleMapPadding() {
        try {
            if (HomeActivity.myLocation != null) {
                val builder = LatLngBounds.Builder()

                if (polyline != null) {
                    val arr = polyline!!.points
                    for (latLng in arr) {
                        builder.include(latLng)
                    }
                }

                builder.include(LatLng(HomeActivity.myLocation!!.latitude, HomeActivity.myLocation!!.longitude))

                val latLngBounds =
                    MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100.0)

                gMap?.setPadding(
                    20,
                    findViewById<ImageView>(R.id.ivBackBtn).measuredHeight,
                    20,
                    mapBottomPadding + 100
                )

                gMap?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(latLngBounds, 15),
                    MAP_ANIMATION_TIME,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * onMapReady is delivered asynchronously, so all marker and route drawing starts there.
     */
    private fun setMap() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        fragment.getMapAsync(this)
    }

    private fun setToolbar() {
        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener(this@FixedRouteHomeActivity)

    }

    /**
     * Skips only after the driver confirms in a two-button alert.
     */
    override fun onSkipClicked(routeStop: Stops) {
        DialogPopup.alertPopupTwoButtonsWithListeners(this@FixedRouteHomeActivity, getString(R.string.shuttle_home_screen_alert_are_you_sure_you_want_to_skip_this_stop_format, routeStop.stopName)) {
            skipStopApi(routeStop)
        }
    }

    /**
     * Refreshes riders, then decides the arrive flow. If riders at the previous stop are still
     * waiting to board, activeStop moves back to that stop and the pager returns there after the
     * alert. If this stop has riders to pick or drop, the riders dialog opens. Otherwise the stop
     * is marked arrived directly when clickFromDepartButton is set, or the driver is asked first.
     */
    override fun onArrivedClicked(routeStop: Stops, oldFlow: Boolean) {
        fetchRidersApi {
            val lastStopPendingCustomers = getLastStopPendingCustomers(routeStop)
            if (lastStopPendingCustomers.size > 0) {
                // Previous stop means stopOrderId one lower, e.g. order 4 looks for order 3.
                activeStop = routes?.stops?.firstOrNull { stops -> stops?.stopOrderId == routeStop.stopOrderId - 1 }
                DialogPopup.alertPopupWithListener(this@FixedRouteHomeActivity, "", getString(R.string.shuttle_home_screen_alert_riders_for_previous_stop_are_yet_to_pick_drop, activeStop?.stopName)) {
                    // Go to previous stop
                    setRouteStopAdapter(false)
                }
            } else {
                val pickDropCustomers = getStopLinkedCustomers(routeStop)
                if (pickDropCustomers.size > 0) showRidersListDialog()
                else {
                    if (RouteStopsAdapter.clickFromDepartButton)
                        markArriveStopApi(routeStop)
                    else
                        DialogPopup.alertPopupTwoButtonsWithListeners(
                            this@FixedRouteHomeActivity,
                            getString(
                                R.string.shuttle_home_screen_alert_no_riders_to_pick_or_drop_at_this_stop_mark_this_stop_arrived,
                                routeStop.stopName
                            )
                        ) {
                            // Confirming on the old flow sets the flag and re-enters with oldFlow
                            // false. That second pass reaches markArriveStopApi as long as no
                            // riders appeared. With oldFlow already false, confirming does
                            // nothing.
                            if (oldFlow) {
                                RouteStopsAdapter.clickFromDepartButton = true
                                onArrivedClicked(routeStop, false)
                            }
                        }
                }
            }
        }
    }

    /**
     * With riders still to pick or drop at this stop, the riders dialog opens instead of the
     * end-ride confirmation.
     */
    override fun onEndRideClicked(routeStop: Stops) {
        fetchRidersApi {
            if (getStopLinkedCustomers(routeStop).size > 0) showRidersListDialog()
            else
                DialogPopup.alertPopupTwoButtonsWithListeners(
                    this@FixedRouteHomeActivity,
                    getString(R.string.shuttle_home_screen_alert_are_you_sure_you_want_to_end_this_ride)
                ) { endRideApi() }
        }

    }

    /**
     * activeStop is dereferenced with !!, so an active stop must be chosen before the dialog
     * opens.
     */
    private fun showRidersListDialog() {
        ridersListDialog = RidersListDialog.show(this@FixedRouteHomeActivity, this@FixedRouteHomeActivity, listOfRiders, activeStop!!, getMapOfStops(), riders)
    }

    /**
     * Refreshes the dialog's contents only while it is showing; a closed dialog is left alone.
     */
    fun updateRidersListDialog() {
        ridersListDialog?.let {
            if (it.isShowing)
                RidersListDialog.updateList(listOfRiders, activeStop!!, getMapOfStops(), riders)
        }
    }

    /**
     * Riders booked to board at the stop one order earlier who are still ACCEPTED, meaning not yet
     * picked up. Order id 0 returns an empty list, as does a stop with no predecessor.
     */
    private fun getLastStopPendingCustomers(stop: Stops): ArrayList<Riders> {
        val lastStopCustomers = ArrayList<Riders>()
        if (stop.stopOrderId != 0) {
            val routeStop =
                routes?.stops?.firstOrNull { stops -> stops?.stopOrderId == stop.stopOrderId - 1 }
            lastStopCustomers.addAll(listOfRiders.filter {
                (routeStop != null
                        && it.pickupStopId == routeStop.stopId
                        && it.status == ShuttleRideStatus.ACCEPTED.type)
            })
        }
        return lastStopCustomers
    }

    /**
     * Pending work at a stop: riders still ACCEPTED with this pickup, or riders STARTED, meaning
     * on board, with this drop.
     */
    private fun getStopLinkedCustomers(stop: Stops): ArrayList<Riders> {
        val stopCustomers = ArrayList<Riders>()
        stopCustomers.addAll(listOfRiders.filter {
            (it.pickupStopId == stop.stopId
                    && it.status == ShuttleRideStatus.ACCEPTED.type)
                    ||
                    ((it.dropStopId == stop.stopId
                            && it.status == ShuttleRideStatus.STARTED.type))
        })
        return stopCustomers
    }

    /**
     * Finished work at a stop: riders STARTED who boarded here, or riders ENDED who were dropped
     * here.
     */
    private fun getStopLinkedCustomersNonPending(stop: Stops): ArrayList<Riders> {
        val stopCustomers = ArrayList<Riders>()
        stopCustomers.addAll(listOfRiders.filter {
            (it.pickupStopId == stop.stopId
                    && it.status == ShuttleRideStatus.STARTED.type)
                    ||
                    ((it.dropStopId == stop.stopId
                            && it.status == ShuttleRideStatus.ENDED.type))
        })
        return stopCustomers
    }

    /**
     * No pending riders gives DEPARTED. Pending riders with some already done gives DEPARTURE,
     * e.g. two pickups with one boarded. Pending riders with none done gives ARRIVE.
     */
    override fun getStopDepartureStatus(routeStop: Stops): Int {
        var departureStatus = StopStatus.ARRIVE.type
        val pickDropPendingCustomers = getStopLinkedCustomers(routeStop)
        val pickDropNonPendingCustomers = getStopLinkedCustomersNonPending(routeStop)
        if (pickDropPendingCustomers.size == 0)
            departureStatus = StopStatus.DEPARTED.type
        else {
            if (pickDropNonPendingCustomers.size > 0)
                departureStatus = StopStatus.DEPARTURE.type
        }
        return departureStatus
    }

    /**
     * Reads skipped_stop_ids from the route's metadata JSON. For example, a metadata value of
     * {"skipped_stop_ids":[4,7]} makes stop id 7 SKIPPED. A missing array, missing route or
     * unparsable JSON leaves the default DEPARTED.
     */
    override fun getStopSkipStatus(routeStop: Stops): Int {
        var skipStatus: Int = StopStatus.DEPARTED.type // Stop Skip Status
        if (routes != null) { // Check if route is not null
            try {
                JSONObject(routes!!.metadata).optJSONArray("skipped_stop_ids")?.let { skipStops ->
                    for (i in 0 until skipStops.length()) {
                        if (routeStop.stopId == skipStops.getInt(i)) {
                            skipStatus = StopStatus.SKIPPED.type
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return skipStatus
    }

    /**
     * Markers carry their stop's stopOrderId as a string snippet, set when the stops are drawn,
     * and that snippet is how a stop finds its marker.
     */
    private fun zoomToStop(routeStop: Stops) {
        val marker = stopMarkers.firstOrNull { mk ->
            mk?.snippet?.toInt() == routeStop.stopOrderId
        }
        marker?.let {
            it.showInfoWindow()
            gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, stopMarkersZoomLevel), stopMarkersZoomAnimTime, null)
        }
    }

    override fun onCurrentStopAddressClick(routeStop: Stops) {
        zoomToStop(routeStop)
    }

    /**
     * The last stop, whose order id equals the number of stops, zooms to itself; any other stop
     * zooms to the next order id, e.g. with 5 stops, 3 goes to 4 and 5 stays on 5.
     */
    override fun onNextStopAddressClick(routeStop: Stops) {
        if (routes?.stops?.let { routeStop.stopOrderId == it.size } == true) zoomToStop(
            routeStop
        )
        else
            routes?.stops?.firstOrNull { stop -> stop.stopOrderId == routeStop.stopOrderId + 1 }?.let {
                zoomToStop(it)
            }
    }

    /**
     * The pickup choices start at the tapped stop.
     */
    override fun onInstantRideClicked(routeStop: Stops) {
        routeStop.stopName.let {
            setShuttleInstantRideData(true, it)
        }
    }

    /**
     * Sets up the map, turning on the my-location layer only when both fine and coarse permissions
     * are granted and traffic only when the saved preference is 1. Returning false from the marker
     * click listener keeps the map's default behaviour of opening the info window. A requested
     * ride gets plain stop markers; any other status gets icon markers and a driver marker.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        gMap = googleMap
        if (gMap != null) {

            gMap?.uiSettings?.isZoomControlsEnabled = false

            if ((ActivityCompat.checkSelfPermission(this@FixedRouteHomeActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                &&
                (ActivityCompat.checkSelfPermission(this@FixedRouteHomeActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                gMap!!.isMyLocationEnabled = true
            }
            gMap!!.uiSettings.isTiltGesturesEnabled = false
            gMap!!.uiSettings.isMyLocationButtonEnabled = false
            gMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

            if (Prefs.with(this@FixedRouteHomeActivity).getInt("driver_google_traffic_enabled", 0) == 1) {
                gMap!!.isTrafficEnabled = true
            }

            stopsInfoWindowAdapter = StopsInfoWindowAdapter(this@FixedRouteHomeActivity)
            gMap!!.setInfoWindowAdapter(stopsInfoWindowAdapter)

            gMap?.setOnMarkerClickListener {
                false
            }

            //if ride is not started means start location and end location
            if (rideStatus == ShuttleRideStatus.REQUESTED.type) {
                setMapUI()
            } else {
                setMapUIAcceptedRequest()
            }

            setGoogleMapPadding()
        }
    }

    /**
     * Needs at least two stops. It adds one marker per stop, titled pickup, drop or stop by
     * position, and collects their positions as waypoints for ApiGoogleDirectionWaypoints. When
     * directions finish, it replaces any earlier polyline with the new one and reframes the map.
     * The path distance text goes into the request panel.
     */
    private fun setMapUI() {
        if (!routes?.stops?.isEmpty()!!) {
            if (routes?.stops?.size!! > 1) {
                val arrLanLng =
                    ArrayList<LatLng>()
                stopsInfoWindowAdapter?.updateStopsList(routes?.stops as ArrayList<Stops>)
                val stopCount = routes?.stops?.size!!
                var index = 0
                while (index < stopCount) {
                    val stops3 = routes?.stops
                    val lati = stops3?.get(index)?.stopLatitude!!
                    val longi = stops3[index]?.stopLongitude!!
                    arrLanLng.add(LatLng(lati, longi))
                    val markerOptionsS = MarkerOptions()
                    markerOptionsS.position(LatLng(stops3[index]?.stopLatitude!!, stops3[index]?.stopLongitude!!))
                    markerOptionsS.anchor(0.5f, 0.5f)
                    if (index == 0) {
                        markerOptionsS.title(MARKER_TYPE_PICKUP)
                        markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                    } else if (index == (routes?.stops?.size!! - 1)) {
                            markerOptionsS.title(MARKER_TYPE_DROP)
                            markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                    } else {
                        markerOptionsS.title(MARKER_TYPE_STOP)
                        markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                    }
                    // Markers are appended in stop order, which setRouteStopAdapter relies on when
                    // it indexes this list.
                    stopMarkers.add(gMap?.addMarker(markerOptionsS))
                    ++index
                }

                ApiGoogleDirectionWaypoints(0, arrLanLng, resources.getColor(R.color.themeColor), "fixed_routes",
                    object : ApiGoogleDirectionWaypoints.Callback {
                        override fun showPath(): Boolean {
                            return true
                        }

                        override fun polylineOptionGenerated(
                            polylineOptions: PolylineOptions
                        ) {
                            polylineOption = polylineOptions
                            // The line width scales with the screen through ASSL.Xscale(); the
                            // line is drawn geodesic in the theme colour.
                            polylineOption?.width(ASSL.Xscale() * 6)
                                ?.color(resources.getColor(R.color.themeColor))
                                ?.geodesic(true)
                        }

                     override fun distanceOfPath(
                        pathDistance: Double,
                        pathDistanceText: String?
                    ) {
                        findViewById<TextView>(R.id.fixed_route_request_tv_distance).text = if (pathDistanceText.isNullOrEmpty()) "" else pathDistanceText
                    }
                     override fun onPre() {
                    }

                    override fun onFinish() {
                        if (polylineOption != null) {
                            // The old polyline is removed first so only one route line is ever on
                            // the map.
                            if (polyline != null) polyline!!.remove()
                            polyline = gMap?.addPolyline(polylineOption)
                            beforeRideAcceptedZoom()
                        }
                    }
                }).execute()
            }
        }
    }

    /**
     * With Data latitude and longitude both 0.0, no driver marker is created and the camera moves
     * to a fixed point at zoom 14. Otherwise a bus marker is placed at that position. Stops are
     * then drawn as in setMapUI but with icons, and the directions result is drawn without the
     * width and geodesic styling of the request view.
     */
    private fun setMapUIAcceptedRequest() {
        if (0.0 == Data.latitude && 0.0 == Data.longitude) {
            gMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.75, 76.78), 14f))
        } else {
            val latLng = LatLng(Data.latitude, Data.longitude)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.anchor(0.5f, 0.5f)
            markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createCustomMarkerBitmap(
                        this,
                        R.drawable.bus_board,
                        Utils.dpToPx(this, 37f),
                        Utils.dpToPx(this, 34f)
                    )
                )
            )
            markerOptions.title(MARKER_TYPE_DRIVER)
            driverMarker = gMap!!.addMarker(markerOptions)

            gMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            gMap!!.animateCamera(CameraUpdateFactory.zoomTo(14f))
        }
        if (!routes?.stops?.isEmpty()!!) {
            if (routes?.stops?.size!! > 1) {
                val arrLanLng = ArrayList<LatLng>()
                stopsInfoWindowAdapter?.updateStopsList(routes?.stops as ArrayList<Stops>)
                val stopCount = routes?.stops?.size!!
                var index = 0
                while (index < stopCount) {
                    val stops3 = routes?.stops
                    val lati = stops3?.get(index)?.stopLatitude!!
                    val longi = stops3[index]?.stopLongitude!!
                    arrLanLng.add(LatLng(lati, longi))
                    val markerOptionsS = MarkerOptions()
                    markerOptionsS.position(LatLng(stops3[index]?.stopLatitude!!, stops3[index]?.stopLongitude!!))
                    if (index == 0) {
                        // Bottom-centre anchors put the tip of the pickup and drop icons on the
                        // stop; middle stops use centred dots.
                        markerOptionsS.anchor(0.5f, 1.0f)
                        markerOptionsS.title(MARKER_TYPE_PICKUP)
                        markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                        markerOptionsS.icon(
                            BitmapDescriptorFactory.fromBitmap(
                                CustomMapMarkerCreator.createCustomMarkerBitmap(
                                    this,
                                    R.drawable.oval_small,
                                    Utils.dpToPx(this, 17f),
                                    Utils.dpToPx(this, 17f)
                                )
                            )
                        )
                    } else if (index == (routes?.stops?.size!! - 1)) {
                            markerOptionsS.anchor(0.5f, 1.0f)
                            markerOptionsS.title(MARKER_TYPE_DROP)
                            markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                            markerOptionsS.icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    CustomMapMarkerCreator.createCustomMarkerBitmap(
                                        this,
                                        R.drawable.ic_drop_new_grad,
                                        Utils.dpToPx(this, 17f),
                                        Utils.dpToPx(this, 24f)
                                    )
                                )
                            )
                    } else {
                        markerOptionsS.anchor(0.5f, 0.5f)
                        markerOptionsS.title(MARKER_TYPE_STOP)
                        markerOptionsS.snippet(stops3[index]?.stopOrderId.toString())
                        markerOptionsS.icon(
                            BitmapDescriptorFactory.fromBitmap(
                                CustomMapMarkerCreator.createCustomMarkerBitmap(
                                    this,
                                    R.drawable.ic_oval_mid,
                                    Utils.dpToPx(this, 17f),
                                    Utils.dpToPx(this, 17f)
                                )
                            )
                        )
                    }
                    stopMarkers.add(gMap?.addMarker(markerOptionsS))
                    ++index
                }
                ApiGoogleDirectionWaypoints(
                    0,
                    arrLanLng,
                    resources.getColor(R.color.themeColor),
                    "fixed_routes",
                    object : ApiGoogleDirectionWaypoints.Callback {
                        override fun showPath(): Boolean {
                            return true
                        }

                        override fun polylineOptionGenerated(
                            polylineOptions: PolylineOptions
                        ) {
                            // Kept as returned, unlike setMapUI, which restyles the line.
                            polylineOption = polylineOptions
                        }

                        override fun distanceOfPath(
                            pathDistance: Double,
                            pathDistanceText: String?
                        ) {
                        }

                        override fun onPre() {

                        }

                        override fun onFinish() {
                            if (polylineOption != null) {
                                if (polyline != null) polyline!!.remove()
                                polyline = gMap?.addPolyline(polylineOption)
                                beforeRideAcceptedZoom()
                            }
                        }
                    }
                ).execute()
            }
        }
    }

    /**
     * Frames only the route polyline, and only when a location fix exists. With no polyline yet
     * the builder has no points and build() throws, which the catch absorbs, so the camera stays
     * where it is. setGoogleMapPadding runs first to set padding, and its own animation is
     * replaced by the one started here.
     */
    fun beforeRideAcceptedZoom() {
        try {
            if (HomeActivity.myLocation != null) {
                val builder = LatLngBounds.Builder()
                if (polyline != null) {
                    val arr = polyline!!.points
                    for (latLng in arr) {
                        builder.include(latLng)
                    }
                }
                setGoogleMapPadding()
                gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches riders of the journey for activeStop, sending the text "null" as stop_id when none
     * is set. The riders field is overwritten even with a null body. The callback runs only when
     * both the body and its list are non-null, so it never runs on error.
     */
    private fun fetchRidersApi(onRidersFetched: () -> Unit) {
        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["access_token"] = Data.userData.accessToken
        params["stop_id"] = activeStop?.stopId.toString()
        ApiCommon<RidersData>(this@FixedRouteHomeActivity).showLoader(false).execute(params, ApiName.FIXED_ROUTES_FETCH_RIDERS,
            object : APICommonCallback<RidersData>() {
                override fun onSuccess(
                    riders: RidersData?,
                    message: String?,
                    flag: Int
                ) {
                    this@FixedRouteHomeActivity.riders = riders
                    riders?.let {
                        riders.riders?.let { riders ->
                            this@FixedRouteHomeActivity.listOfRiders = riders
                            onRidersFetched()
                        }
                    }
                }

                override fun onError(
                    riders: RidersData?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * On an ACTION_COMPLETE flag the status becomes STARTED and the whole state is reloaded, which
     * leads to setData showing the stop pager. Any other flag shows the server message.
     */
    private fun startRideApi() {
        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["access_token"] = Data.userData.accessToken
        params["pick_individual_riders"] = "1"
        ApiCommon<FeedCommonResponse>(this@FixedRouteHomeActivity).showLoader(true).execute(params, ApiName.FIXED_ROUTES_START_RIDE,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    if (feedCommonResponse != null && feedCommonResponse.flag == ApiResponseFlags.ACTION_COMPLETE.ordinal) {
                        rideStatus = ShuttleRideStatus.STARTED.type
                        callAndHandleStateRestoreAPI()
                    } else {
                        DialogPopup.alertPopup(this@FixedRouteHomeActivity, "", message)
                    }
                }

                override fun onError(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * Without a rider, this marks only the stop as arrived. With a rider and a status, it also
     * sends a one-item JSON array, e.g. rider engagement 55 gives
     * [{"engagement_id":55,"status":s}]. On success it moves lastReachedStop to this stop and
     * copies the new status into the local rider. An ENDED rider then opens the rate dialog;
     * otherwise riders are refetched and the active stop is recomputed.
     */
    private fun markArriveStopApi(stop: Stops, rider: Riders? = null, engagementStatus: Int? = null) {
        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["stop_id"] = stop.stopId.toString()
        params["access_token"] = Data.userData.accessToken

        if (rider != null && engagementStatus != null) {
            val bodyParamsJSONArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.put("engagement_id", rider.engagementId)
            jsonObject.put("status", engagementStatus)
            bodyParamsJSONArray.put(jsonObject)
            params["engagement_id"] = bodyParamsJSONArray.toString()
        }
        ApiCommon<FeedCommonResponse>(this@FixedRouteHomeActivity).showLoader(false).execute(params, ApiName.FIXED_ROUTES_MARK_ARRIVED,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    lastReachedStop = routes?.stops?.firstOrNull { stops -> stops.stopOrderId == stop.stopOrderId }

                    // Updating the local copy right away lets the stop counts below see the change
                    // before the refetch returns.
                    if (rider != null && engagementStatus != null) listOfRiders.firstOrNull { riders -> riders.engagementId == rider.engagementId }?.status =
                        engagementStatus

                    if (rider != null && engagementStatus != null && engagementStatus == ShuttleRideStatus.ENDED.type)
                        openRateCustomerDialog(rider)
                    else {
                        // The riders dialog closes once this stop has nothing left to pick or
                        // drop.
                        if (getStopLinkedCustomers(stop).size == 0)
                            ridersListDialog?.dismiss()

                        isFromOnBoardingScreen = true
                        fetchRidersApi {
                            // A plain stop arrival may advance to the next stop; a rider-level
                            // change keeps the current one when riders remain.
                            getCurrentActiveStop(rider == null || engagementStatus == null)
                            setRouteStopAdapter(true)
                            updateRidersListDialog()
                        }
                    }
                }

                override fun onError(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * After a confirmed skip, the skipped stop counts as the last reached one, the next stop
     * becomes active, and the full state is reloaded from the server.
     */
    private fun skipStopApi(stop: Stops) {

        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["stop_id"] = stop.stopId.toString()
        params["access_token"] = Data.userData.accessToken

        ApiCommon<FeedCommonResponse>(this@FixedRouteHomeActivity).showLoader(false).execute(params, ApiName.FIXED_ROUTES_SKIP_STOP,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    lastReachedStop = routes?.stops?.firstOrNull { stops -> stops.stopOrderId == stop.stopOrderId }

                    getCurrentActiveStop(true)
                    setRouteStopAdapter(true)

                    callAndHandleStateRestoreAPI()
                }

                override fun onError(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * Any success callback clears the saved route and current engagement in Data and finishes with
     * RESULT_OK.
     */
    private fun endRideApi() {
        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["access_token"] = Data.userData.accessToken

        ApiCommon<FeedCommonResponse>(this@FixedRouteHomeActivity).showLoader(true).execute(params, ApiName.FIXED_ROUTES_END_RIDE,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    Data.userData?.setRoutes(null)
                    Data.setCurrentEngagementId("")
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    override fun refreshList() {

    }

    /**
     * Builds a non-cancelable feedback dialog with the app fonts and a single-line done action on
     * the comment field; the close icon dismisses it.
     */
    fun showRatingDialog() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_rating_dialog)
        val etFeedbackComments = dialog.findViewById(R.id.etFeedbackComments) as EditText
        val tvRateCustomer = dialog.findViewById(R.id.tvRateCustomer) as TextView
        val tvLabelTrip = dialog.findViewById(R.id.tvLabelTrip) as TextView
        val tvLabelFeedback = dialog.findViewById(R.id.tvLabelFeedback) as TextView
        val btSubmitCustomerFeedback =
            dialog.findViewById(R.id.btSubmitCustomerFeedback) as Button
        val ivCloseDialog = dialog.findViewById(R.id.ivCloseDialog) as ImageView
        val ratingBarCustomerFeedback =
            dialog.findViewById(R.id.ratingBarCustomerFeedback) as SimpleRatingBar

        etFeedbackComments.typeface = Fonts.mavenRegular(this@FixedRouteHomeActivity)
        tvRateCustomer.typeface = Fonts.mavenMedium(this@FixedRouteHomeActivity)
        tvLabelTrip.typeface = Fonts.mavenRegular(this@FixedRouteHomeActivity)
        tvLabelFeedback.typeface = Fonts.mavenMedium(this@FixedRouteHomeActivity)
        btSubmitCustomerFeedback.typeface = Fonts.mavenMedium(this@FixedRouteHomeActivity)

        etFeedbackComments.imeOptions = EditorInfo.IME_ACTION_DONE
        etFeedbackComments.setRawInputType(InputType.TYPE_CLASS_TEXT)
        etFeedbackComments.isVerticalScrollBarEnabled = true

        ivCloseDialog.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * With no stop reached, the stop with order id 1 becomes active. If the last reached stop
     * still has pending riders, it stays active; if it is the final stop, that stop stays active.
     * Otherwise the next stop becomes active only when markArrived is true and the adapter's timer
     * flag is off. In the remaining case activeStop is left unchanged, and an alert is shown when
     * the timer flag is on and the call did not follow a stop arrival.
     */
    fun getCurrentActiveStop(markArrived: Boolean) {
        lastReachedStop?.let { stop ->
            if (listOfRiders.any { riders ->
                    (riders.pickupStopId == stop.stopId && riders.status == ShuttleRideStatus.ACCEPTED.type)
                            || (riders.dropStopId == stop.stopId && riders.status == ShuttleRideStatus.STARTED.type)
                }) activeStop = lastReachedStop
            else {
                val lastStop = routes?.stops?.maxByOrNull { stops -> stops.stopOrderId }
                if (lastStop != null && lastStop.stopOrderId == lastReachedStop?.stopOrderId) // route completed
                    activeStop = lastStop
                else if (!RouteStopsAdapter.timerVisibility && markArrived) {
                    activeStop =
                        routes?.stops?.firstOrNull { stops
                            -> stops.stopOrderId == lastReachedStop?.stopOrderId?.plus(1)
                        }
                } else {
                    if (!isFromOnBoardingScreen && RouteStopsAdapter.timerVisibility) {
                        DialogPopup.alertPopup(
                            this@FixedRouteHomeActivity,
                            "",
                            resources.getString(R.string.waiting_for_timer_error)
                        )
                    }
                    isFromOnBoardingScreen = false
                }
            }
        } ?: run {
            activeStop = routes?.stops?.firstOrNull { stops -> stops.stopOrderId == 1 }
        }

    }

    /**
     * Stops keyed by stopId, used to turn a rider's pickup and drop ids into stop names; a
     * duplicate id keeps the later stop.
     */
    override fun getMapOfStops(): HashMap<Int, Stops> {
        val hmAddress = HashMap<Int, Stops>()

        for (stops in routes?.stops!!) {
            hmAddress[stops.stopId] = stops
        }

        return hmAddress
    }

    /**
     * An OTP result carries the stop, rider and new status, which defaults to STARTED, and is sent
     * to markArriveStopApi. A QR result must equal the pending rider's bookingId as an integer;
     * non-numeric content never matches. On a mismatch the method returns before the pending
     * fields are cleared, so the driver can scan again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_OTP_VERIFY -> if (resultCode == Activity.RESULT_OK) {
                val stop = data?.getSerializableExtra("stop") as Stops?
                val rider = data?.getSerializableExtra("rider") as Riders?
                val status = data?.getIntExtra(
                    "engagement_status",
                    ShuttleRideStatus.STARTED.type
                )

                stop?.let { markArriveStopApi(it, rider, status) }
            }
            IntentIntegrator.REQUEST_CODE -> {
                if (resultCode != Activity.RESULT_OK) return
                val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                if (result != null) {
                    val bookingId = result.contents
                    qrScanRider?.let {
                        if (it.bookingId != bookingId?.toIntOrNull()) {
                            Utils.showToast(this@FixedRouteHomeActivity, getString(R.string.shuttle_home_screen_alert_invalid_qr_code))
                            return
                        } else {
                            qrScanStop?.let { stop ->
                                Utils.showToast(this@FixedRouteHomeActivity, getString(R.string.shuttle_home_screen_tv_success))

                                markArriveStopApi(stop, qrScanRider, qrScanEngagementStatus)
                            }
                        }
                    }
                    qrScanStop = null
                    qrScanRider = null
                    qrScanEngagementStatus = null
                }
            }
        }
    }

    /**
     * The OTP screen returns its result under REQUEST_CODE_OTP_VERIFY in onActivityResult.
     */
    override fun openOTPVerification(stop: Stops, rider: Riders, engagementStatus: Int) {
        startActivityForResult(
            ShuttleOTPActivity.createIntent(
                this@FixedRouteHomeActivity,
                stop,
                rider,
                engagementStatus
            ), REQUEST_CODE_OTP_VERIFY
        )
    }

    /**
     * The pending stop, rider and status are stored before the scanner starts, because the scanned
     * code arrives later and is checked against this rider.
     */
    override fun openScanQRVerification(stop: Stops, rider: Riders, engagementStatus: Int) {
        qrScanStop = stop
        qrScanRider = rider
        qrScanEngagementStatus = engagementStatus

        IntentIntegrator(this@FixedRouteHomeActivity).setCaptureActivity(ScannerActivity::class.java).setBeepEnabled(true).initiateScan()
    }

    /**
     * Only the pending QR fields are saved, and each only when set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        qrScanStop?.let { outState.putSerializable("stop", qrScanStop) }
        qrScanRider?.let { outState.putSerializable("rider", qrScanRider) }
        qrScanEngagementStatus?.let { outState.putInt("engagement_status", qrScanEngagementStatus as Int) }

        super.onSaveInstanceState(outState)
    }

    private fun restoreSavedInstanceStateBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            qrScanStop = savedInstanceState.getSerializable("stop") as Stops?
            qrScanRider = savedInstanceState.getSerializable("rider") as Riders?
            qrScanEngagementStatus = savedInstanceState.getInt("engagement_status")
        }
    }

    /**
     * Only an ENDED status, meaning a drop-off, opens the offboard confirmation; other statuses
     * are ignored here.
     */
    override fun onOffboardRiderClicked(stop: Stops, rider: Riders, engagementStatus: Int) {
        if(engagementStatus == ShuttleRideStatus.ENDED.type) {
            openOffboardCustomerDialog(stop, rider, engagementStatus)
        }
    }

    /**
     * Any visible offboard dialog is dismissed first, so at most one is shown.
     */
    private fun openOffboardCustomerDialog(stop: Stops, rider: Riders, engagementStatus: Int) {
        if (offboardCustomerDialog != null && offboardCustomerDialog!!.isVisible) offboardCustomerDialog?.dismiss()
        offboardCustomerDialog = FixedRouteOffboardCustomerDialog.newInstance(stop, rider, engagementStatus)
        offboardCustomerDialog?.show(supportFragmentManager.beginTransaction(), FixedRouteOffboardCustomerDialog::class.java.name)
    }

    /**
     * Only a driver rejection asks for confirmation and then sends the rejection status through
     * markArriveStopApi.
     */
    override fun onCancelRideClicked(stop: Stops, rider: Riders, engagementStatus: Int) {
        if (engagementStatus == ShuttleRideStatus.REJECTED_BY_DRIVER.type) DialogPopup.alertPopupTwoButtonsWithListeners(
            this@FixedRouteHomeActivity,
            getString(R.string.shuttle_home_screen_alert_cancel_ride_confirmation, rider.userName)
        ) { // Okay
            markArriveStopApi(stop, rider, engagementStatus)
        }
    }

    /**
     * Dismisses any visible rate dialog and opens a new one with the rider's pickup and drop
     * names. An id missing from the route gives an empty name.
     */
    private fun openRateCustomerDialog(rider: Riders) {
        if (rateCustomerDialog != null && rateCustomerDialog!!.isVisible) rateCustomerDialog?.dismiss()
        val hmStops = getMapOfStops()
        rateCustomerDialog = FixedRouteRateCustomerDialog.newInstance(
            rider,
            hmStops[rider.pickupStopId]?.stopName ?: "",
            hmStops[rider.dropStopId]?.stopName ?: "")
        rateCustomerDialog?.show(
            supportFragmentManager.beginTransaction(),
            FixedRouteRateCustomerDialog::class.java.name
        )
    }

    override fun getUserData(): UserData {
        return Data.userData
    }

    /**
     * After a rating, riders are refetched. If riders remain to be dropped, the riders dialog is
     * rebuilt with fresh data; otherwise it closes and the whole state is reloaded.
     * offboardCustomerCount is dereferenced with !!.
     */
    override fun onShuttleRateCustomerDialogDismiss() {
        fetchRidersApi {
            if (riders?.offboardCustomerCount!! > 0) {
                ridersListDialog?.dismiss()
                showRidersListDialog()
            } else {
                ridersListDialog?.dismiss()
                callAndHandleStateRestoreAPI()
            }
        }
    }

    /**
     * On a success callback the status becomes ACCEPTED, the request countdown stops, and the
     * route is refetched by journey id so setData shows the start-ride panel with fresh data.
     */
    private fun acceptRideApi() {
        val params = HashMap<String, String>()
        params["journey_id"] = routes?.journeyId.toString()
        params["access_token"] = Data.userData.accessToken

        ApiCommon<FeedCommonResponse>(this@FixedRouteHomeActivity).showLoader(true).execute(params, ApiName.ACCEPT_RIDE,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    rideStatus = ShuttleRideStatus.ACCEPTED.type
                    countDownTimer?.cancel()
                    fetchAllRoutesApi(routes?.journeyId)
                }

                override fun onError(
                    feedCommonResponse: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * Fetches all routes for the current fix, or Data's stored position when there is none. The
     * flag is read from the raw JSON body and defaults to ACTION_COMPLETE when absent;
     * checkIfTrivialAPIErrors gets the first look. On completion the route with the same journey
     * id replaces routes and the screen is rebuilt. Offline, failure and parse errors end in an
     * alert.
     */
    private fun fetchAllRoutesApi(journeyId: Int?) {
        if (AppStatus.getInstance(this).isOnline(this)) {
            DialogPopup.showLoadingDialog(this, "")
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["latitude"] = (HomeActivity.myLocation?.latitude ?: Data.latitude).toString()
            params["longitude"] = (HomeActivity.myLocation?.longitude ?: Data.longitude).toString()
            HomeUtil.putDefaultParams(params)
            RestClient.getApiServices().getRoutes(params, object : Callback<RoutesData> {
                override fun success(routesData: RoutesData, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    try {
                        // The typed model does not expose the flag and message, so the raw body
                        // bytes are parsed again as JSON.
                        val bytes = (response.getBody() as TypedByteArray).bytes
                        val jsonString = String(bytes)
                        val jObj = JSONObject(jsonString)
                        var flag: Int = ApiResponseFlags.ACTION_COMPLETE.ordinal
                        if (jObj.has("flag")) {
                            flag = jObj.getInt("flag")
                        }
                        val message = JSONParser.getServerMessage(jObj)
                        if (!SplashNewActivity.checkIfTrivialAPIErrors(
                                this@FixedRouteHomeActivity,
                                jObj,
                                flag,
                                null
                            )
                        ) {
                            if (ApiResponseFlags.ACTION_FAILED.ordinal == flag) {
                                DialogPopup.alertPopup(this@FixedRouteHomeActivity, "", message)
                            } else if (ApiResponseFlags.ACTION_COMPLETE.ordinal == flag) {
                                if (routesData.routes != null && !routesData.routes.isEmpty()) {
                                    routes = routesData.routes.find { it.journeyId == journeyId }
                                    setPickupTimeWiththeStops()
                                    setLastReachedStopFromRoute()
                                    setData()
                                }
                            } else {
                                DialogPopup.alertPopup(this@FixedRouteHomeActivity, "", message)
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        DialogPopup.alertPopup(
                            this@FixedRouteHomeActivity,
                            "",
                            "Connection lost. Please try again later."
                        )
                        DialogPopup.dismissLoadingDialog()
                    }
                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(
                        this@FixedRouteHomeActivity,
                        "",
                        "Connection lost. Please try again later."
                    )
                }
            })
        } else {
            DialogPopup.alertPopup(this, "", "Check your internet connection.")
        }
    }

    /**
     * Runs a 60-second countdown (60000 ms) with 5 ms steps while the circular view animates to
     * 100 over the same time. Each step writes the counter text. At the end the counter shows 0
     * and onBackPressed is called, which closes the request screen because the status is still
     * REQUESTED; errors at that point are ignored.
     */
    private fun startTimer() {
        val resendTime: Long = 60000
        findViewById<OtpCircularView>(R.id.fixed_route_request_cpb).setProgressWithAnimation(100f, resendTime)
        countDownTimer = CustomCountDownTimer(
            resendTime,
            5L,
            true,
            object : CustomCountDownTimer.DownTimerOperation {

                override fun updateCounterView(s: String?, progress: Double) {
                    findViewById<AppCompatTextView>(R.id.fixed_route_request_tv_counter).text = s
                }

                override fun swictchLayout() {
                    try {

                        findViewById<AppCompatTextView>(R.id.fixed_route_request_tv_counter).text = "0"
                        onBackPressed()
                    } catch (e: java.lang.Exception) {

                    }
                }
            }).start()
    }

    override fun onOffboardCustomerDialogDismiss() {

    }

    /**
     * The offboard confirmation closes its dialog and sends the status; an ENDED status then opens
     * the rate dialog from markArriveStopApi.
     */
    override fun onOffboardCustomerConfirmation(stop: Stops, rider: Riders, engagementStatus: Int) {
        offboardCustomerDialog?.dismiss()
        markArriveStopApi(stop, rider, engagementStatus)
    }

    /**
     * Scrolls the form's NestedScrollView to its bottom when that view is present; the phone
     * field's touch listener posts it after 200 ms.
     */
    val showKeyboardRunnable: Runnable = Runnable {
        if (findViewById<NestedScrollView>(R.id.scrollView) != null) {
            findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
        }
    }


    companion object {
        /**
         * Camera animation time in milliseconds used by setGoogleMapPadding.
         */
        private const val MAP_ANIMATION_TIME = 300

        private const val EXTRA_RIDE_STATUS = "EXTRA_RIDE_STATUS"
        /**
         * The route Parcelable is stored under this key by callingIntent and read back in
         * getIntentData.
         */
        private const val EXTRA_ROUTE_DATA = "routeData"
        private const val EXTRA_RIDE_AUTO_ACCEPT = "EXTRA_RIDE_AUTO_ACCEPT"

        // Markers
        const val MARKER_TYPE_DRIVER = "marker_driver"
        /**
         * Set as marker titles in setMapUI and setMapUIAcceptedRequest; the driver title is used
         * only for the bus marker.
         */
        const val MARKER_TYPE_PICKUP = "marker_pickup"
        const val MARKER_TYPE_DROP = "marker_drop"
        const val MARKER_TYPE_STOP = "marker_stop"
        const val MARKER_TYPE_STOP_NO_ETA = "marker_stop_no_eta"

        /**
         * Request code for the OTP screen, matched in onActivityResult.
         */
        private const val REQUEST_CODE_OTP_VERIFY = 120

        /**
         * Builds the launch intent whose three extras getIntentData reads; autoAccept takes effect
         * only together with a REQUESTED status.
         */
        @JvmStatic fun callingIntent(context: Context, routes: Routes, rideStatus:Int, autoAccept: Boolean) = Intent(context, FixedRouteHomeActivity::class.java)
            .putExtra(EXTRA_RIDE_STATUS, rideStatus)
            .putExtra(EXTRA_ROUTE_DATA, routes)
            .putExtra(EXTRA_RIDE_AUTO_ACCEPT, autoAccept)
    }
}
