/*
 * Holds direct references to the views of the hippo_profile_fragment layout: the app bar,
 * collapsing toolbar, toolbar, scroll view, content layout, image and CoordinatorLayout. Two
 * included header sections are exposed as their own binding objects, not as raw views. Both
 * inflate overloads build the tree and pass its root to bind. bind checks the ids in a fixed
 * order, wraps the two includes in their nested bindings and builds the object through the private
 * constructor. The first missing id ends the lookup with an exception.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sydedex.R;

public final class HippoProfileFragmentBinding implements ViewBinding {
  /**
   * The outer RelativeLayout returned by getRoot; the app bar, scroll view and header views are
   * all looked up within it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * A nested binding rather than a view, so callers reach the floating header's children through
   * its fields.
   */
  @NonNull
  public final HippoHeaderViewBinding floatHeaderView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A nested binding for the header included under the toolbar; its class differs from the one
   * used for floatHeaderView.
   */
  @NonNull
  public final HippoHeaderViewTopBinding toolbarHeaderView;

  private HippoProfileFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull LinearLayout contentLayout, @NonNull HippoHeaderViewBinding floatHeaderView,
      @NonNull ImageView image, @NonNull CoordinatorLayout mainContent,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar,
      @NonNull HippoHeaderViewTopBinding toolbarHeaderView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.collapsingToolbar = collapsingToolbar;
    this.contentLayout = contentLayout;
    this.floatHeaderView = floatHeaderView;
    this.image = image;
    this.mainContent = mainContent;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarHeaderView = toolbarHeaderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the layout root itself, which bind
    // needs; the manual addView then attaches it. With attachToParent true, a null parent causes a
    // NullPointerException.
    View root = inflater.inflate(R.layout.hippo_profile_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoProfileFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it holds the first missing id. If appbar and
    // collapsing_toolbar exist but contentLayout does not, the exception names contentLayout.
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

      id = R.id.float_header_view;
      // Only a plain View is needed at first: the null check proves the include is present. The
      // found view is then handed to HippoHeaderViewBinding.bind, and its result fills
      // floatHeaderView.
      View floatHeaderView = rootView.findViewById(id);
      if (floatHeaderView == null) {
        break missingId;
      }
      // An exception thrown inside this nested bind leaves this method directly and skips the
      // message built below.
      HippoHeaderViewBinding binding_floatHeaderView = HippoHeaderViewBinding.bind(floatHeaderView);

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.main_content;
      CoordinatorLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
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

      id = R.id.toolbar_header_view;
      // The same two steps as the floating header, but this include is wrapped by
      // HippoHeaderViewTopBinding.
      View toolbarHeaderView = rootView.findViewById(id);
      if (toolbarHeaderView == null) {
        break missingId;
      }
      HippoHeaderViewTopBinding binding_toolbarHeaderView = HippoHeaderViewTopBinding.bind(toolbarHeaderView);

      // Casting the root to RelativeLayout throws ClassCastException if bind is given a view of
      // another type.
      return new HippoProfileFragmentBinding((RelativeLayout) rootView, appbar, collapsingToolbar,
          contentLayout, binding_floatHeaderView, image, mainContent, scrollView, toolbar,
          binding_toolbarHeaderView);
    }
    // Runs only after a break and turns the id left in id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
