/*
 * Shows fare breakup items through data binding, with one generated binding for each row.
 * updateItems sets the list and refreshes every row, and each holder passes its item and its
 * position into the layout's variables.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.databinding.ItemFareBreakupBinding
import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo

class TripFareBreakUpAdapter : RecyclerView.Adapter<TripFareBreakUpAdapter.FareStructureInfoViewHolder>() {
    /**
     * This is overwritten on every onCreateViewHolder, and each holder keeps its own binding.
     */
    private lateinit var binding: ItemFareBreakupBinding

    /**
     * updateItems must run before the adapter is asked for its item count, or this uninitialized
     * property throws.
     */
    private lateinit var dataList: ArrayList<FareStructureInfo>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareStructureInfoViewHolder {
        binding = ItemFareBreakupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FareStructureInfoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FareStructureInfoViewHolder, position: Int) {
        val dataModel = dataList[position]
        holder.bind(dataModel)
    }

    override fun getItemCount() = dataList.size


    /**
     * Replaces the shown fare items; null shows an empty list.
     */
    fun updateItems(items: List<FareStructureInfo>?) {
        // An ArrayList argument is used as is and shared with the caller. Any other list is
        // copied, and null becomes an empty list.
        dataList = items as? ArrayList<FareStructureInfo> ?: ArrayList(items.orEmpty())
        notifyDataSetChanged()
    }


    class FareStructureInfoViewHolder(private val binding: ItemFareBreakupBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(largeNews: FareStructureInfo) {
            with(binding) {
                // data binding variable ids for the fare item and its position
                setVariable(3, largeNews)
                // layoutPosition is read at bind time, so the shown index follows the row's
                // current place in the layout.
                setVariable(6, layoutPosition)
                // Applies the new values at once instead of on the next frame, so the row is
                // measured with its data.
                executePendingBindings()
            }
        }
    }

}
