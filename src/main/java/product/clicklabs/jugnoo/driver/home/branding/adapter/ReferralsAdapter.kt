/*
 * Binds each InviteEarnData to an invite card whose title is picked from string resources by the
 * item's type, and reports taps to the ReferralListener with that type. Like the branding cards,
 * it reads the caller's list directly and looks the item up again by the RecyclerView's position
 * when tapped.
 */
package product.clicklabs.jugnoo.driver.home.branding.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.home.HomeBannerAction
import product.clicklabs.jugnoo.driver.retrofit.model.InviteEarnData

/** The earn-more invite cards (refer a driver, invite a customer, refer and earn); a tap hands on the card's type. */
class ReferralsAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val listener: ReferralListener,
    private val list: ArrayList<InviteEarnData>
) : RecyclerView.Adapter<ReferralsAdapter.ViewHolder>() {

    interface ReferralListener {
        fun onReferralSelected(type: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_invite_earn, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only REFER_DRIVER and INVITE_CUSTOMER get their own titles; every other type value,
        // known or not, is titled refer-and-earn, while a tap still reports the raw type.
        holder.tvInviteTitle.setText(when (list[position].type) {
            HomeBannerAction.REFER_DRIVER -> R.string.earn_more_screen_tv_refer_driver
            HomeBannerAction.INVITE_CUSTOMER -> R.string.earn_more_screen_tv_invite_customer
            else -> R.string.earn_more_screen_tv_refer_and_earn
        })
        holder.itemView.setOnClickListener {
            // The position is resolved at tap time; a holder being removed reports NO_POSITION and
            // the tap is ignored.
            val pos = recyclerView.getChildAdapterPosition(holder.itemView)
            if (pos != RecyclerView.NO_POSITION) {
                listener.onReferralSelected(list[pos].type)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvInviteTitle: TextView = view.findViewById(R.id.tvInviteTitle)
    }
}
