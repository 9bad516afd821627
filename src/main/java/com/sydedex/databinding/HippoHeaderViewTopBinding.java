/*
 * A view binding for an included layout. The inflate overloads both end in bind, which checks the
 * root for null and casts it to RelativeLayout. With no parent given, the root's layout_
 * attributes are not applied.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

/**
 * Binding for hippo_header_view_top, a layout that other layouts include. It binds no view of its own, only
 * the include's root.
 */
public final class HippoHeaderViewTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private HippoHeaderViewTopBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoHeaderViewTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoHeaderViewTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; adding waits for the flag check below. Attaching
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.hippo_header_view_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoHeaderViewTopBinding bind(@NonNull View rootView) {
    // The annotation is not checked at runtime, hence the explicit null test.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root view of any other type throws ClassCastException.
    return new HippoHeaderViewTopBinding((RelativeLayout) rootView);
  }
}
