/*
 * Models a toll response with toll entries, destination toll data and four lists of extra charges:
 * congestion, custom congestion, parking and airport. Each total property calls getTotalAmount on
 * its list every time it is read. No total is stored, so a total always matches the list's current
 * contents.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/**
 * tollData and destTollData have no defaults, so callers must supply them. The four charge lists
 * default to empty.
 */
class TollDataResponse (  @Expose @SerializedName("data") var tollData: List<TollData>,
                          @Expose @SerializedName("destination_toll_data") var destTollData: DestinationTollData,
                          @Expose @SerializedName("congestion_data") var pCongestionData: ArrayList<chargesData> = ArrayList(),
                           @Expose @SerializedName("custom_congestion_data") var pCustomCongestionData: ArrayList<chargesData> = ArrayList(),
                           @Expose @SerializedName("parking_data") var pParkingData: ArrayList<chargesData> = ArrayList(),
                           @Expose @SerializedName("airport_data") var pAirPortData: ArrayList<chargesData> = ArrayList()) : FeedCommonResponse(){

    val totalCongestionAmount: Double
        get() = getTotalAmount(pCongestionData)

    val totalCustomCongestionAmount: Double
        get() = getTotalAmount(pCustomCongestionData)

    val  totalParkingAmount: Double
        get() = getTotalAmount(pParkingData)

    val  totalAirportAmount: Double
        get() = getTotalAmount(pAirPortData)


    /**
     * Adds up pAmount across the list, so amounts 10.5 and 4.5 give 15.0. A null or empty list
     * gives 0.0.
     */
    private fun getTotalAmount(pdata: ArrayList<chargesData>?): Double {
        when {
            pdata != null && pdata.isNotEmpty() -> {
                var pTempAmount = 0.0;
                pdata.forEach {
                    pTempAmount += it.pAmount
                }
                return pTempAmount
            }

            else -> {
                return 0.0
            }
        }
    }

}
