/*
 * Binds the hippo_default_file_item layout, a RelativeLayout root with a file icon ImageView and a
 * title TextView. Both inflate overloads end in bind. bind resolves the two children by ID and
 * returns the wrapper, or throws NullPointerException naming the first missing one.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoDefaultFileItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icFile;

  @NonNull
  public final TextView tvFileTitle;

  private HippoDefaultFileItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icFile,
      @NonNull TextView tvFileTitle) {
    this.rootView = rootView;
    this.icFile = icFile;
    this.tvFileTitle = tvFileTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoDefaultFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoDefaultFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create layout params that fit that container; attachment
    // itself waits for the check below.
    View root = inflater.inflate(R.layout.hippo_default_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoDefaultFileItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is looked up first, so a layout missing both views reports ic_file.
      id = R.id.ic_file;
      ImageView icFile = rootView.findViewById(id);
      if (icFile == null) {
        break missingId;
      }

      id = R.id.tv_file_title;
      TextView tvFileTitle = rootView.findViewById(id);
      if (tvFileTitle == null) {
        break missingId;
      }

      // The cast requires the passed view to be a RelativeLayout; otherwise it throws
      // ClassCastException.
      return new HippoDefaultFileItemBinding((RelativeLayout) rootView, icFile, tvFileTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
