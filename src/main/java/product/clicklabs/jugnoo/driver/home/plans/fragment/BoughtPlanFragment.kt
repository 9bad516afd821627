/*
 * Shows a driver's purchased plan, with its title, the days remaining on a circular progress view,
 * the end date, an HTML subtitle, and a list of toggles for cash-only and long-ride preferences.
 * `newInstance` puts the plan in the arguments bundle. `onViewCreated` applies fonts, fills the
 * plan views and sets listeners only when that argument is present, and always builds the options
 * list. Flipping a toggle sends its tag and a 0/1 value to the driver-property API. On a completed
 * flag, the shared `Data.userData` field and the local options list are updated and handed back to
 * the adapter. The host must implement `AllPlansListener` and also be an `Activity`, because that
 * same listener is cast for the API call.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.home.plans.adapter.PlanOptionsAdapter
import product.clicklabs.jugnoo.driver.retrofit.model.CustomTagHandler
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.PlanOption
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.OtpCircularView
import product.clicklabs.jugnoo.driver.utils.Utils

import retrofit.RetrofitError

class BoughtPlanFragment : Fragment() {
    /**
     * Assigned only when the `"boughtPlan"` argument exists. The root click listener reads it, and
     * that listener is only registered in the same branch.
     */
    private lateinit var purchasedPlan: PlanInfo
    private var listener: AllPlansFragment.AllPlansListener? = null
    /**
     * Backs the adapter. Its index order (cash rides at 0, long rides at 1) is what the `pos` in
     * toggle callbacks refers to.
     */
    val options = ArrayList<PlanOption>()
    lateinit var planOptionsAdapter: PlanOptionsAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bought_plan, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFonts(view)
        // If the argument is missing, `setData` and `setViewListeners` are skipped and the views
        // keep their layout defaults.
        arguments?.apply {
            (getParcelable("boughtPlan") as PlanInfo?)?.let {
                purchasedPlan = it
                setData(view)
                setViewListeners(view)
            }
        }
        // Runs whether or not a plan was supplied, because the toggles depend only on
        // `Data.userData`.
        setPlanOptionRV(view)
    }

    private fun setViewListeners(view: View) {
        // Tapping anywhere on the root passes the plan with `true` to the host. If the host does
        // not implement the listener, nothing happens.
        view.setOnClickListener {
            listener?.onViewPlanClick(purchasedPlan, true)
        }

        view?.findViewById<AppCompatButton>(R.id.btnRechargePlan)?.setOnClickListener {

        }
    }

    private fun setFonts(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tvPlanType).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvValidityDate).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvOptionsLabel).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvLabelCurrentPlan).typeface = Fonts.mavenMedium
        // The recharge button is hidden before any data is bound.
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).visibility =View.GONE
    }

    private fun setData(view: View) {
        val endOn = DateOperations.utcToLocalForPlans(purchasedPlan.endOn)
        val validityText =getString(R.string.current_plan_screen_tv_plan_validity_end_on)
        // Label, then a newline, then the localized end date.
        val validityString:CharSequence = "$validityText\n$endOn"
        val validityBuilder = SpannableStringBuilder(validityString)
        // The span starts at the newline and ends at the label length plus 1 plus the date length,
        // which is the whole string. For example, a 7-char label and a 10-char date give an
        // 18-char string and a span from 7 to 18.
        validityBuilder.setSpan(
            StyleSpan(Typeface.BOLD), validityText.length ,validityText.length + endOn.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        validityBuilder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context!!,
                    R.color.textColor
                )
            ),
            0,
            validityBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        validityBuilder.setSpan(
            RelativeSizeSpan(1.5f), validityText.length ,validityText.length + endOn.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The plural string is used only when the count is above 1. A count of 1, 0 or a negative
        // count (after the end date) gets the singular form.
        val daysLeft =
            DateOperations.diffTwoDays(purchasedPlan.endOn, Calendar.getInstance().time)
        val daysText:CharSequence = "$daysLeft\n${
            getString(
                if (daysLeft > 1)
                    R.string.current_plan_screen_tv_days_left
                else
                    R.string.current_plan_screen_tv_day_left
            )
        }"
        val days = SpannableStringBuilder(daysText)
        // Bold and 2.1x size cover just the number's characters. For example, 12 styles the first
        // 2 characters and leaves the label after the newline plain.
        days.setSpan(StyleSpan(Typeface.BOLD), 0, daysLeft.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        days.setSpan(RelativeSizeSpan(2.1f), 0, daysLeft.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).text =
            Utils.formatCurrencyValue(Data.userData.currency, purchasedPlan.amount)
        // The amount text is still formatted with the user's currency, but the view is hidden.
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.tvPlanType).text = purchasedPlan.title
        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).text = days
        view.findViewById<AppCompatTextView>(R.id.tvValidityDate).text = validityBuilder
        // A null `subTitleCustom` becomes an empty string, so the info view is cleared rather than
        // left with layout text.
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).text = Utils.fromHtml(
            purchasedPlan.subTitleCustom ?: "", CustomTagHandler()
        )
        // Remaining time divided by total plan length (end minus start), times 100. For example,
        // 10 left of a 30-day plan gives about 33.3.
        val daysLeftPercent =
            (DateOperations.diffTwoDays(purchasedPlan.endOn, Calendar.getInstance().time)
                .toFloat() /
                    DateOperations.diffTwoDays(
                        purchasedPlan.endOn,
                        purchasedPlan.start_from
                    ).toFloat()) * 100
        // A negative percentage, meaning the plan has ended, is clamped to 0 before animating. 500
        // is the duration argument.
        view.findViewById<OtpCircularView>(R.id.cpbDaysLeft).setProgressWithAnimation(
            if (daysLeftPercent > 0) daysLeftPercent else 0f, 500
        )
    }

    private fun setPlanOptionRV(view:View) {
        view.findViewById<RecyclerView>(R.id.rvPlanOptions).layoutManager = LinearLayoutManager(activity)
        planOptionsAdapter =
            PlanOptionsAdapter(activity as Activity,view.findViewById<RecyclerView>(R.id.rvPlanOptions), object : PlanOptionsAdapter.PlanOptionsToggleListener{
                // The adapter reports the option's tag, its new state and its row position, which
                // are passed straight to the API update.
                override fun onToggleChanged(tag: String, value: Boolean, pos: Int) {
                    updateDriverPreferences(tag, value,pos)
                }

            })
        view.findViewById<RecyclerView>(R.id.rvPlanOptions).adapter = planOptionsAdapter
        // The list is rebuilt from `Data.userData` each time the view is created, so the toggles
        // reflect the last confirmed server state.
        planOptionsAdapter.updateList(getOptionsList())

        // `Handler()` is tied to the main looper here. This forces a second full rebind 50 ms
        // after the initial list is set.
        Handler().postDelayed({
            planOptionsAdapter.notifyDataSetChanged()
        }, 50)
    }

    /**
     * Clears and refills the shared list in place. The tags here must match the keys checked in
     * the success callback, and a stored value of 1 means the toggle is on.
     */
    private fun getOptionsList(): ArrayList<PlanOption>{
        options.clear()
        options.add(PlanOption(getString(R.string.current_plan_screen_tv_cash_rides), "toggle_cash_rides", Data.userData.onlyCashRides == 1))
        options.add(PlanOption(getString(R.string.current_plan_screen_tv_longer_rides), "toggle_long_rides", Data.userData.onlyLongRides == 1))
        return options
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves `listener` null, so root clicks do nothing.
        if (context is AllPlansFragment.AllPlansListener) listener = context
    }

    companion object {
        /**
         * Use this factory so the plan arrives under the `"boughtPlan"` key that `onViewCreated`
         * reads.
         */
        fun newInstance(purchasedPlan: PlanInfo) = BoughtPlanFragment().apply {
            arguments = Bundle().apply {
                this.putParcelable("boughtPlan", purchasedPlan)
            }
        }
    }

    private fun updateDriverPreferences(key: String, toggleVal: Boolean, pos: Int){
        // The toggle is sent as `"1"` or `"0"` under the option's tag, together with the access
        // token.
        val value = if (toggleVal) 1 else 0
        val params = HashMap<String, String>()
        params[key] = value.toString()
        params["access_token"] = Data.userData.accessToken
        // Shows a loader and adds the default request parameters.
        ApiCommon<FeedCommonResponse>(listener as Activity)
            .showLoader(true)
            .putDefaultParams(true)
            .execute(params, ApiName.UPDATE_DRIVER_PROPERTY, object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(feedCommonResponseKotlin: FeedCommonResponse, message: String, flag: Int) {
                    // Only the `ACTION_COMPLETE` flag updates local state. With any other flag,
                    // `Data.userData` and `options` keep their previous values.
                    if (feedCommonResponseKotlin.flag == ApiResponseFlags.ACTION_COMPLETE.ordinal){
                        when {
                            // Tags are compared case-insensitively. An unknown tag updates no user
                            // field, but the option row below is still changed.
                            key.equals("toggle_cash_rides", true) -> {
                                Data.userData.onlyCashRides = value
                            }
                            key.equals("toggle_long_rides", true) -> {
                                Data.userData.onlyLongRides = value
                            }
                        }
                        // `pos` indexes `options` directly, so it relies on the adapter rows being
                        // in the same order as `getOptionsList`.
                        options[pos].select = value == 1
                        planOptionsAdapter.updateList(options)
                    }
                }

                // Returns false and changes nothing locally.
                override fun onError(feedCommonResponseKotlin: FeedCommonResponse, message: String, flag: Int): Boolean {
                    return false
                }

                // Leaves network failures to the base callback's default handling.
                override fun onFailure(error: RetrofitError): Boolean {
                    return super.onFailure(error)
                }

            })
    }
}
