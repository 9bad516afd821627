/*
 * Binds the channel pager layout, which has a toolbar wrapped in its own
 * HippoLayoutToolbarHomeBinding, a CustomViewPager and the socket_disconnect_LL container. bind
 * resolves them in that order under a LinearLayout root. It wraps the toolbar view before moving
 * on and throws an exception naming the first id it could not find.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.CustomViewPager;

public final class FragmentChannelPagerBinding implements ViewBinding {
  /**
   * bind casts the passed root to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested toolbar binding rather than the toolbar view itself.
   */
  @NonNull
  public final HippoLayoutToolbarHomeBinding myToolbar;

  @NonNull
  public final CustomViewPager pagerView;

  @NonNull
  public final LinearLayout socketDisconnectLL;

  private FragmentChannelPagerBinding(@NonNull LinearLayout rootView,
      @NonNull HippoLayoutToolbarHomeBinding myToolbar, @NonNull CustomViewPager pagerView,
      @NonNull LinearLayout socketDisconnectLL) {
    this.rootView = rootView;
    this.myToolbar = myToolbar;
    this.pagerView = pagerView;
    this.socketDisconnectLL = socketDisconnectLL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The view is added to it by hand
    // afterwards when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_channel_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelPagerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.my_toolbar;
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // Wrapped before pagerView is looked up. If the nested bind throws, pagerView and
      // socket_disconnect_LL are never checked.
      HippoLayoutToolbarHomeBinding binding_myToolbar = HippoLayoutToolbarHomeBinding.bind(myToolbar);

      id = R.id.pagerView;
      CustomViewPager pagerView = rootView.findViewById(id);
      if (pagerView == null) {
        break missingId;
      }

      id = R.id.socket_disconnect_LL;
      LinearLayout socketDisconnectLL = rootView.findViewById(id);
      if (socketDisconnectLL == null) {
        break missingId;
      }

      // Reached only when the toolbar, the pager and the container were all found.
      return new FragmentChannelPagerBinding((LinearLayout) rootView, binding_myToolbar, pagerView,
          socketDisconnectLL);
    }
    // Example: if my_toolbar and pagerView resolve but socket_disconnect_LL does not, id is
    // R.id.socket_disconnect_LL. Its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
