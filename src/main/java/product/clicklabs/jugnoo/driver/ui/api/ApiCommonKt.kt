/*
 * Kotlin-side front to ApiCommon.call. execute checks the connection, adds the stored access token
 * when the map lacks one, and adds the default params. It then passes a listener that decides
 * success by flag. Every outcome, including offline and failed calls, ends with onFinish, so
 * callers can reset their state in one place.
 */
package product.clicklabs.jugnoo.driver.ui.api

import android.app.Activity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import retrofit.RetrofitError

/**
 * ApiCommon for Kotlin callers: it adds the access token and the default params itself. With
 * [checkForActionComplete] only ACTION_COMPLETE counts as success; with [onOffline] an offline
 * device is reported to the callback's onError as well as shown.
 */
class ApiCommonKt<T> @JvmOverloads constructor(
    private val activity: Activity,
    private val showLoader: Boolean = true,
    private val checkForActionComplete: Boolean = false,
    private val onOffline: Boolean = false
) {

    fun execute(params: HashMap<String, String>, apiName: ApiName, callback: APICommonCallbackKotlin<T>) {
        if (!AppStatus.getInstance(activity).isOnline(activity)) {
            val message = activity.getString(R.string.alert_check_internet_message)
            // The alert is shown whether or not onError handles the case, and onError's result is
            // not read; t is null here.
            DialogPopup.alertPopup(activity, "", message)
            if (onOffline) {
                callback.onError(null, message, ApiResponseFlags.ACTION_FAILED.getOrdinal())
            }
            callback.onFinish()
            return
        }
        // A token the caller already put in is kept; the stored one is added only when it is
        // non-empty.
        if (!params.containsKey("access_token")) {
            val accessToken = JSONParser.getAccessTokenPair(activity).first
            if (!accessToken.isNullOrEmpty()) {
                params["access_token"] = accessToken
            }
        }
        HomeUtil.putDefaultParams(params)
        ApiCommon.call(activity, params, apiName, ApiCommon.answerType(callback, APICommonCallbackKotlin::class.java),
            showLoader, object : ApiCommon.Listener<T> {
                override fun onAnswer(t: T, message: String, flag: Int) {
                    // ACTION_COMPLETE succeeds in both modes and ACTION_FAILED fails in both; any
                    // other flag fails only when checkForActionComplete is set.
                    val failed = if (checkForActionComplete) flag != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()
                    else flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()
                    if (!failed) {
                        callback.onSuccess(t, message, flag)
                    } else if (!callback.onError(t, message, flag)) {
                        DialogPopup.alertPopup(activity, "", message)
                    }
                    callback.onFinish()
                }

                override fun onFailure(error: RetrofitError): Boolean {
                    // onFinish runs before ApiCommon decides, from the returned value, whether to
                    // show the connection-lost alert.
                    val handled = callback.onFailure(error)
                    callback.onFinish()
                    return handled
                }
            })
    }
}
