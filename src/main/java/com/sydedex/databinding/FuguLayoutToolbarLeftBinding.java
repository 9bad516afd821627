/*
 * A view binding for an included layout. inflate(inflater) delegates with no parent and no attach,
 * and every path ends in bind. bind casts the root to RelativeLayout, which is the only view it
 * keeps.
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
 * Binding for fugu_layout_toolbar_left, a layout that other layouts include. It binds no view of its own, only
 * the include's root.
 */
public final class FuguLayoutToolbarLeftBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FuguLayoutToolbarLeftBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuguLayoutToolbarLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FuguLayoutToolbarLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent so its layout params apply, but added to it only on the next step.
    // Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.fugu_layout_toolbar_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuguLayoutToolbarLeftBinding bind(@NonNull View rootView) {
    // Annotations don't stop null at runtime, so it is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root other than a RelativeLayout throws ClassCastException.
    return new FuguLayoutToolbarLeftBinding((RelativeLayout) rootView);
  }
}
