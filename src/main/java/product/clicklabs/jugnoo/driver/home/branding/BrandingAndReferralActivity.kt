/*
 * Builds an earnings screen that shows referral tiles, optional branding tiles, promotional banner
 * pages and an embedded branding history fragment. onCreate sets up the views in a fixed order and
 * then subscribes to info tiles from BrandingViewModel; each response replaces bannerDataList and
 * rebuilds the banner pager. The history fragment reports benefit amounts back through
 * onAmountReceived, which stores them in fields that getBrandingData reads when the branding list
 * is built. Scrolling to the bottom asks the fragment for more history, and returning from the
 * branding flow with the stored request code makes it refresh.
 */
package product.clicklabs.jugnoo.driver.home.branding

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_branding_and_offer.*
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.DriverCreditsActivity
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.ShareActivity
import product.clicklabs.jugnoo.driver.home.HomeBannerAction
import product.clicklabs.jugnoo.driver.home.branding.adapter.BrandingNewAdapter
import product.clicklabs.jugnoo.driver.home.branding.adapter.ReferralsAdapter
import product.clicklabs.jugnoo.driver.home.branding.fragment.BrandingHistoryFragment
import product.clicklabs.jugnoo.driver.home.branding.fragment.PlansFragment
import product.clicklabs.jugnoo.driver.home.branding.viewmodel.BrandingViewModel
import product.clicklabs.jugnoo.driver.home.plans.PlansActivity
import product.clicklabs.jugnoo.driver.home.plans.adapter.PlanPagerAdapter
import product.clicklabs.jugnoo.driver.retrofit.model.BannerData
import product.clicklabs.jugnoo.driver.retrofit.model.InfoTileResponse
import product.clicklabs.jugnoo.driver.retrofit.model.InviteEarnData
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible
import obvalin.sdk.ObvalinAgentConfig

/**
 * Implements HistoryDataReceived so the embedded history fragment can push benefit amounts and
 * texts back into this activity.
 */
class BrandingAndReferralActivity : BaseFragmentActivity(), BrandingHistoryFragment.HistoryDataReceived {

    companion object {
        @JvmStatic
        fun callingIntent(context: Context): Intent = Intent(context, BrandingAndReferralActivity::class.java)
    }

    /**
     * Type codes compared with the type the branding adapter reports on click; self-branding tiles
     * are built with code 1, and any other type takes the other-vehicle path.
     */
    private var OTHER_VEHICLE_BRANDING = 0
    private val SELF_BRANDING = 1
    private lateinit var viewModel: BrandingViewModel
    /**
     * Holds the banners from the latest info tile response; it is cleared before refilling so
     * pages from an earlier response are not kept.
     */
    private val bannerDataList = ArrayList<BannerData>()

    /**
     * These four fields are written only by onAmountReceived; the self-branding pair decides
     * whether getBrandingData adds a tile.
     */
    private var benefitAmt = 0.0
    private var benefitTxt: String = ""

    private var selfBrandingBenefitTxt: String = ""
    private var selfBrandingBenefitAmt = 0.0

    private lateinit var historyFragment: BrandingHistoryFragment
    /**
     * Tracks whether the credit balance group is expanded; flipped after every tap on its label.
     */
    private var opened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setStatusBarColor(R.color.themeColor, this)
        setContentView(R.layout.activity_branding_and_offer)

        viewModel = ViewModelProviders.of(this).get(BrandingViewModel::class.java)

        // The cast assumes the layout's fragmentBrandingHistory slot holds a
        // BrandingHistoryFragment; the reference is kept because both scrolling and
        // onActivityResult call into it.
        historyFragment = supportFragmentManager.findFragmentById(R.id.fragmentBrandingHistory) as BrandingHistoryFragment

        setFonts()
        setViewListeners()
        // Runs before setViewModel so the offer group stays hidden until a non-empty banner list
        // arrives.
        hideViews()
        setInviteEarnRecyclerView()
        setAnimationView()
        setNestedScrollView()
        setViewModel()
    }

    private fun setNestedScrollView() {

        nestedScrollView.viewTreeObserver.addOnScrollChangedListener {
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            // Zero only when the last child's bottom meets the viewport's bottom, e.g. child
            // bottom 2400, height 1800 and scrollY 600 give 0 and trigger a history load.
            val diff = view.bottom - (nestedScrollView.height + nestedScrollView.scrollY)
            if (diff == 0) {
                // scrolled to the bottom
                historyFragment.onScroll()
            }
        }
    }

    private fun setAnimationView() {
        // Enables the CHANGING transition so the layout animates when the credit balance group is
        // shown or hidden.
        clBrandingMain.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        tvCreditBalanceLabel.setOnClickListener {
            if (!opened) {
                tvCreditBalanceLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_new_arrow_up)
                groupCreditBalance.visible()
            } else {
                tvCreditBalanceLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_new_arrow_down)
                groupCreditBalance.visibility = View.GONE
            }
            opened = !opened
        }

    }

    private fun setBrandingRecyclerView() {
        // The branding group is shown only when the branding_image preference equals 1; otherwise
        // it stays hidden even when benefit amounts are positive.
        if (Prefs.with(this).getInt("branding_image", 0) == 1) {
            groupBranding.visible()
            rvBranding.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rvBranding.isNestedScrollingEnabled = false
            rvBranding.adapter = BrandingNewAdapter(this, rvBranding, object : BrandingNewAdapter.BrandingListener {
                override fun onBrandingClicked(type: Int) {
                    // Other-vehicle branding passes no phone number, while self branding passes
                    // the ten-character number built from the user's country code and phone; both
                    // pass requestCodeTooken so the result reaches onActivityResult.
                    if (type == OTHER_VEHICLE_BRANDING) {
                        ObvalinAgentConfig.getInstance().triggerToObvalin(this@BrandingAndReferralActivity, requestCodeTooken)
                    } else {
                        ObvalinAgentConfig.getInstance().triggerToObvalin(this@BrandingAndReferralActivity, Utils.retrievePhoneNumberTenChars(Data.userData.countryCode, Data.userData.phoneNo), requestCodeTooken)
                    }
                }

            }, getBrandingData())
        } else {
            groupBranding.gone()
        }
    }

    private fun getBrandingData(): ArrayList<InviteEarnData> {
        val brandingList = ArrayList<InviteEarnData>()

        // A self-branding tile is added only for a positive amount; with an amount of 0 the
        // returned list is empty.
        if (selfBrandingBenefitAmt > 0) {
            val selfBranding = InviteEarnData(selfBrandingBenefitAmt, SELF_BRANDING, selfBrandingBenefitTxt)
            brandingList.add(selfBranding)
        }

        return brandingList
    }

    private fun setInviteEarnRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvInviteEarn.layoutManager = linearLayoutManager
        rvInviteEarn.isNestedScrollingEnabled = false
        // Each tile click is forwarded to HomeBannerAction with the tile's type code.
        val inviteEarnAdapter = ReferralsAdapter(this, rvInviteEarn, object : ReferralsAdapter.ReferralListener {
            override fun onReferralSelected(type: Int) {
                HomeBannerAction.performBannerClick(this@BrandingAndReferralActivity, type)
            }
        }, getInviteEarnData())
        rvInviteEarn.adapter = inviteEarnAdapter

        Handler().postDelayed({
            rvInviteEarn.smoothScrollBy(0, getInviteEarnData().size - 1, AccelerateInterpolator())
        }, 500)
    }

    private fun getInviteEarnData(): ArrayList<InviteEarnData> {
        val list = ArrayList<InviteEarnData>()
        // Tiles are appended in a fixed order with zero amounts: type 2 for refer_a_driver, type 1
        // for refer_a_customer, then type 21 when referee_mlm_jul_enabled is 1, so with all three
        // enabled the list is [2, 1, 21].
        if (JSONParser.isTagEnabled(this, "refer_a_driver")) {
            val inviteACall = InviteEarnData(0.0, 2)
            list.add(inviteACall)
        }
        if (JSONParser.isTagEnabled(this, "refer_a_customer")) {
            val inviteAFriend = InviteEarnData(0.0, 1)
            list.add(inviteAFriend)
        }
        if (Prefs.with(this).getInt("referee_mlm_jul_enabled", 0) == 1) {
            val referFriendAndEarn = InviteEarnData(0.0, 21)
            list.add(referFriendAndEarn)
        }

        return list
    }

    /**
     * Each of these launchers starts its screen and applies the right_in and right_out transition.
     */
    fun openPlanScreen() {
        startActivity(PlansActivity.callingIntent(this))
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    fun openDriverCreditsActivity(tabIndex: Int) {
        startActivity(DriverCreditsActivity.createIntent(this, tabIndex))
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    fun openInviteAndEarn() {
        startActivity(Intent(this, ShareActivity::class.java)
                .putExtra("for_jul_referral", true))
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    private fun setViewModel() {
        // takeIf skips subscribing when the returned LiveData already has observers, so the
        // handler is attached at most once; a null result means nothing is observed.
        viewModel.infoTilesAsync(this)
                ?.takeIf { !it.hasObservers() }
                ?.observe(this, Observer<InfoTileResponse> {
                    bannerDataList.clear()
                    bannerDataList.addAll(it.banners)
                    setPlanViewPager()
                })
    }

    private fun setPlanViewPager() {
        // With no banners the offer group is hidden and no pager adapter is set.
        if (bannerDataList.isEmpty()) {
            groupOffer.gone()
            return
        }
        groupOffer.visible()
        val fragmentList = ArrayList<Fragment>()
        val tabList = ArrayList<String>()
        // One PlansFragment and one empty tab title per banner, so the tab layout shows indicators
        // without text; three banners give three pages.
        for (i in 0 until bannerDataList.size) {
            val planData = bannerDataList[i]
            fragmentList.add(PlansFragment.newInstance(planData))
            tabList.add("")
        }
        // A new adapter is built on every emission and replaces the previous pages.
        vpBanner.adapter = PlanPagerAdapter(supportFragmentManager, fragmentList, tabList)
        tlBanner.setupWithViewPager(vpBanner)
    }

    private fun hideViews() {
        groupCategory.gone()
        groupOffer.gone()
    }

    private fun setViewListeners() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setFonts() {
        tvTitle.typeface = Fonts.mavenMedium
        tvTitle.text = getString(R.string.earn_more_screen_tv_earn_more)
    }

    /**
     * Request code handed to the branding flow and matched in onActivityResult.
     */
    private val requestCodeTooken = 5012
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCodeTooken == requestCode) {
            // History is refreshed for any result code, including a cancelled flow.
            historyFragment.refreshHistory()
        }
    }

    override fun onAmountReceived(selfBrandingBenefitAmt: Double, benefitAmount: Double, benefitTxt: String, selfBrandingBenefitTxt: String) {
        this.benefitAmt = benefitAmount
        this.benefitTxt = benefitTxt
        this.selfBrandingBenefitTxt = selfBrandingBenefitTxt
        this.selfBrandingBenefitAmt = selfBrandingBenefitAmt
        // The branding list is rebuilt when either amount is positive, though only the
        // self-branding amount adds a tile; when both are zero the group is hidden.
        if (benefitAmount > 0 || selfBrandingBenefitAmt > 0) {
            setBrandingRecyclerView()
        } else {
            groupBranding.gone()
        }
    }

}
