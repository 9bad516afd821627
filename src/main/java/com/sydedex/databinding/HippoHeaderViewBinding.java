/*
 * A view binding for an included layout. Each inflate path ends in bind, which null-checks the
 * root and casts it to RelativeLayout. Inflating without a parent leaves the root's layout_
 * attributes unresolved.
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
 * Binding for hippo_header_view, a layout that other layouts include. It binds no view of its own, only
 * the include's root.
 */
public final class HippoHeaderViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private HippoHeaderViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params; the attach happens below. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.hippo_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoHeaderViewBinding bind(@NonNull View rootView) {
    // Java callers can pass null despite the annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root other than a RelativeLayout throws ClassCastException.
    return new HippoHeaderViewBinding((RelativeLayout) rootView);
  }
}
