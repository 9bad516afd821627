/*
 * Shows the details of one finished trip. onCreate parses the "extras" JSON string from the intent
 * into Tile.Extras, binds it to the layout and wires the click handlers. The companion's static
 * binding adapters format the date, fare, drop address list and bank deposit section; the bank
 * deposit adapter reads preferences through the context that setContext stores. iniMap fills a
 * non-interactive map with pickup and drop markers, asks for a route polyline when there are at
 * least two points, and fits the camera to them after a delay. The buttons open the fare break-up
 * dialog, request an emailed invoice, show a tax message or go back.
 */
package product.clicklabs.jugnoo.driver

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import product.clicklabs.jugnoo.driver.adapters.DeliveryAddressListAdapter
import product.clicklabs.jugnoo.driver.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.driver.databinding.ActivityTripDetailsBinding
import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo
import product.clicklabs.jugnoo.driver.dialogs.FareBreakUpDialog
import product.clicklabs.jugnoo.driver.retrofit.model.Tile
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.driver.utils.NonScrollListView
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

@Suppress("DEPRECATION")
class TripDetailsActivity : AppCompatActivity(), View.OnClickListener {

     /**
      * Set from the intent JSON in onCreate. It stays null when parsing throws, and is left null
      * or filled from whatever Gson returns otherwise. The map, dialog and invoice code all read
      * it.
      */
     var extras: Tile.Extras? = null
    private var binding: ActivityTripDetailsBinding? = null
    /**
     * Assigned only inside the getMapAsync callback. The polyline callback and the delayed camera
     * move both run after that assignment.
     */
    lateinit var mapLite: GoogleMap
    /**
     * Keeps the last shown dialog so that a new one can dismiss it first and dialogs do not pile
     * up.
     */
    private var fareBreakUpDialog: FareBreakUpDialog? = null

    companion object {

        /**
         * Written only by setContext. Read lazily by isBankDeposit.
         */
        private var context: Context? = null

        /**
         * Read once, when first used (after setContext). Later changes to this
         * preference are not seen while the process lives. A stored value of 1 shows the bank
         * deposit section.
         */
        private val isBankDeposit: Int by lazy { Prefs.with(context).getInt("show_bank_deposit", 1) }




        /**
         * The binding adapters below are static and have no activity of their own. The application
         * context stored here is used to read preferences.
         */
        fun setContext(con: Context) {
            // Stores the application context rather than the activity, so the static field does
            // not keep a reference to the activity after it finishes.
            context = con.applicationContext
        }

        @JvmStatic
        @BindingAdapter("app:date", "app:time")
        fun setDateTime(view: TextView, date: String?, time: String?) {
            // The date is reformatted by DateOperations, then ", " and the time are appended as
            // they are. A null time shows as the text "null" because of Kotlin string templates.
            view.text = (DateOperations.convertMonthDayViaFormat(date) + ", $time")
        }


        @JvmStatic
        @BindingAdapter(
            "app:wholeEarning", "app:rideFare", "app:tripDataCurrency"
        )
        /**
         * Only the first fare item is used. Example: wholeIncome 250.0 with rideParams[0].value
         * 50.0 shows 200.0, formatted in that item's currencyUnit.
         */
        fun breakupFareIncome(view: TextView, wholeIncome: Double, rideParams: List<FareStructureInfo>?, currencyUnit: String?) {

            if (!rideParams.isNullOrEmpty()) {
                val finalBreakUpTotalFare: Double =
                    (wholeIncome - (rideParams[0].value))

                view.text = Utils.formatCurrencyValue(rideParams[0].currencyUnit, finalBreakUpTotalFare, false)
            }else{
                // For a null or empty fare list, shows zero in the currency passed through
                // app:tripDataCurrency.
                view.text = Utils.formatCurrencyValue(currencyUnit, 0.0, false)
            }
        }

        @JvmStatic
        @BindingAdapter(
            "app:dropAddress"
        )
        fun setDropAddress(view: NonScrollListView, dropAddress: List<String>?) {
            // A null list becomes an empty one, so the adapter always gets a list. Each run of the
            // binding builds a new adapter.
            val deliveryAddressListAdapter = DeliveryAddressListAdapter(
                view.context,
                (dropAddress ?: arrayListOf()) as ArrayList<String>
            )
            view.adapter = deliveryAddressListAdapter
        }


        @JvmStatic
        @BindingAdapter(
            "app:visibilityBankDeposit"
        )
        /**
         * Visibility depends only on the stored preference. A stored 1, or no stored value because
         * the default is 1, gives VISIBLE; any other number such as 0 gives GONE.
         */
        fun bankDepositVisibility(view: ConstraintLayout, isVisible: Boolean) {
            view.visibility =
                if (isBankDeposit==1)
                    View.VISIBLE
                else
                    View.GONE
        }

    }

    private fun showFareBreakUpDialog() {
        // Does nothing when extras or its rideParam is null. Otherwise the whole extras object is
        // handed to the dialog.
        if (extras?.rideParam != null) {
            fareBreakUpDialog?.dismiss()
            val ft = supportFragmentManager.beginTransaction()
            fareBreakUpDialog = FareBreakUpDialog.newInstance(extras)
            fareBreakUpDialog?.show(ft, FareBreakUpDialog::class.java.simpleName)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is inflated first because iniMap looks up the map fragment in this
        // layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trip_details)
        // Called before tripData is assigned, so the adapters that run for the bound data can read
        // preferences through the stored context.
        setContext(this)

        try {
            val extra = intent.getStringExtra("extras")
            // A missing or malformed extra is only logged; extras then stays as Gson left it,
            // possibly null.
            val javaObj = Gson().fromJson(extra, Tile.Extras::class.java)
            extras = javaObj

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Assigned even when extras is null, so the layout still binds with null trip data.
        binding?.tripData = extras
        iniMap()
        binding?.tvViewBreakUp?.setOnClickListener(this)
        binding?.btSendInvoice?.setOnClickListener(this)
        binding?.ivBackIcon?.setOnClickListener(this)
        binding?.ivInfoFare?.setOnClickListener(this)

    }


    private fun iniMap() {

        var latLngs: ArrayList<LatLng> = ArrayList()
        // The fragment must exist in activity_trip_details; the !! throws if it is absent.
        val fragment: SupportMapFragment? = supportFragmentManager.findFragmentById(R.id.mapLite) as SupportMapFragment?
        fragment!!.getMapAsync { googleMap ->
            mapLite = googleMap

            mapLite.apply {


                /**MAP SETTINGS**/
                uiSettings.isAllGesturesEnabled = false
                // Gestures and controls are switched off so the map acts as a static picture of
                // the route.
                uiSettings.isZoomGesturesEnabled = false
                uiSettings.isZoomControlsEnabled = false
                // Changing the my-location layer is allowed only with location permission. When
                // both permissions are granted the layer is explicitly kept off; otherwise the
                // code only logs.
                if (ActivityCompat.checkSelfPermission(
                        this@TripDetailsActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                        this@TripDetailsActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    isMyLocationEnabled = false
                } else {
                    Log.d("", "ACCESS_FINE_LOCATION NOT GRANTED")
                }
                uiSettings.isTiltGesturesEnabled = false
                uiSettings.isMyLocationButtonEnabled = false
                mapType = GoogleMap.MAP_TYPE_NORMAL
                // Returning true consumes marker taps, so the map's default reaction to a tap does
                // not happen.
                setOnMarkerClickListener { true }
                /**MAP SETTINGS ENDS**/

                /** LOAD PATH ON MAP **/
                try {
                    val builder = LatLngBounds.Builder()
                    try {
                        try {
                            // Points are collected pickup first, then drops in list order. This
                            // list is the order sent to the directions request.
                            latLngs.clear()
                            //adding pickup lat/lon in bounds
                            val pickupLatitude = extras!!.pickupLatitude
                            val pickupLongitude = extras!!.pickupLongitude
                            // The pickup marker and bounds point are added only when both
                            // coordinates are present.
                            if (pickupLatitude != null && pickupLongitude != null) {
                                latLngs.add(LatLng(pickupLatitude, pickupLongitude))
                                val pickupMarkerOptions = MarkerOptions()
                                addMarker(
                                    pickupMarkerOptions
                                        .title(this@TripDetailsActivity.getString(R.string.trip_details_screen_tv_start_text))
                                        .position(LatLng(pickupLatitude, pickupLongitude))
                                        .icon(
                                            BitmapDescriptorFactory.fromBitmap(
                                                CustomMapMarkerCreator.createCustomMarkerBitmap(
                                                    this@TripDetailsActivity,
                                                    null,
                                                    24f,
                                                    24f,
                                                    R.drawable.start_marker_v2
                                                )
                                            )
                                        )
                                )
                                builder.include(LatLng(pickupLatitude, pickupLongitude))
                            }
                            // adding destination points to bounds


                            val dropCoordinates = extras!!.dropCoordinates
                            if (dropCoordinates != null) {
                                for (vehicleJobDropCoordinate in dropCoordinates) {
                                    val latitude = vehicleJobDropCoordinate.latitude
                                    val longitude = vehicleJobDropCoordinate.longitude
                                    // Skips a drop when either coordinate is exactly 0.0. For
                                    // example, (0.0, 76.7) gets no marker and is left out of the
                                    // route and the bounds.
                                    if (latitude != 0.0 && longitude != 0.0) {
                                        latLngs.add(LatLng(latitude, longitude))
                                        val destMarkerOptions = MarkerOptions()

                                        addMarker(
                                            destMarkerOptions.title(this@TripDetailsActivity.getString(R.string.trip_details_screen_tv_end))
                                                .position(
                                                    LatLng(
                                                        latitude, longitude
                                                    )
                                                )
                                                .icon(
                                                    BitmapDescriptorFactory.fromBitmap(
                                                        CustomMapMarkerCreator.createCustomMarkerBitmap(
                                                            this@TripDetailsActivity,
                                                            null,
                                                            24f,
                                                            24f,
                                                            R.drawable.end_marker_v2
                                                        )
                                                    )
                                                )
                                        )
                                        builder.include(LatLng(latitude, longitude))
                                    }


                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any failure while building markers, including a null extras, ends
                            // the callback before any route or camera work.
                            return@getMapAsync
                        }
                        try {
                            // A route is requested only for two or more points, such as the pickup
                            // plus one drop. A single point gets markers and a camera move but no
                            // polyline.
                            if (latLngs.size > 1) {


                                // engagementId must be non-null and numeric. Otherwise the
                                // exception is caught by the catch below, which also skips the
                                // camera move.
                                ApiGoogleDirectionWaypoints(
                                    extras!!.engagementId!!.toLong(),
                                    latLngs,
                                    ContextCompat.getColor(
                                        this@TripDetailsActivity,
                                        R.color.themeColorLight
                                    ),
                                    "ride_details",
                                    object : ApiGoogleDirectionWaypoints.Callback {
                                        override fun onPre() {}
                                        override fun showPath(): Boolean {
                                            return true
                                        }

                                        // Each polyline the request produces is drawn on the map
                                        // as soon as it arrives.
                                        override fun polylineOptionGenerated(polylineOptions: PolylineOptions) {
                                            mapLite.addPolyline(polylineOptions)
                                        }

                                        override fun distanceOfPath(distance: Double, text: String) {}
                                        override fun onFinish() {}
                                    }
                                ).execute()

                            }


                            // Builds the camera target from the collected points, with 100.0 as
                            // the minimum diagonal.
                            val bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100.0)


                            val handler = Handler(Looper.getMainLooper())
                            // The camera moves 500 ms later on the main thread. A failure there is
                            // only logged and leaves the map at its default view.
                            handler.postDelayed({
                                try {
                                    // The smaller of the two scale factors keeps the 660 by 240
                                    // box in proportion. For example, minRatio 0.5 gives a 330 by
                                    // 120 pixel area with 30 pixels of padding.
                                    val minRatio = ASSL.Xscale().coerceAtMost(ASSL.Yscale())
                                    mapLite.moveCamera(
                                        CameraUpdateFactory.newLatLngBounds(
                                            bounds,
                                            (660f * minRatio).toInt(),
                                            (240f * minRatio).toInt(),
                                            (60 * minRatio).toInt()
                                        )
                                    )
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }, 500)


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                /** LOAD PATH ON MAP ENDS**/

            }
        }
    }

    override fun onClick(view: View?) {
        // Dispatches on the clicked view's id. Ids not listed here are ignored.
        when (view?.id) {
            R.id.tvViewBreakUp -> showFareBreakUpDialog()
            R.id.btSendInvoice -> sendInvoiceViaMail()
            R.id.ivInfoFare -> DialogPopup.alertPopup(
                this, "",
                getString(R.string.trip_details_screen_tv_tax_message, getString(R.string.appname))
            )
            // The back icon behaves like the system back action.
            R.id.ivBackIcon -> onBackPressed()
        }
    }

    private fun sendInvoiceViaMail() {

        val params = hashMapOf<String, String>()
        // Needs a non-null extras. A null engagementId is sent as the text "null" by toString.
        params["engagement_id"] = extras!!.engagementId.toString()
        params["access_token"] = Data.userData.accessToken

        // Shows a loader while the SEND_EMAIL_INVOICE request runs.
        ApiCommon<FeedCommonResponse?>(this).showLoader(true)
            .execute(
                params,
                ApiName.SEND_EMAIL_INVOICE,
                object : APICommonCallback<FeedCommonResponse?>() {
                    override fun onSuccess(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int,
                    ) {
                        // On success, the server's message is shown in an alert.
                        DialogPopup.alertPopup(this@TripDetailsActivity, "", message)
                    }

                    override fun onError(
                        feedCommonResponse: FeedCommonResponse?,
                        message: String?,
                        flag: Int,
                    ): Boolean {
                        // No handling of its own on error; the result is left to ApiCommon.
                        return false
                    }
                })
    }

}
