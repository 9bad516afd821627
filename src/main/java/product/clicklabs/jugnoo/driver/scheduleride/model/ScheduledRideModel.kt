/*
 * Holds one scheduled ride as Gson fills it from the JSON keys named in each SerializedName, and
 * turns its raw fields into display text. The fields multipleDestinations and vehicleServices hold
 * JSON array text, which is parsed again on every call to the matching getter. Both list getters
 * join their entries with newlines and start each line with the bullet_spaces string resource
 * followed by two spaces. The ride type code is mapped to a label from string resources.
 */
package product.clicklabs.jugnoo.driver.scheduleride.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.VehicleServices

/**
 * Every field is nullable. The 0.0 defaults for driverFareEstimate and estimatedDistance apply
 * only when the constructor is called with those arguments left out.
 */
class ScheduledRideModel(@SerializedName("pickup_id") var pickupId:Long?,
                         @SerializedName("user_id") var userId:Long?,
                         @SerializedName("pool_fare_id") var poolFareId:Long?,

                         @SerializedName("latitude") var pickupLatitude:Double?,
                         @SerializedName("longitude") var pickupLongitude:Double?,
                         @SerializedName("op_drop_latitude")var dropLatitude:Double?,
                         @SerializedName("op_drop_longitude")var dropLongitude:Double?,

                         @SerializedName("preferred_payment_mode")var preferredPaymentMode:Int?,
                         @SerializedName("pickup_location_address")var pickupLocationAddress:String?,
                         @SerializedName("drop_location_address")var dropLocationAddress:String?,
                         @SerializedName("pickup_time")var pickupTime:String?,
                         @SerializedName("return_time")var returnTime:String?,
                         @SerializedName("multiple_destinations")var multipleDestinations:String?,
                         @SerializedName("vehicle_services")var vehicleServices:String?,
                         @SerializedName("user_name")var userName:String?,
                         @SerializedName("driver_fare_estimate")var driverFareEstimate:Double? = 0.0,
                         @SerializedName("estimated_distance")var estimatedDistance:Double? = 0.0,
                         @SerializedName("region_name")var regionName:String?,
                         @SerializedName("ride_type")var rideType:Int?,
                         @SerializedName("flight_number")var flightNumber:String?) {


    // Returns an empty string when multipleDestinations is null or empty. Otherwise it returns one
    // bulleted line per chosen_address, in array order. Malformed JSON throws a JSONException from
    // the JSONArray constructor, and this method does not catch it.
    fun getMultipleDestinationsString(context: Context):String{
        val builder = StringBuilder()
        if(!TextUtils.isEmpty(multipleDestinations)){

            val jsonArr = JSONArray(multipleDestinations)

            // When the array is empty, the range 0..-1 is empty, so the loop does not run and the
            // result is empty.
            for (i in  0..jsonArr.length()-1) {
                val jsonObj = jsonArr.optJSONObject(i)
                // The newline goes in only before the second and later entries, so there is no
                // trailing newline. For example, addresses A and B give "<bullet>  A\n<bullet>
                // B".
                if(builder.isNotEmpty()){
                    builder.append("\n")
                }
                builder.append(context.getString(R.string.bullet_spaces)).append("  ")
                    .append(jsonObj.optString("chosen_address"))
            }
        }

        return builder.toString()
    }

    // Turns the service ids in vehicleServices into names by looking each one up in
    // vehicleSerList. It returns an empty string when the list is null or the JSON text is empty.
    // Lines follow the order of the ids in the JSON, not the order of the list.
    fun getVehicleServicesString(context: Context, vehicleSerList:ArrayList<VehicleServices>?):String{
        val builder = StringBuilder()
        if(vehicleSerList != null && !TextUtils.isEmpty(vehicleServices)){

            val jsonArr = JSONArray(vehicleServices)
            for (i in  0..jsonArr.length()-1) {
                // optInt gives 0 for an element that is not a number, so such an element only
                // matches a service whose id is 0.
                val serId = jsonArr.optInt(i)
                // Every service in the list with a matching id is appended. If two list entries
                // share an id, that id produces two lines. For example, "[2,5]" with services 5 →
                // X and 2 → Y gives the Y line, then the X line.
                for(vs in vehicleSerList){
                    if(vs.id != null && vs.id?.toInt() == serId){

                        if(builder.isNotEmpty()){
                            builder.append("\n")
                        }
                        builder.append(context.getString(R.string.bullet_spaces)).append("  ")
                            .append(vs.name)
                    }
                }
            }
        }

        return builder.toString()
    }

    // Returns an empty string only when rideType is null. Any other code that is not the airport,
    // outstation or rental kOrdinal falls into the on-demand label.
    fun getRideTypeName(context:Context):String{
        var rideTypeStr = ""
        if(this.rideType != null){
            when(this.rideType){
                HomeActivity.RideType.AIRPORT.kOrdinal ->{
                    rideTypeStr = context.getString(R.string.scheduled_rides_screen_tv_airport_ride)
                }
                HomeActivity.RideType.OUTSTATION.kOrdinal ->{
                    rideTypeStr = context.getString(R.string.scheduled_rides_screen_tv_outstation)
                }
                HomeActivity.RideType.RENTAL.kOrdinal ->{
                    rideTypeStr = context.getString(R.string.scheduled_rides_screen_tv_rental)
                }
                else ->{
                    rideTypeStr = context.getString(R.string.scheduled_rides_screen_tv_ondemand)
                }
            }
        }
        return rideTypeStr
    }


}
