/*
 * Binds the video SDK meeting screen under a RelativeLayout root: a connecting TextView and a
 * WebView. inflate builds the layout and hands the tree to bind, or bind can take an existing
 * tree. bind finds both views once and stores them in final fields, or throws a
 * NullPointerException that names the first id it could not find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class ActivityVideoSdkMeetingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView connectingTV;

  @NonNull
  public final WebView wvWebsite;

  private ActivityVideoSdkMeetingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView connectingTV, @NonNull WebView wvWebsite) {
    this.rootView = rootView;
    this.connectingTV = connectingTV;
    this.wvWebsite = wvWebsite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoSdkMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoSdkMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's RelativeLayout rather than parent.
    // Attaching afterwards needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_video_sdk_meeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoSdkMeetingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.connectingTV;
      TextView connectingTV = (TextView) rootView.findViewById(id);
      if (connectingTV == null) {
        break missingId;
      }

      // This is reached only after connectingTV was found, so the error names wvWebsite only when
      // the text view exists.
      id = R.id.wvWebsite;
      WebView wvWebsite = (WebView) rootView.findViewById(id);
      if (wvWebsite == null) {
        break missingId;
      }

      // Casting the root needs the layout's top view to be a RelativeLayout; otherwise a
      // ClassCastException is thrown instead.
      return new ActivityVideoSdkMeetingBinding((RelativeLayout) rootView, connectingTV, wvWebsite);
    }
    // Reports the id that failed. If both views are absent, it is still connectingTV, because that
    // is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
