/*
 * Holds one scheduled-ride request parsed from JSON with Gson and turns its raw fields into text
 * for display. newInstance parses a JSON string and then stamps startTime with the local clock.
 * Equality depends on pickupId alone. The three text helpers each build a string from the
 * request's own fields plus a Context for resources, and the two list helpers put one bulleted
 * entry on each line.
 */
package product.clicklabs.jugnoo.driver.scheduleride.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.VehicleServices

class ScheduleRideRequest(
        @SerializedName("pickup_id") var pickupId: Long?,
        @SerializedName("pickup_address") var pickupAddress: String?,
        @SerializedName("pickup_latitude")  var pickupLatitude: Double?,
        @SerializedName("pickup_longitude") var pickupLongitude: Double?,
        @SerializedName("drop_address") var dropAddress: String?,
        @SerializedName("drop_latitude") var dropLatitude: Double?,
        @SerializedName("drop_longitude") var dropLongitude: Double?,
        @SerializedName("pickup_time") var pickupTime: String?,
        @SerializedName("return_time") var returnTime: String?,
        @SerializedName("timeout_limit") var timeoutLimit: Double?,
        @SerializedName("multiple_destinations") var multipleDestinations: ArrayList<MultipleDestination>?,
        @SerializedName("vehicle_services") var vehicleServices: String?,
        @SerializedName("ride_type") var rideType: Int?,
        @SerializedName("driver_fare_estimate") var driverFareEstimate: Double? = 0.0,
        @SerializedName("estimated_distance") var estimatedDistance: Double? = 0.0
) {

        /**
         * Local time in milliseconds, set by newInstance after parsing, so it replaces any value
         * Gson read. It stays null for objects built directly with the constructor.
         */
        var startTime: Long? = null

        /**
         * Only pickupId is compared, so two requests with the same id are equal even when every
         * other field differs, and two requests with null ids are also equal.
         */
        override fun equals(other: Any?): Boolean {
                return other is ScheduleRideRequest && other.pickupId == pickupId
        }

        /**
         * One extra stop of the ride, listed in the order the JSON gives.
         */
        class MultipleDestination(
                @SerializedName("chosen_address") @Expose val chosenAddress: String?,
                @SerializedName("latitude") @Expose val latitude: Double?,
                @SerializedName("longitude") @Expose val longitude: Double?
        )

        companion object {
                /**
                 * Gson builds this class without running its Kotlin constructor, so the 0.0
                 * defaults for fare and distance are not applied when those keys are missing, and
                 * the fields stay null.
                 */
                fun newInstance(string: String, gson: Gson): ScheduleRideRequest {
                        return gson.fromJson(string, ScheduleRideRequest::class.java).apply {
                                startTime = System.currentTimeMillis()
                        }
                }
        }

        fun getMultipleDestinationsString(context: Context): String {
                val sb = StringBuilder()
                multipleDestinations?.let { multipleDestinations ->
                        if (multipleDestinations.size > 0) {
                                for (multiDest in multipleDestinations) {
                                        if (sb.isNotEmpty()) {
                                                sb.append("\n")
                                        }
                                        sb.append(context.getString(R.string.bullet_spaces)).append("  ")
                                                .append(multiDest.chosenAddress)
                                }
                        }
                }
                return sb.toString()
        }

        fun getVehicleServicesString(context: Context, vehicleServicesList: ArrayList<VehicleServices>?): String {
                val sb = StringBuilder()
                // vehicleServices holds a JSON array of ids as text, for example "[1,3]". Each id
                // is looked up in vehicleServicesList, and matching names are listed in array
                // order. A null list or an empty string gives "", and text that is not a JSON
                // array makes JSONArray throw.
                if(vehicleServicesList != null && !TextUtils.isEmpty(vehicleServices)) {
                        val jArray = JSONArray(vehicleServices)
                        for (i in 0 until jArray.length()) {
                                // optInt yields 0 for an entry that is not a number, so such an
                                // entry matches only a service whose id is 0.
                                val vehicleServiceId = jArray.optInt(i)
                                // The search does not stop at the first match, so every service in
                                // the list carrying that id adds its own line.
                                for (vehicleService in vehicleServicesList) {
                                        if (vehicleService.id == vehicleServiceId) {
                                                if (sb.isNotEmpty()) {
                                                        sb.append("\n")
                                                }
                                                sb.append(context.getString(R.string.bullet_spaces)).append("  ")
                                                        .append(vehicleService.name)
                                        }
                                }
                        }
                }
                return sb.toString()
        }

        fun getRideTypeName(context: Context): String {
                // A null rideType gives an empty string. Any value that matches none of the
                // outstation, airport or rental kOrdinal values falls through to the on-demand
                // label.
                return if(rideType == null) ""
                else if(rideType == HomeActivity.RideType.OUTSTATION.kOrdinal) context.getString(R.string.scheduled_rides_screen_tv_outstation)
                else if(rideType == HomeActivity.RideType.AIRPORT.kOrdinal) context.getString(R.string.scheduled_rides_screen_tv_airport_ride)
                else if(rideType == HomeActivity.RideType.RENTAL.kOrdinal) context.getString(R.string.scheduled_rides_screen_tv_rental)
                else context.getString(R.string.scheduled_rides_screen_tv_ondemand)
        }
}
