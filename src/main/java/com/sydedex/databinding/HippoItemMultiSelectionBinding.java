/*
 * Holds typed references to the views of the hippo_item_multi_selection layout, whose root is a
 * LinearLayout. Both inflate overloads create the tree and pass it to bind. bind looks up the
 * checkbox, the text view and the radio button by ID. It uses the root itself as mainLayout, so
 * getRoot and mainLayout return the same view. A missing child makes bind throw a
 * NullPointerException naming that ID.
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

public final class HippoItemMultiSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbItemView;

  @NonNull
  public final TextView itemTextview;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RadioButton rbItemView;

  private HippoItemMultiSelectionBinding(@NonNull LinearLayout rootView,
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
  public static HippoItemMultiSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoItemMultiSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. The parent only provides layout params, and the optional
    // addView below does the attaching. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.hippo_item_multi_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoItemMultiSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the absent ID for the error
    // message.
    missingId: {
      id = R.id.cb_item_view;
      CheckBox cbItemView = (CheckBox) rootView.findViewById(id);
      if (cbItemView == null) {
        break missingId;
      }

      id = R.id.item_textview;
      TextView itemTextview = (TextView) rootView.findViewById(id);
      if (itemTextview == null) {
        break missingId;
      }

      // The root itself serves as mainLayout, so there is no lookup and no null check for it. A
      // root that is not a LinearLayout fails this cast with a ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.rb_item_view;
      RadioButton rbItemView = (RadioButton) rootView.findViewById(id);
      if (rbItemView == null) {
        break missingId;
      }

      return new HippoItemMultiSelectionBinding((LinearLayout) rootView, cbItemView, itemTextview,
          mainLayout, rbItemView);
    }
    // getResourceName converts the failing integer id into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
