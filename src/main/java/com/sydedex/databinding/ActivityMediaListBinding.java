/*
 * Binds the views of the shared-media list screen under a RelativeLayout root: a toolbar wrapped
 * in its own nested binding, a no-data text, a progress bar and a RecyclerView. Callers either
 * call inflate, which builds the layout and passes the new tree to bind, or call bind on a tree
 * they already have. bind looks up each view once and keeps it in a final field, so screen code
 * reads the fields instead of repeating findViewById. If any view is absent, bind throws instead
 * of returning a partly filled object.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class ActivityMediaListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FuguLayoutToolbarCenterBinding myToolbar;

  @NonNull
  public final TextView noDataFound;

  @NonNull
  public final ProgressBar progressPB;

  @NonNull
  public final RecyclerView sharedMediaRV;

  /**
   * Private, so an instance only comes from bind, after every view has been found to be non-null.
   */
  private ActivityMediaListBinding(@NonNull RelativeLayout rootView,
      @NonNull FuguLayoutToolbarCenterBinding myToolbar, @NonNull TextView noDataFound,
      @NonNull ProgressBar progressPB, @NonNull RecyclerView sharedMediaRV) {
    this.rootView = rootView;
    this.myToolbar = myToolbar;
    this.noDataFound = noDataFound;
    this.progressPB = progressPB;
    this.sharedMediaRV = sharedMediaRV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind casts, while
    // parent still supplies layout params. Attaching is then done by hand, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_media_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.my_toolbar;
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so its children are resolved by that layout's own bind,
      // which can throw for its own missing views before noDataFound is checked.
      FuguLayoutToolbarCenterBinding binding_myToolbar = FuguLayoutToolbarCenterBinding.bind(myToolbar);

      id = R.id.noDataFound;
      TextView noDataFound = (TextView) rootView.findViewById(id);
      if (noDataFound == null) {
        break missingId;
      }

      id = R.id.progressPB;
      ProgressBar progressPB = (ProgressBar) rootView.findViewById(id);
      if (progressPB == null) {
        break missingId;
      }

      id = R.id.sharedMediaRV;
      RecyclerView sharedMediaRV = (RecyclerView) rootView.findViewById(id);
      if (sharedMediaRV == null) {
        break missingId;
      }

      return new ActivityMediaListBinding((RelativeLayout) rootView, binding_myToolbar, noDataFound,
          progressPB, sharedMediaRV);
    }
    // id still holds the last id tried, so if progressPB is absent the message carries that id's
    // resource name. Lookups run in field order, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
