/*
 * Binds one attachment row under a RelativeLayout root: a cross ImageView and an option-name
 * TextView. inflate builds the row and hands it to bind, or bind takes an existing row view. bind
 * finds both views once and keeps them in final fields, or throws a NullPointerException naming
 * the first id it could not find.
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

public final class AttachmentsRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView crossIV;

  @NonNull
  public final TextView tvOptionName;

  private AttachmentsRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView crossIV,
      @NonNull TextView tvOptionName) {
    this.rootView = rootView;
    this.crossIV = crossIV;
    this.tvOptionName = tvOptionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row itself is returned and cast in bind. Attaching by hand
    // means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.attachments_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentsRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.crossIV;
      // crossIV is checked before tvOptionName, so if both are absent the error names crossIV.
      ImageView crossIV = (ImageView) rootView.findViewById(id);
      if (crossIV == null) {
        break missingId;
      }

      id = R.id.tvOptionName;
      TextView tvOptionName = (TextView) rootView.findViewById(id);
      if (tvOptionName == null) {
        break missingId;
      }

      // The row's top view must be a RelativeLayout for this cast, or a ClassCastException is
      // thrown instead of the missing-view error.
      return new AttachmentsRowBinding((RelativeLayout) rootView, crossIV, tvOptionName);
    }
    // Resolves the failed id to its resource name, so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
