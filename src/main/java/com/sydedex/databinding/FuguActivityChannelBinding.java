/*
 * Keeps the RelativeLayout root of the fugu_activity_channel layout and a final field for each
 * required child view: eleven are found by id, plus rlRoot, which is the root itself. Callers
 * either inflate through one of the two overloads, both of which end in bind, or pass an existing
 * root straight to bind. bind looks up the children in declaration order and calls the private
 * constructor only when all are present. Otherwise it throws a NullPointerException naming the
 * first absent id.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.FloatingActionButtonExpandable;

public final class FuguActivityChannelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButtonExpandable createBtn;

  @NonNull
  public final LinearLayout llInternet;

  @NonNull
  public final LinearLayout llNoConversation;

  @NonNull
  public final Button noChatBtn;

  @NonNull
  public final TextView noConversationTextView;

  /**
   * Same object as rootView, exposed publicly under this name while rootView stays private.
   */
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
   * Private. bind supplies every argument after null checks and passes the root twice, once as
   * rootView and once as rlRoot.
   */
  private FuguActivityChannelBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButtonExpandable createBtn, @NonNull LinearLayout llInternet,
      @NonNull LinearLayout llNoConversation, @NonNull Button noChatBtn,
      @NonNull TextView noConversationTextView, @NonNull RelativeLayout rlRoot,
      @NonNull RecyclerView rvChannels, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvNewConversation, @NonNull TextView tvNoInternet,
      @NonNull TextView tvPoweredBy, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.createBtn = createBtn;
    this.llInternet = llInternet;
    this.llNoConversation = llNoConversation;
    this.noChatBtn = noChatBtn;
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
  public static FuguActivityChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root comes back unattached, with no parent to derive
    // layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FuguActivityChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater. The root is added through addView instead,
    // which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fugu_activity_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuguActivityChannelBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in "id" for the error below.
    int id;
    missingId: {
      // createBtn is typed as FloatingActionButtonExpandable here, so a layout that declares a
      // different view type under this id fails when the lookup result is assigned.
      id = R.id.createBtn;
      FloatingActionButtonExpandable createBtn = rootView.findViewById(id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.llInternet;
      LinearLayout llInternet = rootView.findViewById(id);
      if (llInternet == null) {
        break missingId;
      }

      id = R.id.llNoConversation;
      LinearLayout llNoConversation = rootView.findViewById(id);
      if (llNoConversation == null) {
        break missingId;
      }

      id = R.id.noChatBtn;
      Button noChatBtn = rootView.findViewById(id);
      if (noChatBtn == null) {
        break missingId;
      }

      id = R.id.noConversationTextView;
      TextView noConversationTextView = rootView.findViewById(id);
      if (noConversationTextView == null) {
        break missingId;
      }

      // No lookup or null check is needed because rlRoot is the root itself, cast to
      // RelativeLayout. id is not updated here, and a root of the wrong type fails with
      // ClassCastException instead of the missing-view error.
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

      // Example: with every other view present and tvStatus absent, the block exits here and the
      // message ends in a name such as com.sydedex:id/tvStatus.
      id = R.id.tvStatus;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      return new FuguActivityChannelBinding((RelativeLayout) rootView, createBtn, llInternet,
          llNoConversation, noChatBtn, noConversationTextView, rlRoot, rvChannels, swipeRefresh,
          tvNewConversation, tvNoInternet, tvPoweredBy, tvStatus);
    }
    // Reached only through a break, since a successful bind returns inside the block, so id here
    // always holds the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
