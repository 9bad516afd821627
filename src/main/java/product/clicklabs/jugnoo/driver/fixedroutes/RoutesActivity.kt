/*
 * Shows the driver a list of fixed routes fetched from the server and opens the chosen route's
 * screen. When the activity resumes, routesApi posts the access token and current or last known
 * coordinates to getRoutes. The raw JSON flag decides between an alert, an empty-state message and
 * filling the RecyclerView. Choosing a route starts FixedRouteHomeActivity for result with request
 * code 1012. A RESULT_OK from that screen triggers another fetch.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.RoutesOptionAdapter
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class RoutesActivity: BaseFragmentActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        if(v?.id == product.driver.toleka.R.id.backBtn){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes)
        ASSL(this, findViewById<ConstraintLayout>(R.id.clRoutes), 1134, 720, false)
        setToolbar()
    }


    /**
     * Any other request code, or a cancelled result, leaves the list as it is; onResume still
     * refreshes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1012 is the request code used when opening a fixed route
        if(RESULT_OK == resultCode && requestCode == 1012){
            routesApi()
        }
    }

    /**
     * Does nothing over the network when offline and only shows an alert. Otherwise a loading
     * dialog stays up until the success or failure callback dismisses it.
     */
    private fun routesApi() {
        if (AppStatus.getInstance(this).isOnline(this)) {
            DialogPopup.showLoadingDialog(this, "")
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            // Uses HomeActivity's live location when it exists and falls back to the coordinates
            // stored in Data.
            params["latitude"] = (HomeActivity.myLocation?.latitude ?: Data.latitude).toString()
            params["longitude"] = (HomeActivity.myLocation?.longitude ?: Data.longitude).toString()

            // Adds the shared default parameters to the same map after the route-specific keys are
            // set.
            HomeUtil.putDefaultParams(params)

            RestClient.getApiServices().getRoutes(params, object : Callback<RoutesData> {
                override fun success(routesData: RoutesData, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    try {
                        // The typed RoutesData is used for the list, but the flag and message are
                        // read from the raw body as JSON, so both views of the same response are
                        // needed.
                        val responseStr = String((response.body as TypedByteArray).bytes)
                        val jObj = JSONObject(responseStr)

                        // A response without a "flag" key is treated as complete, so it goes to
                        // the list-or-empty branch.
                        var flag = ApiResponseFlags.ACTION_COMPLETE.getOrdinal()
                        if (jObj.has("flag")) {
                            flag = jObj.getInt("flag")
                        }
                        val message = JSONParser.getServerMessage(jObj)

                        // The flag is only inspected when this shared check returns false, so
                        // errors it handles itself are not shown twice.
                        if (!SplashNewActivity.checkIfTrivialAPIErrors(this@RoutesActivity, jObj, flag, null)) {

                            if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                DialogPopup.alertPopup(this@RoutesActivity, "", message)

                            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                // A null routes field and an empty list both lead to the "no
                                // routes" text with the list hidden. The heading is hidden in both
                                // branches.
                                if(routesData.routes != null && routesData.routes!!.isNotEmpty()){
                                    findViewById<AppCompatTextView>(R.id.tvNoRoutes).visibility = View.GONE
                                    findViewById<AppCompatTextView>(R.id.tvRoutesHeading).visibility= View.GONE
                                    setRecyclerView(routesData.routes as ArrayList<Routes>)
                                } else{
                                    findViewById<AppCompatTextView>(R.id.tvNoRoutes).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.tvRoutesHeading).visibility= View.GONE
                                    findViewById<RecyclerView>(R.id.rvRoutes).visibility = View.GONE
                                }
                            } else {
                                DialogPopup.alertPopup(this@RoutesActivity, "", message)
                            }

                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        // Reached if the body is not a TypedByteArray or is not valid JSON. The
                        // error shows as a connection message.
                        DialogPopup.alertPopup(
                            this@RoutesActivity,
                            "",
                            "Connection lost. Please try again later."
                        )
                        DialogPopup.dismissLoadingDialog()
                    }

                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(this@RoutesActivity, "", "Connection lost. Please try again later.")
                }
            })
        } else {
            DialogPopup.alertPopup(this, "", "Check your internet connection.")
        }
    }

    private fun setToolbar(){
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).text = getString(R.string.routes_screen_tv_title_routes)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).typeface = Fonts.mavenMedium(this)
    }

    /**
     * Each refresh builds a fresh layout manager and adapter rather than updating the old ones.
     */
    private fun setRecyclerView(routes: ArrayList<Routes>){
        findViewById<RecyclerView>(R.id.rvRoutes).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvRoutes).layoutManager= LinearLayoutManager(this)
        val adapter= RoutesOptionAdapter(object : RoutesOptionAdapter.RouteSelectListener{
            override fun onRouteSelected(route: Routes) {
                // Routes always open in the ACCEPTED ride status. Request code 1012 ties the
                // result back to onActivityResult.
                startActivityForResult(FixedRouteHomeActivity.callingIntent(this@RoutesActivity,
                    route, ShuttleRideStatus.ACCEPTED.type, false), 1012)
            }
        })
        findViewById<RecyclerView>(R.id.rvRoutes).adapter= adapter
        adapter.setList(routes)
    }

    /**
     * Runs on first start too, after onCreate, so this is the only place the first load happens.
     */
    override fun onResume() {
        super.onResume()
        routesApi()
    }

}
