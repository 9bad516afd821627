/*
 * Keeps a phone number from starting with zero. After each edit, a leading "0" is stripped from
 * the number field and a short toast explains why; the other two watcher callbacks do nothing.
 */
package product.clicklabs.jugnoo.driver.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import product.clicklabs.jugnoo.driver.R

internal class PhoneNumberWatcher(private val view: View, private val fragment: LoginFragment) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        val s = editable?.toString() ?: ""
        // For example, "0981" becomes "981" and a lone "0" becomes empty. Only one leading zero is
        // removed per call.
        if (s.startsWith("0")) {
            if (s.length > 1) {
                view.findViewById<EditText>(R.id.edtPhoneNo).setText(s.substring(1))
            } else {
                view.findViewById<EditText>(R.id.edtPhoneNo).setText("")
            }
            Toast.makeText(fragment.parentActivity,
                    view.context.getString(R.string.login_screen_alert_number_should_not_start_with_zero), Toast
                    .LENGTH_SHORT).show()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
