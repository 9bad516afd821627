/*
 * onCreateView inflates the binding. onViewCreated then posts a knowledge-base request with the
 * app key and the article id, with a loading dialog and error logging. On success the first
 * returned article's title and HTML fill the two text views; on failure a toast shows the error
 * message. The binding is cleared in onDestroyView, and a late answer then touches no views.
 */
package com.sydedex.knowledgebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.sydedex.HippoConfig
import com.sydedex.databinding.FragmentArticleDetailBinding
import com.sydedex.model.knowledgebase.KnowledgeBaseResponse
import com.sydedex.retrofit.APIError
import com.sydedex.retrofit.CommonParams
import com.sydedex.retrofit.ResponseResolver
import com.sydedex.retrofit.RestClient

/**
 * Shows one article without a link: its title and its HTML content, fetched by the "article_id"
 * argument.
 */
class ArticleDetailFragment : Fragment() {
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private var binding: FragmentArticleDetailBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentArticleDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = CommonParams.Builder()
            .add("app_secret_key", HippoConfig.getInstance().appKey)
            .add("article_id", requireArguments().getString("article_id")!!)
            .build()
        // Built for HippoConfig's current server; callbacks arrive on the main thread.
        RestClient.getApiInterface().getKnowledgeBaseData(params.map)
            .enqueue(object : ResponseResolver<KnowledgeBaseResponse>(activity, true, true) {
                override fun success(knowledgeBaseResponse: KnowledgeBaseResponse) {
                    // A missing data object or an empty article list returns early, and the views
                    // keep their layout defaults.
                    val article = knowledgeBaseResponse.data?.articles?.firstOrNull() ?: return
                    // Safe calls, because the answer can arrive after onDestroyView nulled the
                    // binding.
                    binding?.tvSubject?.text = article.title
                    binding?.tvDescription?.setHtml(article.content)
                }

                override fun failure(error: APIError) {
                    // activity is null once the fragment is detached, and then no toast is shown.
                    val activity = activity ?: return
                    Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
