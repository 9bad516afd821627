/*
 * Lists knowledge-base categories in one of two modes, chosen on each notifyData call. In plain
 * mode a row shows the title, description and article count, and a tap reports the category id. In
 * segment mode the description is hidden and each row hosts a nested ArticleAdapter, whose taps
 * are forwarded to the same OnItemClick. Every bind reads the mode flag and the list, so
 * notifyData sets both before the redraw.
 */
package com.sydedex.knowledgebase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydedex.R
import com.sydedex.model.knowledgebase.Category

class CollectionAdapter(
    var onItemClick: OnItemClick
) : RecyclerView.Adapter<CollectionAdapter.ViewHolder>() {
    private var collectionData = ArrayList<Category>()
    private var segmentData = ArrayList<Category>()
    private var isSegment = false
    lateinit var mContext: Context
    /**
     * Rebuilt on every segment-mode bind, so this field holds only the adapter of the row bound
     * last. Each nested list keeps its own instance.
     */
    private lateinit var articleAdapter : ArticleAdapter

    fun notifyData(
        collectionData: ArrayList<Category>,
        isSegment: Boolean
    ) {
        this.collectionData = collectionData
        this.isSegment = isSegment
        notifyDataSetChanged()
    }

    interface OnItemClick {
        fun onClick(id: Int, isOpenLink : Boolean, openLink : String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_knowledge_base, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text =
            collectionData[position].title
        if (!isSegment) {
            holder.itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDescription).text = collectionData[position].description
            // Example: an articleCount of 5 gives "5 " followed by the articles string resource.
            holder.itemView.findViewById<TextView>(R.id.tvArticleCount).text =
                collectionData[position].articleCount!!.toString() + " " + mContext.getString(R.string.articles)
        } else {
            // Segments list their articles inline instead of showing a description
            holder.itemView.findViewById<RecyclerView>(R.id.rvArticles).layoutManager =
                LinearLayoutManager(mContext)

            // Forwards article taps unchanged, so a link article reaches OnItemClick with
            // isOpenLink true and its link.
            articleAdapter = ArticleAdapter(object : ArticleAdapter.OnArticleClick {
                override fun onClick(id: Int, isOpenLink : Boolean, openLink : String) {
                    onItemClick.onClick(id, isOpenLink, openLink)
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvArticles).adapter = articleAdapter
            // The category's articles list is handed over as is and becomes the nested adapter's
            // backing list.
            articleAdapter.notifyData(collectionData[position].articles!!)

        }
        // A tap on a category row reports the category id, with no link. A section row is no
        // article, so in segment mode only its articles report taps.
        holder.itemView.findViewById<LinearLayout>(R.id.llCollection).setOnClickListener {
            if (!isSegment) onItemClick.onClick(collectionData[position].categoryId!!, false, "")
        }
    }

    override fun getItemCount(): Int {
        return collectionData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
