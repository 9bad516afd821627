// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout activity_super_driver_webview: each property finds its view by id in the
// activity, so SuperDriverWebviewActivity.kt keeps its `kotlinx.android.synthetic` import as written.
package kotlinx.android.synthetic.main.activity_super_driver_webview

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import product.clicklabs.jugnoo.driver.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.tvError: TextView get() = findViewById(R.id.tvError)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
