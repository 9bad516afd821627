/*
 * Holds direct references to the views of the hippo_profile_new layout: the app bar, collapsing
 * toolbar, toolbar, image, scroll view and content layout, plus a description block made of a
 * LinearLayout and two text views. One included header is exposed as a nested binding. The inflate
 * overloads build the tree and pass its root to bind. bind resolves every id in order and then
 * calls the private constructor, so the fields are fixed once the object exists. The first id that
 * cannot be found stops the process with an exception.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sydedex.R;

public final class HippoProfileNewBinding implements ViewBinding {
  /**
   * The outer RelativeLayout, which getRoot returns; all lookups in bind search within it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout descFields;

  @NonNull
  public final TextView descTitle;

  @NonNull
  public final TextView description;

  /**
   * Unlike HippoProfileFragmentBinding, the float_header_view include here is wrapped by
   * HippoHeaderViewTopBinding, so its fields follow that class.
   */
  @NonNull
  public final HippoHeaderViewTopBinding floatHeaderView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private HippoProfileNewBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout descFields, @NonNull TextView descTitle, @NonNull TextView description,
      @NonNull HippoHeaderViewTopBinding floatHeaderView, @NonNull ImageView image,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.collapsingToolbar = collapsingToolbar;
    this.contentLayout = contentLayout;
    this.descFields = descFields;
    this.descTitle = descTitle;
    this.description = description;
    this.floatHeaderView = floatHeaderView;
    this.image = image;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoProfileNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoProfileNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the returned view is the layout's own root
    // rather than the parent. When asked, the root is attached with addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.hippo_profile_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoProfileNewBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first view missing. A
    // layout lacking both desc_title and description reports desc_title, because it is checked
    // first.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.descFields;
      LinearLayout descFields = rootView.findViewById(id);
      if (descFields == null) {
        break missingId;
      }

      id = R.id.desc_title;
      TextView descTitle = rootView.findViewById(id);
      if (descTitle == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.float_header_view;
      // The include is first found as a plain View and then given to
      // HippoHeaderViewTopBinding.bind, whose result fills floatHeaderView.
      View floatHeaderView = rootView.findViewById(id);
      if (floatHeaderView == null) {
        break missingId;
      }
      // If this nested bind throws, the exception leaves this method directly rather than through
      // the message below.
      HippoHeaderViewTopBinding binding_floatHeaderView = HippoHeaderViewTopBinding.bind(floatHeaderView);

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new HippoProfileNewBinding((RelativeLayout) rootView, appbar, collapsingToolbar,
          contentLayout, descFields, descTitle, description, binding_floatHeaderView, image,
          scrollView, toolbar);
    }
    // Reached only from a break, with id still holding the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
