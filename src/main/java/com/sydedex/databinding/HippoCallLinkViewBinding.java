/*
 * Binds a call-link layout: a LinearLayout root with a business-name text and a header text.
 * inflate builds the tree and passes it to bind. bind finds both texts by id, reuses the root as
 * callLinkView and constructs the instance, or throws naming the first id it could not find.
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

public final class HippoCallLinkViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView businessNameTV;

  /**
   * Same object as getRoot(); bind casts the root into it.
   */
  @NonNull
  public final LinearLayout callLinkView;

  @NonNull
  public final TextView header;

  private HippoCallLinkViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView businessNameTV, @NonNull LinearLayout callLinkView,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.businessNameTV = businessNameTV;
    this.callLinkView = callLinkView;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoCallLinkViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoCallLinkViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the optional addView below is the only place the root joins parent, which
    // must be non-null when attaching.
    View root = inflater.inflate(R.layout.hippo_call_link_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoCallLinkViewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.businessNameTV;
      TextView businessNameTV = rootView.findViewById(id);
      if (businessNameTV == null) {
        break missingId;
      }

      // Taken from the root without a lookup, between the two id checks. If this cast fails, the
      // error is a ClassCastException while id still holds R.id.businessNameTV.
      LinearLayout callLinkView = (LinearLayout) rootView;

      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      return new HippoCallLinkViewBinding((LinearLayout) rootView, businessNameTV, callLinkView,
          header);
    }
    // Maps the failed id to its resource name, so a missing header yields a message naming the
    // header id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
