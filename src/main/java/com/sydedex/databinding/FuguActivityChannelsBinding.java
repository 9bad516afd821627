/*
 * Binds the fugu_activity_channels layout: a RelativeLayout root, rlRoot as a second reference to
 * that root, and children found under eleven ids. One of those ids is an included toolbar, which
 * is exposed as its own FuguLayoutToolbarCenterBinding rather than as a view. inflate produces the
 * tree and passes its root to bind, which checks each id in declaration order and builds an
 * instance only when nothing is missing. The toolbar view is handed to
 * FuguLayoutToolbarCenterBinding.bind before the remaining lookups continue.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class FuguActivityChannelsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button createBtn;

  @NonNull
  public final LinearLayout llInternet;

  @NonNull
  public final ImageView llNoConversation;

  /**
   * Holds the binding built from the view found under R.id.my_toolbar, so the toolbar's children
   * are reached through it rather than looked up here.
   */
  @NonNull
  public final FuguLayoutToolbarCenterBinding myToolbar;

  @NonNull
  public final TextView noConversationTextView;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvNewConversation;

  @NonNull
  public final TextView tvNoInternet;

  @NonNull
  public final TextView tvPoweredBy;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private. bind supplies all arguments and passes the root once as rootView and again as rlRoot.
   */
  private FuguActivityChannelsBinding(@NonNull RelativeLayout rootView, @NonNull Button createBtn,
      @NonNull LinearLayout llInternet, @NonNull ImageView llNoConversation,
      @NonNull FuguLayoutToolbarCenterBinding myToolbar,
      @NonNull TextView noConversationTextView, @NonNull RelativeLayout rlRoot,
      @NonNull RecyclerView rvChannels, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvNewConversation, @NonNull TextView tvNoInternet,
      @NonNull TextView tvPoweredBy, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.createBtn = createBtn;
    this.llInternet = llInternet;
    this.llNoConversation = llNoConversation;
    this.myToolbar = myToolbar;
    this.noConversationTextView = noConversationTextView;
    this.rlRoot = rlRoot;
    this.rvChannels = rvChannels;
    this.swipeRefresh = swipeRefresh;
    this.tvNewConversation = tvNewConversation;
    this.tvNoInternet = tvNoInternet;
    this.tvPoweredBy = tvPoweredBy;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuguActivityChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FuguActivityChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent but never attaches, so layout params come from parent while
    // attachment happens only through addView. That call needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fugu_activity_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuguActivityChannelsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in "id" for the error below.
    int id;
    missingId: {
      id = R.id.createBtn;
      Button createBtn = rootView.findViewById(id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.llInternet;
      LinearLayout llInternet = rootView.findViewById(id);
      if (llInternet == null) {
        break missingId;
      }

      id = R.id.llNoConversation;
      ImageView llNoConversation = rootView.findViewById(id);
      if (llNoConversation == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      // Found as a plain View first, so that a missing toolbar is reported with the my_toolbar id
      // through the same error path as every other child.
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // Runs only once the toolbar view exists, and before the later lookups. The toolbar's
      // binding is therefore built even if a view checked after it turns out to be missing.
      FuguLayoutToolbarCenterBinding binding_myToolbar = FuguLayoutToolbarCenterBinding.bind(myToolbar);

      id = R.id.noConversationTextView;
      TextView noConversationTextView = rootView.findViewById(id);
      if (noConversationTextView == null) {
        break missingId;
      }

      // A cast with no lookup, so this step cannot break out of the block and leaves id unchanged.
      RelativeLayout rlRoot = (RelativeLayout) rootView;

      id = R.id.rvChannels;
      RecyclerView rvChannels = rootView.findViewById(id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvNewConversation;
      TextView tvNewConversation = rootView.findViewById(id);
      if (tvNewConversation == null) {
        break missingId;
      }

      id = R.id.tvNoInternet;
      TextView tvNoInternet = rootView.findViewById(id);
      if (tvNoInternet == null) {
        break missingId;
      }

      id = R.id.tvPoweredBy;
      TextView tvPoweredBy = rootView.findViewById(id);
      if (tvPoweredBy == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      // binding_myToolbar is passed in place of the raw toolbar view, which is not stored.
      return new FuguActivityChannelsBinding((RelativeLayout) rootView, createBtn, llInternet,
          llNoConversation, binding_myToolbar, noConversationTextView, rlRoot, rvChannels,
          swipeRefresh, tvNewConversation, tvNoInternet, tvPoweredBy, tvStatus);
    }
    // Example: if swipeRefresh is absent, the message is the prefix plus a name such as
    // com.sydedex:id/swipeRefresh, and none of the views after it are looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
