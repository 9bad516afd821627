/*
 * Shows a horizontal RecyclerView of banner cards from a list of BannerData and advances through
 * them automatically on a timer. The constructor sizes the list's margins and, when there is more
 * than one banner, attaches a scroll listener and starts an RxJava interval that smooth-scrolls
 * the list on the main thread. The user dragging the list, or a call to stopAutoScroll, disposes
 * that interval. Each banner's type picks one of three view holders, and a bind method fills it
 * with colours, text, images and sizes. Card taps come back through ItemListener.onClickItem and
 * are passed to BannerCallback with the tapped banner's deep link, type and video URL.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.concurrent.TimeUnit
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.BannerData
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.OtpCircularView
import product.clicklabs.jugnoo.driver.utils.Utils.dpToPx

/**
 * Adapter and ItemListener for the banner cards. rv must sit in a RelativeLayout, because init
 * casts its layout params to RelativeLayout.LayoutParams. Every BannerData.type must be non-null
 * and should be one of the VIEW_TYPE values below.
 */
class BannerAdapter(val activity: Activity,
                    val bannerList: ArrayList<BannerData>,
                    val layoutManager: LinearLayoutManager,
                    val rv: RecyclerView, val callback: BannerCallback,
                    val screenWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemListener {

    /**
     * The view-type constants are compared directly with BannerData.type. Types 0, 2 and 4 share
     * one layout, and 1 and 3 each have their own.
     */
    private val VIEW_TYPE_SUBSCRIBED = 1
    private var VIEW_TYPE_NON_SUBSCRIBED = 0
    private val VIEW_TYPE_NORMAL = 2
    private val VIEW_TYPE_QUEST = 3
    private val VIEW_TYPE_VIDEO = 4

    private var onScrollListener: OnScrollListener? = null

    /**
     * Holds the live auto-scroll subscription. autoScroll sets it, and both stopAutoScroll and the
     * drag handler in init dispose of it.
     */
    private var dispose: Disposable? = null

    init {
        val layoutParams = rv.layoutParams
        // The margins are set on the existing params object, so no setLayoutParams call follows.
        // With several banners the right margin is 0 dp; with a single banner it is 10 dp on both
        // sides.
        val paramMargin = layoutParams as RelativeLayout.LayoutParams
        if (bannerList.size > 1) {
            paramMargin.setMargins(dpToPx(activity, 10f), dpToPx(activity, 10f), dpToPx(activity, 0f),
                    dpToPx(activity, 5f))
        } else {
            paramMargin.setMargins(dpToPx(activity, 10f), dpToPx(activity, 10f), dpToPx(activity, 10f),
                    dpToPx(activity, 5f))
        }

        // Scrolling and the timer are set up only when there are at least two items. A single
        // banner stays still.
        if (itemCount > 1) {
            onScrollListener = OnScrollListener(itemCount, layoutManager, {
                // stop auto scrolling once the user starts dragging
                if (it == 1) {
                    dispose?.dispose()
                }
            })
            rv.addOnScrollListener(onScrollListener!!)
            rv.scrollToPosition(0)
            // Two banners advance every 4000 ms, and three or more advance every 2000 ms.
            autoScroll(bannerList.size, if (itemCount == 2) 4000L else 2000L)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type that matches none of these branches also falls through to the plain banner
        // layout at the end.
        if (viewType == VIEW_TYPE_NON_SUBSCRIBED || viewType == VIEW_TYPE_NORMAL || viewType == VIEW_TYPE_VIDEO) {
            return BannerViewHolder(LayoutInflater.from(parent.context).
                    inflate(R.layout.item_view_banner_new, parent, false),
                    this)
        } else if (viewType == VIEW_TYPE_SUBSCRIBED) {
            return BannerJULViewHolder(LayoutInflater.from(parent.context).
                    inflate(R.layout.item_view_banner_new_jul, parent, false),
                    this)
        } else if (viewType == VIEW_TYPE_QUEST) {
            return BannerQuestViewHolder(LayoutInflater.from(parent.context).
                    inflate(R.layout.item_view_banner_new_quest_v2, parent, false),
                    this)
        }
        return BannerViewHolder(LayoutInflater.from(parent.context).
                inflate(R.layout.item_view_banner_new, parent, false),
                this)
    }

    override fun getItemViewType(position: Int): Int {
        // The type is read with !!, so a banner whose type is null throws here.
        return bannerList.get(position).type!!
    }

    override fun getItemCount(): Int {
        return bannerList.size
    }

    override fun onBindViewHolder(holderView: RecyclerView.ViewHolder, position: Int) {
        // itemCount equals bannerList.size, so this modulo leaves the position unchanged. The
        // helper methods then index bannerList with the raw position.
        val bannerData = bannerList.get(position % bannerList.size)
        val type = bannerData.type
        if (type == VIEW_TYPE_NON_SUBSCRIBED || type == VIEW_TYPE_NORMAL || type == VIEW_TYPE_VIDEO) {
            setNonJulAndNormalBanner(holderView as BannerViewHolder, position, bannerData)
        } else if (type == VIEW_TYPE_SUBSCRIBED) {
            setJULData(holderView as BannerJULViewHolder, position, bannerData)
        } else if (type == VIEW_TYPE_QUEST) {
            setQuestData(holderView as BannerQuestViewHolder, position, bannerData)
        }
    }

    private fun setQuestData(holder: BannerQuestViewHolder, position: Int, bannerData: BannerData) {
        val params = holder.cvBanner.layoutParams as ViewGroup.MarginLayoutParams
        // Card width is the screen width minus 45 dp with several banners, or minus 30 dp with
        // one. For example, 1080 px at density 3 gives 1080 − 135 = 945 px. requestLayout makes
        // the new width take effect on a recycled view.
        params.width = (screenWidth - (if (bannerList.size > 1) dpToPx(activity, 45f) else dpToPx(activity, 30f)))
        holder.cvBanner.requestLayout()
        if (!bannerData.backgroundImage.isNullOrEmpty()) {
            holder.ivBackground.visibility = View.VISIBLE
            Glide.with(activity).load(bannerData.backgroundImage).into(holder.ivBackground)
        } else {
            holder.ivBackground.visibility = View.GONE
        }
        // Kotlin picks the BannerQuestViewHolder overload from the static type. That overload uses
        // the quest defaults when the banner has no colours.
        setTextAndBackgroundColor(holder, position)
        setDescriptionTextSize(holder.tvDescription, bannerData.description)
        // The title also gets its size from the description rule, but measured on its own text.
        setDescriptionTextSize(holder.tvTitle, bannerData.title)
        if (!bannerData.title.isNullOrEmpty()) {
            holder.tvTitle.visibility = View.VISIBLE
            holder.tvTitle.text = bannerData.title
        } else {
            holder.tvTitle.visibility = View.GONE
        }
        if (!bannerData.description.isNullOrEmpty()) {
            holder.tvDescription.visibility = View.VISIBLE
            holder.tvDescription.text = bannerData.description
        } else {
            holder.tvDescription.visibility = View.GONE
        }
        holder.cvBanner.cardElevation = 4.0f
        holder.tvNumberCompleted.text = bannerData.numRides.toString()
        holder.tvTargetNumber.text = bannerData.totalNumRides.toString()
    }

    private fun setDescriptionTextSize(textView: TextView, description: String?) {
        // Sizes are raw pixels and do not scale with screen density. Text of 1 to 39 characters
        // gets 40 px, and empty, null or longer text gets 30 px. For example, "Complete 10 rides"
        // has 17 characters and gets 40 px.
        if (!description.isNullOrEmpty() && description!!.length < 40) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f)
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f)
        }
    }

    private fun setJULData(holder: BannerJULViewHolder, position: Int, bannerData: BannerData) {
        val params = holder.cvBanner.layoutParams as ViewGroup.MarginLayoutParams
        params.width = (screenWidth - (if (bannerList.size > 1) dpToPx(activity, 45f) else dpToPx(activity, 30f)))
        holder.cvBanner.requestLayout()
        // A background image replaces the ivJULUpper artwork. Without one, the artwork is shown
        // and the card colour shows through.
        if (!bannerData.backgroundImage.isNullOrEmpty()) {
            holder.ivBackground.visibility = View.VISIBLE
            holder.ivJULUpper.visibility = View.GONE
            Glide.with(activity).load(bannerData.backgroundImage).into(holder.ivBackground)
        } else {
            holder.ivBackground.visibility = View.GONE
            holder.ivJULUpper.visibility = View.VISIBLE
        }
        setTextAndBackgroundColor(holder, position)
        if (!bannerData.description.isNullOrEmpty()) {
            holder.tvDescription.visibility = View.VISIBLE
            holder.tvDescription.text = bannerData.description
        } else {
            holder.tvDescription.visibility = View.GONE
        }
        setDaysLeft(holder, position)
        if (!bannerData.deepLinkText.isNullOrEmpty()) {
            holder.tvDeepLinkText.text = bannerData.deepLinkText
            holder.tvDeepLinkText.visibility = View.VISIBLE
        } else {
            holder.tvDeepLinkText.visibility = View.GONE
        }
        // The description's top margin depends on whether a title is shown: 6 dp under a title, or
        // 32 dp when the title is gone. The params object is assigned back afterwards so the
        // change is applied.
        val paramsDes = holder.tvDescription.layoutParams as ViewGroup.MarginLayoutParams
        if (!bannerData.title.isNullOrEmpty()) {
            holder.tvTitle.visibility = View.VISIBLE
            holder.tvTitle.text = bannerData.title
            paramsDes.setMargins(dpToPx(activity, 10f), dpToPx(activity, 6f), dpToPx(activity, 4f), dpToPx(activity, 5f))
        } else {
            holder.tvTitle.visibility = View.GONE
            paramsDes.setMargins(dpToPx(activity, 10f), dpToPx(activity, 32f), dpToPx(activity, 4f), dpToPx(activity, 5f))
        }
        holder.tvDescription.layoutParams = paramsDes
    }

    private fun setNonJulAndNormalBanner(holder: BannerViewHolder, position: Int, bannerData: BannerData) {
        // Glide.with throws for a destroyed activity, so binding stops here. The holder then keeps
        // whatever it showed before.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val params = holder.cvBanner.layoutParams as ViewGroup.MarginLayoutParams
        params.width = (screenWidth - (if (bannerList.size > 1) dpToPx(activity, 45f) else dpToPx(activity, 30f)))
        holder.cvBanner.requestLayout()
        if (!bannerData.backgroundImage.isNullOrEmpty()) {
            holder.ivBackground.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the vehicle image's space in the layout while the
            // background image covers the card.
            holder.ivVehicleImage.visibility = View.INVISIBLE
            Glide.with(activity).load(bannerData.backgroundImage).into(holder.ivBackground)
        } else {
            // A video banner without a background image gets a fixed colour resource instead of
            // hiding the background view.
            if (bannerData.type == VIEW_TYPE_VIDEO) {
                holder.ivBackground.visibility = View.VISIBLE
                holder.ivBackground.setBackgroundResource(R.color.banner_quest_bg)
            } else {
                holder.ivBackground.visibility = View.GONE
            }
            holder.ivVehicleImage.visibility = View.VISIBLE
            // Without an image URL, the banner falls back to a bundled drawable. Video banners get
            // one drawable and all other types get another.
            if (!bannerData.image.isNullOrEmpty()) {
                Glide.with(activity).load(bannerData.image).into(holder.ivVehicleImage)
            } else {
                if (bannerData.type != VIEW_TYPE_VIDEO) {
                    holder.ivVehicleImage.setImageResource(R.drawable.ic_other_autos_branding)
                } else {
                    holder.ivVehicleImage.setImageResource(R.drawable.ic_new_jugnoo_white)
                }
            }
        }
        setTextAndBackgroundColor(holder, position)
        val paramsDes = holder.tvDescription.layoutParams as ViewGroup.MarginLayoutParams
        if (!bannerData.title.isNullOrEmpty()) {
            holder.tvTitle.visibility = View.VISIBLE
            holder.tvTitle.text = bannerData.title
            // The description's top margin is 12 dp below a visible title, or 10 dp when there is
            // no title.
            paramsDes.setMargins(dpToPx(activity, 10f), dpToPx(activity, 12f), dpToPx(activity, 4f), dpToPx(activity, 5f))
        } else {
            holder.tvTitle.visibility = View.GONE
            paramsDes.setMargins(dpToPx(activity, 10f), dpToPx(activity, 10f), dpToPx(activity, 4f), dpToPx(activity, 5f))
        }
        holder.tvDescription.layoutParams = paramsDes
        if (!bannerData.description.isNullOrEmpty()) {
            holder.tvDescription.visibility = View.VISIBLE
            holder.tvDescription.text = bannerData.description
        } else {
            holder.tvDescription.visibility = View.GONE
        }
        holder.cvBanner.cardElevation = 4.0f
        if (!bannerData.deepLinkText.isNullOrEmpty()) {
            holder.tvDeepLinkText.text = bannerData.deepLinkText
            holder.tvDeepLinkText.visibility = View.VISIBLE
        } else {
            holder.tvDeepLinkText.visibility = View.GONE
        }
        // Sizes go through dpToPx and are set in pixels, so they scale with density. The user's
        // font scale does not affect them.
        if (bannerData.type != VIEW_TYPE_VIDEO) {
            holder.tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, 14f).toFloat());
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, 20f).toFloat());
            holder.tvDeepLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, 13f).toFloat());
        } else {
            // On video banners, a description of 1 to 29 characters is drawn at 18 dp. Empty or
            // longer descriptions use 14 dp.
            holder.tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, if (!bannerData.description.isNullOrEmpty() && bannerData.description!!.length < 30) 18f else 14f).toFloat());
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, 14f).toFloat());
            holder.tvDeepLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(activity, 14f).toFloat());
        }
    }

    private fun setDaysLeft(holder: BannerJULViewHolder, position: Int) {
        // The ring and the label appear only when both endOn and startFrom are present. Otherwise
        // both views are hidden.
        if (!bannerList.get(position).endOn.isNullOrEmpty() && !bannerList.get(position).startFrom.isNullOrEmpty()) {
            holder.cpbDaysLeft.visibility = View.VISIBLE
            holder.tvDaysLeft.visibility = View.VISIBLE
            // The ring shows the share of the period still left, as a percentage. For example, 4
            // units from now to endOn out of 10 from startFrom to endOn gives 4 / 10 × 100 = 40.
            // The remaining part is converted to a float so the division keeps its fraction.
            var validityLeft = (DateOperations.diffTwoDays(bannerList.get(position).endOn!!, Calendar.getInstance().time).toFloat() /
                    DateOperations.diffTwoDays(bannerList.get(position).endOn!!, bannerList.get(position).startFrom!!)) * 100
            // A period that has already ended gives a negative value, which is clamped to 0 so the
            // ring animates to empty over 500 ms.
            holder.cpbDaysLeft.setProgressWithAnimation(if (validityLeft > 0f) validityLeft else 0f, 500)
            val daysLeft = DateOperations.diffTwoDays(bannerList.get(position).endOn!!, Calendar.getInstance().time)
            // The count goes on the first line and the label on the second. The singular string is
            // used when daysLeft is 1 or less, and the plural string otherwise.
            var sequence = "$daysLeft\n" + activity.getString(if (daysLeft > 1) R.string.home_screen_tv_days_left else R.string.home_screen_tv_day_left)
            val ssb = SpannableStringBuilder(sequence)
            // Both spans cover only the digits of the count: bold, and 1.8 times the text size.
            // For daysLeft = 12, they cover characters 0 to 2.
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, daysLeft.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(RelativeSizeSpan(1.8f), 0, daysLeft.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.tvDaysLeft.text = ssb
        } else {
            holder.cpbDaysLeft.visibility = View.GONE
            holder.tvDaysLeft.visibility = View.GONE
        }
    }

    private fun setTextAndBackgroundColor(holder: BannerViewHolder, position: Int) {
        val bannerData = bannerList.get(position)
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so
        // backgroundColor and textColor must be valid colour strings. Empty or null values fall
        // back to a white card with #333333 text.
        if (!bannerData.backgroundColor.isNullOrEmpty()) {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor(bannerData.backgroundColor))
        } else {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor("#ffffff"))
        }
        if (!bannerData.textColor.isNullOrEmpty()) {
            holder.tvTitle.setTextColor(Color.parseColor(bannerData.textColor))
            holder.tvDescription.setTextColor(Color.parseColor(bannerData.textColor))
            holder.tvDeepLinkText.setTextColor(Color.parseColor(bannerData.textColor))
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#333333"))
            holder.tvDescription.setTextColor(Color.parseColor("#333333"))
            holder.tvDeepLinkText.setTextColor(Color.parseColor("#333333"))
        }
    }

    /**
     * Overload for the JUL card. It uses the same defaults, but with no textColor set,
     * tvDescription keeps its current colour.
     */
    private fun setTextAndBackgroundColor(holder: BannerJULViewHolder, position: Int) {
        val bannerData = bannerList.get(position)
        if (!bannerData.backgroundColor.isNullOrEmpty()) {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor(bannerData.backgroundColor))
        } else {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor("#ffffff"))
        }
        if (!bannerData.textColor.isNullOrEmpty()) {
            holder.tvTitle.setTextColor(Color.parseColor(bannerData.textColor))
            holder.tvDescription.setTextColor(Color.parseColor(bannerData.textColor))
            holder.tvDeepLinkText.setTextColor(Color.parseColor(bannerData.textColor))
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#333333"))
            holder.tvDeepLinkText.setTextColor(Color.parseColor("#333333"))
        }

    }

    /**
     * Overload for the quest card. Its defaults are a fixed dark card colour with white title and
     * description.
     */
    private fun setTextAndBackgroundColor(holder: BannerQuestViewHolder, position: Int) {
        val bannerData = bannerList.get(position)
        if (!bannerData.backgroundColor.isNullOrEmpty()) {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor(bannerData.backgroundColor))
        } else {
            holder.cvBanner.setCardBackgroundColor(Color.parseColor("#332c56"))
        }
        if (!bannerData.textColor.isNullOrEmpty()) {
            holder.tvTitle.setTextColor(Color.parseColor(bannerData.textColor))
            holder.tvDescription.setTextColor(Color.parseColor(bannerData.textColor))
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#ffffff"))
            holder.tvDescription.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    override fun onClickItem(parentView: View?, childView: View?) {
        // The position is worked out from the tapped card's root view. In Kotlin, NO_POSITION (−1)
        // % size stays −1, so the check below still catches views that are not laid out.
        val pos = rv.getChildLayoutPosition(parentView!!) % bannerList.size
        if (pos != RecyclerView.NO_POSITION) {
            when (childView!!.id) {
                R.id.cvBanner -> {
                    // deepLink and type are read with !!, so a banner missing either throws on
                    // tap. The deep link is passed as the callback's first argument.
                    callback.onBannerClicked(bannerList.get(pos).deepLink!!, bannerList.get(pos).type!!, bannerList.get(pos).videoUrl)
                }
            }
        }
    }

    /**
     * Returns early while a subscription is still live, so repeated calls never stack timers.
     * Flowable.interval emits 0, 1, 2, … once per interval, and the map turns each tick into tick
     * % listSize + 1. With listSize 3 the targets are 1, 2, 3, 1, …, and a target of 3 or more
     * wraps to position 0, so the list visits 1, 2, 0, 1, 2, 0.
     */
    fun autoScroll(listSize: Int, intervalInMillis: Long) {
        if (dispose != null && !dispose!!.isDisposed) return
        dispose = Flowable.interval(intervalInMillis, TimeUnit.MILLISECONDS)
                .onBackpressureBuffer()
                .map { it % listSize + 1 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.toInt() >= listSize) {
                        rv.smoothScrollToPosition(0)
                    } else {
                        rv.smoothScrollToPosition(it.toInt())
                    }
                }
    }

    /**
     * Stops the timer. Calling it again or before any timer exists does nothing.
     */
    fun stopAutoScroll() {
        dispose?.dispose()
    }

    /**
     * Passes every scroll-state change to the stateChanged lambda. The adapter uses this to detect
     * the user dragging.
     */
    class OnScrollListener(val mItemCount: Int, val layoutManager: LinearLayoutManager,
                           val stateChanged: (Int) -> Unit) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstItemVisible = layoutManager.findFirstVisibleItemPosition()
            if (firstItemVisible > 0) {
                var index = firstItemVisible % (mItemCount - 1)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            stateChanged(newState)
        }
    }

    /**
     * Holder for types 0, 2 and 4. Fonts are set once when the holder is created, so binding only
     * changes text, colours and visibility.
     */
    inner class BannerViewHolder(view: View, listener: ItemListener)
        : RecyclerView.ViewHolder(view) {

        var cvBanner: CardView
        var tvDescription: TextView
        var tvTitle: TextView
        var ivVehicleImage: ImageView
        var ivBackground: ImageView
        var tvDeepLinkText: TextView

        init {
            cvBanner = view.findViewById(R.id.cvBanner)
            tvDescription = view.findViewById(product.driver.toleka.R.id.tvDescription)
            tvTitle = view.findViewById(product.driver.toleka.R.id.tvTitle)
            ivVehicleImage = view.findViewById(R.id.ivVehicleImage)
            ivBackground = view.findViewById(R.id.ivBackground)
            tvDeepLinkText = view.findViewById(R.id.tvDeepLinkText)
            tvDescription.setTypeface(Fonts.mavenMedium)
            tvTitle.setTypeface(Fonts.mavenBold)
            tvDeepLinkText.setTypeface(Fonts.mavenBold)
            // The root view is passed as parentView so onClickItem can look up the layout
            // position. The card itself is passed as childView, whose id selects the action.
            cvBanner.setOnClickListener {
                listener.onClickItem(view, cvBanner)
            }
        }
    }

    /**
     * Holder for the subscribed (JUL) card. Besides the shared views, it has a circular progress
     * view and a days-left label that setDaysLeft fills in.
     */
    inner class BannerJULViewHolder(view: View, listener: ItemListener)
        : RecyclerView.ViewHolder(view) {

        var cvBanner: CardView
        var tvDescription: TextView
        var tvTitle: TextView
        var ivBackground: ImageView
        var ivJULUpper: ImageView
        var cpbDaysLeft: OtpCircularView
        var tvDaysLeft: TextView
        var tvDeepLinkText: TextView

        init {
            cvBanner = view.findViewById(R.id.cvBanner)
            tvDescription = view.findViewById(product.driver.toleka.R.id.tvDescription)
            tvTitle = view.findViewById(product.driver.toleka.R.id.tvTitle)
            ivBackground = view.findViewById(R.id.ivBackground)
            ivJULUpper = view.findViewById(R.id.ivJULUpper)
            cpbDaysLeft = view.findViewById(product.driver.toleka.R.id.cpbDaysLeft)
            tvDaysLeft = view.findViewById(product.driver.toleka.R.id.tvDaysLeft)
            tvDeepLinkText = view.findViewById(R.id.tvDeepLinkText)
            tvDeepLinkText.setTypeface(Fonts.mavenBold)
            tvDaysLeft.setTypeface(Fonts.mavenRegular)
            tvDescription.setTypeface(Fonts.mavenMedium)
            tvTitle.setTypeface(Fonts.mavenBold)
            cvBanner.setOnClickListener {
                listener.onClickItem(view, cvBanner)
            }
        }
    }

    /**
     * Holder for quest cards. It has two count labels that setQuestData fills from numRides and
     * totalNumRides.
     */
    inner class BannerQuestViewHolder(view: View, listener: ItemListener)
        : RecyclerView.ViewHolder(view) {

        var cvBanner: CardView
        var tvDescription: TextView
        var tvTitle: TextView
        var ivBackground: ImageView
        var tvNumberCompleted: TextView
        var tvTargetNumber: TextView

        init {
            cvBanner = view.findViewById(R.id.cvBanner)
            tvDescription = view.findViewById(product.driver.toleka.R.id.tvDescription)
            tvTitle = view.findViewById(product.driver.toleka.R.id.tvTitle)
            ivBackground = view.findViewById(R.id.ivBackground)
            tvNumberCompleted = view.findViewById(R.id.tvNumberCompleted)
            tvTargetNumber = view.findViewById(R.id.tvTargetNumber)
            tvTargetNumber.setTypeface(Fonts.mavenBold)
            tvNumberCompleted.setTypeface(Fonts.mavenBold)
            tvDescription.setTypeface(Fonts.mavenMedium)
            tvTitle.setTypeface(Fonts.mavenBold)
            cvBanner.setOnClickListener {
                listener.onClickItem(view, cvBanner)
            }
        }
    }

    /**
     * Gets banner taps from onClickItem. The first argument carries the tapped banner's deepLink
     * value, followed by its type and its videoUrl, which may be null.
     */
    interface BannerCallback {
        fun onBannerClicked(bannerIndex: Int, type: Int, videoUrl: String?)
    }

}
