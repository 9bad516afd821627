/*
 * Wraps the custom tab layout's image view and text view under a RelativeLayout root. Both inflate
 * overloads end in bind. bind requires both children and returns them together, or throws an
 * exception naming the id that was not found.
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

public final class CustomTabLayoutBinding implements ViewBinding {
  /**
   * The cast in bind requires the passed root to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tabImageView;

  @NonNull
  public final TextView tabTextView;

  private CustomTabLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView tabImageView,
      @NonNull TextView tabTextView) {
    this.rootView = rootView;
    this.tabImageView = tabImageView;
    this.tabTextView = tabTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand only when attachToParent is true; in that case parent
    // must not be null.
    View root = inflater.inflate(R.layout.custom_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomTabLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // tabImageView is checked before tabTextView, so if both are absent the message names
    // tabImageView.
    missingId: {
      id = R.id.tabImageView;
      ImageView tabImageView = rootView.findViewById(id);
      if (tabImageView == null) {
        break missingId;
      }

      id = R.id.tabTextView;
      TextView tabTextView = rootView.findViewById(id);
      if (tabTextView == null) {
        break missingId;
      }

      // Both children were found; the root is cast to RelativeLayout here.
      return new CustomTabLayoutBinding((RelativeLayout) rootView, tabImageView, tabTextView);
    }
    // The full resource name of the missing id, in package:type/entry form, is joined to a fixed
    // prefix to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
