/*
 * Binds a chat toolbar layout whose RelativeLayout root holds a back button, name and typing
 * texts, audio, video and history icons, a user image, a button row and a blank view. inflate
 * builds the tree and delegates to bind. bind finds each child by id in order and constructs the
 * binding only when all of them are present. The root is also exposed as myToolbar. All fields are
 * final references set once.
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
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoChatToolbarBinding implements ViewBinding {
  /**
   * Root of the bound tree; getRoot returns it typed as RelativeLayout.
   */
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
   * Not a separate child: bind stores the root here, so it is the same object as getRoot().
   */
  @NonNull
  public final RelativeLayout myToolbar;

  @NonNull
  public final TextView tvToolbarName;

  @NonNull
  public final ImageView userImage;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private HippoChatToolbarBinding(@NonNull RelativeLayout rootView, @NonNull View blankView,
      @NonNull TextView isTyping, @NonNull ImageView ivAudioView, @NonNull ImageView ivBackBtn,
      @NonNull ImageView ivHistoryView, @NonNull ImageView ivVideoView,
      @NonNull LinearLayout llBtn, @NonNull RelativeLayout myToolbar,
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
    this.tvToolbarName = tvToolbarName;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoChatToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoChatToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so on request and requires parent to be
    // non-null in that case.
    View root = inflater.inflate(R.layout.hippo_chat_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoChatToolbarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    // id is reassigned before each lookup, so after any break it holds the id that came back null.
    // A layout lacking ivVideoView reaches the throw with id equal to R.id.ivVideoView.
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

      // Cast of the root into myToolbar. A root of another type throws ClassCastException here
      // instead of breaking out, and id keeps R.id.llBtn during the cast.
      RelativeLayout myToolbar = (RelativeLayout) rootView;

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

      // The root is passed twice, as rootView and as myToolbar.
      return new HippoChatToolbarBinding((RelativeLayout) rootView, blankView, isTyping,
          ivAudioView, ivBackBtn, ivHistoryView, ivVideoView, llBtn, myToolbar, tvToolbarName,
          userImage);
    }
    // Resource name of the id that failed, used to build the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout missing any listed view fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
