/*
 * Shows a modal list of ringtones, plays a looping preview of whichever one is tapped, and saves
 * the chosen ring type to preferences on OK. The initial check marks come from the stored
 * "ring_type" value. A single preview player is held on the object, so it is shared across every
 * dialog opened through it. Each tap releases the previous player before starting a new one, and
 * dismissing the dialog by either button releases the last one.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Activity
import android.app.Dialog
import android.media.MediaPlayer
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.RingtoneModel
import product.clicklabs.jugnoo.driver.adapters.RingtoneSelectionAdapter
import product.clicklabs.jugnoo.driver.home.RingtoneTypes
import product.clicklabs.jugnoo.driver.utils.Prefs

object RingtoneSelectionDialog {

    /**
     * Holds the preview player currently playing, or null when none is. The dismiss listener
     * releases it and sets it back to null.
     */
    var mediaPlayer: MediaPlayer? = null

    fun show(activity: Activity): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_ringtone_selection)

        val lp = dialog.window!!.attributes

        lp.dimAmount = 0.6f
        lp.gravity = Gravity.CENTER
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses and outside touches cannot close the dialog, so it only closes through OK
        // or Cancel, which both pass through the dismiss listener.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btnCancel = dialog.findViewById<Button>(product.driver.toleka.R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(product.driver.toleka.R.id.btnOk)
        val rvRingtones = dialog.findViewById<RecyclerView>(R.id.rvRingtones)

        val ringtones = ArrayList<RingtoneModel>()
        // A stored 0 means nothing has been saved yet. The first entry, RING_TYPE_2, is then shown
        // as checked by its second condition.
        val selectedRingType = Prefs.with(dialog.context).getInt("ring_type", 0)
        ringtones.add(RingtoneModel(RingtoneTypes.RING_TYPE_2, activity.resources.getString(R.string.ringtone1), selectedRingType == RingtoneTypes.RING_TYPE_2 || selectedRingType == 0))
        ringtones.add(RingtoneModel(RingtoneTypes.RING_TYPE_1, activity.resources.getString(R.string.ringtone2), selectedRingType == RingtoneTypes.RING_TYPE_1))
        ringtones.add(RingtoneModel(RingtoneTypes.RING_TYPE_3, activity.resources.getString(R.string.ringtone3), selectedRingType == RingtoneTypes.RING_TYPE_3))
        ringtones.add(RingtoneModel(RingtoneTypes.RING_TYPE_4, activity.resources.getString(R.string.ringtone4), selectedRingType == RingtoneTypes.RING_TYPE_4))
        ringtones.add(RingtoneModel(RingtoneTypes.RING_TYPE_5, activity.resources.getString(R.string.ringtone5), selectedRingType == RingtoneTypes.RING_TYPE_5))

        val ringtoneSelectionAdapter = RingtoneSelectionAdapter(activity, rvRingtones, object : RingtoneSelectionAdapter.Callback {
            override fun onRingtoneClick(pos: Int, category: RingtoneModel) {
                // The old player is stopped and released before being replaced, so only one
                // preview plays at a time.
                if (mediaPlayer != null) {
                    mediaPlayer!!.stop()
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                }
                mediaPlayer = RingtoneTypes.getMediaPlayerFromRingtone(activity, category.ringType, false)
                mediaPlayer!!.isLooping = true
                mediaPlayer!!.start()
            }
        })
        rvRingtones.adapter = ringtoneSelectionAdapter
        ringtoneSelectionAdapter.setList(ringtones)

        btnOk.setOnClickListener {
            // Only the first item with isChecked set is saved. If none is checked, the stored
            // value stays unchanged.
            for (item in ringtones) {
                if (item.isChecked) {
                    Prefs.with(activity).save("ring_type", item.ringType)
                    break
                }
            }
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // Runs after both OK and Cancel, stopping the preview. Clearing the field keeps the next
        // tap or dismiss from touching a released player.
        dialog.setOnDismissListener {
            mediaPlayer?.let {
                it.stop()
                it.reset()
                it.release()
                mediaPlayer = null
            }
        }

        dialog.show()
        return dialog
    }
}
