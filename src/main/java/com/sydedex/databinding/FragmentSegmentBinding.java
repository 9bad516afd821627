/*
 * Holds the LinearLayout root of an inflated fragment_segment layout and eight of its descendant
 * views, among them two RecyclerViews, an EditText and two TextViews. inflate builds the view tree
 * and delegates to bind. bind resolves each child by id before calling the private constructor, so
 * every field is set and non-null in any instance it returns. A missing child stops construction
 * with a NullPointerException carrying that child's resource name.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class FragmentSegmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final RelativeLayout layoutSearch;

  @NonNull
  public final ProgressWheel progressBarSearch;

  @NonNull
  public final RecyclerView rvArticles;

  @NonNull
  public final RecyclerView rvCollections;

  @NonNull
  public final EditText searchView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only from bind, after each argument has been checked against null.
   */
  private FragmentSegmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBackBtn,
      @NonNull RelativeLayout layoutSearch, @NonNull ProgressWheel progressBarSearch,
      @NonNull RecyclerView rvArticles, @NonNull RecyclerView rvCollections,
      @NonNull EditText searchView, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBackBtn = ivBackBtn;
    this.layoutSearch = layoutSearch;
    this.progressBarSearch = progressBarSearch;
    this.rvArticles = rvArticles;
    this.rvCollections = rvCollections;
    this.searchView = searchView;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is returned on its own with no
    // container to resolve its layout attributes against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still yields layout params suited to parent.
    // addView below then attaches the root only when attachToParent is true, which therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSegmentBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in "id" for the error below.
    int id;
    missingId: {
      // The ids are checked in field order. If both ivBackBtn and tvTitle were missing, only
      // R.id.ivBackBtn would be reported, because the first failure ends the block.
      id = R.id.ivBackBtn;
      ImageView ivBackBtn = rootView.findViewById(id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.layoutSearch;
      RelativeLayout layoutSearch = rootView.findViewById(id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.progressBarSearch;
      ProgressWheel progressBarSearch = rootView.findViewById(id);
      if (progressBarSearch == null) {
        break missingId;
      }

      id = R.id.rvArticles;
      RecyclerView rvArticles = rootView.findViewById(id);
      if (rvArticles == null) {
        break missingId;
      }

      id = R.id.rvCollections;
      RecyclerView rvCollections = rootView.findViewById(id);
      if (rvCollections == null) {
        break missingId;
      }

      // The id in the layout is search_view although the field is named searchView.
      id = R.id.search_view;
      EditText searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child lookup has succeeded. A root
      // of another type therefore fails with ClassCastException rather than with the missing-view
      // error.
      return new FragmentSegmentBinding((LinearLayout) rootView, ivBackBtn, layoutSearch,
          progressBarSearch, rvArticles, rvCollections, searchView, tvDescription, tvTitle);
    }
    // getResourceName maps the numeric id back to its package:type/entry name, for example
    // com.sydedex:id/tvTitle when tvTitle is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
