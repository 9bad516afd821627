/*
 * Gives typed access to the hippo_content_main layout: its root LinearLayout, the detail and title
 * text views and the inputFieldsRL container. Both inflate overloads build the view tree and pass
 * it to bind. bind looks up each child by ID and throws if one is absent.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoContentMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final LinearLayout inputFieldsRL;

  @NonNull
  public final TextView title;

  private HippoContentMainBinding(@NonNull LinearLayout rootView, @NonNull TextView detail,
      @NonNull LinearLayout inputFieldsRL, @NonNull TextView title) {
    this.rootView = rootView;
    this.detail = detail;
    this.inputFieldsRL = inputFieldsRL;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.hippo_content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoContentMainBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup means a break leaves id naming the first missing view, which
    // the message after the block reports.
    missingId: {
      id = R.id.detail;
      TextView detail = rootView.findViewById(id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.inputFieldsRL;
      LinearLayout inputFieldsRL = rootView.findViewById(id);
      if (inputFieldsRL == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new HippoContentMainBinding((LinearLayout) rootView, detail, inputFieldsRL, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
