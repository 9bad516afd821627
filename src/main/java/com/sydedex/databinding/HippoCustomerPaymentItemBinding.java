/*
 * Binds the hippo_customer_payment_item layout, whose root is a CardView holding amount, paid,
 * title and description text, a radio button, a divider view and two containers. bind checks the
 * child IDs one after another, stops at the first absent one and throws with its resource name.
 * Both inflate overloads funnel into bind. The root is exposed twice, through getRoot and through
 * the cardview field.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoCustomerPaymentItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final LinearLayout amountLayout;

  /**
   * Refers to the same CardView object that getRoot returns, since bind takes it from the root
   * rather than by ID lookup.
   */
  @NonNull
  public final CardView cardview;

  @NonNull
  public final TextView description;

  /**
   * Typed as plain View, so whatever widget the layout uses under this ID is accepted.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView paid;

  @NonNull
  public final RelativeLayout paymentLayout;

  @NonNull
  public final RadioButton radioBtn;

  @NonNull
  public final TextView title;

  private HippoCustomerPaymentItemBinding(@NonNull CardView rootView, @NonNull TextView amount,
      @NonNull LinearLayout amountLayout, @NonNull CardView cardview,
      @NonNull TextView description, @NonNull View line, @NonNull TextView paid,
      @NonNull RelativeLayout paymentLayout, @NonNull RadioButton radioBtn,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.amount = amount;
    this.amountLayout = amountLayout;
    this.cardview = cardview;
    this.description = description;
    this.line = line;
    this.paid = paid;
    this.paymentLayout = paymentLayout;
    this.radioBtn = radioBtn;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoCustomerPaymentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoCustomerPaymentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the card layout params sized for that container even when
    // it is not attached.
    View root = inflater.inflate(R.layout.hippo_customer_payment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoCustomerPaymentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.amount;
      TextView amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.amountLayout;
      LinearLayout amountLayout = rootView.findViewById(id);
      if (amountLayout == null) {
        break missingId;
      }

      // No ID lookup or null check here: the root itself serves as cardview, and the cast throws
      // ClassCastException if it is not a CardView.
      CardView cardview = (CardView) rootView;

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.paid;
      TextView paid = rootView.findViewById(id);
      if (paid == null) {
        break missingId;
      }

      id = R.id.paymentLayout;
      RelativeLayout paymentLayout = rootView.findViewById(id);
      if (paymentLayout == null) {
        break missingId;
      }

      // Must resolve to a RadioButton or a subclass; otherwise this assignment throws
      // ClassCastException.
      id = R.id.radioBtn;
      RadioButton radioBtn = rootView.findViewById(id);
      if (radioBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new HippoCustomerPaymentItemBinding((CardView) rootView, amount, amountLayout, cardview,
          description, line, paid, paymentLayout, radioBtn, title);
    }
    // id names whichever of the eight looked-up IDs failed first; for example, a layout lacking
    // both paid and title reports paid, because paid is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
