/*
 * Shows a car-rental pickup or delivery ride to the driver on a map, with start and end pins, a
 * route from the driver's position to the destination, and an end-ride action. onCreate reads the
 * ride from the intent, switches the driver location service to fast mode, starts the async map
 * load and fills the address and time fields. LocationFetcher is connected in onResume and
 * destroyed in onPause. Each accepted fix (one at least 200 away from the last accepted) fetches a
 * fresh route. If the map has not finished loading, a flag defers that route until the map-loaded
 * callback, which also places the pins and fits the camera. Ending the ride calls the end-ride
 * API, and only a completed response turns fast mode off and closes the screen.
 */
package product.clicklabs.jugnoo.driver.p2prental.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.Database2
import product.clicklabs.jugnoo.driver.DriverLocationUpdateService
import product.clicklabs.jugnoo.driver.LocationFetcher
import product.clicklabs.jugnoo.driver.LocationUpdate
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.directions.JungleApisImpl
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide
import product.clicklabs.jugnoo.driver.p2prental.model.CarRentalEngagementStatus
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.driver.utils.MapUtils
import product.clicklabs.jugnoo.driver.utils.Utils

@SuppressLint("SetTextI18n")
class CRPickupDeliveryRideTrackingActivity : BaseFragmentActivity() {
    /**
     * Ride shown on this screen, read once from the intent in onCreate. It stays null if the extra
     * is absent, and then the ride-dependent methods below do nothing because they all go through
     * ?.let or ?.apply.
     */
    private var crPickupDeliveryRide: CRPickupDeliveryRide? = null

    private var googleMap: GoogleMap? = null
    /**
     * Becomes true only inside the map-loaded callback. setMapZoom and showPickupDropPath both
     * check it before touching the map.
     */
    private var isMapLoadComplete = false
    /**
     * Route currently drawn on the map. It is removed and replaced on every successful route
     * fetch, so at most one route is visible.
     */
    private var polyline: Polyline? = null
    /**
     * Built once by initPolylineOptions and then reused. Its points also feed the camera bounds in
     * setMapZoom, so they must hold the latest route.
     */
    private var polylineOptions: PolylineOptions? = null
    private var carRentalPickupMarker: Marker? = null
    private var carRentalDeliveryMarker: Marker? = null

    /**
     * Last accepted location, not the last one received. Fixes closer than the threshold to this
     * point are dropped without updating it.
     */
    private var currentLatLng: LatLng? = null

    /**
     * Set by showPickupDropPath when it is called before the map has loaded. The map-loaded
     * callback checks it, draws the path and then resets it.
     */
    private var callPickupDropPathAfterMapLoad = false

    /**
     * Compared against MapUtils.distance in its own units to decide whether a new fix is far
     * enough away to refetch the route.
     */
    private val MINIMUM_DISTANCE_THRESHOLD_FOR_PATH_UPDATE = 200.0
    /**
     * Passed to LocationFetcher as its request interval.
     */
    private val LOCATION_REQUEST_INTERVAL : Long = 30000


    /**
     * Lazy, so it is first built on the first onResume, after the activity and its listener exist.
     */
    private val locationFetcher: LocationFetcher by lazy {
        LocationFetcher(this, locationUpdateListener, LOCATION_REQUEST_INTERVAL, 2)
    }

    private val locationUpdateListener: LocationUpdate by lazy {
        LocationUpdate{ location, priority ->
            val latLngCurr = LatLng(location.latitude, location.longitude)
            // With no previous fix the distance defaults to the threshold itself, so the first fix
            // always passes the >= test. Example: first fix gives 200 >= 200 and is accepted. A
            // fix 150 away is ignored, and one 250 away from the accepted point is accepted.
            // Because the distance is measured from the last accepted point, small moves add up
            // until they cross 200.
            val distanceFromPrev = if(currentLatLng != null) {
                MapUtils.distance(currentLatLng!!, latLngCurr)
            } else {
                MINIMUM_DISTANCE_THRESHOLD_FOR_PATH_UPDATE
            }

            if(distanceFromPrev >= MINIMUM_DISTANCE_THRESHOLD_FOR_PATH_UPDATE) {
                currentLatLng = latLngCurr
                // The argument is the newly accepted fix, which the function's own parameter then
                // shadows.
                this.showPickupDropPath(currentLatLng!!)
            }
        }
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_cr_pickup_delivery_ride_tracking)
        setToolBar()
        setClickListeners()

        crPickupDeliveryRide = this.intent.getParcelableExtra(KEY_CR_PICKUP_DELIVERY_RIDE)

        // Pairs with the "no" sent after the ride ends successfully.
        updateDriverServiceFast("yes")

        setMap()
        setRideData()
    }

    override fun onResume() {
        super.onResume()
        // Each resume reconnects the fetcher that onPause destroyed.
        locationFetcher.connect()
    }

    override fun onPause() {
        super.onPause()
        locationFetcher.destroy()
        // Clears the current car-rental ride held in Data on every pause, not only after the ride
        // ends.
        Data.setCrPickupDeliveryRideCurrent(null)
    }

    private fun setToolBar() {
        // Together with the empty onBackPressed, this leaves no back navigation. The end-ride flow
        // is what finishes the screen.
        findViewById<ImageView>(R.id.backBtn).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.title).text = getString(R.string.cr_pickup_delivery_screen_tv_car_rental_pickup_delivery)
    }

    private fun setClickListeners() {
        findViewById<Button>(R.id.buttonMyLocation).setOnClickListener {
            setMapZoom(true)
        }

        findViewById<TextView>(R.id.tvEndRide).setOnClickListener {
            // The first listener runs the end-ride API with the ride loaded in onCreate, while the
            // second only dismisses the alert. The two false arguments are passed unchanged to
            // DialogPopup.
            DialogPopup.alertPopupTwoButtonsWithListeners(
                this,
                "",
                getString(R.string.cr_pickup_delivery_screen_alert_please_reach_the_drop_location_and_end_the_ride),
                this.getString(R.string.end_ride),
                this.getString(R.string.cancel),
                {
                    endCRPickupDeliveryRideApi(crPickupDeliveryRide)
                },
                { },
                false,
                false
            )
        }
    }

    private fun setMap() {
        // Reset before the async load so no path or zoom runs against a map that has not loaded
        // yet.
        isMapLoadComplete = false
        callPickupDropPathAfterMapLoad = false

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.googleMap) as SupportMapFragment
        mapFragment.getMapAsync(object: OnMapReadyCallback {
            override fun onMapReady(googleMap1: GoogleMap?) {
                googleMap = googleMap1
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                enableMapMyLocation(googleMap)
                googleMap?.uiSettings?.isMyLocationButtonEnabled = false
                googleMap?.uiSettings?.isCompassEnabled = false
                try {
                    // Centres on the last accepted fix, or else on the location in Data, at zoom
                    // 14. Exceptions here are swallowed so the loaded callback below still gets
                    // registered.
                    val latLng = if(currentLatLng != null) {
                        currentLatLng
                    } else {
                        LatLng(Data.latitude, Data.longitude)
                    }

                    if(latLng != null) {
                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                latLng, 14f
                            )
                        )
                    }
                } catch (e: Exception) {

                }

                // The flag is set first because setMapZoom returns early without it. Pins are
                // added before the zoom so their positions are counted in the bounds. A path
                // deferred by an early location fix is drawn last.
                googleMap?.setOnMapLoadedCallback {
                    isMapLoadComplete = true
                    addCarRentalPickupDeliveryMarker()
                    setMapZoom(false)


                    val latLng = currentLatLng
                    if(callPickupDropPathAfterMapLoad && latLng != null) {
                        showPickupDropPath(latLng)
                        callPickupDropPathAfterMapLoad = false
                    }
                }
            }
        })
    }

    /**
     * Builds an untitled marker from a drawable rendered to a bitmap at the given pixel size. An
     * anchor of (0.5, 1) puts the bottom-centre of the icon on the coordinate.
     */
    private fun getMarkerOptionsForResource(latLng: LatLng, @DrawableRes resourceId: Int,
                                            width: Int, height: Int,
                                            anchorX: Float, anchorY: Float,
                                            zIndex: Int): MarkerOptions {
        return MarkerOptions().apply {
            title("")
            snippet("")
            position(latLng)
            zIndex(zIndex.toFloat())
            anchor(anchorX, anchorY)
            icon(
                BitmapDescriptorFactory
                    .fromBitmap(
                        CustomMapMarkerCreator
                            .createCustomMarkerBitmap(
                                this@CRPickupDeliveryRideTrackingActivity,
                                resourceId,
                                width, height
                            )
                    )
            )
        }
    }

    /**
     * Stores the choice in Database2 and starts DriverLocationUpdateService as a foreground
     * service, whichever value is passed.
     */
    private fun updateDriverServiceFast(choice: String) {
        Database2.getInstance(this).updateDriverServiceFast(choice)
        Utils.startForegroundService(this, DriverLocationUpdateService::class.java)
    }

    private fun enableMapMyLocation(googleMap: GoogleMap?) {
        if(googleMap != null) {
            // The my-location layer is turned on only if fine location is already granted. No
            // permission request is made here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true)
            }
        }
    }

    private fun setRideData() {
        crPickupDeliveryRide?.apply {
            findViewById<TextView>(R.id.tvPickupId).text = "${getString(R.string.id)}: ${engagementId}"

            // On the drop leg the addresses are shown in reverse order
            if(engagementStatus == CarRentalEngagementStatus.DROP_STARTED.getPEngagementStatus()) {
                findViewById<TextView>(R.id.tvPickupAddress).text = dropAddress
                findViewById<TextView>(R.id.tvDropAddress).text = pickupAddress
                // Both branches show the same requested start time, converted from UTC to local
                // before formatting.
                findViewById<TextView>(R.id.tvPickupTime).text = getString(R.string.cr_pickup_delivery_screen_tv_pickup_time_format, DateOperations.convertDateViaFormat(
                    DateOperations.utcToLocalWithTZFallback(requestedStartTime)
                ))
            } else {
                findViewById<TextView>(R.id.tvPickupAddress).text = pickupAddress
                findViewById<TextView>(R.id.tvDropAddress).text = dropAddress
                findViewById<TextView>(R.id.tvPickupTime).text = getString(R.string.cr_pickup_delivery_screen_tv_pickup_time_format, DateOperations.convertDateViaFormat(
                    DateOperations.utcToLocalWithTZFallback(requestedStartTime)
                ))
            }
        }
    }

    private fun addCarRentalPickupDeliveryMarker() {
        crPickupDeliveryRide?.let {
            // For DROP_STARTED the start pin goes on the drop coordinates and the end pin on the
            // pickup coordinates. Otherwise they go the other way round. All four coordinates must
            // be non-null, because !! throws otherwise.
            if(it.engagementStatus == CarRentalEngagementStatus.DROP_STARTED.getPEngagementStatus()) {
                carRentalPickupMarker = googleMap?.addMarker(getMarkerOptionsForResource(
                    LatLng(it.dropLatitude!!, it.dropLongitude!!),
                    R.drawable.pin_ball_start,
                    Utils.dpToPx(this, 20.5f), Utils.dpToPx(this, 42f),
                    0.5f, 1f,
                    0
                ))
                carRentalDeliveryMarker = googleMap?.addMarker(getMarkerOptionsForResource(
                    LatLng(it.pickupLatitude!!, it.pickupLongitude!!),
                    R.drawable.pin_ball_end,
                    Utils.dpToPx(this, 20.5f), Utils.dpToPx(this, 42f),
                    0.5f, 1f,
                    0
                ))
            } else {
                carRentalPickupMarker = googleMap?.addMarker(getMarkerOptionsForResource(
                    LatLng(it.pickupLatitude!!, it.pickupLongitude!!),
                    R.drawable.pin_ball_start,
                    Utils.dpToPx(this, 20.5f), Utils.dpToPx(this, 42f),
                    0.5f, 1f,
                    0
                ))
                carRentalDeliveryMarker = googleMap?.addMarker(getMarkerOptionsForResource(
                    LatLng(it.dropLatitude!!, it.dropLongitude!!),
                    R.drawable.pin_ball_end,
                    Utils.dpToPx(this, 20.5f), Utils.dpToPx(this, 42f),
                    0.5f, 1f,
                    0
                ))
            }
        }
    }

    private fun setMapZoom(animate: Boolean) {
        // Does nothing before the map has loaded. The loaded callback calls it once the pins
        // exist.
        if(googleMap == null || !isMapLoadComplete) return

        // The bounds cover the current fix, both pins and every route point, whichever of them
        // exist.
        val lbBuilder = LatLngBounds.Builder()

        currentLatLng?.apply {
            lbBuilder.include(this)
        }
        carRentalPickupMarker?.apply {
            lbBuilder.include(this.position)
        }
        carRentalDeliveryMarker?.apply {
            lbBuilder.include(this.position)
        }
        polylineOptions?.points?.forEach {
            lbBuilder.include(it)
        }

        // The builder goes to MapLatLngBoundsCreator with 1000.0 as the minimum diagonal, with
        // 30dp padding. The button animates over 500 ms, while the map-loaded path moves the
        // camera at once.
        if (animate) {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    MapLatLngBoundsCreator.createBoundsWithMinDiagonal(lbBuilder, 1000.0), Utils.dpToPx(this@CRPickupDeliveryRideTrackingActivity, 30f)),
                500, null)
        } else {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(
                MapLatLngBoundsCreator.createBoundsWithMinDiagonal(lbBuilder, 1000.0), Utils.dpToPx(this@CRPickupDeliveryRideTrackingActivity, 30f)))
        }

    }

    private fun showPickupDropPath(currentLatLng: LatLng) {
        // Too early to draw, so the path is handed to the map-loaded callback. That callback reads
        // the currentLatLng field, not this argument.
        if(googleMap == null || !isMapLoadComplete) {
            callPickupDropPathAfterMapLoad = true
            return
        }

        // Runs on the main thread. Only the directions request is moved to the IO dispatcher, so
        // the map calls after it run back on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            crPickupDeliveryRide?.let {
                // The destination matches the end pin: the pickup coordinates during DROP_STARTED,
                // and the drop coordinates otherwise.
                val destinationLatLng = if(it.engagementStatus == CarRentalEngagementStatus.DROP_STARTED.getPEngagementStatus()) {
                    LatLng(it.pickupLatitude!!, it.pickupLongitude!!)
                } else {
                    LatLng(it.dropLatitude!!, it.dropLongitude!!)
                }

                val directionResult = withContext(Dispatchers.IO) {
                    JungleApisImpl.getDirectionsPathSync(
                        orderId = it.engagementId!!,
                        pickup = currentLatLng,
                        drop = destinationLatLng,
                        tag = "cr_tracking",
                        showResolutionPath = true
                    )
                }

                // On a null result the previous route and camera are left as they were.
                if(directionResult != null) {
                    // The shared options are cleared and refilled so that the next setMapZoom
                    // bounds hold only the new route.
                    initPolylineOptions()?.points?.clear()
                    directionResult.latLngs.forEach {
                        initPolylineOptions()?.add(it)
                    }

                    polyline?.remove()
                    polyline = googleMap?.addPolyline(initPolylineOptions())
                    // Animates so the new route points, which now sit in polylineOptions, are in
                    // view.
                    setMapZoom(true)
                }
            }
        }
    }

    private fun endCRPickupDeliveryRideApi(crPickupDeliveryRide: CRPickupDeliveryRide?) {
        // Returns without any message if there is no logged-in user or no ride.
        if(Data.userData == null) return
        if(crPickupDeliveryRide == null) return

        val paramsMap = java.util.HashMap<String, String>()
        paramsMap["access_token"] = Data.userData.accessToken
        paramsMap["engagement_id"] = crPickupDeliveryRide.engagementId.toString()

        ApiCommon<FeedCommonResponse>(this)
            .execute(paramsMap, ApiName.CR_END_RIDE, object: APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(
                    t: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ) {
                    // Only ACTION_COMPLETE ends the flow. After the user dismisses the alert, fast
                    // mode is set to "no" and the screen finishes. Any other flag only shows the
                    // server message and stays here.
                    if(flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                        DialogPopup.alertPopupWithListener(this@CRPickupDeliveryRideTrackingActivity, "", message) {
                            updateDriverServiceFast("no")
                            finish()
                        }
                    } else {
                        DialogPopup.alertPopup(this@CRPickupDeliveryRideTrackingActivity, "", message)
                    }
                }

                override fun onError(
                    t: FeedCommonResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    // Returns false and adds no error handling of its own here.
                    return false
                }

            })
    }

    /**
     * Creates the options on first use, 3dp wide, in the theme's light colour and not geodesic.
     * Later calls return the same instance.
     */
    private fun initPolylineOptions(): PolylineOptions? {
        if (polylineOptions == null) {
            polylineOptions = PolylineOptions()
                .width(Utils.dpToPx(this, 3f).toFloat())
            polylineOptions?.color(ContextCompat.getColor(this, R.color.themeColorLight))
            polylineOptions?.geodesic(false)
        }
        return polylineOptions
    }

    /**
     * Left empty, so the back press is swallowed.
     */
    override fun onBackPressed() {
    }

    companion object {
        const val KEY_CR_PICKUP_DELIVERY_RIDE = "CRPickupDeliveryRide"
        /**
         * Puts the ride under the key that onCreate reads back with getParcelableExtra.
         */
        fun createIntent(context: Context, crPickupDeliveryRide: CRPickupDeliveryRide,
                         ): Intent {
            val intent = Intent(context, CRPickupDeliveryRideTrackingActivity::class.java)
            intent.putExtra(KEY_CR_PICKUP_DELIVERY_RIDE, crPickupDeliveryRide)
            return intent
        }
    }

}
