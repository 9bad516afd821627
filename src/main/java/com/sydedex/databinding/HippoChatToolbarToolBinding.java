/*
 * Binds the chat toolbar layout variant that also contains an appcompat Toolbar. Besides that
 * Toolbar, it exposes the same back, name, typing, audio, video, history, image, button-row and
 * blank views as the plain chat toolbar binding. inflate builds the view tree and passes it to
 * bind. bind resolves every id in sequence and creates the instance only if none is missing;
 * otherwise it reports the first absent id. The RelativeLayout root is kept both privately and as
 * myToolbar.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoChatToolbarToolBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View blankView;

  @NonNull
  public final TextView isTyping;

  @NonNull
  public final ImageView ivAudioView;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final ImageView ivHistoryView;

  @NonNull
  public final ImageView ivVideoView;

  @NonNull
  public final LinearLayout llBtn;

  /**
   * Same object as the root; filled by a cast, not found by id.
   */
  @NonNull
  public final RelativeLayout myToolbar;

  /**
   * The only view this binding has beyond the plain chat toolbar binding; found under
   * R.id.toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvToolbarName;

  @NonNull
  public final ImageView userImage;

  /**
   * Private; reached only from bind once all twelve references are known to be non-null.
   */
  private HippoChatToolbarToolBinding(@NonNull RelativeLayout rootView, @NonNull View blankView,
      @NonNull TextView isTyping, @NonNull ImageView ivAudioView, @NonNull ImageView ivBackBtn,
      @NonNull ImageView ivHistoryView, @NonNull ImageView ivVideoView,
      @NonNull LinearLayout llBtn, @NonNull RelativeLayout myToolbar, @NonNull Toolbar toolbar,
      @NonNull TextView tvToolbarName, @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.blankView = blankView;
    this.isTyping = isTyping;
    this.ivAudioView = ivAudioView;
    this.ivBackBtn = ivBackBtn;
    this.ivHistoryView = ivHistoryView;
    this.ivVideoView = ivVideoView;
    this.llBtn = llBtn;
    this.myToolbar = myToolbar;
    this.toolbar = toolbar;
    this.tvToolbarName = tvToolbarName;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoChatToolbarToolBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoChatToolbarToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below rather than by the inflater; when it is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.hippo_chat_toolbar_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoChatToolbarToolBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    // Lookups run in field order. The first null breaks out with id still set to that view's id,
    // so later views are never checked; a tree missing both toolbar and user_image reports
    // toolbar.
    missingId: {
      id = R.id.blankView;
      View blankView = rootView.findViewById(id);
      if (blankView == null) {
        break missingId;
      }

      id = R.id.is_typing;
      TextView isTyping = rootView.findViewById(id);
      if (isTyping == null) {
        break missingId;
      }

      id = R.id.ivAudioView;
      ImageView ivAudioView = rootView.findViewById(id);
      if (ivAudioView == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = rootView.findViewById(id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.ivHistoryView;
      ImageView ivHistoryView = rootView.findViewById(id);
      if (ivHistoryView == null) {
        break missingId;
      }

      id = R.id.ivVideoView;
      ImageView ivVideoView = rootView.findViewById(id);
      if (ivVideoView == null) {
        break missingId;
      }

      id = R.id.llBtn;
      LinearLayout llBtn = rootView.findViewById(id);
      if (llBtn == null) {
        break missingId;
      }

      // The root is cast, not searched for. The cast sits between the llBtn and toolbar lookups,
      // and id is not changed by it.
      RelativeLayout myToolbar = (RelativeLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_name;
      TextView tvToolbarName = rootView.findViewById(id);
      if (tvToolbarName == null) {
        break missingId;
      }

      id = R.id.user_image;
      ImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      // All twelve references exist at this point; the root fills both rootView and myToolbar.
      return new HippoChatToolbarToolBinding((RelativeLayout) rootView, blankView, isTyping,
          ivAudioView, ivBackBtn, ivHistoryView, ivVideoView, llBtn, myToolbar, toolbar,
          tvToolbarName, userImage);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means the layout resource lacks a view that this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
