/*
 * Shows the details of one completed fixed-route shuttle session: a header, a fare block, a list
 * of customers and a small route map. The session comes from Tile.Extras in the launching intent.
 * Control runs from onCreate to getRideDetailsAPI, then to setPickupTimeWithTheStops,
 * setDataToViews and setMapUI. The map loads asynchronously, so setMap and setMapUI share
 * callSetMapAfterReady and the stored fixedRouteRideDetails, and the route is drawn whichever of
 * the map and the server response arrives first. The customers adapter calls back into the
 * activity to open a rating dialog or a per-rider screen, and both of those read the loaded
 * fixedRouteRideDetails.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.io.Serializable
import java.util.Date
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.driver.databinding.ActivityShuttleRideDetailsBinding
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.FRRideCustomersAdapter
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.StopsInfoWindowAdapter
import product.clicklabs.jugnoo.driver.fixedroutes.dialog.FixedRouteRateCustomerDialog
import product.clicklabs.jugnoo.driver.retrofit.model.Tile
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.FixedRouteRideDetails
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.FixedRouteRideDetailsResponse
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gradientText

/**
 * Acts as the callback target for both the customers list adapter and the rating dialog.
 */
class ShuttleRideDetailsActivity : BaseFragmentActivity(),
    FRRideCustomersAdapter.Callback,
    FixedRouteRateCustomerDialog.Callback
{

    private var binding: ActivityShuttleRideDetailsBinding?=null
    private var map: GoogleMap? = null
    // Set by setMapUI when it runs before the map is ready. The getMapAsync callback reads it
    // once, redraws from fixedRouteRideDetails.stops and then clears it.
    private var callSetMapAfterReady: Boolean = false
    // Every setMapUI pass appends its markers here. Entries are nullable because map?.addMarker
    // yields null when map is null.
    private val stopMarkers: ArrayList<Marker?> by lazy {
        ArrayList<Marker?>()
    }
    private var stopsInfoWindowAdapter: StopsInfoWindowAdapter? = null
    // The route line currently on the map. onFinish removes it before adding a new one, so
    // repeated draws do not stack lines.
    private var polyline: Polyline? = null
    // Filled by polylineOptionGenerated and consumed later by onFinish.
    private var polylineOption: PolylineOptions? = null
    private var customersAdapter: FRRideCustomersAdapter? = null
    private var extras: Tile.Extras?= null
    // Assigned only in setDataToViews. The map-ready callback, getMapOfStops and onCustomerClicked
    // read it, and the last two use !!, so they need the data to be loaded first.
    private var fixedRouteRideDetails: FixedRouteRideDetails? = null

    // Kept so that a dialog already showing can be dismissed before another one opens.
    private var rateCustomerDialog: FixedRouteRateCustomerDialog?=null

    companion object{
        /**
         * Stores extras under the key "extras", which parseIntentData reads back. The cast
         * requires Tile.Extras to be Serializable.
         */
        fun createIntent(context: Context, extras: Tile.Extras):Intent{
            return Intent(context, ShuttleRideDetailsActivity::class.java).putExtra("extras", extras as Serializable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent view. binding stays nullable, so every helper works through
        // binding?.let.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_shuttle_ride_details,null, false)
        setContentView(binding?.root)

        // Order matters here. extras must be parsed before getRideDetailsAPI uses them, and the
        // adapter must exist before the response calls setList. setMap starts the async map load
        // early so it can overlap the network call.
        parseIntentData(intent)
        setFonts()
        setClickListeners()
        setMap()
        setAdapter()
        getRideDetailsAPI()
    }

    private fun parseIntentData(intent: Intent) {
        // Null when the key is missing, and then getRideDetailsAPI sends no request.
        extras = intent.getSerializableExtra("extras") as Tile.Extras?
    }

    private fun setFonts(){
        binding?.let {
            it.title.setTypeface(Fonts.mavenMedium(this), Typeface.BOLD)


            it.tvStopDetails.setTypeface(Fonts.mavenMedium(this), Typeface.BOLD)
            it.tvRideDate.setTypeface(Fonts.mavenMedium(this), Typeface.BOLD)
            it.tvRideStatus.setTypeface(Fonts.mavenMedium(this))
            it.tvStartTime.setTypeface(Fonts.mavenMedium(this))
            it.tvEndTime.setTypeface(Fonts.mavenMedium(this))
            it.tvStartAddress.setTypeface(Fonts.mavenMedium(this))
            it.tvDropAddress.setTypeface(Fonts.mavenMedium(this))
            it.tvNoOfStops.setTypeface(Fonts.mavenMedium(this))
            it.tvNoOfStopsValue.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvNoOfCustomers.setTypeface(Fonts.mavenMedium(this))
            it.tvNoOfCustomersValue.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)


            it.tvFareDetails.setTypeface(Fonts.mavenMedium(this), Typeface.BOLD)
            it.tvRideFare.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvRideFareValue.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvTax.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvTaxValue.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvTotalAmount.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)
            it.tvTotalAmountValue.setTypeface(Fonts.mavenMedium(this),Typeface.BOLD)


            it.tvCustomerDetails.setTypeface(Fonts.mavenMedium(this), Typeface.BOLD)
        }
    }

    private fun setClickListeners(){
        binding?.let {

            it.backBtn.setOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun setMap(){
        (supportFragmentManager.findFragmentById(R.id.mapLite) as SupportMapFragment).getMapAsync {
            map = it
            map?.let { map ->
                map.uiSettings.isAllGesturesEnabled = false
                map.uiSettings.isZoomControlsEnabled = false
                map.uiSettings.isMyLocationButtonEnabled = false
                map.isMyLocationEnabled = false
                map.mapType = GoogleMap.MAP_TYPE_NORMAL

                // Returning false keeps the map's default marker click handling, which opens the
                // info window and centres on the marker.
                this.map?.setOnMarkerClickListener {
                    return@setOnMarkerClickListener false
                }

                // Created with no stops. setMapUI supplies them later through updateStopsList.
                stopsInfoWindowAdapter = StopsInfoWindowAdapter(this)
                this.map?.setInfoWindowAdapter(stopsInfoWindowAdapter)

                // Handles the case where the response arrived first and setMapUI returned early
                // because map was still null.
                if (callSetMapAfterReady){
                    (fixedRouteRideDetails?.stops)?.let {
                        setMapUI(it)
                    }
                    callSetMapAfterReady = false
                }
            }
        }
    }

    private fun setAdapter(){
        binding?.let {
            it.rvCustomerDetails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
            customersAdapter = FRRideCustomersAdapter(this)
            it.rvCustomerDetails.adapter = customersAdapter
        }

    }

    private fun getRideDetailsAPI(){
        // The request is sent only when a user is logged in and extras were passed. Otherwise the
        // screen stays unfilled.
        if (Data.userData != null && extras!= null){
            val params: HashMap<String, String> = HashMap()
            params["access_token"] = Data.userData.accessToken
            params["session_id"] = extras?.sessionId.toString()
            // showLoader(true) shows a progress indicator while the request runs, and the ApiName
            // value selects the ride-details endpoint.
            ApiCommon<FixedRouteRideDetailsResponse>(this).showLoader(true).execute(params, ApiName.FIXED_ROUTES_GET_RIDE_DETAILS, object : APICommonCallback<FixedRouteRideDetailsResponse>(){
                override fun onSuccess(t: FixedRouteRideDetailsResponse?, message: String?, flag: Int) {
                    // A null response or missing rideDetails leaves every view unchanged.
                    t?.rideDetails?.let {
                        setPickupTimeWithTheStops(it)
                    }
                }

                override fun onError(t: FixedRouteRideDetailsResponse?, message: String?, flag: Int): Boolean {
                    return false
                }
            })
        }
    }

    // Stores the details for later callbacks, then fills the session fields, stop summary, map and
    // customer list. Each section is skipped when its part of the response is null.
    private fun setDataToViews(fixedRouteRideDetails: FixedRouteRideDetails){
        this.fixedRouteRideDetails = fixedRouteRideDetails
        binding?.let {
            fixedRouteRideDetails.session?.let { session ->
                it.title.text = "#" + session.sessionId.toString()
                it.tvRideDate.text = DateOperations.convertTimeStampToDateMonthDay(session.journeyDate)
                it.tvRideStatus.setText(R.string.completed)
                // Ride fare and total amount both show session.driverFare, and a null fare is
                // formatted as 0.0 in the session's currency.
                it.tvRideFareValue.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(session.currency), session.driverFare?: 0.0)
                it.tvTaxValue.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(session.currency), session.tax?:0.0)
                // The tax row is hidden when tax is null, zero or negative.
                it.groupTax.visibility = if ((session.tax?:0.0) > 0) View.VISIBLE else View.GONE
                it.tvTotalAmountValue.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(session.currency), session.driverFare?:0.0)
                gradientText(it.tvTotalAmountValue, R.color.button_start_color_newui,R.color.button_end_color_newui)
            }

            fixedRouteRideDetails.stops?.let {stop->
                val startStop = stop[0]
                val endStop = stop[stop.size-1]

                it.tvStartTime.text = startStop.pickupTime
                it.tvEndTime.text = endStop.pickupTime

                it.tvStartAddress.text = startStop.stopName
                it.tvDropAddress.text = endStop.stopName

                it.tvNoOfStopsValue.text = stop.size.toString()

                // May only set callSetMapAfterReady if the map has not loaded yet.
                setMapUI(stop)
            }

            fixedRouteRideDetails.riders?.let {riders->
                it.tvNoOfCustomersValue.text = riders.size.toString()
                // The count and the list both come from the same riders list.
                customersAdapter?.setList(riders)
            }


        }
    }

    private fun setMapUI(stops: ArrayList<Stops>){
        // Map not ready yet; drawn later from the getMapAsync callback
        if (map == null){
            callSetMapAfterReady = true
            return
        }

        // With zero or one stop nothing is drawn: no markers, no camera move and no route request.
        if (stops.size > 1) {

            // The info window adapter gets the same list that the markers are built from.
            stopsInfoWindowAdapter?.updateStopsList(stops)

            val path = ArrayList<LatLng>()
            val builder = LatLngBounds.builder()
            // Stops are added to path in list order, which fixes the order of waypoints in the
            // directions request. Each stop also widens the bounds.
            for (l in stops.indices) {
                val stopData = stops[l]
                path.add(LatLng(stopData.stopLatitude, stopData.stopLongitude))
                builder.include(LatLng(stopData.stopLatitude, stopData.stopLongitude))


                val markerOptionsS = MarkerOptions().apply {
                    position(LatLng(stopData.stopLatitude, stopData.stopLongitude))
                    anchor(0.5f, 0.5f)
                }

                // Every marker has the same title and the stop's stopOrderId as its snippet. Only
                // the icon depends on position: a 20×20 dp oval for the first stop, a 12×17 dp
                // drop pin for the last and an 18×18 dp oval for the rest.
                if (l == 0){
                    markerOptionsS.title("marker_stop_no_eta")
                    markerOptionsS.snippet(stopData.stopOrderId.toString())
                    markerOptionsS.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            CustomMapMarkerCreator.createCustomMarkerBitmap(
                                this,
                                R.drawable.oval_small,
                                Utils.dpToPx(this, 20f),
                                Utils.dpToPx(this, 20f)
                            )
                        )
                    )
                }
                else if (l == stops.size -1){
                    markerOptionsS.title("marker_stop_no_eta")
                    markerOptionsS.snippet(stopData.stopOrderId.toString())
                    markerOptionsS.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            CustomMapMarkerCreator.createCustomMarkerBitmap(
                                this,
                                R.drawable.ic_drop_newui,
                                Utils.dpToPx(this, 12f),
                                Utils.dpToPx(this, 17f)
                            )
                        )
                    )
                }
                else{
                    markerOptionsS.title("marker_stop_no_eta")
                    markerOptionsS.snippet(stopData.stopOrderId.toString())
                    markerOptionsS.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            CustomMapMarkerCreator.createCustomMarkerBitmap(
                                this,
                                R.drawable.ic_oval_mid,
                                Utils.dpToPx(this, 18f),
                                Utils.dpToPx(this, 18f)
                            )
                        )
                    )
                }
                stopMarkers.add(map?.addMarker(markerOptionsS))
            }

            // The camera jumps straight to the stop bounds, with 5 dp padding, so the stops are
            // visible before the route returns. createBoundsWithMinDiagonal is called with 1000.0
            // as its minimum diagonal.
            val bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 1000.0)
            map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 5f)))

            // Requests a route through the stops in order. The callback first receives the
            // generated options and then onFinish draws them.
            ApiGoogleDirectionWaypoints(
                0,
                path,
                resources.getColor(R.color.themeColor),
                "fixed_routes",
                object : ApiGoogleDirectionWaypoints.Callback {
                    override fun onPre() {
                    }

                    override fun showPath(): Boolean {
                        return true
                    }

                    // Restyles the received options to a 3 dp width converted to pixels, the theme
                    // colour and geodesic segments.
                    override fun polylineOptionGenerated(polylineOptions: PolylineOptions) {
                        polylineOption = polylineOptions
                        polylineOption?.width(Utils.dpToPx(this@ShuttleRideDetailsActivity, 3f).toFloat())
                            ?.color(ContextCompat.getColor(this@ShuttleRideDetailsActivity, R.color.themeColor))?.geodesic(true)
                    }

                    // Does nothing if no options were generated. Otherwise it swaps in the new
                    // polyline and animates the camera over 500 ms to fit the route's own points,
                    // which can extend past the stops.
                    override fun onFinish() {
                        polylineOption?.let {
                            polyline?.remove()
                            polyline = map?.addPolyline(it)

                            val polylineBounds = LatLngBounds.builder()
                            polyline?.let { polyline ->
                                for (latLng in polyline.points) {
                                    polylineBounds.include(latLng)
                                }
                            }
                            map?.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    MapLatLngBoundsCreator.createBoundsWithMinDiagonal(polylineBounds, 1000.0), Utils.dpToPx(this@ShuttleRideDetailsActivity, 5f)
                                ), 500, null
                            )
                        }
                    }

                    override fun distanceOfPath(distance: Double, text: String?) {
                    }
                }).execute()
        }
    }

    // Dismisses any rating dialog that is showing, then opens a new one for this rider. Pickup and
    // drop names are looked up by stop id, and an id with no matching stop gives an empty name.
    override fun onRateCustomerClicked(rider: Riders) {
        rateCustomerDialog?.let {
            if (it.isVisible) rateCustomerDialog?.dismiss()
        }

        val stopDataMap = getMapOfStops()
        val pickupStopName = stopDataMap[rider.pickupStopId]?.stopName ?: ""
        val dropStopName = stopDataMap[rider.dropStopId]?.stopName ?: ""

        rateCustomerDialog = FixedRouteRateCustomerDialog.newInstance(rider, pickupStopName, dropStopName)
        rateCustomerDialog?.show(supportFragmentManager.beginTransaction(), FixedRouteRateCustomerDialog::class.java.name)
    }

    override fun onCustomerClicked(clickedPosition: Int) {
        // Passes the whole ride details and the clicked index to the rider screen. The !! throws
        // if a row is clicked before the details have loaded.
        startActivity(ShuttleRiderDetailsActivity.createIntent(this, fixedRouteRideDetails!!, clickedPosition))
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    // Indexes the loaded stops by stopId. When two stops share an id, the later one wins. The !!
    // throws if the stops or the details are null.
    fun getMapOfStops(): HashMap<Int, Stops>{
        val hmAddress = HashMap<Int,Stops>()
        for (stop in fixedRouteRideDetails?.stops!!){
            hmAddress[stop.stopId] = stop
        }

        return hmAddress
    }

    override fun onShuttleRateCustomerDialogDismiss() {

    }

    override fun getUserData(): UserData {
        // Returns the global Data.userData with no null check.
        return Data.userData
    }

    // Works out each stop's pickup time from the session start plus the stop's timeToReach, then
    // fills the views.
    fun setPickupTimeWithTheStops(fixedRouteRideDetails: FixedRouteRideDetails){
        // Takes the part of journeyDate before "T" and joins it with a space to session.time. A
        // null journeyDate leaves only " " followed by the time.
        val utcJourneyDate = DateOperations.getUTCDateTime((fixedRouteRideDetails.session?.journeyDate?.split("T")?.get(0)?:"") + " " + fixedRouteRideDetails.session?.time, false)
        fixedRouteRideDetails.stops?.let {stop->
            for (i in stop.indices){
                // timeToReach is in minutes and is converted to milliseconds. For example, 45
                // gives 45 × 60000 = 2,700,000 ms added to the session start.
                val pickupDateTimeUTC = Date(utcJourneyDate.time + stop[i].timeToReach * 60000)
                // pickupDateTime gets the full weekday, date and time, while pickupTime gets only
                // the hour and minute that the start and end time views show.
                stop[i].pickupDateTime = DateOperations.utcToProvidedFormat(pickupDateTimeUTC, "EEEE, dd MMMM, hh:mm a")
                stop[i].pickupTime = DateOperations.utcToProvidedFormat(pickupDateTimeUTC, "hh:mm a")
            }
        }
        // Runs after the loop so that setDataToViews reads pickupTime values that have already
        // been computed.
        setDataToViews(fixedRouteRideDetails)
    }

}
