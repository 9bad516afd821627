/*
 * Holds direct references to the views of the hippo_textview_for_spinner layout: a text view, a
 * CheckBox, a RadioButton and the root LinearLayout. The inflate overloads build the tree and pass
 * its root to bind. bind checks each id and calls the private constructor. A missing view stops
 * the process with an exception that names its id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoTextviewForSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbItemView;

  @NonNull
  public final TextView itemTextview;

  /**
   * Not found by id: bind assigns the root itself, so this is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RadioButton rbItemView;

  private HippoTextviewForSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbItemView, @NonNull TextView itemTextview,
      @NonNull LinearLayout mainLayout, @NonNull RadioButton rbItemView) {
    this.rootView = rootView;
    this.cbItemView = cbItemView;
    this.itemTextview = itemTextview;
    this.mainLayout = mainLayout;
    this.rbItemView = rbItemView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoTextviewForSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoTextviewForSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root; attaching afterwards with addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.hippo_textview_for_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoTextviewForSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break reports the first of cb_item_view,
    // item_textview or rb_item_view that is missing.
    missingId: {
      id = R.id.cb_item_view;
      CheckBox cbItemView = rootView.findViewById(id);
      if (cbItemView == null) {
        break missingId;
      }

      id = R.id.item_textview;
      TextView itemTextview = rootView.findViewById(id);
      if (itemTextview == null) {
        break missingId;
      }

      // No lookup and no change to id here; a root that is not a LinearLayout throws
      // ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.rb_item_view;
      RadioButton rbItemView = rootView.findViewById(id);
      if (rbItemView == null) {
        break missingId;
      }

      return new HippoTextviewForSpinnerBinding((LinearLayout) rootView, cbItemView, itemTextview,
          mainLayout, rbItemView);
    }
    // Runs only after a break and turns the id left in id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
