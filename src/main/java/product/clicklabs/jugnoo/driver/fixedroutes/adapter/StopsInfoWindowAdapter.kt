/*
 * Builds the map info-window views for fixed-route markers, choosing a layout and text from each
 * marker's title. Stop markers are matched to the list given to updateStopsList by parsing the
 * marker snippet as an integer and comparing it to stopOrderId. The driver marker and stops
 * without an ETA share the white layout, while every other marker uses the stop-address layout
 * with the stop's pickup time. Both views are inflated once and reused, so each render overwrites
 * the text from the previous marker.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.utils.Fonts

class StopsInfoWindowAdapter(val activity: Activity) : GoogleMap.InfoWindowAdapter {
    /**
     * Inflated once per adapter and shared by every pickup, drop and plain stop marker, so fields
     * that are not set on a render keep the previous marker's text.
     */
    private val markerView: View = activity.layoutInflater.inflate(R.layout.info_window_stop_address, null)
    private val driverMarkerView: View = activity.layoutInflater.inflate(R.layout.info_window_normal_white, null)
    /**
     * Stays null until updateStopsList is called; while it is null, the stop lookups below find
     * nothing.
     */
    private var stops: ArrayList<Stops>? = null

    fun updateStopsList(stops: ArrayList<Stops>?) {
        this.stops = stops
    }

    /**
     * Because render never returns null, the map uses this view as the whole window and does not
     * go on to call getInfoContents.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return render(marker)
    }

    override fun getInfoContents(marker: Marker): View? {
        return render(marker)
    }

    fun render(marker: Marker?): View {
        // A null marker gets the driver view exactly as it was last filled.
        marker ?: return driverMarkerView
        if (marker.title == "marker_driver") {
            val tvTitle: TextView = driverMarkerView.findViewById(R.id.tvTitle)
            tvTitle.typeface = Fonts.mavenRegular(tvTitle.context)

            val tvSnippet: TextView = driverMarkerView.findViewById(R.id.tvSnippet)
            tvSnippet.typeface = Fonts.mavenMedium(tvSnippet.context)
            tvTitle.text = tvTitle.context.getString(R.string.shuttle_home_screen_tv_your_location)
            tvSnippet.text = ""
            return driverMarkerView
        }
        // This marker starts out labelled "your location" and is relabelled only when a stop
        // matches; for example, snippet "3" picks the stop whose stopOrderId is 3 and shows its
        // name.
        if(marker.title == "marker_stop_no_eta"){
            val tvTitle: TextView = driverMarkerView.findViewById(R.id.tvTitle)
            tvTitle.typeface = Fonts.mavenRegular(tvTitle.context)

            val tvSnippet: TextView = driverMarkerView.findViewById(R.id.tvSnippet)
            tvTitle.text = tvTitle.context.getString(R.string.shuttle_home_screen_tv_your_location)
            tvSnippet.text = ""
            // The marker snippet holds the stop order id
            val stop = stops?.firstOrNull { s -> (s.stopOrderId == marker.snippet!!.toInt()) }
            stop?.let{ s ->
                tvTitle.text = s.stopName
            }
            return driverMarkerView
        } else {
            val tvEta: TextView = markerView.findViewById(R.id.tvEta)
            tvEta.typeface = Fonts.mavenRegular(tvEta.context)

            val tvTitle: TextView = markerView.findViewById(R.id.tvTitle)
            tvTitle.typeface = Fonts.mavenRegular(tvTitle.context)

            val tvSnippet: TextView = markerView.findViewById(R.id.tvSnippet)
            tvSnippet.typeface = Fonts.mavenMedium(tvSnippet.context)

            val stop = stops?.firstOrNull { s -> (s.stopOrderId == marker.snippet!!.toInt()) }
            stop?.let { s ->
                tvEta.text = s.pickupTime ?: ""
                // For example, a marker titled "marker_drop" gets the drop-point label, and any
                // title other than pickup or drop gets the generic stop label.
                tvTitle.text = when (marker.title) {
                    "marker_pickup" -> {
                        tvTitle.context.getString(R.string.shuttle_home_screen_iw_tv_pickup_point)
                    }
                    "marker_drop" -> {
                        tvTitle.context.getString(R.string.shuttle_home_screen_tv_drop_point)
                    }
                    else -> {
                        tvTitle.context.getString(R.string.shuttle_home_screen_tv_stop)
                    }
                }
                tvSnippet.text = s.stopName
            }
            return markerView
        }
    }
}
