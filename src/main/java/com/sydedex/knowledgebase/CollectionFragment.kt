/*
 * Loads the knowledge base from the API and shows it as two lists: categories that have articles,
 * and loose articles. getApiData runs once with no search text when the view is created, and again
 * from the debounced search box. Each successful response clears both lists, refills them and
 * pushes them into the two adapters, or shows the empty-state label instead. A category tap opens
 * SegmentFragment with the category's id. An article tap either opens its link in a browser or
 * opens ArticleDetailFragment. Both screens are pushed onto the back stack in the container.
 */
package com.sydedex.knowledgebase

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

import retrofit2.Call

class CollectionFragment : Fragment() {
    private var collectionData = ArrayList<Category>()
    private var articlesData = ArrayList<Article>()
    private var articleAdapter: ArticleAdapter? = null
    private var collectionAdapter: CollectionAdapter? = null
    /**
     * Main-thread handler that holds the pending delayed search. Both the text watcher and
     * onDestroyView clear it.
     */
    val mHandler = Handler(Looper.getMainLooper())


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }

        view.findViewById<RecyclerView>(R.id.rvCollections).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rvArticles).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        collectionAdapter =
            CollectionAdapter(object : CollectionAdapter.OnItemClick {
                override fun onClick(id: Int, isOpenLink: Boolean, openLink: String) {
                    // isOpenLink and openLink are ignored here, because the category adapter in
                    // plain mode always sends false and an empty link.
                    val fragment = SegmentFragment()
                    val bundle = Bundle()
                    bundle.putString("category_id", id.toString())
                    fragment.arguments = bundle
                    // Using add rather than replace keeps this list under the new screen, and
                    // addToBackStack lets Back return to it.
                    activity!!.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit()
                }
            })

        articleAdapter = ArticleAdapter(object : ArticleAdapter.OnArticleClick {
            override fun onClick(id: Int, isOpenLink: Boolean, openLink: String) {
                openDetailFragment(id, isOpenLink, openLink)
            }
        })

        view.findViewById<RecyclerView>(R.id.rvCollections).adapter = collectionAdapter
        view.findViewById<RecyclerView>(R.id.rvArticles).adapter = articleAdapter

        requireView().findViewById<EditText>(R.id.search_view)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    chr: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(chr: Editable) {
                    // Search only from 3 characters on, 2 s after the last change
                    // Clearing every callback on each change keeps only the latest query.
                    // Typing "abcd" quickly runs one search for "abcd", 2 s after the last
                    // key. One or two characters start nothing, and an empty box reloads the
                    // unfiltered data at once.
                    mHandler.removeCallbacksAndMessages(null)
                    if (chr.length >= 3) {
                        mHandler.postDelayed({ getApiData(chr) }, 2000)
                       } else if (chr.isEmpty())
                       getApiData("")

                }
            })

        getApiData("")
    }

    override fun onDestroyView() {
        // Drops any pending search, so that a delayed getApiData cannot reach success, which reads
        // requireView, after the view is gone.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun getApiData(chr: CharSequence) {
        // The app key is always sent. search_text is added only for a non-empty query, so the
        // empty call fetches the full, unfiltered data.
        var commonParams = CommonParams.Builder()
            .add("app_secret_key", HippoConfig.getInstance().appKey)
        if (chr.isNotEmpty())
            commonParams = commonParams.add("search_text", chr)

        val call: Call<KnowledgeBaseResponse> =
            RestClient.getApiInterface().getKnowledgeBaseData(
                commonParams.build().map
            )
        call.enqueue(object : ResponseResolver<KnowledgeBaseResponse>(activity, true, true) {
            override fun success(knowledgeBaseResponse: KnowledgeBaseResponse) {
                // The empty-state label is hidden first and is shown again only in the last branch
                // below.
                requireView().findViewById<TextView>(R.id.tvNoArticle).visibility = View.GONE
                collectionData.clear()
                articlesData.clear()

                // Categories take precedence: if any come back, those with articles are kept and
                // all returned articles are added too. Example: categories with counts 3 and 0
                // plus two articles give one category row and two article rows. Articles alone
                // fill only the article list.
                if (knowledgeBaseResponse.data?.categories != null && knowledgeBaseResponse.data?.categories?.size!! > 0) {
                    // Only categories that contain articles are listed
                    for (i in 0 until knowledgeBaseResponse.data?.categories?.size!!) {
                        if (knowledgeBaseResponse.data?.categories!![i].articleCount!! > 0)
                            collectionData.add(knowledgeBaseResponse.data?.categories!![i])
                    }
                    articlesData.addAll(knowledgeBaseResponse.data?.articles!!)
                } else if (knowledgeBaseResponse.data?.articles != null && knowledgeBaseResponse.data?.articles?.size!! > 0) {
                    articlesData.addAll(knowledgeBaseResponse.data?.articles!!)
                } else {
                    // With no query the label keeps the text it already has. A search with no hits
                    // switches it to the no-result string.
                    if (chr.isNotEmpty())
                        requireView().findViewById<TextView>(R.id.tvNoArticle).text = getString(R.string.no_result_found)
                    requireView().findViewById<TextView>(R.id.tvNoArticle).visibility = View.VISIBLE
                }
                // Both adapters are refreshed on every success, so an empty result also clears the
                // lists on screen.
                collectionAdapter!!.notifyData(collectionData, false)
                articleAdapter!!.notifyData(articlesData)
            }

            override fun failure(error: APIError) {
                // If the fragment is no longer attached, the error is dropped instead of shown.
                val activity = activity ?: return
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun openDetailFragment(id: Int, isOpenLink: Boolean, openLink: String) {
        if (isOpenLink) {
            // The check looks for the substring anywhere in the link, not only at its start.
            if (openLink.contains("http")) {
                val defaultBrowser =  Intent(Intent.ACTION_VIEW, Uri.parse(openLink))
                requireActivity().startActivity(defaultBrowser)
            }else{
                // Links without a scheme are opened over https
                var finalLink = "https://"+openLink
                val defaultBrowser =  Intent(Intent.ACTION_VIEW, Uri.parse(finalLink))
                requireActivity().startActivity(defaultBrowser)
            }
        } else {
            // Articles without a link open in ArticleDetailFragment, which gets the id as a string
            // under "article_id" and is pushed onto the back stack like a category.
            val fragment = ArticleDetailFragment()
            val bundle = Bundle()
            bundle.putString("article_id", id.toString())
            fragment.arguments = bundle
            requireActivity().supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
        }
    }
}
