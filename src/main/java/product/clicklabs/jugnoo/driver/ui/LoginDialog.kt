package product.clicklabs.jugnoo.driver.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import java.util.HashMap

/**
 * A button of the login's confirmation dialog: the one showing [firstText] sends the login,
 * the one showing [secondText] goes back to the number to change it.
 */
fun handleDialogClick(dialog: Dialog, fragment: LoginFragment, map: HashMap<*, *>, firstText: String,
                      secondText: String, view: View) {
    dialog.dismiss()
    when ((view as? TextView)?.text?.toString()) {
        firstText -> fragment.sendLogin(map)
        secondText -> fragment.editPhoneNumber()
    }
}
