/*
 * Shows the stops of one journey both as a list in a bottom sheet and as markers joined by a route
 * line on a Google map. newInstance packs the route list and a journey id into the arguments.
 * onViewCreated binds the views, and setData picks the stops whose route matches that id and feeds
 * them to the list adapter. When the map is ready, drawRouteOnMap places the markers, asks
 * ApiGoogleDirectionWaypoints for a path through every stop, draws it and only then sets up the
 * bottom sheet. After that, bottom sheet state changes re-frame the camera around the markers and
 * the line, so drawing relies on stops already being set by setData.
 */
package product.clicklabs.jugnoo.driver.shuttle_route_details.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable
import product.clicklabs.jugnoo.driver.LocationFetcher
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.shuttle_route_details.adapters.ImageRouteSatusAdapter
import product.clicklabs.jugnoo.driver.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils

/**
 * Registers itself as the map callback, so onMapReady is the entry point for every map drawing
 * step.
 */
class RouteStopsDetail : Fragment(), OnMapReadyCallback {

    /**
     * Set only in onAttach, and only when the host activity implements
     * RouteStopsInteractionListener; otherwise it stays null.
     */
    private var listener: RouteStopsInteractionListener? = null
    private var rvRouteDetails: RecyclerView? = null
    private var imageRouteSatusAdapter: ImageRouteSatusAdapter? = null
    private var textViewTitle: TextView? = null
    private var imageViewBack: ImageView? = null
    /**
     * A non-null value means the route is already drawn on the current map; drawRouteOnMap checks
     * it to skip a second directions request, and onMapReady clears it when the map instance
     * changes.
     */
    private var polyLineRoute: Polyline? = null
    private var startPointMarker: Marker? = null
    private var endPointMarker: Marker? = null
    /**
     * Holds one entry per stop in list order; entries are null when the map was null at the time
     * of adding.
     */
    private val stopMarkers: ArrayList<Marker?> by lazy { arrayListOf() }
    private var pickupStopId: Int = 0
    private var journeyId: Int = 0
    /**
     * Read from the arguments in setData; while it is null, nothing is drawn on the map.
     */
    private var routeData: List<Routes>? = null
    var map: GoogleMap? = null
    private lateinit var rootView: View

    /**
     * Duration in milliseconds passed to animateCamera for every re-framing.
     */
    private val mapAnimateTimeMS: Int = 500
    /**
     * Replaced by the options built in the directions callback and then added to the map in
     * onFinish.
     */
    var polylineOption: PolylineOptions = PolylineOptions()
    /**
     * The stops of the route whose journeyId matches; if several routes match, the last one wins,
     * and if none match it stays null.
     */
    private var stops: List<Stops>? = null

    companion object {
        @JvmStatic
        fun newInstance(routeData: List<Routes>, journeyId: Int) =
            RouteStopsDetail().apply {
                arguments = Bundle().apply {
                    // The list must be Serializable at runtime or this cast throws; the keys must
                    // match those read back in setData.
                    putSerializable("routeData", (routeData as Serializable))
                    putInt("journey_id", journeyId)
                }
            }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_route_stops_detail, container, false)
        // The map is a child fragment declared in the layout; if it is not found, getMapAsync is
        // never called and no route is drawn.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map112) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setData()
        // Both back icons hand the press to the host activity.
        rootView.findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        rootView.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Starts the sheet half expanded and keeps the back icon, the title text and the map framing
     * in step with the sheet state. Tapping the top bar cycles through expanded, half expanded and
     * collapsed.
     */
    private fun setUpBottomSheet() {
        val bottomSheetBehavior =
            BottomSheetBehavior.from(rootView.findViewById<View>(R.id.bsEnterDetails))
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The expanded, collapsed and half expanded branches return early; every other
                // state falls through to the reset below the when.
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {

                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_stop_details))

                        return
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.GONE
                        rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_show_stop_details))
                        // When collapsed, only the top bar covers the map, so no bottom padding is
                        // used; the bounds padding equals the top bar height in pixels.
                        animateMapOnPolylineRoute(0, rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<RelativeLayout>(R.id.topBar).height)

                        return
                    }

                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.GONE
                        rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_stop_details))
                        // Bottom padding is 70% of the screen height, so a 2000 px screen gives
                        // 1400 px and the route is fitted into the top 600 px, with 50 px around
                        // the bounds.
                        animateMapOnPolylineRoute((resources.displayMetrics.heightPixels * 0.7).toInt(),50)

                        return
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {

                    }
                    else -> {

                    }
                }
                // Reached for dragging, settling, hidden and any other state: hides the back icon
                // and restores the default title.
                rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.GONE
                rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_stop_details))
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.VISIBLE
                } else{
                    rootView.findViewById<ImageView>(R.id.imageViewBack).visibility = View.GONE

                }
                // A hidden sheet is snapped back to collapsed, so the sheet cannot be dismissed by
                // dragging.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })

        // The top bar height is 0 until layout, so the peek height is read on the first global
        // layout; the listener removes itself so this happens only once.
        rootView.findViewById<View>(R.id.bsEnterDetails).rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView.findViewById<View>(R.id.bsEnterDetails).rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                bottomSheetBehavior.peekHeight = rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<RelativeLayout>(R.id.topBar).height
            }


        })
        // Cycle on tap: expanded goes to half expanded, half expanded goes to collapsed, and
        // collapsed goes to expanded; other states are ignored.
        rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<RelativeLayout>(R.id.topBar).setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_stop_details))

            } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_show_stop_details))

            } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                rootView.findViewById<View>(R.id.bsEnterDetails).findViewById<TextView>(R.id.textViewTitle).setText(getString(R.string.route_stop_detail_screen_tv_stop_details))

            }
        }
    }
    /**
     * Must run before setData, which dereferences rvRouteDetails with !!.
     */
    private fun init() {
        rvRouteDetails = rootView.findViewById(R.id.rvRouteDetails)
        rvRouteDetails!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvRouteDetails!!.itemAnimator = DefaultItemAnimator()
        textViewTitle = rootView.findViewById(product.driver.toleka.R.id.textViewTitle)
        textViewTitle!!.setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)

        imageViewBack = rootView.findViewById(product.driver.toleka.R.id.imageViewBack)

    }

    private fun setData() {
        if (arguments != null) {

            // Unchecked cast; this gives null when the key is absent, and setData then stops
            // early.
            routeData = requireArguments().getSerializable("routeData") as List<Routes>?
            journeyId = requireArguments().getInt("journey_id");
            if (routeData == null) return
            routeData?.forEach {
                if (it.journeyId == journeyId) {
                    stops = it.stops
                }
            }

            // When no route has the journey id, stops!! throws here; the exception is only printed
            // and the list gets no adapter.
            try {
                // The first call creates the adapter; later calls reuse it through
                // setAndUpdateData.
                if (rvRouteDetails!!.adapter == null) {

                    imageRouteSatusAdapter =
                        ImageRouteSatusAdapter(context, stops!!)
                    rvRouteDetails!!.adapter = imageRouteSatusAdapter
                } else {
                    imageRouteSatusAdapter!!.setAndUpdateData(stops!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun setRouteDataOnMap() {
        routeData?.let { drawRouteOnMap() }

    }

    private fun drawRouteOnMap() {
        routeData?.let {
            // When onMapReady fires again with the same map, the line already exists, so the
            // markers are only shown again and the sheet is set up without a new request.
            polyLineRoute?.let {
                startPointMarker?.isVisible = true
                endPointMarker?.isVisible = true
                setUpBottomSheet()
                return
            }
            // Clears whatever an earlier draw left on the map before drawing afresh.
            polyLineRoute?.remove()
            startPointMarker?.remove()
            endPointMarker?.remove()
            stopMarkers.forEach { it?.remove() }
            val pickupLatLng = getPickupStopLatLng()
            val dropLatLng = getDropStopLatLng()

            drawMarkers(pickupLatLng, dropLatLng)
            // Every stop becomes a waypoint in list order, including the first and the last.
            val waypoints = ArrayList<LatLng>()
            stops!!.forEach {
                val stop = LatLng(it.stopLatitude, it.stopLongitude)
                waypoints.add(stop)
            }
            // The dialog stays up until onFinish dismisses it after the line is added.
            DialogPopup.showLoadingDialog(requireContext(), "Loading route...")

            // Requests a path through the waypoints, drawn in the theme colour; the callback below
            // receives the result.
            ApiGoogleDirectionWaypoints(0, waypoints, resources.getColor(R.color.themeColor), "fixed_routes", object :
                ApiGoogleDirectionWaypoints.Callback {
                override fun onPre() {}
                override fun showPath(): Boolean {
                    return true
                }
                override fun polylineOptionGenerated(pOption: PolylineOptions?) {
                    polylineOption.color(ContextCompat.getColor(requireContext(), R.color.themeColor))
                    // Keeps the generated options so onFinish can add them to the map; a null
                    // pOption throws here.
                    polylineOption = pOption!!
                }
                // Replaces any earlier line with the new one, then sets up the bottom sheet, which
                // frames the camera as its state changes.
                override fun onFinish() {
                    if (polylineOption != null) {
                        polyLineRoute?.remove()
                        polyLineRoute = map?.addPolyline(polylineOption!!)
                        DialogPopup.dismissLoadingDialog()
                        setUpBottomSheet()

                    }
                }
                override fun distanceOfPath(
                    distance: Double,
                    duration: String?
                ) {

                }
            }).execute()
        }
    }

    /**
     * Builds a straight line from pickup through the given points to drop, 4 dp wide. It changes
     * the caller's list in place by inserting pickup at index 0 and appending drop.
     */
    private fun drawRoute(
        list: MutableList<LatLng>,
        pickupLatLng: LatLng,
        dropLatLng: LatLng
    ) {
        val polylineOptions = PolylineOptions()
        polylineOptions.color(
            ContextCompat.getColor(
                requireContext(),
                R.color.themeColor
            )
        )
        list.add(0, pickupLatLng)
        list.add(dropLatLng)
        polylineOptions.width(Utils.dpToPx(requireContext(), 4f).toFloat())
        polylineOptions.addAll(list)
        polyLineRoute = map?.addPolyline(polylineOptions)
        setUpBottomSheet()
    }

    /**
     * Fits the camera to both end markers plus every point of the drawn line. The bottom padding
     * shrinks the area that the bounds are fitted into.
     */
    private fun animateMapOnPolylineRoute(mapPadding: Int, latLngBoundsPadding: Int) {
        val latLngBounds = LatLngBounds.Builder()
        latLngBounds.include(startPointMarker?.position)
        latLngBounds.include(endPointMarker?.position)
        // Copies the line's points, or uses an empty list when there is no line, in which case
        // only the two end markers shape the bounds.
        val path: ArrayList<LatLng> = ArrayList(polyLineRoute?.points ?: listOf())
        for (mCoordinate in path) {
            latLngBounds.include(mCoordinate)
        }
        map?.setPadding(0, 0, 0, mapPadding)
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                latLngBounds.build(),
                latLngBoundsPadding
            ),
            mapAnimateTimeMS,
            null
        )
    }

    /**
     * Adds one centred circle marker per stop, orange for the first stop and gray for the rest,
     * then adds separate start and end markers at the given pickup and drop points. A stop counts
     * as first when its stopId equals that of stops[0], so any stop that shares that id also gets
     * orange.
     */
    private fun drawMarkers(pickupLatLng: LatLng, dropLatLng: LatLng) {
        stopMarkers.clear()
        stops!!.forEach {
            val latLng: LatLng =
                getLatLongForMarkers(
                    it.stopLatitude,
                    it.stopLongitude
                )
            val startMarkerOption = MarkerOptions()
            startMarkerOption.title(it.stopName)
            startMarkerOption.position(latLng)
            var stopMarker: Marker?
            if (it.stopId == stops!![0].stopId) {
                startMarkerOption.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createCustomMarkerBitmap(
                            requireActivity(), null, 28f, 28f, R.drawable.ic_map_ovel_orange
                        )))
                startMarkerOption.anchor(
                    0.5f,
                    0.5f
                )
                stopMarker = map?.addMarker(startMarkerOption)
                // Opens the first stop's title bubble; the !! throws if the map was null when the
                // marker was added.
                stopMarker!!.showInfoWindow()
                stopMarkers.add(stopMarker)
            } else {
                startMarkerOption.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createCustomMarkerBitmap(
                            requireActivity(), null, 28f, 28f, R.drawable.ic_map_ovel_gray
                        )))
                startMarkerOption.anchor(
                    0.5f,
                    0.5f
                )
                stopMarker = map?.addMarker(startMarkerOption)
                stopMarkers.add(stopMarker)
            }

        }
        // This start marker has no anchor set, so the default bottom-centre anchor applies, unlike
        // the centred stop circles.
        val startMarkerOption = MarkerOptions()
        startMarkerOption.title(stops!![0].stopName)
        startMarkerOption.position(pickupLatLng)
        startMarkerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createCustomMarkerBitmap(
                    requireActivity(), null, 30f, 30f, R.drawable.ic_map_ovel_orange
                )))


        val endMarkerOption = MarkerOptions()
        endMarkerOption.title(stops!![stops!!.lastIndex].stopName)
        endMarkerOption.position(dropLatLng)
        endMarkerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createCustomMarkerBitmap(
                    requireActivity(), null, 20f, 32f, R.drawable.ic_drop_new_grad
                )))
        // Bottom-centre anchor puts the tip of the drop pin on the last stop's position.
        endMarkerOption.anchor(
            0.5f,
            1.0f
        )
        // Kept in fields so drawRouteOnMap can show them again and animateMapOnPolylineRoute can
        // use their positions for the bounds.
        startPointMarker = map?.addMarker(startMarkerOption)
        endPointMarker = map?.addMarker(endMarkerOption)
    }

    private fun getLatLongForMarkers(
        lat: Double,
        d: Double
    ): LatLng {
        return LatLng(lat, d)
    }

    /**
     * Position of the first stop; this throws when stops is null or empty.
     */
    fun getPickupStopLatLng(): LatLng {
        return LatLng(stops!![0].stopLatitude, stops!![0].stopLongitude)
    }

    /**
     * Position of the last stop; with a single stop it equals the pickup position.
     */
    fun getDropStopLatLng(): LatLng {
        return LatLng(stops!![stops!!.lastIndex].stopLatitude, stops!![stops!!.lastIndex].stopLongitude)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casts the host only after the check, so a host without the interface leaves listener
        // null.
        if (context is RouteStopsInteractionListener) {
            listener = context
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // A line drawn on an earlier map does not exist on this one, so it is drawn again.
        if (map !== googleMap) polyLineRoute = null
        map = googleMap

        // Applies the custom style from the raw JSON resource before any marker or line is added.
        map!!.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                requireContext(),
                R.raw.map_style_json_new
            )
        )
        val uiSettings = map!!.uiSettings
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        map!!.isTrafficEnabled = false
        // Starts at the saved device location at zoom 14; the route framing happens later, from
        // the bottom sheet callbacks.
        map!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(LocationFetcher.getSavedLatFromSP(requireContext()), LocationFetcher.getSavedLngFromSP(requireContext())),
                14f
            )
        )
        // Drawing happens here, so it runs on every map ready callback; the polyLineRoute check
        // above decides between a full draw and just showing the markers again.
        setRouteDataOnMap()
    }

    /**
     * Contract for the host activity, which is stored in listener when it implements this
     * interface.
     */
    interface RouteStopsInteractionListener {
        fun performBackpressed()
    }

}
