/*
 * Holds the views of a single-button layout, a heading, a message and btn_ok, under a
 * RelativeLayout root. bind resolves the three children in order and returns the holder, or throws
 * an exception naming the first id it could not find. The inflate overloads inflate the layout
 * first and then call bind.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class CustomSingleBtnLayoutBinding implements ViewBinding {
  /**
   * Must be a RelativeLayout, because bind casts the root view to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvHeading;

  @NonNull
  public final TextView tvMessage;

  private CustomSingleBtnLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull TextView tvHeading, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvHeading = tvHeading;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSingleBtnLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSingleBtnLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_single_btn_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSingleBtnLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_heading;
      TextView tvHeading = rootView.findViewById(id);
      if (tvHeading == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      // Only reached after btn_ok, tv_heading and tv_message have all been found.
      return new CustomSingleBtnLayoutBinding((RelativeLayout) rootView, btnOk, tvHeading,
          tvMessage);
    }
    // Only the first missing id is reported: if tv_heading and tv_message are both absent, the
    // message names tv_heading alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
