/*
 * Shows a web page inside this screen, built from the "link" intent extra with the driver's access
 * token appended as the last path segment. onCreate wires the back button and title, configures
 * the WebView with CustomWebViewClient, then starts the first load. The client shows the progress
 * bar when a page starts, hides it once loading is far enough along, and swaps the WebView for an
 * error message when a load fails. The error text also works as a retry button that reruns the
 * same load.
 */
package product.clicklabs.jugnoo.driver.superdriver

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_super_driver_webview.*
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible

class SuperDriverWebviewActivity : BaseFragmentActivity() {
    private val TAG = SuperDriverWebviewActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_driver_webview)

        setToolBar()

        setupWebView()
        loadWebview()
    }

    private fun setToolBar() {
        backBtn.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.title).text = getString(R.string.super_drivers_screen_tv_super_driver)
    }

    private fun setupWebView() {
        Utils.allWebViewSettings(webView)
        val webClient = CustomWebViewClient()
        webView.webViewClient = webClient
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener {
            true
        }

        webView.isLongClickable = false
        webView.isHapticFeedbackEnabled = false

        // This is the only retry path: tapping the error message reruns the whole load, including
        // the connectivity check.
        tvError.setOnClickListener {
            loadWebview()
        }
    }

    private fun loadWebview() {
        val link = intent.getStringExtra("link")

        // Resets the views on every attempt, because onReceivedError may have hidden the WebView
        // and a retry starts here.
        progressBar.visibility = View.GONE
        tvError.visibility = View.GONE
        webView.visibility = View.VISIBLE
        // When offline, the retry message is shown and no URL is loaded, so the visible WebView
        // keeps whatever it had before.
        if (!AppStatus.getInstance(this).isOnline(this)) {
            tvError.text = getString(R.string.alert_check_internet_message) + "\n" + getString(R.string.super_drivers_screen_alert_tap_to_retry)
            tvError.visible()
            return
        }
        if (link != null) {
            // Uses the in-memory user's token when one exists, otherwise the first element of the
            // stored token pair. For example, a link "L" with token "abc" loads "L/abc".
            val accessToken =
                if (Data.userData != null) {
                    Data.userData.accessToken
                } else {
                    JSONParser.getAccessTokenPair(this).first
                }
            webView.loadUrl(link + "/" + accessToken)
        } else {
            // Without a link there is nothing to show, so the screen tells the user and closes
            // itself.
            Utils.showToast(this, getString(R.string.alert_some_error_occurred))
            finish()
        }
    }

    inner class CustomWebViewClient : WebViewClient() {

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            Log.i(TAG, "onLoadResource " + url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.i(TAG, "onPageStarted " + url)
            progressBar.visibility = View.VISIBLE
            tvError.gone()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.i(TAG, "onPageFinished " + url)
            // Hide the loader only once the page is mostly loaded
            if (view==null || view.progress > 80) {
                progressBar.visibility = View.GONE
                tvError.gone()
            }
        }


        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Log.e(TAG, "onReceivedError " + error)
            // Hides the page and puts the error's text plus the retry hint in tvError; loadWebview
            // makes the WebView visible again on the next attempt.
            webView.visibility = View.GONE
            tvError.text = error.toString()
            tvError.append("\n")
            tvError.append(getString(R.string.super_drivers_screen_alert_tap_to_retry))
            tvError.visible()
        }

    }
}
