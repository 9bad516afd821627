/*
 * Wraps one inflated fragment_collection layout and keeps its LinearLayout root and eight child
 * views in final fields, so callers reach them without repeated lookups. Both inflate overloads
 * build the view tree and pass its root to bind. bind finds each child by id in a fixed order and
 * constructs an instance only after every lookup has succeeded. The first absent view ends the
 * lookups with a NullPointerException that names its id, so a partly filled binding is never
 * returned.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class FragmentCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvLayoutSearch;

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
  public final TextView tvNoArticle;

  /**
   * Private, so bind is the only path that creates an instance, and bind calls it only after all
   * eight lookups returned non-null views.
   */
  private FragmentCollectionBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cvLayoutSearch, @NonNull ImageView ivBackBtn,
      @NonNull RelativeLayout layoutSearch, @NonNull ProgressWheel progressBarSearch,
      @NonNull RecyclerView rvArticles, @NonNull RecyclerView rvCollections,
      @NonNull EditText searchView, @NonNull TextView tvNoArticle) {
    this.rootView = rootView;
    this.cvLayoutSearch = cvLayoutSearch;
    this.ivBackBtn = ivBackBtn;
    this.layoutSearch = layoutSearch;
    this.progressBarSearch = progressBarSearch;
    this.rvArticles = rvArticles;
    this.rvCollections = rvCollections;
    this.searchView = searchView;
    this.tvNoArticle = tvNoArticle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is not attached and gets no layout params resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build the root's
    // layout params from it. Attaching, when asked for, happens separately through addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in "id" for the error below.
    int id;
    missingId: {
      id = R.id.cvLayoutSearch;
      CardView cvLayoutSearch = rootView.findViewById(id);
      if (cvLayoutSearch == null) {
        break missingId;
      }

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

      // Example: if rvArticles is absent, the block is left here with id equal to R.id.rvArticles,
      // and the message becomes the prefix plus a name such as com.sydedex:id/rvArticles.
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

      // The layout's id is search_view, unlike the field name searchView, so renaming that id in
      // the layout must be matched on this line.
      id = R.id.search_view;
      EditText searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tvNoArticle;
      TextView tvNoArticle = rootView.findViewById(id);
      if (tvNoArticle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a LinearLayout. It is
      // reached only after all eight children are found.
      return new FragmentCollectionBinding((LinearLayout) rootView, cvLayoutSearch, ivBackBtn,
          layoutSearch, progressBarSearch, rvArticles, rvCollections, searchView, tvNoArticle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
