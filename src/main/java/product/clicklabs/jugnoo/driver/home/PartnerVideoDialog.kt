/*
 * Shows a dialog with a YouTube thumbnail that opens the video, plus an optional title, message,
 * deep-link button and a skip or close control. The video and texts come either from constructor
 * arguments or, when isFromPushData is set, from the pushData JSON. In the push case, show can
 * return without displaying anything: when the video id is empty, when a one-time video was
 * already skipped, or when its display count has reached frequency. Per-video counts and flags
 * live in Prefs under keys built from the video id, and Callback.checkForDeepLink receives
 * deepindex when the navigation button is tapped.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

/**
 * The defaults describe a non-push dialog with no skip requirement and the app name as title.
 * pushData is read only when isFromPushData is true, and it must then be a JSON object string.
 */
class PartnerVideoDialog(activity: Activity, isFromPushData: Boolean = false,
                         pushData: String = "", videoUrl: String = "",
                         isSkipRequired: Boolean = false, title: String = "") {

    var activity: Activity = activity
    /**
     * The maximum number of times a push video is shown, where 0 means no limit.
     */
    private var frequency: Int = 0
    private var titleMsg: String = ""
    private var message: String = ""
    private var btnText: String = ""
    private var cancellable: Boolean = false
    /**
     * When true, a push video stops appearing once the skip control has stored its _watched flag
     * as 1.
     */
    private var oneTime: Boolean = false
    /**
     * A value of 0 hides the navigation button, and only positive values reach Callback.
     */
    private var deepIndex: Int = 0
    private var videoId: String? = null
    /**
     * The number of earlier displays of this video, read from Prefs in the push path and saved
     * plus one just before the dialog appears.
     */
    var watchedFrequency :Int= 0
    val title: String
    val videoUrl: String
    val isFromPushData: Boolean
    val pushData: String
    val isSkipRequired: Boolean

    interface Callback {
        fun checkForDeepLink(deepIndex: Int)
    }

    init {
        this.videoUrl = videoUrl
        this.title = title
        this.isFromPushData = isFromPushData
        this.pushData = pushData
        this.isSkipRequired = isSkipRequired
    }

    /**
     * Every call re-reads the push JSON and Prefs, so repeated calls stop showing the dialog once
     * a limit is hit.
     */
    fun show(callback: Callback) {

        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_partner_video)
        dialog.window!!.attributes.dimAmount = 0.6f
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // In the non-push path, videoId comes from videoUrl and the title falls back to the app
        // name, and none of the count or one-time checks run.
        if (!isFromPushData) {
            videoId = Utils.getYoutubeId(videoUrl)
            titleMsg = if (title.isEmpty()) activity.resources.getString(R.string.app_name) else title

        } else if (isFromPushData) {
            try {
                val jObj = JSONObject(pushData)
                // Every field has a default, so missing keys give the app-name title, no message,
                // no button, unlimited frequency and no deep link.
                titleMsg = jObj.optString("title", activity.resources.getString(R.string.app_name))
                message = jObj.optString("message", "")
                cancellable = jObj.optInt("cancellable", 0) == 1
                oneTime = jObj.optInt("one_time", 0) == 1
                btnText = jObj.optString("button_text", "")
                deepIndex = jObj.optInt("deepindex", 0)
                frequency = jObj.optInt("frequency", 0)
                var url = jObj.optString("picture", "")

                // An empty picture value falls back to the image key.
                if("".equals(url,true)) {
                    url = jObj.optString("image", "")
                }
                Prefs.with(activity).save("youtube_video_content","")
                videoId = Utils.getYoutubeId(url)
                // The key is the video id followed by _watched_fre, so an id abc reads
                // abc_watched_fre.
                watchedFrequency = Prefs.with(activity).getInt(videoId.plus("_watched_fre"), 0)

                if (TextUtils.isEmpty(videoId)) {
                    dialog.dismiss()
                    return
                }
                if (oneTime && Prefs.with(activity).getInt(videoId.plus("_watched"), 0) == 1) {
                    dialog.dismiss()
                    return
                }
                // For example, with frequency 3 and two earlier displays stored, watchedFrequency
                // is 2, so the dialog shows and 3 is saved. On the next call 3 equals 3, so show
                // returns.
                if(frequency != 0){
                    if(watchedFrequency == frequency){
                        dialog.dismiss()
                        return
                    }
                }


            } catch (e: Exception) {
                // Malformed pushData or any other error drops the dialog silently and leaves the
                // counter unchanged.
                e.printStackTrace()
                dialog.dismiss()
                return
            }
        }

        val skipText = dialog.findViewById(R.id.tvSkip) as TextView
        val ivClose = dialog.findViewById(R.id.ivClose) as AppCompatImageView
        val tvTitle = dialog.findViewById(R.id.tvTitle) as TextView
        val tvSubtitle = dialog.findViewById(R.id.tvSubtitle) as TextView
        val btnNavigation = dialog.findViewById(R.id.btnNavigation) as TextView
        val image = dialog.findViewById(R.id.youtube_view) as AppCompatImageView

        // Skip records the _watched flag only when isSkipRequired is true, and that flag is what
        // the oneTime check reads.
        skipText.setOnClickListener {
            if (isSkipRequired) {
                Prefs.with(activity).save(videoId.plus("_watched"), 1)
            }
            dialog.dismiss()
        }

        // When skip is not required, the close icon replaces the skip text. Either way, back press
        // and an outside touch still cancel the dialog.
        if (!isSkipRequired) {
            ivClose.visibility = View.VISIBLE
            skipText.visibility = View.GONE
        } else {
            ivClose.visibility = View.GONE
        }

        // Underlines the whole skip label taken from the layout.
        val content = SpannableString(skipText.text)
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        skipText.typeface = Fonts.mavenMedium
        tvTitle.typeface = Fonts.mavenBold
        tvSubtitle.typeface = Fonts.mavenRegular
        skipText.text = content
        tvTitle.text = titleMsg
        tvSubtitle.text = message
        tvSubtitle.movementMethod = ScrollingMovementMethod()
        if (btnText.isEmpty()) {
            btnNavigation.visibility = View.GONE
        } else {
            btnNavigation.text = btnText
        }
        // A zero deepIndex hides the button even when button_text supplied a label.
        if (deepIndex == 0) {
            btnNavigation.visibility = View.GONE
        }
        if (message.isEmpty()) {
            tvSubtitle.visibility = View.GONE
        }

        btnNavigation.setOnClickListener {
            if (deepIndex > 0) {
                callback.checkForDeepLink(deepIndex)

            }
            dialog.dismiss()
        }

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // Builds the thumbnail URL from the video id, and Glide loads it into the image view.
        val urlT = "http://img.youtube.com/vi/$videoId/0.jpg"

        //Use Glide to load the image...
        Glide.with(activity).load(urlT).into(image)

        // Tapping the thumbnail hands the watch URL to Utils.openAppToPlaystore, and a null id
        // does nothing. The local copy lets Kotlin smart-cast the mutable property.
        image.setOnClickListener{
            val videoId = videoId
            if (videoId != null) {
                val url = "https://www.youtube.com/watch?v=$videoId"
                Utils.openAppToPlaystore(activity, url)
            }
        }

        // Runs on every path that reaches this point, including non-push dialogs, so each display
        // adds one to the count under that video id.
        Prefs.with(activity).save(videoId.plus("_watched_fre"), watchedFrequency.plus(1))
        dialog.show()

    }

}
