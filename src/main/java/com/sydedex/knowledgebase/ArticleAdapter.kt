/*
 * Shows knowledge-base articles as a list of title rows and turns a tap on a row into an
 * OnArticleClick callback. notifyData swaps in a whole new list and redraws every row, and each
 * tap reports the article's id, plus its link when it has one.
 */
package com.sydedex.knowledgebase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sydedex.R
import com.sydedex.model.knowledgebase.Article

class ArticleAdapter(
    var onArticleClick: OnArticleClick
) : RecyclerView.Adapter<ArticleAdapter.ViewHolder>() {
    /**
     * notifyData assigns the caller's list here rather than copying it, so getItemCount and
     * binding read that same list.
     */
    var articlesData = ArrayList<Article>()
    lateinit var mContext: Context

    fun notifyData(articlesData: ArrayList<Article>) {
        this.articlesData = articlesData
        notifyDataSetChanged()
    }

    interface OnArticleClick {
        fun onClick(id: Int, isOpenLink : Boolean, openLink : String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_article, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvArticle).text =
            articlesData[position].title

        holder.itemView.findViewById<LinearLayout>(R.id.llArticle).setOnClickListener {
            // A non-empty link makes isOpenLink true and passes the link along. Otherwise the link
            // argument is an empty string, so receivers can branch on the flag alone.
            if (articlesData[position].openLink!!.isNotEmpty()){
                onArticleClick.onClick(articlesData[position].articleId!!, true, articlesData[position].openLink!!)
            }else{
                onArticleClick.onClick(articlesData[position].articleId!!, false, "")

            }
        }

    }

    override fun getItemCount(): Int {
        return articlesData.size
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
