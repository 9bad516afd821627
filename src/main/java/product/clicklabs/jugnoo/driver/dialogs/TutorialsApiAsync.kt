/*
 * Fetches tutorial pages for a location by sending latitude, longitude, section "10" and the
 * default params, decoding the raw response body as UTF-8 JSON into TutorialDataResponse and
 * returning its tutorial list.
 */
package product.clicklabs.jugnoo.driver.dialogs

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import kotlin.text.Charsets

import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.datastructure.PagerInfo
import product.clicklabs.jugnoo.driver.datastructure.TutorialDataResponse
import product.clicklabs.jugnoo.driver.retrofit.RestClient

import retrofit.mime.TypedByteArray

fun fetchTutorialsData(latLng: LatLng): List<PagerInfo>? {
    return try {
        val params = HashMap<String, String>()
        params["latitude"] = latLng.latitude.toString()
        params["longitude"] = latLng.longitude.toString()
        params["section"] = "10"
        HomeUtil.putDefaultParams(params)

        val response = RestClient.getApiServices().fetchTutorialData(params)
        val tutDataResponse = Gson().fromJson(String((response.body as TypedByteArray).bytes, Charsets.UTF_8), TutorialDataResponse::class.java)
        tutDataResponse.getTutorialsData()

    } catch (e:Exception) {
        e.printStackTrace()
        null
    }

}
