/*
 * Binds the webview screen under a LinearLayout root: a ProgressWheel, a back button, a loading
 * overlay, a toolbar layout, a page-load progress bar, two text views and a WebView. inflate
 * creates the layout and passes it to bind. bind looks up all eight views in one fixed sequence
 * and keeps them in final fields that screen code reads directly. The toolbar is a plain
 * RelativeLayout, so views such as tvToolbarName are found from the root like any other. Binding
 * stops at the first absent view with a NullPointerException naming its id.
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

public final class ActivityWebviewBinding implements ViewBinding {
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
   * Reachable only from bind, so a constructed instance always holds eight non-null views.
   */
  private ActivityWebviewBinding(@NonNull LinearLayout rootView,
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
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the layout's LinearLayout, which bind
    // casts. When attachToParent is true the view is added by hand, so parent must be non-null.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id being searched.
    // Falling through to the return means every view was present.
    missingId: {
      id = R.id.circle_progress;
      // A view with this id that is not a ProgressWheel throws ClassCastException here instead of
      // reaching the missing-view path.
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

      return new ActivityWebviewBinding((LinearLayout) rootView, circleProgress, ivBackBtn,
          loadingLayout, myToolbar, pbWebPageLoader, text, tvToolbarName, webView);
    }
    // For example, with all views present except webView, every earlier check passes, id is
    // R.id.webView, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
