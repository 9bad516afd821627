/*
 * Binds the video player screen under a LinearLayout root: a toolbar wrapped in its own
 * left-aligned toolbar binding and a VideoView. inflate creates the layout and passes it to bind.
 * bind checks both ids in order and lets the nested binding resolve the toolbar's inner views. It
 * returns the filled object or throws a NullPointerException naming the first missing id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FuguLayoutToolbarLeftBinding myToolbar;

  @NonNull
  public final VideoView videoView;

  private ActivityVideoPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull FuguLayoutToolbarLeftBinding myToolbar, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.myToolbar = myToolbar;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself. attachToParent true then calls addView
    // on parent, so parent must not be null.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.my_toolbar;
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // This runs before videoView is checked, so a toolbar layout missing its own views fails
      // inside the nested bind even when videoView is also absent.
      FuguLayoutToolbarLeftBinding binding_myToolbar = FuguLayoutToolbarLeftBinding.bind(myToolbar);

      id = R.id.videoView;
      VideoView videoView = (VideoView) rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast. The toolbar is passed as its binding, not
      // as a bare View.
      return new ActivityVideoPlayerBinding((LinearLayout) rootView, binding_myToolbar, videoView);
    }
    // id is whichever lookup failed last, either the toolbar's or the video view's, and it is
    // turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
