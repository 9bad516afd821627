/*
 * Shows an invoice passed in the launch intent as an HTML string in a WebView with JavaScript
 * enabled, under a localized title. The on-screen back control and the system back key both end
 * the screen the same way.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.Extras;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class InvoiceWebView extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the back control, set as the click target in onCreate and matched in onClick.
     */
    private final int iBack = R.id.llBack;
    private Task nextTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_ride_completed_web_view);
        final WebView webViewInvoice = findViewById(R.id.webViewInvoice);
        webViewInvoice.getSettings().setJavaScriptEnabled(true);
        Extras extras = null;
        final Bundle mBundle = getIntent().getExtras();
        if (mBundle != null)
            extras = mBundle.getParcelable(Extras.class.getName());
        // A null base URL means relative links in the markup resolve against about:blank instead
        // of any server.
        webViewInvoice.loadDataWithBaseURL(null, extras.getInvoice_html(), "text/html", "utf-8", null);
        Utils.setOnClickListener(this, findViewById(iBack));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(obvalin.appdata.Restring.getString(this, R.string.view_invoice));
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == iBack) {
            performBackAction();
        }
    }

    /**
     * Returns RESULT_OK with an intent that carries an empty bundle, then exits through
     * Transition.exit.
     */
    private void performBackAction() {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
