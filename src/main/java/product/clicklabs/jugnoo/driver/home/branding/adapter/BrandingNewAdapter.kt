/*
 * Binds each InviteEarnData in the given list to a branding card showing its text and its amount
 * formatted in the user's currency, and reports taps to the BrandingListener with the tapped
 * item's type. The adapter reads the caller's list directly rather than a copy, so the list and
 * the RecyclerView must stay in step, because the click handler looks the item up again by the
 * position the RecyclerView reports at tap time.
 */
package product.clicklabs.jugnoo.driver.home.branding.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.InviteEarnData
import product.clicklabs.jugnoo.driver.utils.Utils

/** The earn-more branding cards, each with what it pays; a tap hands on the card's branding type. */
class BrandingNewAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val listener: BrandingListener,
    private val list: ArrayList<InviteEarnData>
) : RecyclerView.Adapter<BrandingNewAdapter.ViewHolder>() {

    interface BrandingListener {
        fun onBrandingClicked(type: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_branding, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvBrandingText.text = list[position].text
        // Data.userData is read with ?. so, with no user data, a null currency is passed to
        // formatCurrencyValue instead of failing here.
        holder.tvBrandingAmount.text = Utils.formatCurrencyValue(Data.userData?.currency, list[position].amount)
        holder.itemView.setOnClickListener {
            // The position is asked for at tap time instead of capturing the bound position, since
            // a holder can be rebound or moved; NO_POSITION, seen while a row is being removed,
            // drops the tap.
            val pos = recyclerView.getChildAdapterPosition(holder.itemView)
            if (pos != RecyclerView.NO_POSITION) {
                listener.onBrandingClicked(list[pos].type)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvBrandingText: TextView = view.findViewById(R.id.tvBrandingText)
        val tvBrandingAmount: TextView = view.findViewById(R.id.tvBrandingAmount)
    }
}
