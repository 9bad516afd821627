/*
 * Shows BrandingTaskData rows with the title, the creation time converted by DateOperations, and
 * the status text. It keeps its own copy of the tasks, filled from the constructor's list and
 * replaced wholesale by updateList, so later changes to the caller's lists show only after
 * updateList is called.
 */
package product.clicklabs.jugnoo.driver.home.branding.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.BrandingTaskData
import product.clicklabs.jugnoo.driver.utils.DateOperations

/** The driver's branding tasks: what was branded, when, and its status. */
class BrandingTaskAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val listener: BrandingTaskListener,
    list: ArrayList<BrandingTaskData>
) : RecyclerView.Adapter<BrandingTaskAdapter.ViewHolder>() {

    interface BrandingTaskListener

    private val tasks = ArrayList(list)

    fun updateList(list: List<BrandingTaskData>) {
        // Copying before clearing lets a caller pass the adapter's current contents back in: with
        // updateList(tasks), clear() would otherwise empty the source and addAll would add
        // nothing.
        val copy = ArrayList(list)
        tasks.clear()
        tasks.addAll(copy)
        // No finer change is reported, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_branding_task, parent, false))

    override fun getItemCount(): Int = tasks.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = tasks[position]
        holder.tvTaskTitle.text = task.title
        holder.tvTaskDate.text = DateOperations.utcToLocalWithTZFallback(task.createdAt)
        holder.tvTaskStatus.text = task.status
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTaskTitle: TextView = view.findViewById(R.id.tvTaskTitle)
        val tvTaskDate: TextView = view.findViewById(R.id.tvTaskDate)
        val tvTaskStatus: TextView = view.findViewById(R.id.tvTaskStatus)
    }
}
