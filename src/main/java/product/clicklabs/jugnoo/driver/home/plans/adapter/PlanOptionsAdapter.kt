package product.clicklabs.jugnoo.driver.home.plans.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.PlanOption

/**
 * The current plan's driver preferences, one switch each. A tap asks the listener to change the
 * option; the switch shows the new state once the list is updated.
 */
class PlanOptionsAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val listener: PlanOptionsToggleListener
) : RecyclerView.Adapter<PlanOptionsAdapter.ViewHolder>() {

    interface PlanOptionsToggleListener {
        fun onToggleChanged(tag: String, value: Boolean, pos: Int)
    }

    private val options = ArrayList<PlanOption>()

    fun updateList(list: List<PlanOption>) {
        val copy = ArrayList(list)
        options.clear()
        options.addAll(copy)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_plan_option, parent, false))

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.tvOptionName.text = option.name
        holder.switchOption.isChecked = option.select
        holder.switchOption.setOnClickListener {
            val pos = recyclerView.getChildAdapterPosition(holder.itemView)
            // The switch keeps showing the current state until the server has taken the change.
            holder.switchOption.isChecked = option.select
            if (pos != RecyclerView.NO_POSITION) {
                listener.onToggleChanged(options[pos].tag, !options[pos].select, pos)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOptionName: AppCompatTextView = view.findViewById(R.id.tvOptionName)
        val switchOption: SwitchCompat = view.findViewById(R.id.switchOption)
    }
}
