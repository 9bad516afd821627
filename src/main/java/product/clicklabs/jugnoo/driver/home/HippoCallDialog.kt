/*
 * Shows a four-button contact dialog for reaching a user, either by a regular phone call or by a
 * voice or video call through HippoConfig. showCallDialog passes localized title, message and
 * button texts to the generic show method, along with a Callback that maps each button to an
 * action. show builds a translucent, dimmed Dialog and hides any title or message view whose text
 * is null or empty. Every button dismisses the dialog first and then calls the matching Callback
 * method. If anything fails while the dialog is being built, the exception is printed and nothing
 * is shown.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.sydedex.HippoConfig
import product.clicklabs.jugnoo.driver.HippoCallStub
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils

object HippoCallDialog {

    /**
     * Receives the button taps from show, and each method runs only after the dialog has already
     * been dismissed.
     */
    interface Callback {
        fun onPositiveClick()
        fun onNeutralClick()
        fun onNeutral2Click()
        fun onNegativeClick()
    }

    /**
     * The positive button dials phoneNumber, the two neutral buttons start an audio or a video
     * call with the user identified by userIdentifier, and the negative button only closes the
     * dialog. The dialog is passed cancellable true, so back press and an outside touch also close
     * it without any callback.
     */
    fun showCallDialog(
        activity: Activity,
        userData: UserData,
        name: String,
        phoneNumber: String,
        image: String,
        userIdentifier: String,
    ) {
        HippoCallDialog.show(activity, activity.getString(R.string.contact_user_format, name),
                activity.getString(R.string.carrier_charges_may_apply), activity.getString(R.string.or_call_anonymously),
                phoneNumber, activity.getString(R.string.voice), activity.getString(R.string.video),
                activity.getString(R.string.cancel), true, object : HippoCallDialog.Callback {
            override fun onPositiveClick() {
                Utils.openCallIntent(activity, phoneNumber)
            }

            override fun onNeutralClick() {
                initiateHippoCall("audio")
            }

            override fun onNeutral2Click() {
                initiateHippoCall("video")
            }

            // Nothing to do here because show has already dismissed the dialog before calling
            // this.
            override fun onNegativeClick() {

            }


            // callType is passed unchanged to HippoConfig.startCall. The call id joins a fixed
            // prefix, the current user's identifier and the other user's identifier with
            // underscores, so the same pair of users always yields the same id. The other user is
            // the only entry in the unique-key list, and the activity is handed to
            // HippoCallStub.setCallBackListener before the call starts.
            fun initiateHippoCall(callType: String) {
                val userUniqueKeys = ArrayList<String>()
                userUniqueKeys.add(userIdentifier)
                HippoCallStub.setCallBackListener(activity)
                HippoConfig.getInstance().startCall(activity, callType,
                    "toleka_" + userData.userIdentifier + "_" + userIdentifier,
                    userData.userIdentifier, name, userUniqueKeys,
                    if (TextUtils.isEmpty(image)) "" else image, userData.userName, userData.userImage)
            }
        })
    }

    /**
     * Any text may be null. A null or empty title or message hides its TextView, while a null or
     * empty button text keeps the label set in the layout. callback may be null, in which case the
     * buttons only dismiss.
     */
    fun show(activity: Activity,
             title: String?, message: String?, message2: String?,
             positiveText: String?, neutralText: String?, neutralText2: String?, negativeText: String?,
             cancellable: Boolean, callback: Callback?) {

        try {

            // Uses a full-screen translucent theme with no title bar, and the 0.6 dim amount
            // together with FLAG_DIM_BEHIND darkens the activity behind the layout.
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_hippo_call)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(cancellable)
            dialog.setCanceledOnTouchOutside(cancellable)


            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle) as TextView
            tvTitle.typeface = Fonts.mavenMedium(activity)
            tvTitle.text = title
            tvTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE

            val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage) as TextView
            tvMessage.typeface = Fonts.mavenRegular(activity)
            tvMessage.text = message
            tvMessage.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE

            val tvMessage2 = dialog.findViewById<TextView>(R.id.tvMessage2)
            tvMessage2.typeface = Fonts.mavenRegular(activity)
            tvMessage2.text = message2
            tvMessage2.visibility = if (TextUtils.isEmpty(message2)) View.GONE else View.VISIBLE

            val bPositive = dialog.findViewById<Button>(R.id.bPositive)
            bPositive.typeface = Fonts.mavenMedium(activity)
            if (!TextUtils.isEmpty(positiveText)) {
                bPositive.text = positiveText
            }
            // Because dismiss runs before the callback, the action always runs with the dialog
            // already closed, and all four buttons keep this order.
            bPositive.setOnClickListener { v ->
                dialog?.dismiss()
                if (null != callback) {
                    callback.onPositiveClick()
                }
            }

            val bNeutral = dialog.findViewById<Button>(R.id.bNeutral) as Button
            bNeutral.typeface = Fonts.mavenMedium(activity)
            if (!TextUtils.isEmpty(neutralText)) {
                bNeutral.text = neutralText
            }
            bNeutral.setOnClickListener { v ->
                dialog?.dismiss()
                if (null != callback) {
                    callback.onNeutralClick()
                }
            }
            val bNeutral2 = dialog.findViewById<Button>(R.id.bNeutral2) as Button
            bNeutral2.typeface = Fonts.mavenMedium(activity)
            if (!TextUtils.isEmpty(neutralText2)) {
                bNeutral2.text = neutralText2
            }
            bNeutral2.setOnClickListener { v ->
                dialog?.dismiss()
                if (null != callback) {
                    callback.onNeutral2Click()
                }
            }

            val bNegative = dialog.findViewById<Button>(R.id.bNegative) as Button
            bNegative.typeface = Fonts.mavenMedium(activity)
            if (!TextUtils.isEmpty(negativeText)) {
                bNegative.text = negativeText
            }
            bNegative.setOnClickListener { v ->
                dialog?.dismiss()
                if (null != callback) {
                    callback.onNegativeClick()
                }
            }
            dialog.show()


        } catch (e: Exception) {
            // Errors, such as a view id missing from the layout or showing on an activity that is
            // gone, are only logged, and the caller gets no signal that nothing appeared.
            e.printStackTrace()
        }

    }
}
