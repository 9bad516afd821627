/*
 * Binds the hippo_custom_loading_list_item layout, a LinearLayout holding a ProgressWheel from
 * com.sydedex.utils.loadingBox and a TextView for loading text. inflate creates the tree and calls
 * bind. bind finds both children by ID and returns the wrapper, or throws NullPointerException
 * naming the first ID it could not find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class HippoCustomLoadingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressWheel progressWheel;

  @NonNull
  public final TextView tvLoadingText;

  private HippoCustomLoadingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressWheel progressWheel, @NonNull TextView tvLoadingText) {
    this.rootView = rootView;
    this.progressWheel = progressWheel;
    this.tvLoadingText = tvLoadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoCustomLoadingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoCustomLoadingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below rather than by the inflater, and
    // that call needs a non-null parent.
    View root = inflater.inflate(R.layout.hippo_custom_loading_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoCustomLoadingListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_wheel;
      // The view under this ID must be a ProgressWheel or a subclass; any other class makes this
      // assignment throw ClassCastException.
      ProgressWheel progressWheel = rootView.findViewById(id);
      if (progressWheel == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = rootView.findViewById(id);
      if (tvLoadingText == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new HippoCustomLoadingListItemBinding((LinearLayout) rootView, progressWheel,
          tvLoadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
