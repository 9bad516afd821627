/*
 * Forwards each click, together with its dialog, LoginFragment, map and two texts, to the shared
 * handleDialogClick function, which decides what the clicked view does.
 */
package product.clicklabs.jugnoo.driver.ui

import android.app.Dialog
import android.view.View

import java.util.HashMap

class LoginDialogClickListener(val dialog: Dialog, val fragment: LoginFragment, val map: HashMap<*, *>, private val firstText: String, private val secondText: String) : View.OnClickListener{

    override fun onClick(view: View) {
        handleDialogClick(dialog, fragment, map, firstText, secondText, view);
    }
}
