/*
 * Shows one banner built from a BannerData passed in the fragment arguments, choosing its layout
 * from the banner's type. newInstance stores the data under the key "bannerData", and onCreateView
 * reads it back to pick the layout. After the view exists, fonts are set first, then the click
 * listener, then the texts. A tap on the banner card forwards its deep link to HomeBannerAction.
 */
package product.clicklabs.jugnoo.driver.home.branding.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.home.HomeBannerAction
import product.clicklabs.jugnoo.driver.retrofit.model.BannerData
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Fonts

class PlansFragment : Fragment() {

    /**
     * These codes are compared with BannerData.type to choose the layout in onCreateView.
     */
    private val VIEW_TYPE_SUBSCRIBED: Int = 1

    private val VIEW_TYPE_NORMAL: Int = 2

    private val VIEW_TYPE_QUEST: Int = 3

    private var VIEW_TYPE_NON_SUBSCRIBED: Int = 0
    private lateinit var bannerData: BannerData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If there are no arguments, no parcelable or an unknown type, the code falls through to
        // the default banner layout below.
        arguments?.let { getBundle ->
            getBundle.getParcelable<BannerData>("bannerData")?.let {
                bannerData = it

                // Types 2 and 0 share the default layout, type 1 uses the "jul" layout and type 3
                // uses the quest layout.
                if(it.type == VIEW_TYPE_NORMAL)
                    return  inflater.inflate(R.layout.item_view_banner_new, container, false) as ViewGroup
                else if(bannerData.type == VIEW_TYPE_NON_SUBSCRIBED)
                    return inflater.inflate(R.layout.item_view_banner_new, container, false) as ViewGroup
                else if(bannerData.type == VIEW_TYPE_SUBSCRIBED)
                    return inflater.inflate(R.layout.item_view_banner_new_jul, container, false) as ViewGroup
                else if(bannerData.type == VIEW_TYPE_QUEST)
                    return inflater.inflate(R.layout.item_view_banner_new_quest_v2, container, false) as ViewGroup
            }
        }

        return  inflater.inflate(R.layout.item_view_banner_new, container, false) as ViewGroup

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each step looks up views in the layout chosen in onCreateView, so this runs only once
        // that layout is inflated.
        setFontType(view)
        setViewListener(view)
        setViewPager()
        setData()
    }

    private fun setData()
    {
        // As the home's banners: a text the banner lacks is hidden. The quest layout has no link text.
        showText(requireView().findViewById(R.id.tvTitle), bannerData.title)
        showText(requireView().findViewById(R.id.tvDescription), bannerData.description)
        requireView().findViewById<TextView?>(R.id.tvDeepLinkText)?.let { showText(it, bannerData.deepLinkText) }
    }

    private fun showText(textView: TextView, text: String?) {
        textView.text = text
        // Example: a null or "" description hides tvDescription, so it takes no space in the
        // banner.
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setViewPager()
    { }

    private fun setViewListener(view: View) {
        view.findViewById<View>(R.id.cvBanner).setOnClickListener {
            // A banner without a deep link does nothing when tapped.
            bannerData.deepLink?.let { HomeBannerAction.performBannerClick(requireActivity() as BaseFragmentActivity, it) }
        }
    }

    private fun setFontType(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).typeface = Fonts.mavenBold
        view.findViewById<TextView>(R.id.tvDescription).typeface = Fonts.mavenMedium
        view.findViewById<TextView?>(R.id.tvDeepLinkText)?.typeface = Fonts.mavenBold
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    companion object {
        /**
         * The data goes into the arguments Bundle so that the framework can give it back when it
         * recreates the fragment.
         */
        fun newInstance(bannerData: BannerData) =
                PlansFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("bannerData", bannerData)
                    }
                }
    }
}
