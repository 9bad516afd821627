/*
 * Shows the PlanInfo from the "planInfo" argument: its amount in the user's currency, its HTML
 * details rendered with CustomTagHandler, and a button labelled renew or buy according to the
 * "isRenewPlan" flag. Tapping the button stores the entered referral code on the plan and hands
 * the plan to the host's AllPlansListener.purchasePlan. newInstance writes both arguments that
 * onViewCreated reads.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.CustomTagHandler
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.utils.Utils

/** One plan with its price and details, and the button that buys (or renews) it, with a referral code if the driver has one. */
class PurchasePlanFragment : Fragment() {

    private var listener: AllPlansFragment.AllPlansListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Same host check as AllPlansFragment: a host that isn't an AllPlansListener leaves the
        // buy button without effect.
        if (context is AllPlansFragment.AllPlansListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_purchase_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val planInfo = arguments?.getParcelable<PlanInfo>("planInfo") ?: return
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).text =
            Utils.formatCurrencyValue(Data.userData?.currency, planInfo.amount)
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).text = Utils.fromHtml(planInfo.subTitleCustom, CustomTagHandler())
        val btnBuyPlan = view.findViewById<AppCompatButton>(R.id.btnBuyPlan)
        // requireArguments can't throw here, since a missing bundle already returned above; an
        // absent flag reads false and shows the buy label.
        btnBuyPlan.setText(if (requireArguments().getBoolean("isRenewPlan")) R.string.plans_screen_btn_renew_plan else R.string.plans_screen_btn_buy_plan)
        btnBuyPlan.setOnClickListener {
            // The code is read at tap time and trimmed, so " AB12 " becomes "AB12" and an empty
            // field gives an empty string; it is written into the PlanInfo taken from the
            // arguments, so a second tap overwrites it.
            planInfo.referralCode = view.findViewById<AppCompatEditText>(R.id.etReferralCode).text?.toString()?.trim()
            listener?.purchasePlan(planInfo)
        }
    }

    companion object {
        fun newInstance(planInfo: PlanInfo, isRenewPlan: Boolean) = PurchasePlanFragment().apply {
            arguments = Bundle().apply {
                putParcelable("planInfo", planInfo)
                putBoolean("isRenewPlan", isRenewPlan)
            }
        }
    }
}
