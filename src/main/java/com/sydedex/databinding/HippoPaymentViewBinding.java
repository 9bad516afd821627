/*
 * Holds direct references to the views of the hippo_payment_view layout: the pay button, the icon,
 * the three text views, the tag RecyclerView and two RelativeLayout rows. Both inflate overloads
 * build the view tree and pass its root to bind. bind finds each required id under that root and
 * gives the results to the private constructor, so every public field is set once and never
 * changes. If any required view is absent, bind throws and returns no object.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoPaymentViewBinding implements ViewBinding {
  /**
   * The layout's outer LinearLayout, which getRoot returns; every other field is a view found by
   * id within it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button payBtn;

  @NonNull
  public final RelativeLayout secureLayout;

  @NonNull
  public final RelativeLayout selectPlan;

  @NonNull
  public final RecyclerView tagView;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView tvDate;

  /**
   * Private, so instances come only from bind, after each reference has passed its null check.
   */
  private HippoPaymentViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull Button payBtn, @NonNull RelativeLayout secureLayout,
      @NonNull RelativeLayout selectPlan, @NonNull RecyclerView tagView, @NonNull TextView title1,
      @NonNull TextView title2, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.icon = icon;
    this.payBtn = payBtn;
    this.secureLayout = secureLayout;
    this.selectPlan = selectPlan;
    this.tagView = tagView;
    this.title1 = title1;
    this.title2 = title2;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoPaymentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach, so the root gets default layout params and sits in no parent
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoPaymentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so it returns the layout's own root rather than the
    // parent; the root is then added by hand. When attachToParent is true, parent must be non-null
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.hippo_payment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoPaymentViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so a break out of this labeled block
    // leaves id naming the first view not found. If icon is found but payBtn is not, the message
    // names payBtn.
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.payBtn;
      Button payBtn = rootView.findViewById(id);
      if (payBtn == null) {
        break missingId;
      }

      id = R.id.secureLayout;
      RelativeLayout secureLayout = rootView.findViewById(id);
      if (secureLayout == null) {
        break missingId;
      }

      id = R.id.select_plan;
      RelativeLayout selectPlan = rootView.findViewById(id);
      if (selectPlan == null) {
        break missingId;
      }

      id = R.id.tagView;
      RecyclerView tagView = rootView.findViewById(id);
      if (tagView == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = rootView.findViewById(id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = rootView.findViewById(id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new HippoPaymentViewBinding((LinearLayout) rootView, icon, payBtn, secureLayout,
          selectPlan, tagView, title1, title2, tvDate);
    }
    // Reached only through a break; the numeric id becomes its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
