/*
 * Hosts a full-screen WebView with JavaScript on that renders the HTML from "post_data" against
 * the server URL as base, and checks the URL of each page that starts loading for the two status
 * paths.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import product.clicklabs.jugnoo.driver.Data

/**
 * The server's Paytm add-money page (extra "post_data", as the server answered it). The page ends on
 * /paytm/wallet/status/success or /paytm/wallet/status/failure, which closes this screen with
 * RESULT_OK or RESULT_CANCELED.
 */
class WalletRechargeWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                when {
                    // A null URL matches no branch, and loading continues. The checks use
                    // contains, so the status path may appear anywhere in the URL.
                    url == null -> {}
                    url.contains("/paytm/wallet/status/success") -> finishWith(Activity.RESULT_OK)
                    url.contains("/paytm/wallet/status/failure") -> finishWith(Activity.RESULT_CANCELED)
                }
            }
        }
        // With SERVER_URL as the base, relative links and form actions in the HTML resolve against
        // the server. A missing extra loads an empty page.
        webView.loadDataWithBaseURL(Data.SERVER_URL, intent.getStringExtra("post_data") ?: "", "text/html", "UTF-8", null)
    }

    private fun finishWith(result: Int) {
        setResult(result)
        finish()
    }
}
