/*
 * Requests GET_INFO_TILES with only the driver's access token and no loader, and posts each
 * successful InfoTileResponse into a LiveData created on the first call and returned on every
 * call. Repeated calls thus refresh the same observers instead of creating new streams.
 */
package product.clicklabs.jugnoo.driver.home.branding.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashMap
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.retrofit.model.InfoTileResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName

/** Fetches the driver's info tiles (the banners); each call's answer goes to the same LiveData. */
class BrandingViewModel : ViewModel() {
    private var infoTilesLD: MutableLiveData<InfoTileResponse>? = null

    fun infoTilesAsync(activity: Activity): MutableLiveData<InfoTileResponse>? {
        // Lazy creation leaves the field non-null from the first call on, which the !! in
        // onSuccess relies on.
        if (infoTilesLD == null) {
            infoTilesLD = MutableLiveData<InfoTileResponse>()
        }
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        ApiCommon<InfoTileResponse>(activity).showLoader(false).execute(params, ApiName.GET_INFO_TILES,
                object : APICommonCallback<InfoTileResponse>() {
                    override fun onSuccess(response: InfoTileResponse?, message: String?, flag: Int) {
                        infoTilesLD!!.value = response
                    }

                    // Errors leave the last posted tiles in place.
                    override fun onError(response: InfoTileResponse?, message: String?, flag: Int): Boolean {
                        return false
                    }
                })
        return infoTilesLD
    }
}
