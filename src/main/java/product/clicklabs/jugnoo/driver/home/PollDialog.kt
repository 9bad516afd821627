/*
 * Shows a full-screen poll prompt built from the PollData that newInstance puts in the arguments:
 * a title, a message and two buttons whose labels and optional links come from that data. Each
 * button opens its link if one is set, then saveClicked records the poll id in Prefs and closes
 * the dialog. setData closes the dialog at once when the id is empty or was already recorded, so a
 * recorded poll is not shown again.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.PollData
import product.clicklabs.jugnoo.driver.utils.CustomButtonView
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.UtilsKt

class PollDialog : DialogFragment() {

    private lateinit var rootView: View

    companion object {
        /**
         * Creates new instance of dialog fragment
         */
        @JvmStatic
        fun newInstance(pollData: PollData): PollDialog {
            val dialog = PollDialog()
            val argument = Bundle()
            // The "poll_data" key must match the key setData reads back, or setData finds no data
            // and dismisses.
            argument.putParcelable("poll_data", pollData)
            dialog.arguments = argument
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        // Make the dialog fill the screen
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            // Cancelable, so the back button also closes the dialog without recording the poll.
            dialog.setCancelable(true)
            dialog.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setFonts and setData both read rootView, so they must run only after it is assigned
        // here.
        rootView = inflater.inflate(R.layout.dialog_custom_two_buttons, container, false)
        setFonts()
        setData()
        return rootView
    }

    private fun setFonts() {
        rootView.findViewById<TextView>(R.id.textHead).typeface = Fonts.mavenBold(rootView.context)
        rootView.findViewById<TextView>(R.id.textMessage).typeface = Fonts.mavenRegular(rootView.context)
        rootView.findViewById<CustomButtonView>(R.id.btnCancel).typeface = Fonts.mavenBold(rootView.context)
        rootView.findViewById<CustomButtonView>(R.id.btnOk).typeface = Fonts.mavenBold(rootView.context)
        rootView.findViewById<TextView>(R.id.tvSkip).typeface = Fonts.mavenBold(rootView.context)
    }

    private fun setData() {
        val pollData = if (arguments?.getParcelable<PollData>("poll_data") != null) arguments?.getParcelable<PollData>("poll_data") else null
        if (arguments != null && pollData != null) {
            rootView.findViewById<TextView>(R.id.textHead).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
            // A null or empty title hides the header instead of leaving an empty heading.
            if (pollData.title.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.textHead).visibility = View.GONE
            }
            rootView.findViewById<TextView>(R.id.textHead).text = pollData.title
            rootView.findViewById<TextView>(R.id.textMessage).text = pollData.message
            rootView.findViewById<TextView>(R.id.textHead).text = pollData.title
            rootView.findViewById<CustomButtonView>(R.id.btnCancel).text = pollData.b2Text
            rootView.findViewById<CustomButtonView>(R.id.btnOk).text = pollData.b1Text
            // For id "42" the key checked is "poll_submitted_42"; the value 1 is what saveClicked
            // writes, so an answered poll closes here before any listeners are attached.
            if (TextUtils.isEmpty(pollData.id)
                    || Prefs.with(activity).getInt("poll_submitted_${pollData.id}", 0) == 1) {
                dismiss()
                return
            }
        } else {
            dismiss()
        }

        // A tap on the translucent area outside the content closes the dialog without saving.
        rootView.setOnClickListener { dismiss() }

        // The empty listener consumes taps inside the content, so they do not reach the root
        // listener and close the dialog.
        rootView.findViewById<ScrollView>(R.id.innerRl).setOnClickListener { }

        rootView.findViewById<CustomButtonView>(R.id.btnCancel).setOnClickListener {
            // The link is opened only when the data has one; the poll is recorded either way.
            pollData?.b2Link?.let {
                UtilsKt.openLink(activity as Activity, it)
            }
            saveClicked(pollData?.id)
        }

        rootView.findViewById<CustomButtonView>(R.id.btnOk).setOnClickListener {
            pollData?.b1Link?.let {
                UtilsKt.openLink(activity as Activity, it)
            }
            saveClicked(pollData?.id)
        }

        rootView.findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            saveClicked(pollData?.id)
        }

    }

    /**
     * Writes 1 under "poll_submitted_<id>", the key setData checks, then dismisses.
     */
    private fun saveClicked(id: String?) {
        Prefs.with(activity).save("poll_submitted_$id", 1)
        dismiss()
    }
}
