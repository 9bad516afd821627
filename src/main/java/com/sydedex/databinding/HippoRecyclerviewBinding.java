/*
 * Holds direct references to the views of the hippo_recyclerview layout: a RecyclerView, a text
 * view, two RelativeLayouts and an included card exposed as its own nested binding. The inflate
 * overloads build the tree and pass its root to bind. bind resolves the ids in a fixed order,
 * wraps the include and calls the private constructor. If a required view is missing, bind throws
 * and returns no object.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoRecyclerviewBinding implements ViewBinding {
  /**
   * The outer RelativeLayout returned by getRoot; cardLayout, fallbackLayout and the others are
   * found within it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cardLayout;

  /**
   * A nested binding for the included card, so callers reach the card's own views through its
   * fields.
   */
  @NonNull
  public final HippoAgentSnapItamBinding cardview;

  @NonNull
  public final RelativeLayout fallbackLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvAssignment;

  private HippoRecyclerviewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cardLayout, @NonNull HippoAgentSnapItamBinding cardview,
      @NonNull RelativeLayout fallbackLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvAssignment) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
    this.cardview = cardview;
    this.fallbackLayout = fallbackLayout;
    this.recyclerView = recyclerView;
    this.tvAssignment = tvAssignment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout's own root; the addView that
    // follows needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.hippo_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoRecyclerviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id on the first missing view. If
    // cardLayout exists but the cardview include does not, the message names cardview.
    missingId: {
      id = R.id.cardLayout;
      RelativeLayout cardLayout = rootView.findViewById(id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.cardview;
      // Found as a plain View to show the include is present, then handed to
      // HippoAgentSnapItamBinding.bind. An exception from that call leaves this method directly.
      View cardview = rootView.findViewById(id);
      if (cardview == null) {
        break missingId;
      }
      HippoAgentSnapItamBinding binding_cardview = HippoAgentSnapItamBinding.bind(cardview);

      id = R.id.fallbackLayout;
      RelativeLayout fallbackLayout = rootView.findViewById(id);
      if (fallbackLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvAssignment;
      TextView tvAssignment = rootView.findViewById(id);
      if (tvAssignment == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root and throws ClassCastException for any other type.
      return new HippoRecyclerviewBinding((RelativeLayout) rootView, cardLayout, binding_cardview,
          fallbackLayout, recyclerView, tvAssignment);
    }
    // Reached only through a break; the id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
