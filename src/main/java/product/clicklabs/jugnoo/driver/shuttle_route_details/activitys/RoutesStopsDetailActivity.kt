/*
 * Fetches the fixed routes from the server when it opens and shows them in a RouteStopsDetail
 * fragment for the journey id it was started with. onCreate reads the id and calls routesApi.
 * routesApi checks connectivity, shows a loading dialog and sends the access token and the current
 * or last known location. The callback reads the flag from the raw body and decides between an
 * alert, closing the screen, or storing routeData and adding the fragment. routeData must be set
 * before openRoutesStopsDetailFragment runs, because that method dereferences it with !!.
 */
package product.clicklabs.jugnoo.driver.shuttle_route_details.activitys

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import java.util.HashMap
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData
import product.clicklabs.jugnoo.driver.shuttle_route_details.fragments.RouteStopsDetail
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class RoutesStopsDetailActivity : AppCompatActivity() {
    /**
     * Stays null until a successful response brings a non-empty route list.
     */
    var routeData: List<Routes>? = null
    var journeyId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes_stops_detail)
        try {
            // getIntExtra gives 0 when the extra is missing, so journeyId is then 0.
            journeyId = intent.getIntExtra("journey_id", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request is sent on every onCreate, including when the activity is recreated.
        routesApi()
    }

    private fun openRoutesStopsDetailFragment() {
        // The container is made visible before the fragment goes into it.
        findViewById<RelativeLayout>(R.id.rlViewStopsContainer).visibility = View.VISIBLE
        var routeStopDetail = stopsDetailsFragment
        // The fragment is added only when none with this tag exists, or when the existing one is
        // being removed. This keeps a repeated call, or a fragment restored after recreation, from
        // stacking a second copy.
        if (routeStopDetail == null || routeStopDetail.isRemoving) {
            // addToBackStack lets a back press pop the fragment.
            supportFragmentManager.beginTransaction()
                .add(
                    findViewById<RelativeLayout>(R.id.rlViewStopsContainer).id,
                    RouteStopsDetail.newInstance(routeData!!, journeyId),
                    RouteStopsDetail::class.java.name
                )
                .addToBackStack(RouteStopsDetail::class.java.name).commit()
        }
    }

    /**
     * Looks the fragment up by its class name, the same tag that openRoutesStopsDetailFragment
     * uses when it adds it.
     */
    private val stopsDetailsFragment: RouteStopsDetail?
        get() = supportFragmentManager.findFragmentByTag(RouteStopsDetail::class.java.name) as RouteStopsDetail?

    private fun routesApi() {
        // When offline, only an alert is shown. No request is made and the screen stays empty.
        if (AppStatus.getInstance(this).isOnline(this)) {
            DialogPopup.showLoadingDialog(this@RoutesStopsDetailActivity, "")
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            // Uses HomeActivity.myLocation when it is set, and otherwise the stored Data.latitude
            // and Data.longitude.
            params["latitude"] = (HomeActivity.myLocation?.latitude ?: Data.latitude).toString()
            params["longitude"] = (HomeActivity.myLocation?.longitude ?: Data.longitude).toString()
            HomeUtil.putDefaultParams(params)
            RestClient.getApiServices()
                .getRoutes(params, object : Callback<RoutesData> {
                    override fun success(
                        routesData: RoutesData,
                        response: Response
                    ) {
                        DialogPopup.dismissLoadingDialog()
                        try {
                            // The raw body is parsed again because the flag and server message are
                            // read from JSON, not from RoutesData. When there is no flag key, it
                            // counts as ACTION_COMPLETE.
                            val responseStr =
                                String((response.body as TypedByteArray).bytes)
                            val jObj = JSONObject(responseStr)
                            var flag = ApiResponseFlags.ACTION_COMPLETE.getOrdinal()
                            if (jObj.has("flag")) {
                                flag = jObj.getInt("flag")
                            }
                            val message = JSONParser.getServerMessage(jObj)
                            // When checkIfTrivialAPIErrors returns true, this callback does
                            // nothing more.
                            if (!SplashNewActivity.checkIfTrivialAPIErrors(
                                    this@RoutesStopsDetailActivity,
                                    jObj,
                                    flag, null
                                )
                            ) {
                                if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                    DialogPopup.alertPopup(
                                        this@RoutesStopsDetailActivity,
                                        "",
                                        message
                                    )
                                } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                    // A null or empty route list shows an alert and closes the
                                    // activity, because there is nothing to display.
                                    if (routesData.routes != null && routesData.routes.isNotEmpty()) {
                                        routeData = routesData.routes
                                        openRoutesStopsDetailFragment()
                                    } else {
                                        DialogPopup.alertPopup(
                                            this@RoutesStopsDetailActivity,
                                            "",
                                            "Routes Data Not Available"
                                        )
                                        finish()
                                    }
                                } else {
                                    // Any flag other than ACTION_FAILED or ACTION_COMPLETE also
                                    // shows the server message.
                                    DialogPopup.alertPopup(
                                        this@RoutesStopsDetailActivity,
                                        "",
                                        message
                                    )
                                }
                            }
                        } catch (exception: Exception) {
                            // Errors in parsing, the cast of the body, or opening the fragment all
                            // end here with the generic connection message.
                            exception.printStackTrace()
                            DialogPopup.alertPopup(
                                this@RoutesStopsDetailActivity, "",
                                "Connection lost. Please try again later."
                            )
                            DialogPopup.dismissLoadingDialog()
                        }
                    }

                    // Network or HTTP failures dismiss the loader and alert. There is no retry.
                    override fun failure(error: RetrofitError) {
                        DialogPopup.dismissLoadingDialog()
                        DialogPopup.alertPopup(
                            this@RoutesStopsDetailActivity,
                            "",
                            "Connection lost. Please try again later."
                        )
                    }
                })
        } else {
            DialogPopup.alertPopup(this, "", "Check your internet connection.")
        }
    }

    override fun onBackPressed() {
        // super pops the fragment if one is on the back stack, and finish then closes the activity
        // anyway. So one back press always leaves this screen.
        super.onBackPressed()
        finish()
    }
}
