/*
 * Opens LoginFragment's server-link change popup, but only when the mode is DEBUG and the entered
 * string matches a fixed code; all other input does nothing.
 */
package product.clicklabs.jugnoo.driver.ui

import product.clicklabs.jugnoo.driver.datastructure.DriverDebugOpenMode

internal class DebugPasswordChecker(private val mode: DriverDebugOpenMode, private val fragment: LoginFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        if (DriverDebugOpenMode.DEBUG == mode && "3131" == it) {
            fragment.changeServerLinkPopup()
        }
    }
}
