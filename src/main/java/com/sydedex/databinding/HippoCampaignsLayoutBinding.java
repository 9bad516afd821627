/*
 * Binds a campaigns screen layout: a LinearLayout root with an empty-state container, a toolbar, a
 * RecyclerView, a SwipeRefreshLayout and an error text. inflate builds the tree and hands it to
 * bind, which looks up each child by id. The toolbar's view is wrapped by
 * FuguLayoutToolbarLeftNewBinding.bind, so this binding holds another binding object rather than a
 * raw view there. Every field refers into the inflated hierarchy.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoCampaignsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llNoNotifications;

  /**
   * A nested binding built from the view with id my_toolbar, not that view itself.
   */
  @NonNull
  public final FuguLayoutToolbarLeftNewBinding myToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView titleError;

  private HippoCampaignsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llNoNotifications, @NonNull FuguLayoutToolbarLeftNewBinding myToolbar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView titleError) {
    this.rootView = rootView;
    this.llNoNotifications = llNoNotifications;
    this.myToolbar = myToolbar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.titleError = titleError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoCampaignsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoCampaignsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. Attaching happens only through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.hippo_campaigns_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoCampaignsLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.llNoNotifications;
      LinearLayout llNoNotifications = rootView.findViewById(id);
      if (llNoNotifications == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      // Looked up as a plain View; its typed children are resolved by the nested binding.
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // Runs only once the toolbar view exists. Any checks made inside that bind, and what happens
      // when they fail, belong to FuguLayoutToolbarLeftNewBinding.
      FuguLayoutToolbarLeftNewBinding binding_myToolbar = FuguLayoutToolbarLeftNewBinding.bind(myToolbar);

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.title_error;
      TextView titleError = rootView.findViewById(id);
      if (titleError == null) {
        break missingId;
      }

      // Unlike the other bindings here, no public field holds the root; it is reachable only
      // through getRoot().
      return new HippoCampaignsLayoutBinding((LinearLayout) rootView, llNoNotifications,
          binding_myToolbar, recyclerView, swipeRefresh, titleError);
    }
    // id names the last lookup attempted, so a missing swipe_refresh produces a message with that
    // id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
