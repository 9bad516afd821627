/*
 * Sends a GET_BRANDING_TASKS request with the driver's access token, the given offset and
 * PAGE_SIZE as limit, without a loader, and posts each successful answer into one LiveData created
 * on the first call. Callers observe the returned LiveData; since every page lands in the same
 * place, the observer rather than the ViewModel must append pages, and answers to overlapping
 * calls arrive in whatever order the server replies.
 */
package product.clicklabs.jugnoo.driver.home.branding.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashMap
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.home.branding.fragment.BrandingHistoryFragment
import product.clicklabs.jugnoo.driver.retrofit.model.BrandingTask
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName

/** Fetches a page of the driver's branding tasks from the offset given; every page goes to the same LiveData. */
class BrandingHistoryViewModel : ViewModel() {
    private var brandingTaskLD: MutableLiveData<BrandingTask>? = null

    fun getBrandingTask(activity: Activity, offset: Int): MutableLiveData<BrandingTask>? {
        // Created once and kept across calls, so each call returns the LiveData that observers are
        // already attached to.
        if (brandingTaskLD == null) {
            brandingTaskLD = MutableLiveData<BrandingTask>()
        }
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        params["offset"] = offset.toString()
        params["limit"] = BrandingHistoryFragment.PAGE_SIZE.toString()
        ApiCommon<BrandingTask>(activity).showLoader(false).execute(params, ApiName.GET_BRANDING_TASKS,
                object : APICommonCallback<BrandingTask>() {
                    override fun onSuccess(response: BrandingTask?, message: String?, flag: Int) {
                        // A null response is posted as it is.
                        brandingTaskLD!!.value = response
                    }

                    // On error the LiveData keeps its last value.
                    override fun onError(response: BrandingTask?, message: String?, flag: Int): Boolean {
                        return false
                    }
                })
        return brandingTaskLD
    }
}
