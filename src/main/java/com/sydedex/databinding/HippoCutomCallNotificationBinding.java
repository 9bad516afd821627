/*
 * Binds the hippo_cutom_call_notification layout: a root LinearLayout with answer and decline
 * buttons, a name TextView and a photo ImageView. inflate builds the tree, optionally adds it to a
 * parent and calls bind. bind looks up the four children in a fixed order and throws on the first
 * one missing. The fields are final and set once, so a binding stays tied to the views it was
 * built from.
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

public final class HippoCutomCallNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAnswer;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView photo;

  private HippoCutomCallNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAnswer, @NonNull Button btnDecline, @NonNull TextView name,
      @NonNull ImageView photo) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnDecline = btnDecline;
    this.name = name;
    this.photo = photo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoCutomCallNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoCutomCallNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hippo_cutom_call_notification, parent, false);
    if (attachToParent) {
      // Added after inflating with attach disabled; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoCutomCallNotificationBinding bind(@NonNull View rootView) {
    int id;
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

      return new HippoCutomCallNotificationBinding((LinearLayout) rootView, btnAnswer, btnDecline,
          name, photo);
    }
    // The message carries the resource name of the missing ID; if only the decline button is
    // absent, it ends in btnDecline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
