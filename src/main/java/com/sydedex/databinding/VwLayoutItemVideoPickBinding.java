/*
 * Holds typed references to the views of the vw_layout_item_video_pick layout, so callers avoid
 * repeated findViewById lookups. Both inflate overloads build the view tree and delegate to bind.
 * bind looks up each of the six child views and either returns a binding holding all of them or
 * throws, so a returned binding never holds a missing view.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class VwLayoutItemVideoPickBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cbx;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final RelativeLayout layoutDuration;

  @NonNull
  public final View shadow;

  @NonNull
  public final TextView txtDuration;

  private VwLayoutItemVideoPickBinding(@NonNull RelativeLayout rootView, @NonNull ImageView cbx,
      @NonNull ImageView ivCamera, @NonNull ImageView ivThumbnail,
      @NonNull RelativeLayout layoutDuration, @NonNull View shadow, @NonNull TextView txtDuration) {
    this.rootView = rootView;
    this.cbx = cbx;
    this.ivCamera = ivCamera;
    this.ivThumbnail = ivThumbnail;
    this.layoutDuration = layoutDuration;
    this.shadow = shadow;
    this.txtDuration = txtDuration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VwLayoutItemVideoPickBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters apply and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VwLayoutItemVideoPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root only afterwards when asked; parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.vw_layout_item_video_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VwLayoutItemVideoPickBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view so the error can name it.
    int id;
    // Each lookup stores its id before its null check. For example, a layout without iv_thumbnail
    // breaks out after the third check, and the message names iv_thumbnail.
    missingId: {
      id = R.id.cbx;
      ImageView cbx = rootView.findViewById(id);
      if (cbx == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = rootView.findViewById(id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.layout_duration;
      RelativeLayout layoutDuration = rootView.findViewById(id);
      if (layoutDuration == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = rootView.findViewById(id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = rootView.findViewById(id);
      if (txtDuration == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new VwLayoutItemVideoPickBinding((RelativeLayout) rootView, cbx, ivCamera, ivThumbnail,
          layoutDuration, shadow, txtDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, after the failing id has been turned into its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
