/*
 * Wraps an inflated agent card layout in an object that holds typed references to its fifteen
 * public views, so callers reach them without repeated lookups. One of those views, llayout, is
 * the root itself. Either inflate overload builds the view tree from the layout resource and
 * passes it to bind. bind resolves every id and then creates the instance through the private
 * constructor. bind can also be called directly on a tree inflated elsewhere. The binding keeps no
 * other state; the views stay part of the hierarchy they were inflated into.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.RatingBarMenuFeedback;
import com.sydedex.utils.showmoretextview.ShowMoreTextView;

public final class HippoAgentSnapItamBinding implements ViewBinding {
  /**
   * Root of the tree handed to bind; getRoot returns it, and it is the same object as llayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShowMoreTextView agentDesc;

  @NonNull
  public final LinearLayout agentDescLayout;

  @NonNull
  public final AppCompatTextView agentName;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final View fakeView;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final RelativeLayout imageView;

  @NonNull
  public final ImageView info;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is always the same
   * object as getRoot().
   */
  @NonNull
  public final LinearLayout llayout;

  /**
   * This and ratingBar2 are two rating views of different types, a custom RatingBarMenuFeedback
   * and a platform RatingBar, each found under its own id.
   */
  @NonNull
  public final RatingBarMenuFeedback ratingBar;

  @NonNull
  public final RatingBar ratingBar2;

  @NonNull
  public final RelativeLayout starLayout;

  @NonNull
  public final TextView starText;

  @NonNull
  public final AppCompatImageView userImage;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling.
   */
  private HippoAgentSnapItamBinding(@NonNull LinearLayout rootView,
      @NonNull ShowMoreTextView agentDesc, @NonNull LinearLayout agentDescLayout,
      @NonNull AppCompatTextView agentName, @NonNull CardView cardView, @NonNull View fakeView,
      @NonNull RelativeLayout imageLayout, @NonNull RelativeLayout imageView, @NonNull ImageView info,
      @NonNull LinearLayout infoLayout, @NonNull LinearLayout llayout,
      @NonNull RatingBarMenuFeedback ratingBar, @NonNull RatingBar ratingBar2,
      @NonNull RelativeLayout starLayout, @NonNull TextView starText,
      @NonNull AppCompatImageView userImage) {
    this.rootView = rootView;
    this.agentDesc = agentDesc;
    this.agentDescLayout = agentDescLayout;
    this.agentName = agentName;
    this.cardView = cardView;
    this.fakeView = fakeView;
    this.imageLayout = imageLayout;
    this.imageView = imageView;
    this.info = info;
    this.infoLayout = infoLayout;
    this.llayout = llayout;
    this.ratingBar = ratingBar;
    this.ratingBar2 = ratingBar2;
    this.starLayout = starLayout;
    this.starText = starText;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static HippoAgentSnapItamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoAgentSnapItamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asked to attach, so parent only
    // shapes the layout params. The addView below does the attaching, and it needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.hippo_agent_snap_itam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoAgentSnapItamBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    // id always holds the last id tried, so after a break it names the missing view; if agentName
    // is absent, id equals R.id.agentName when control reaches the throw.
    missingId: {
      id = R.id.agentDesc;
      ShowMoreTextView agentDesc = rootView.findViewById(id);
      if (agentDesc == null) {
        break missingId;
      }

      id = R.id.agentDescLayout;
      LinearLayout agentDescLayout = rootView.findViewById(id);
      if (agentDescLayout == null) {
        break missingId;
      }

      id = R.id.agentName;
      AppCompatTextView agentName = rootView.findViewById(id);
      if (agentName == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.fakeView;
      View fakeView = rootView.findViewById(id);
      if (fakeView == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      RelativeLayout imageLayout = rootView.findViewById(id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      RelativeLayout imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      // The root itself fills this slot. If the layout's root is not a LinearLayout, the cast
      // throws ClassCastException instead of the NullPointerException below.
      LinearLayout llayout = (LinearLayout) rootView;

      id = R.id.rating_bar;
      RatingBarMenuFeedback ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingBar2;
      RatingBar ratingBar2 = rootView.findViewById(id);
      if (ratingBar2 == null) {
        break missingId;
      }

      id = R.id.starLayout;
      RelativeLayout starLayout = rootView.findViewById(id);
      if (starLayout == null) {
        break missingId;
      }

      id = R.id.starText;
      TextView starText = rootView.findViewById(id);
      if (starText == null) {
        break missingId;
      }

      id = R.id.userImage;
      AppCompatImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the rootView field.
      return new HippoAgentSnapItamBinding((LinearLayout) rootView, agentDesc, agentDescLayout,
          agentName, cardView, fakeView, imageLayout, imageView, info, infoLayout, llayout,
          ratingBar, ratingBar2, starLayout, starText, userImage);
    }
    // Turns the numeric id into its resource name, in the package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException carrying that name, so a layout that drops or renames a
    // view fails at bind time rather than at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
