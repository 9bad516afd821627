/*
 * Holds typed references to the views of the hippo_item_quick_replay layout, rooted at a
 * LinearLayout. Both inflate overloads create the tree and delegate to bind. bind finds the
 * RecyclerView and the title text by ID and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoItemQuickReplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listQr;

  @NonNull
  public final TextView titleViewText;

  private HippoItemQuickReplayBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listQr, @NonNull TextView titleViewText) {
    this.rootView = rootView;
    this.listQr = listQr;
    this.titleViewText = titleViewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoItemQuickReplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoItemQuickReplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false for attaching, and the addView below attaches instead. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.hippo_item_quick_replay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoItemQuickReplayBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets a break carry the absent ID out of the block. list_qr is
    // checked first, so it is reported if both views are missing.
    missingId: {
      id = R.id.list_qr;
      RecyclerView listQr = (RecyclerView) rootView.findViewById(id);
      if (listQr == null) {
        break missingId;
      }

      id = R.id.title_view_text;
      TextView titleViewText = (TextView) rootView.findViewById(id);
      if (titleViewText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new HippoItemQuickReplayBinding((LinearLayout) rootView, listQr, titleViewText);
    }
    // getResourceName turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
