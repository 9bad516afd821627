/*
 * Shows a web page and a header label, both taken from the launching intent, and returns RESULT_OK
 * with no data when closed. reloadWebView swaps the swipe-to-refresh container for a shimmer
 * placeholder and starts loading. MyWebViewClient's onPageFinished swaps them back and ends the
 * refresh spinner. Links followed inside the page load into the same WebView, and pull-to-refresh
 * reloads the launch URL.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import obvalin.agent.sdk.R;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {

    private final int iCloseMenu = R.id.llCloseMenu;
    private WebView webView;
    private SwipeRefreshLayout swipeContainer;
    private ShimmerFrameLayout shimmerFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_dynamic_web_view);
        webView = findViewById(R.id.webViewInvoice);
        swipeContainer = findViewById(R.id.swipeContainer);
        // The shimmer is configured here but not auto-started; it runs only from reloadWebView, as
        // a one-second sweep that repeats with no delay.
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        TextView tvLabel = findViewById(R.id.tvLabel);
        String header_text = "";
        String url_text = "";

        // Without extras both strings stay empty, so the label is blank and an empty URL is
        // loaded.
        if (getIntent().getExtras() != null) {
            header_text = getIntent().getExtras().getString("header_webview");
            url_text = getIntent().getExtras().getString("url_webview");
        }

        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are turned on for pages that need them to render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        tvLabel.setText(header_text);
        reloadWebView(url_text);

        Utils.setOnClickListener(this, findViewById(iCloseMenu));

        // Copied into an effectively final local so the refresh listener can capture it;
        // refreshing therefore reloads the launch URL, not whichever page the user navigated to.
        String finalUrl_text = url_text;
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebView(finalUrl_text);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iCloseMenu) {
            performBackAction();
        }
    }

    /**
     * Both the close control and the system back button end here.
     */
    private void performBackAction() {
        setResult(Activity.RESULT_OK);
        Transition.exit(this);
    }


    private void reloadWebView(String url_text) {
        // Hiding the content and showing the shimmer first keeps the placeholder up until
        // onPageFinished reveals the page.
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        webView.loadUrl(url_text);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Both overloads load the target into this WebView and return true, so navigation stays
         * inside the activity; the String overload serves older platform versions that call it
         * instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            Log.e("URL", "" + request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", "" + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            shimmerFrameLayout.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            // This clears the pull-to-refresh spinner when the reload came from a swipe.
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
