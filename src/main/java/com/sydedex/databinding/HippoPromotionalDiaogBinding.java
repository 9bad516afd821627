/*
 * Holds direct references to the views of the hippo_promotional_diaog layout: a ViewPager, a
 * custom HippoCircleIndicatorPager, the RelativeLayout around it and a close ImageView. The
 * inflate overloads build the tree and pass its root to bind. bind checks each id in order and
 * calls the private constructor. A missing view ends the process with an exception that names its
 * id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.sydedex.R;
import com.sydedex.customLayout.HippoCircleIndicatorPager;

public final class HippoPromotionalDiaogBinding implements ViewBinding {
  /**
   * The outer RelativeLayout returned by getRoot; llRoot refers to this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeIV;

  @NonNull
  public final RelativeLayout indicatorRL;

  /**
   * Not found by id: bind assigns the root itself, so llRoot and getRoot() return the same view.
   */
  @NonNull
  public final RelativeLayout llRoot;

  @NonNull
  public final ViewPager pagerIntroduction;

  @NonNull
  public final HippoCircleIndicatorPager viewPagerIndicator;

  private HippoPromotionalDiaogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeIV, @NonNull RelativeLayout indicatorRL,
      @NonNull RelativeLayout llRoot, @NonNull ViewPager pagerIntroduction,
      @NonNull HippoCircleIndicatorPager viewPagerIndicator) {
    this.rootView = rootView;
    this.closeIV = closeIV;
    this.indicatorRL = indicatorRL;
    this.llRoot = llRoot;
    this.pagerIntroduction = pagerIntroduction;
    this.viewPagerIndicator = viewPagerIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoPromotionalDiaogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoPromotionalDiaogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root; when attachToParent is true, the
    // manual addView needs a non-null parent.
    View root = inflater.inflate(R.layout.hippo_promotional_diaog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoPromotionalDiaogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first view not found.
    missingId: {
      id = R.id.closeIV;
      ImageView closeIV = rootView.findViewById(id);
      if (closeIV == null) {
        break missingId;
      }

      id = R.id.indicatorRL;
      RelativeLayout indicatorRL = rootView.findViewById(id);
      if (indicatorRL == null) {
        break missingId;
      }

      // This step neither searches nor updates id, so it can never be the cause of a break; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout llRoot = (RelativeLayout) rootView;

      id = R.id.pager_introduction;
      ViewPager pagerIntroduction = rootView.findViewById(id);
      if (pagerIntroduction == null) {
        break missingId;
      }

      id = R.id.viewPagerIndicator;
      // The lookup is typed to the custom indicator class, so the view with this id must be that
      // class or the assignment throws ClassCastException.
      HippoCircleIndicatorPager viewPagerIndicator = rootView.findViewById(id);
      if (viewPagerIndicator == null) {
        break missingId;
      }

      return new HippoPromotionalDiaogBinding((RelativeLayout) rootView, closeIV, indicatorRL,
          llRoot, pagerIntroduction, viewPagerIndicator);
    }
    // Runs only after a break and reports the resource name of the id left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
