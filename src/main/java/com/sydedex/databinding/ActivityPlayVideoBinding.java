/*
 * Binds the video playback screen, a WebView and a FrameLayout under a RelativeLayout root.
 * inflate creates the layout and hands it to bind, or bind can be given an existing tree. bind
 * looks up each view once and either returns an object whose final fields hold them or throws a
 * NullPointerException naming the first absent id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class ActivityPlayVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView mWebView;

  @NonNull
  public final FrameLayout mainContent;

  private ActivityPlayVideoBinding(@NonNull RelativeLayout rootView, @NonNull WebView mWebView,
      @NonNull FrameLayout mainContent) {
    this.rootView = rootView;
    this.mWebView = mWebView;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the inflated layout rather than parent. With attachToParent
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_play_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mWebView;
      WebView mWebView = (WebView) rootView.findViewById(id);
      if (mWebView == null) {
        break missingId;
      }

      id = R.id.main_content;
      FrameLayout mainContent = (FrameLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout. Any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new ActivityPlayVideoBinding((RelativeLayout) rootView, mWebView, mainContent);
    }
    // Turns the failed numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
