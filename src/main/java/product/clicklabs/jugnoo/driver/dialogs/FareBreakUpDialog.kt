/*
 * Shows a full-screen, non-cancelable fare breakdown, bound through data binding to a Tile.Extras
 * passed in as a serializable argument. newInstance stores the extras under "fare_breakdown", and
 * onCreateView reads them back and hands them to the layout. The layout's "app:adapter" attribute
 * sends a fare list into setAdapter, which reuses or installs a TripFareBreakUpAdapter on the
 * RecyclerView. Both the OK button and the close icon dismiss it.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.TripFareBreakUpAdapter
import product.clicklabs.jugnoo.driver.databinding.DialogFareBreakupBinding
import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo
import product.clicklabs.jugnoo.driver.retrofit.model.Tile
import java.io.Serializable

class FareBreakUpDialog : DialogFragment() {
	private lateinit var binding: DialogFareBreakupBinding

	private lateinit var extras: Tile.Extras

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		return dialog
	}

	override fun onStart() {
		super.onStart()
		val dialog = dialog
		if (dialog != null) {
			dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			// Back presses and outside taps cannot close it, so only the two buttons wired in
			// onCreateView do.
			dialog.setCancelable(false)
			dialog.window?.setBackgroundDrawableResource(R.color.black_translucent_level_2)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
	}

	override fun onCreateView(inflater: LayoutInflater,
	                          container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_fare_breakup, container, false)
		val bundle = arguments
		var serializable: Serializable? = null
		bundle?.getSerializable("fare_breakdown").run {
			serializable = this
		}
		// Requires a non-null Tile.Extras under "fare_breakdown"; a null or other type makes this
		// cast throw.
		extras = serializable as Tile.Extras
		binding.fareBreakup = extras
		binding.btOkFareBreakUp.setOnClickListener { view: View? -> dialog?.dismiss() }
		binding.ivCloseDialog.setOnClickListener { view: View? -> dialog?.dismiss() }
		return binding.root
	}

	companion object {
		@JvmStatic
		@BindingAdapter("app:adapter")
		fun setAdapter(recyclerView: RecyclerView, dataList: List<FareStructureInfo>?) {
			// Data binding calls this whenever the bound list changes; a null list is passed on to
			// updateItems as is.
			getOrCreateAdapter(recyclerView).updateItems(dataList)
		}

		private fun getOrCreateAdapter(recyclerView: RecyclerView): TripFareBreakUpAdapter {
			// Reuses an existing TripFareBreakUpAdapter so rebinds update its items instead of
			// swapping adapters; any other adapter type is replaced.
			return if (recyclerView.adapter != null && recyclerView.adapter is TripFareBreakUpAdapter) {
				recyclerView.adapter as TripFareBreakUpAdapter
			} else {
				val adapter = TripFareBreakUpAdapter()
				recyclerView.adapter = adapter
				adapter
			}
		}

		@JvmStatic
		fun newInstance(extras: Tile.Extras?): FareBreakUpDialog {
			val fareBreakUpDialog = FareBreakUpDialog()
			val bundle = Bundle()
			bundle.putSerializable("fare_breakdown", extras)
			fareBreakUpDialog.arguments = bundle
			return fareBreakUpDialog
		}
	}
}
