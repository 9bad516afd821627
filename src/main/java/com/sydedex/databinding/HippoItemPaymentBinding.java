/*
 * Holds typed references to the views of the hippo_item_payment layout, which is rooted at a
 * RelativeLayout. Both inflate overloads create the view tree and delegate to bind. bind fetches
 * the six required children by ID, in a fixed order, and hands them to the private constructor.
 * Every public field is therefore non-null. If any child is absent, bind throws a
 * NullPointerException naming the first ID it failed to find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoItemPaymentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout crossButton;

  @NonNull
  public final TextView descTitle;

  @NonNull
  public final ImageView imageCross;

  @NonNull
  public final EditText itemDescription;

  @NonNull
  public final EditText itemPrice;

  @NonNull
  public final TextView priceText;

  /**
   * Private, so every instance comes from bind with all six children already found.
   */
  private HippoItemPaymentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout crossButton, @NonNull TextView descTitle,
      @NonNull ImageView imageCross, @NonNull EditText itemDescription,
      @NonNull EditText itemPrice, @NonNull TextView priceText) {
    this.rootView = rootView;
    this.crossButton = crossButton;
    this.descTitle = descTitle;
    this.imageCross = imageCross;
    this.itemDescription = itemDescription;
    this.itemPrice = itemPrice;
    this.priceText = priceText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoItemPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoItemPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The parent only shapes the layout params, and
    // attachment happens through the addView below. That path needs a non-null parent, or it
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.hippo_item_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoItemPaymentBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it holding the missing ID. Because
    // cross_button is checked first, it is the one reported if every child is absent.
    missingId: {
      id = R.id.cross_button;
      RelativeLayout crossButton = (RelativeLayout) rootView.findViewById(id);
      if (crossButton == null) {
        break missingId;
      }

      id = R.id.desc_title;
      TextView descTitle = (TextView) rootView.findViewById(id);
      if (descTitle == null) {
        break missingId;
      }

      id = R.id.image_cross;
      ImageView imageCross = (ImageView) rootView.findViewById(id);
      if (imageCross == null) {
        break missingId;
      }

      id = R.id.item_description;
      EditText itemDescription = (EditText) rootView.findViewById(id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.item_price;
      EditText itemPrice = (EditText) rootView.findViewById(id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = (TextView) rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Otherwise the cast throws a ClassCastException after
      // all six lookups have succeeded.
      return new HippoItemPaymentBinding((RelativeLayout) rootView, crossButton, descTitle,
          imageCross, itemDescription, itemPrice, priceText);
    }
    // getResourceName maps the integer id back to its resource name, so the message identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
