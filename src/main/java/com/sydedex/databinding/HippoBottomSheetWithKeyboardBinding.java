/*
 * Binds the keyboard variant of the bottom-sheet layout. It exposes the same root, RecyclerView
 * and bottom view as the plain bottom-sheet binding but inflates a different layout resource.
 * inflate creates the tree and delegates to bind, which checks each id and builds the instance.
 * The result holds only references to views that belong to the inflated hierarchy.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoBottomSheetWithKeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Alias of rootView, filled by casting the root instead of searching by id.
   */
  @NonNull
  public final LinearLayout dialog;

  @NonNull
  public final RecyclerView rvAttachment;

  @NonNull
  public final View viewBottom;

  private HippoBottomSheetWithKeyboardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialog, @NonNull RecyclerView rvAttachment, @NonNull View viewBottom) {
    this.rootView = rootView;
    this.dialog = dialog;
    this.rvAttachment = rvAttachment;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoBottomSheetWithKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoBottomSheetWithKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater give the root layout params
    // for that parent without adding it. addView then attaches only on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.hippo_bottom_sheet_with_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoBottomSheetWithKeyboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    missingId: {
      LinearLayout dialog = (LinearLayout) rootView;

      id = R.id.rvAttachment;
      RecyclerView rvAttachment = rootView.findViewById(id);
      if (rvAttachment == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = rootView.findViewById(id);
      if (viewBottom == null) {
        break missingId;
      }

      // Reached only after both lookups found a view.
      return new HippoBottomSheetWithKeyboardBinding((LinearLayout) rootView, dialog, rvAttachment,
          viewBottom);
    }
    // If rvAttachment is missing, id is still R.id.rvAttachment here, so the message names that
    // view and the viewBottom lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
