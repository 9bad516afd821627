/*
 * Shows one knowledge-base category as two lists, sections and articles, plus a title, a
 * description and a search field, all filled from one API request. onViewCreated reads the
 * category id from the arguments, wires the back button, adapters and search watcher, then loads
 * the data without a filter. Each qualifying change to the search text sends the same request
 * again with a search_text parameter. Every response with data replaces the contents of the two
 * shared lists, which are then handed to the adapters. Tapping an item either opens an external
 * link or pushes a detail fragment onto the back stack.
 */
package com.sydedex.knowledgebase

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydedex.HippoConfig
import com.sydedex.R
import com.sydedex.model.knowledgebase.Article
import com.sydedex.model.knowledgebase.Category
import com.sydedex.model.knowledgebase.KnowledgeBaseResponse
import com.sydedex.retrofit.APIError
import com.sydedex.retrofit.CommonParams
import com.sydedex.retrofit.ResponseResolver
import com.sydedex.retrofit.RestClient

import java.util.ArrayList

class SegmentFragment : Fragment() {
    /**
     * These lists are reused across requests: success clears and refills them, then passes them to
     * the adapters, so the adapters always receive these same list objects.
     */
    var collectionData: ArrayList<Category> = ArrayList<Category>()
    var articlesData: ArrayList<Article> = ArrayList<Article>()
    lateinit var collectionAdapter: CollectionAdapter
    lateinit var articleAdapter: ArticleAdapter
    /**
     * Set in onViewCreated before the first request and sent as category_id in every request.
     */
    private var categoryId = ""
    private var title = ""
    private var description = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_segment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be created with a "category_id" string argument; the !! throws if it
        // is absent.
        categoryId = requireArguments().getString("category_id")!!

        requireView().findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<RecyclerView>(R.id.rvCollections)
            .setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.rvArticles)
            .setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

        // Both adapters send taps to openDetailFragment, so collections and articles follow the
        // same link-or-detail rule.
        collectionAdapter = CollectionAdapter(object : CollectionAdapter.OnItemClick {
            override fun onClick(categoryID: Int, isOpenLink: Boolean, openLink: String) {
                openDetailFragment(categoryID, isOpenLink, openLink)
            }
        })
        articleAdapter = ArticleAdapter(object : ArticleAdapter.OnArticleClick {
            override fun onClick(articleID: Int, isOpenLink: Boolean, openLink: String) {
                openDetailFragment(articleID, isOpenLink, openLink)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvCollections).setAdapter(collectionAdapter)
        requireView().findViewById<RecyclerView>(R.id.rvArticles).setAdapter(articleAdapter)

        requireView().findViewById<EditText>(R.id.search_view).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(chr: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(chr: Editable?) {
                // Search from three characters on; reload the full list once the field is cleared
                if (chr!!.length >= 3) {
                    // Typing "ab" sends nothing and "abc" sends a search. Deleting back to "ab"
                    // keeps the "abc" results on screen until the field is emptied. Every change
                    // at three or more characters sends a new request.
                    getApiData(chr)
                } else if (chr.length == 0) {
                    getApiData("")
                }

            }

        })

        // Initial load with no search text, so the request carries only the key and category id.
        getApiData("")

    }

    private fun openDetailFragment(id: Int, isOpenLink: Boolean, openLink: String) {
        if (isOpenLink) {
            if (openLink.contains("http")) {
                requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openLink)))
            } else {
                val newLink = "https://$openLink"
                requireActivity().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(newLink)
                    )
                )
            }
        } else {
            // The detail fragment is added over this one rather than replacing it, so pressing
            // back returns here with the lists and search text still in place.
            val fragment = ArticleDetailFragment()
            val bundle = Bundle()
            // The tapped item's id is passed as a string under "article_id", whichever adapter
            // produced it.
            bundle.putString("article_id", id.toString())
            fragment.setArguments(bundle)
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
        }

    }

    private fun getApiData(chr: CharSequence) {
        var commonParams: CommonParams? = null
        // With empty text the search_text key is left out of the map entirely rather than sent as
        // an empty value.
        if (chr.length > 0) {
            commonParams = CommonParams.Builder()
                .add("app_secret_key", HippoConfig.getInstance().appKey)
                .add("category_id", categoryId)
                .add("search_text", chr)
                .build()
        } else {
            commonParams = CommonParams.Builder()
                .add("app_secret_key", HippoConfig.getInstance().appKey)
                .add("category_id", categoryId)
                .build()
        }

        val call = RestClient.getApiInterface().getKnowledgeBaseData(commonParams.map)
        call.enqueue(object : ResponseResolver<KnowledgeBaseResponse>(this.activity, true, true) {
            override fun success(knowledgeBaseResponse: KnowledgeBaseResponse) {
                // Every response with data refreshes both lists, even one with no sections; a
                // response without data leaves the lists showing their previous content.
                if (knowledgeBaseResponse.data != null) {
                    collectionData.clear()
                    articlesData.clear()
                    // Only sections that contain articles are listed
                    for (i in 0 until knowledgeBaseResponse.data!!.sections!!.size) {
                        if (!knowledgeBaseResponse.data!!.sections!!.get(i).articles!!.isEmpty()) {
                            collectionData.add(knowledgeBaseResponse.data!!.sections!!.get(i))
                        }

                    }
                    // Top-level articles are all added unfiltered, unlike sections.
                    articlesData.addAll(knowledgeBaseResponse.data!!.articles!!)
                    collectionAdapter.notifyData(collectionData,true)
                    articleAdapter.notifyData(articlesData)

                    // Title and description always come from the first categoryDetail entry,
                    // whatever the search text was.
                    requireView().findViewById<TextView>(R.id.tvTitle).text =
                        knowledgeBaseResponse.data!!.categoryDetail!!.get(0).title
                    requireView().findViewById<TextView>(R.id.tvDescription).text =
                        knowledgeBaseResponse.data!!.categoryDetail!!.get(0).description

                }
            }

            override fun failure(error: APIError) {
                // If the fragment is no longer attached to an activity, the error is dropped
                // without a toast.
                val activity = activity ?: return
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
            }


        })
    }
}
