/*
 * Exposes the call notification layout's btnAnswer and btnDecline buttons, the name and callType
 * texts and the photo image, all under a LinearLayout root. inflate creates the tree and hands it
 * to bind. bind looks up the five children in a fixed order and builds the holder only when every
 * one is present. Otherwise it throws and names the first missing id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class CutomCallNotificationBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the passed view to LinearLayout, so another root type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAnswer;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final TextView callType;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView photo;

  private CutomCallNotificationBinding(@NonNull LinearLayout rootView, @NonNull Button btnAnswer,
      @NonNull Button btnDecline, @NonNull TextView callType, @NonNull TextView name,
      @NonNull ImageView photo) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnDecline = btnDecline;
    this.callType = callType;
    this.name = name;
    this.photo = photo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutomCallNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutomCallNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the attach flag false so that bind gets the layout root. When attachToParent
    // is true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.cutom_call_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutomCallNotificationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // Lookups run in the order btnAnswer, btnDecline, callType, name, photo, and the first null
    // stops the block with id still set to that view's id.
    missingId: {
      id = R.id.btnAnswer;
      Button btnAnswer = rootView.findViewById(id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      Button btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.callType;
      TextView callType = rootView.findViewById(id);
      if (callType == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      // Only reached when all five lookups returned a view.
      return new CutomCallNotificationBinding((LinearLayout) rootView, btnAnswer, btnDecline,
          callType, name, photo);
    }
    // Example: if btnAnswer and btnDecline exist but callType does not, this resolves
    // R.id.callType to its full resource name. name and photo are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
