/*
 * Finishes the login screen's language step after a locale fetch: the loading dialog is always
 * dismissed and the fragment then sets up the language and login UI with the saved response and
 * flag.
 */
package product.clicklabs.jugnoo.driver.ui

import dev.b3nedikt.reword.Reword

import product.clicklabs.jugnoo.driver.restring.LocaleFetcherUtil
import product.clicklabs.jugnoo.driver.ui.models.DriverLanguageResponse
import product.clicklabs.jugnoo.driver.utils.DialogPopup

internal class LanguageListCallback(private val fragment: LoginFragment, private val t: DriverLanguageResponse, private val flag: Int) : LocaleFetcherUtil.Callback {

    override fun onComplete() {
        DialogPopup.dismissLoadingDialog()
        // Re-applies the fetched strings to the views already on screen before the UI is rebuilt.
        Reword.reword(fragment.rootView)
        fragment.setLanguageAndLoginUI(t, flag)
    }

    override fun onException(e: Exception) {
        DialogPopup.dismissLoadingDialog()
        e.printStackTrace()
        // On failure the stack trace is printed, but the same UI setup still runs without
        // rewording, so login can go on.
        fragment.setLanguageAndLoginUI(t, flag)
    }
}
