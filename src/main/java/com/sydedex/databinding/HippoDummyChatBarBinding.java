/*
 * Binds the hippo_dummy_chat_bar layout, a LinearLayout holding a CardView message area, an
 * EditText, attachment and send ImageViews and a ProgressBar. inflate produces the tree and passes
 * it to bind. bind resolves the five children by ID in order, recording each ID before its lookup
 * so that a null result can be reported by resource name. Callers with an inflated view can call
 * bind directly, and getRoot returns the same LinearLayout the fields were looked up under.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoDummyChatBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvTypeMessage;

  @NonNull
  public final EditText etMsg;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final ProgressBar pbSendingImage;

  private HippoDummyChatBarBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cvTypeMessage, @NonNull EditText etMsg, @NonNull ImageView ivAttachment,
      @NonNull ImageView ivSend, @NonNull ProgressBar pbSendingImage) {
    this.rootView = rootView;
    this.cvTypeMessage = cvTypeMessage;
    this.etMsg = etMsg;
    this.ivAttachment = ivAttachment;
    this.ivSend = ivSend;
    this.pbSendingImage = pbSendingImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoDummyChatBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoDummyChatBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the chat bar root, which bind needs;
    // attachToParent is honoured by the addView below.
    View root = inflater.inflate(R.layout.hippo_dummy_chat_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoDummyChatBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cvTypeMessage;
      CardView cvTypeMessage = rootView.findViewById(id);
      if (cvTypeMessage == null) {
        break missingId;
      }

      id = R.id.etMsg;
      // Must resolve to an EditText or a subclass; a different class throws ClassCastException at
      // this assignment.
      EditText etMsg = rootView.findViewById(id);
      if (etMsg == null) {
        break missingId;
      }

      id = R.id.ivAttachment;
      ImageView ivAttachment = rootView.findViewById(id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.ivSend;
      ImageView ivSend = rootView.findViewById(id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.pbSendingImage;
      ProgressBar pbSendingImage = rootView.findViewById(id);
      if (pbSendingImage == null) {
        break missingId;
      }

      return new HippoDummyChatBarBinding((LinearLayout) rootView, cvTypeMessage, etMsg,
          ivAttachment, ivSend, pbSendingImage);
    }
    // Only reached through a break, with id set to the first of the five IDs that found no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
