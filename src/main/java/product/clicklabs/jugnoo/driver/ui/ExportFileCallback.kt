/*
 * Receives an exported file from LocaleFetcherUtil, stores its contents in LoginFragment's
 * fileData, and then asks the fragment to start a new-file intent with the given name.
 */
package product.clicklabs.jugnoo.driver.ui

import product.clicklabs.jugnoo.driver.restring.LocaleFetcherUtil

internal class ExportFileCallback(private val fragment: LoginFragment) : LocaleFetcherUtil.ExportCallback {

    override fun onComplete(fileName: String, data: String) {
        fragment.fileData = data
        fragment.newFileIntent(fileName)
    }

    override fun onException(e: Exception) {
        // Export failures are ignored
    }
}
