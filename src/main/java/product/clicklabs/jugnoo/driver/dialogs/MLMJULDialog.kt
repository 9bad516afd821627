/*
 * Shows a full-screen, non-cancelable referral prompt with a message and an optional image, both
 * passed as string arguments by newInstance. After inflation, onViewCreated applies fonts, then
 * fills text and image from the arguments, then wires the buttons. Each step looks up views
 * through requireView(). Cancel only closes the dialog; Refer opens ShareActivity with the
 * for_jul_referral flag set and then closes.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.ShareActivity
import product.clicklabs.jugnoo.driver.utils.Fonts

class MLMJULDialog : DialogFragment() {
	
	private lateinit var rootView: View
	
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		return dialog
	}
	
	override fun onStart() {
		super.onStart()
		val dialog = dialog
		dialog?.apply {
			window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			setCancelable(false)
			window?.setBackgroundDrawableResource(R.color.black_translucent)
		}
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Kept in rootView so setFonts can take the button context from it.
		rootView = inflater.inflate(R.layout.dialog_mlm_jul, container, false)
		return rootView
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setFonts()
		setData()
		setClickListeners()
	}
	
	private fun setFonts() {
		// The label and callout use the medium face forced to bold; the message and buttons keep
		// its normal style.
		requireView().findViewById<AppCompatTextView>(R.id.tvLabel).setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
		requireView().findViewById<AppCompatTextView>(R.id.tvCalloutFriends).setTypeface(Fonts.mavenMedium(requireContext()), Typeface.BOLD)
		requireView().findViewById<AppCompatTextView>(R.id.tvReferralMsg).setTypeface(Fonts.mavenMedium(requireContext()))
		requireView().findViewById<AppCompatButton>(R.id.btnRefer).setTypeface(Fonts.mavenMedium(rootView.context))
		requireView().findViewById<AppCompatButton>(R.id.btnCancel).setTypeface(Fonts.mavenMedium(rootView.context))
	}
	
	private fun setData() {
		setLabelText()
		requireView().findViewById<AppCompatTextView>(R.id.tvReferralMsg).text =
			requireArguments().getString("message")
		val image = requireArguments().getString("image")
		// Picasso loads only when an image string is given; null or empty skips loading and leaves
		// the image view untouched.
		if(!TextUtils.isEmpty(image)) {
			Picasso.get().load(image).into(requireView().findViewById<AppCompatImageView>(R.id.ivReinviteImage))
		}
	}
	
	private fun setLabelText() {
	}
	
	private fun setClickListeners() {
		requireView().findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
			dismiss()
		}
		// Starts the share screen with the referral flag, then dismisses so the dialog is gone
		// when the user returns.
		requireView().findViewById<AppCompatButton>(R.id.btnRefer).setOnClickListener { startActivity(Intent(requireContext(), ShareActivity::class.java).putExtra("for_jul_referral",true)); dismiss() }
	}
	
	companion object {
		@JvmStatic
		fun newInstance(imageUrl: String, message: String): MLMJULDialog {
			// Arguments are attached before the fragment is shown, so setData's requireArguments()
			// finds both keys.
			return MLMJULDialog().apply {
				arguments = Bundle().apply {
					putString("image", imageUrl)
					putString("message", message)
				}
			}
		}
	}
}
