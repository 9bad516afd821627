/*
 * Binds the cancel bottom-sheet layout to fields for its title, its description and the hippoYes
 * and hippoNo buttons. inflate builds the view tree and passes it to bind. bind checks all four
 * children in a fixed order and either builds the holder or throws an exception naming the first
 * id it could not find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class CancelBottomSheetBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button hippoNo;

  @NonNull
  public final Button hippoYes;

  @NonNull
  public final TextView title;

  private CancelBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
      @NonNull Button hippoNo, @NonNull Button hippoYes, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.hippoNo = hippoNo;
    this.hippoYes = hippoYes;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CancelBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Adding to the parent happens
    // separately, so bind receives the layout root, not the container.
    View root = inflater.inflate(R.layout.cancel_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancelBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // findViewById searches the root and all of its descendants, so these views may sit at any
    // depth in the layout.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.hippo_no;
      Button hippoNo = rootView.findViewById(id);
      if (hippoNo == null) {
        break missingId;
      }

      id = R.id.hippo_yes;
      Button hippoYes = rootView.findViewById(id);
      if (hippoYes == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new CancelBottomSheetBinding((LinearLayout) rootView, description, hippoNo, hippoYes,
          title);
    }
    // Example: if description is present but hippo_no is absent, id is R.id.hippo_no and its full
    // resource name is appended to the message. hippo_yes and title are then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
