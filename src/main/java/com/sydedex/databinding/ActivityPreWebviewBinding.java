/*
 * Binds the pre-webview screen under a LinearLayout root: a ProgressWheel, a back button, a
 * loading overlay, a toolbar layout, a page-load progress bar, two text views and a WebView.
 * inflate builds the layout and defers to bind, which resolves all eight views in a fixed order
 * and stores them in final fields. The toolbar is kept as a plain RelativeLayout and not as a
 * nested binding, so bind finds every view, inside the toolbar or not, from the root by id. The
 * first view that can't be found stops binding with a NullPointerException that names its id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class ActivityPreWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressWheel circleProgress;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final RelativeLayout myToolbar;

  @NonNull
  public final ProgressBar pbWebPageLoader;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvToolbarName;

  @NonNull
  public final WebView webView;

  /**
   * Only bind calls this, so every field is non-null once an instance exists.
   */
  private ActivityPreWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressWheel circleProgress, @NonNull ImageView ivBackBtn,
      @NonNull RelativeLayout loadingLayout, @NonNull RelativeLayout myToolbar,
      @NonNull ProgressBar pbWebPageLoader, @NonNull TextView text,
      @NonNull TextView tvToolbarName, @NonNull WebView webView) {
    this.rootView = rootView;
    this.circleProgress = circleProgress;
    this.ivBackBtn = ivBackBtn;
    this.loadingLayout = loadingLayout;
    this.myToolbar = myToolbar;
    this.pbWebPageLoader = pbWebPageLoader;
    this.text = text;
    this.tvToolbarName = tvToolbarName;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's LinearLayout, which bind needs. The manual
    // addView then requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pre_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreWebviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labelled block lets any failed lookup leave with break while id keeps the id being
    // searched. Reaching the return means all eight views were found.
    missingId: {
      id = R.id.circle_progress;
      // The cast requires the view with this id to be a ProgressWheel. A different view type
      // throws ClassCastException rather than the missing-view error.
      ProgressWheel circleProgress = (ProgressWheel) rootView.findViewById(id);
      if (circleProgress == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = (ImageView) rootView.findViewById(id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      RelativeLayout loadingLayout = (RelativeLayout) rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      RelativeLayout myToolbar = (RelativeLayout) rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.pbWebPageLoader;
      ProgressBar pbWebPageLoader = (ProgressBar) rootView.findViewById(id);
      if (pbWebPageLoader == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_name;
      TextView tvToolbarName = (TextView) rootView.findViewById(id);
      if (tvToolbarName == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityPreWebviewBinding((LinearLayout) rootView, circleProgress, ivBackBtn,
          loadingLayout, myToolbar, pbWebPageLoader, text, tvToolbarName, webView);
    }
    // For example, if circle_progress and ivBackBtn are found but loadingLayout is not, id equals
    // R.id.loadingLayout and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
