/*
 * Saves a chosen server link under two keys, "customServer" through Prefs and "sp_server_link" in
 * the given preferences. It then asks MyApplication to reinitialize the server URL and REST
 * client.
 */
package product.clicklabs.jugnoo.driver.ui

import android.content.SharedPreferences

import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.utils.Prefs

internal class ServerLinkSaver(private val fragment: LoginFragment, private val preferences: SharedPreferences) : (String) -> Unit {

    override fun invoke(link: String) {
        Prefs.with(fragment.requireActivity()).save(
            "customServer",
            link
        )
        val editor = preferences.edit()
        editor.putString(
            "sp_server_link",
            link
        )
        // commit writes synchronously, so the link is stored before the reinitialization call
        // below runs.
        editor.commit()
        MyApplication.getInstance().initializeServerURLAndRestClient(fragment.requireActivity())
    }
}
