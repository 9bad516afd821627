/*
 * Shows a list of safety points as tappable text rows, each with a tick or empty-box icon, and
 * flips a point's selection when its row is tapped. Each view holder sends clicks back to the
 * adapter, which finds the row's position through the RecyclerView, toggles that point's flag and
 * rebinds only that row.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.SafetyPoint
import product.clicklabs.jugnoo.driver.utils.Fonts

class SafetyInfoListAdapter(private val recyclerView: RecyclerView, private var safetyPoints: ArrayList<SafetyPoint>) : RecyclerView.Adapter<SafetyInfoListAdapter.ViewHolderSafetyInfo>(), ItemListener {

    /**
     * The list is kept by reference, not copied, so the toggles made in onClickItem change the
     * caller's SafetyPoint objects too.
     */
    fun setList(safetyPoints: ArrayList<SafetyPoint>) {
        this.safetyPoints = safetyPoints
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return safetyPoints.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSafetyInfo {
        return ViewHolderSafetyInfo(LayoutInflater.from(parent.context).inflate(R.layout.textview_safety_info, parent, false), this)
    }

    override fun onBindViewHolder(holder: ViewHolderSafetyInfo, position: Int) {
        holder.bind(safetyPoints[position])
    }

    inner class ViewHolderSafetyInfo(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        init {
            // The click listener is set once per holder, not in bind, because the row position is
            // looked up at click time, so a recycled holder still toggles the right item.
            itemView.findViewById<TextView>(R.id.textView).typeface = Fonts.mavenRegular(itemView.context)
            itemView.findViewById<TextView>(R.id.textView).setOnClickListener { listener.onClickItem(itemView, it) }
        }

        fun bind(safetyPoint: SafetyPoint) {
            // A mandatory point gets a leading asterisk, so a mandatory "Mask" shows as "*Mask".
            itemView.findViewById<TextView>(R.id.textView).text = (if (safetyPoint.isMandatory) "*" else "")+ safetyPoint.name
            itemView.findViewById<TextView>(R.id.textView).setCompoundDrawablesRelativeWithIntrinsicBounds(if (safetyPoint.isSelected) R.drawable.ic_tick_green else R.drawable.ic_untick_box, 0, 0, 0)
        }
    }

    override fun onClickItem(parentView: View?, childView: View?) {
        if (parentView != null && childView != null) {
            // The position is -1 when the view has no known layout position, for example during a
            // layout change; returning then avoids indexing the list with -1.
            val pos = recyclerView.getChildLayoutPosition(parentView)
            if (pos == -1)
                return
            when (childView.id) {
                obvalin.agent.sdk.R.id.textView -> {
                    // Flipping the flag and then calling notifyItemChanged rebinds this row, so
                    // bind swaps between the tick and untick icons.
                    safetyPoints[pos].isSelected = !safetyPoints[pos].isSelected
                    notifyItemChanged(pos)
                }
            }
        }
    }

}
