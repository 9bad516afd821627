/*
 * Opens the side-menu web page screen with a URL and a header as extras and checks the loading
 * state before and after the page finishes. No page really loads here, so the client's finish
 * callback is invoked by hand. Closing the screen returns RESULT_OK.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obvalin.agent.sdk.R;

/** A side-menu entry's web page (request 539 from the dynamic side menu). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DynamicSideMenuWebViewTest {

    @Test
    public void showsTheEntrysPageFromTheNetworkThenCloses() {
        // The screen reads its URL from "url_webview" and its title from "header_webview".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicSideMenuWebView.class)
                .putExtra("url_webview", "http://127.0.0.1:9/help").putExtra("header_webview", "Help");
        DynamicSideMenuWebView activity = Robolectric.buildActivity(DynamicSideMenuWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewInvoice);

        assertEquals("Help", ((TextView) activity.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("http://127.0.0.1:9/help", shadowOf(webView).getLastLoadedUrl());
        // LOAD_DEFAULT means the page follows normal HTTP caching rather than a forced cache or
        // network mode.
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        // The shimmer stays visible until the client reports the page finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmer_view_container).getVisibility());

        // Calling onPageFinished directly makes the client swap the shimmer for the swipe
        // container.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:9/help");
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeContainer).getVisibility());

        // The close button both sets RESULT_OK and finishes the activity.
        activity.findViewById(R.id.llCloseMenu).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
