/*
 * Builds one side-menu row for a dynamic menu option. When the row is tapped, it opens
 * DynamicSideMenuWebView for a result, passing the option's URL and name.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.model.DynamicMenuOptions;
import obvalin.utility.Transition;

public class DynamicSideMenuView implements View.OnClickListener {

    private Activity context;
    private LinearLayout llDynamicMenuOptions;
    private DynamicMenuOptions dynamicMenuOptions;
    private TextView tvLabel;
    private final View view;


    /**
     * Inflates the row layout once; each call to render rebinds that same view to the given
     * option.
     */
    public DynamicSideMenuView(Activity context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.tkn_side_menu_item, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        llDynamicMenuOptions = view.findViewById(R.id.llDynamicMenuOptions);
    }

    public View render(DynamicMenuOptions dynamicMenuOptions) {
        this.dynamicMenuOptions = dynamicMenuOptions;
        tvLabel.setText(dynamicMenuOptions.getName());
        // The click is attached to the option container, so only taps on that layout open the web
        // view.
        llDynamicMenuOptions.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llDynamicMenuOptions) {
            openWebView();
        }
    }

    private void openWebView() {
        // The option's URL and name travel in the bundle under the keys url_webview and
        // header_webview.
        Bundle bundle = new Bundle();
        bundle.putString("url_webview", dynamicMenuOptions.getUrl());
        bundle.putString("header_webview", dynamicMenuOptions.getName());
        // OPEN_WEBVIEW_ACTIVITY is the request code for this web view screen.
        Transition.transitForResult(context,DynamicSideMenuWebView.class, Codes.Request.OPEN_WEBVIEW_ACTIVITY, bundle);
    }


}
