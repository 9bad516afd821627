/*
 * Builds the plans list from a SubscriptionPlan passed as the "allPlans" argument: the first
 * purchased plan, if any, goes into a child BoughtPlanFragment, and each offered plan gets a row
 * with its title and its amount in the user's currency. Tapping a row asks the host activity,
 * through AllPlansListener, to show that plan as a new purchase. Without the argument the view
 * stays empty.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.SubscriptionPlan
import product.clicklabs.jugnoo.driver.utils.Utils

/** The plans screen's list: the current plan's card (BoughtPlanFragment) when one is bought, then the plans on offer. */
class AllPlansFragment : Fragment() {

    /** What the plans screen does for its fragments. */
    interface AllPlansListener {
        fun onViewPlanClick(planInfo: PlanInfo, isRenewPlan: Boolean)
        fun purchasePlan(planInfo: PlanInfo?)
    }

    private var listener: AllPlansListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host becomes the listener only if it implements AllPlansListener; otherwise listener
        // stays null and row taps do nothing.
        if (context is AllPlansListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_all_plans, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val allPlans = arguments?.getParcelable<SubscriptionPlan>("allPlans") ?: return
        allPlans.purchasedPlan?.firstOrNull()?.let {
            // After recreation the child fragment manager restores the earlier BoughtPlanFragment,
            // so a new one is added only when the container is empty, keeping a single card.
            if (childFragmentManager.findFragmentById(R.id.flBoughtPlan) == null) {
                childFragmentManager.beginTransaction().replace(R.id.flBoughtPlan, BoughtPlanFragment.newInstance(it)).commit()
            }
        }
        val llPlans = view.findViewById<LinearLayout>(R.id.llPlans)
        // A null planData inflates no rows; the rows aren't saved with the fragment, so each new
        // view builds them again.
        for (plan in allPlans.planData.orEmpty()) {
            val item = layoutInflater.inflate(R.layout.list_item_plan, llPlans, false)
            item.findViewById<AppCompatTextView>(R.id.tvPlanTitle).text = plan.title
            item.findViewById<AppCompatTextView>(R.id.tvPlanAmount).text =
                Utils.formatCurrencyValue(Data.userData?.currency, plan.amount)
            // false marks the tap as a fresh purchase, not a renewal.
            item.setOnClickListener { listener?.onViewPlanClick(plan, false) }
            llPlans.addView(item)
        }
    }

    companion object {
        fun newInstance(allPlans: SubscriptionPlan) = AllPlansFragment().apply {
            arguments = Bundle().apply { putParcelable("allPlans", allPlans) }
        }
    }
}
