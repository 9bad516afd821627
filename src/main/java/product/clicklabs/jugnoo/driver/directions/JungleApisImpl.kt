package product.clicklabs.jugnoo.driver.directions

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.utils.Log
import java.net.HttpURLConnection
import java.net.URL

/**
 * Road routes from the directions service (Google's directions API form, on the app's server link).
 */
object JungleApisImpl {

    /** The route's points, from the start of its first step to the end of its last, and its length in metres. */
    class DirectionsResult(val latLngs: List<LatLng>, val distance: Double)

    /**
     * The road route from pickup to drop, or null when the service gives none. Blocks: call it off the
     * main thread. orderId and tag only name the request in the log; the caller draws the points when
     * showResolutionPath is set, and the route is fetched the same way either way.
     */
    fun getDirectionsPathSync(orderId: Long, pickup: LatLng, drop: LatLng, tag: String,
                              showResolutionPath: Boolean): DirectionsResult? {
        return try {
            val url = URL(Data.SERVER_URL + "/maps/api/directions/json?origin=" + pickup.latitude + "," +
                    pickup.longitude + "&destination=" + drop.latitude + "," + drop.longitude)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            val body = try {
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val routes = JSONObject(body).optJSONArray("routes")
            if (routes == null || routes.length() == 0) return null
            val legs = routes.getJSONObject(0).getJSONArray("legs")
            val points = ArrayList<LatLng>()
            var distance = 0.0
            for (i in 0 until legs.length()) {
                val leg = legs.getJSONObject(i)
                distance += leg.getJSONObject("distance").getDouble("value")
                val steps = leg.getJSONArray("steps")
                for (j in 0 until steps.length()) {
                    points.add(latLng(steps.getJSONObject(j).getJSONObject("start_location")))
                    if (i == legs.length() - 1 && j == steps.length() - 1) {
                        points.add(latLng(steps.getJSONObject(j).getJSONObject("end_location")))
                    }
                }
            }
            DirectionsResult(points, distance)
        } catch (e: Exception) {
            Log.e(tag, "$orderId: $e")
            null
        }
    }

    private fun latLng(location: JSONObject) = LatLng(location.getDouble("lat"), location.getDouble("lng"))
}
