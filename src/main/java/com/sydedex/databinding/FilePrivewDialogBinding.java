/*
 * Gives typed access to the file preview dialog layout. It holds a caption EditText and its
 * captionrl container, the filenameTV and ivImage views, ivSend and ivSendBtn, the tvCross text
 * and the rvattachmentTagged RecyclerView. inflate creates the layout and always ends in bind.
 * bind finds the eight children in a fixed order and either returns one holder with all of them or
 * throws naming the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class FilePrivewDialogBinding implements ViewBinding {
  /**
   * bind casts the passed root to RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText captionET;

  @NonNull
  public final RelativeLayout captionrl;

  @NonNull
  public final TextView filenameTV;

  @NonNull
  public final ImageView ivImage;

  /**
   * Typed as RelativeLayout, while ivSendBtn is the ImageView, so callers cannot treat this field
   * as an image.
   */
  @NonNull
  public final RelativeLayout ivSend;

  @NonNull
  public final ImageView ivSendBtn;

  /**
   * bind only locates this list; nothing in this class sets an adapter or a layout manager on it.
   */
  @NonNull
  public final RecyclerView rvattachmentTagged;

  @NonNull
  public final TextView tvCross;

  private FilePrivewDialogBinding(@NonNull RelativeLayout rootView, @NonNull EditText captionET,
      @NonNull RelativeLayout captionrl, @NonNull TextView filenameTV, @NonNull ImageView ivImage,
      @NonNull RelativeLayout ivSend, @NonNull ImageView ivSendBtn,
      @NonNull RecyclerView rvattachmentTagged, @NonNull TextView tvCross) {
    this.rootView = rootView;
    this.captionET = captionET;
    this.captionrl = captionrl;
    this.filenameTV = filenameTV;
    this.ivImage = ivImage;
    this.ivSend = ivSend;
    this.ivSendBtn = ivSendBtn;
    this.rvattachmentTagged = rvattachmentTagged;
    this.tvCross = tvCross;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePrivewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePrivewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Adding to it is done below and
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.file_privew_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePrivewDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // The order of these lookups decides which id is reported when several are absent, because id
    // always holds the latest one tried.
    missingId: {
      id = R.id.captionET;
      EditText captionET = rootView.findViewById(id);
      if (captionET == null) {
        break missingId;
      }

      id = R.id.captionrl;
      RelativeLayout captionrl = rootView.findViewById(id);
      if (captionrl == null) {
        break missingId;
      }

      id = R.id.filenameTV;
      TextView filenameTV = rootView.findViewById(id);
      if (filenameTV == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // The ivSend id is looked up as a RelativeLayout, so a different view type under this id
      // would fail the assignment with a ClassCastException.
      id = R.id.ivSend;
      RelativeLayout ivSend = rootView.findViewById(id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.ivSendBtn;
      ImageView ivSendBtn = rootView.findViewById(id);
      if (ivSendBtn == null) {
        break missingId;
      }

      id = R.id.rvattachmentTagged;
      RecyclerView rvattachmentTagged = rootView.findViewById(id);
      if (rvattachmentTagged == null) {
        break missingId;
      }

      id = R.id.tvCross;
      TextView tvCross = rootView.findViewById(id);
      if (tvCross == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned a view.
      return new FilePrivewDialogBinding((RelativeLayout) rootView, captionET, captionrl,
          filenameTV, ivImage, ivSend, ivSendBtn, rvattachmentTagged, tvCross);
    }
    // Example: if captionET, captionrl and filenameTV resolve but ivImage does not, id is
    // R.id.ivImage. Its full resource name goes into the message, and ivSend and the later ids are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
