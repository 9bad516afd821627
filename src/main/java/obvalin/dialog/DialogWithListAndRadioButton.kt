/*
 * Shows a modal single-choice dialog of cancel reasons, adds a free-text entry as the last row,
 * and passes the final choice to a listener supplied by the caller. show builds the dialog, adds
 * that entry to the caller's list, wires up the buttons and text field, and gives the list to an
 * adapter that reports taps back through onItemChecked. onItemChecked keeps only the tapped row
 * checked, stores its position and text, and enables submit. onClick then reports the stored
 * choice or cancels. show must run first, because mDialog and the lateinit fields are only set
 * there.
 */
package obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import obvalin.adapter.DialogListWithRadioButtonAdapter
import obvalin.agent.sdk.R
import obvalin.appdata.Restring
import obvalin.listener.OnItemCheckedListener
import obvalin.model.CancelReason
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller
import obvalin.utility.Utils

/**
 * Serves as the adapter's item-check listener, the click listener for both buttons and the text
 * watcher for the free-text field, so every dialog event reaches this one object.
 */
class DialogWithListAndRadioButton(private val mContext: Context) : OnItemCheckedListener,
    View.OnClickListener, TextWatcher {
    private var mDialog: Dialog? = null
    private lateinit var etOther: EditText
    private lateinit var mDialogWithListAndRadioButtonAdapter: DialogListWithRadioButtonAdapter
    private lateinit var listItems: ArrayList<CancelReason>
    private lateinit var onItemCheckedListener: OnItemCheckedListener
    private lateinit var scrollView: NestedScrollView
    private val dimAmount = 0.6f
    /**
     * -1 means no row has been tapped yet. show makes submit unclickable until onItemChecked
     * stores a real position.
     */
    private var mSelectedPos = -1
    private var mSelectedText = ""

    fun show(
        header: String,
        listItems: ArrayList<CancelReason>,
        onItemCheckedListener: OnItemCheckedListener
    ) {
        // Any exception during setup is only printed, so the dialog is never shown and later
        // fields may stay uninitialised.
        try {
            this.onItemCheckedListener = onItemCheckedListener
            // The last entry is the free-text "Other" option
            val cancelReason = CancelReason()
            cancelReason.isChecked = false
            cancelReason.reason = Restring.getString(mContext, R.string.other_new)
            // The entry is added to the caller's own list. Its last index is therefore the
            // free-text option in every check below.
            listItems.add(cancelReason)
            this.listItems = listItems
            mDialog = Dialog(mContext)
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_tkn_with_list_and_radio_buttons)
            mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val layoutParams = mDialog!!.window!!.attributes
            // Dims the activity behind the dialog to 60%, together with FLAG_DIM_BEHIND added on
            // the next line.
            layoutParams.dimAmount = dimAmount
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)
            val tvHeader = mDialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel =
                mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = Restring.getString(mContext, R.string.submit)
            btnCancel.text = Restring.getString(mContext, R.string.discard)
            etOther = mDialog!!.findViewById(R.id.etOther)
            scrollView = mDialog!!.findViewById<NestedScrollView>(R.id.scrollView)
            btnOk.setOnClickListener(this)
            btnCancel.setOnClickListener(this)
            // Submit starts faded and unclickable. onItemChecked restores full alpha and
            // clickability.
            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            etOther.addTextChangedListener(this)
            // Let the text field scroll its own content inside the scroll view
            etOther.setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Masking the action makes a finger lift hand touch control back to the scroll
                // view. Returning false lets the field handle the touch normally.
                if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                false
            }
            val rvListItems =
                mDialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvListItems.itemAnimator = DefaultItemAnimator()
            rvListItems.layoutManager = LinearLayoutManagerWithSmoothScroller(mContext)
            // An empty header hides the header view instead of showing blank space.
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }
            mDialogWithListAndRadioButtonAdapter = DialogListWithRadioButtonAdapter(
                mContext,
                this,
                listItems
            )
            mDialogWithListAndRadioButtonAdapter.notifyDataSetChanged()
            rvListItems.adapter = mDialogWithListAndRadioButtonAdapter
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemChecked(checkedItemPosition: Int, checkedItemText: String) {
        val btnOk = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
        btnOk.alpha = 1f
        btnOk.isClickable = true
        // With four reasons from the caller plus the added entry, size is 5, so only position 4
        // shows the text field.
        if (checkedItemPosition == listItems.size - 1) {
            etOther.visibility = View.VISIBLE
        } else {
            etOther.visibility = View.GONE
            // The cast requires mContext to be an Activity. Any other Context throws here.
            Utils.hideSoftKeyboard(mContext as Activity, etOther)
            // post defers the scroll until layout has run after the field is hidden.
            scrollView.post(Runnable { scrollView.fullScroll(ScrollView.FOCUS_DOWN) })
        }
        // Only a row that was not already checked changes state. It becomes checked and every
        // other row is cleared.
        if (!listItems[checkedItemPosition].isChecked) {
            listItems[checkedItemPosition].isChecked = true
            for (i in 0 until listItems.size) {
                if (i != checkedItemPosition) {
                    listItems[i].isChecked = false
                }
            }
        }
        mSelectedPos = checkedItemPosition
        mSelectedText = checkedItemText
        mDialogWithListAndRadioButtonAdapter.updateAdapter(listItems)
    }

    override fun onCancel() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.dialog_radio_buttons_btn_ok -> {
                // The "Other" choice needs non-empty text. When chosen, it reports the typed text
                // and dismisses the dialog.
                if (mSelectedPos == listItems.size - 1) {
                    if (Utils.isEmpty(etOther)) {
                        // An empty field keeps the dialog open and outlines the field in red.
                        // afterTextChanged clears the red outline once text is typed.
                        etOther.setBackgroundResource(R.drawable.edit_box_red)
                    } else {
                        mSelectedText = etOther.text.toString()
                        // For this choice the listener gets the typed text in place of the row
                        // label.
                        onItemCheckedListener.onItemChecked(mSelectedPos, mSelectedText)
                        mDialog!!.dismiss()
                    }
                } else {
                    onItemCheckedListener.onItemChecked(mSelectedPos, mSelectedText)
                    mDialog!!.dismiss()
                }
            }
            R.id.dialog_radio_buttons_btn_cancel -> {
                // Dismisses the dialog before telling the listener, which gets no position or
                // text.
                mDialog!!.dismiss()
                onItemCheckedListener.onCancel()
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            // Only non-empty text restores the normal background. Clearing the field again leaves
            // it normal until the next empty submit.
            if (s.isNotEmpty()) {
                etOther.setBackgroundResource(R.drawable.edit_box)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    companion object {
        /**
         * Builds a new dialog for the given context, the same as calling the constructor.
         */
        fun with(context: Context): DialogWithListAndRadioButton {
            return DialogWithListAndRadioButton(
                context
            )
        }
    }
}
