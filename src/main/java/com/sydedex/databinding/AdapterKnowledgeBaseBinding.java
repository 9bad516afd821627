/*
 * Binds a knowledge-base collection item: title, description and article-count texts and a nested
 * RecyclerView, with the LinearLayout root also exposed as llCollection. inflate creates the item
 * and defers to bind, which finds the four child views in a fixed order. It keeps them in final
 * fields or throws a NullPointerException naming the first missing id.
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
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class AdapterKnowledgeBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCollection;

  @NonNull
  public final RecyclerView rvArticles;

  @NonNull
  public final TextView tvArticleCount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private AdapterKnowledgeBaseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCollection, @NonNull RecyclerView rvArticles,
      @NonNull TextView tvArticleCount, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.llCollection = llCollection;
    this.rvArticles = rvArticles;
    this.tvArticleCount = tvArticleCount;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the item's LinearLayout. With attachToParent true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.adapter_knowledge_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterKnowledgeBaseBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The collection layout is the root itself, cast rather than found by id, so it never
      // triggers the missing-view error. llCollection and getRoot return the same object.
      LinearLayout llCollection = (LinearLayout) rootView;

      id = R.id.rvArticles;
      // rvArticles is checked first, so a missing list is reported even when the text views are
      // also absent.
      RecyclerView rvArticles = (RecyclerView) rootView.findViewById(id);
      if (rvArticles == null) {
        break missingId;
      }

      id = R.id.tvArticleCount;
      TextView tvArticleCount = (TextView) rootView.findViewById(id);
      if (tvArticleCount == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = (TextView) rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // All four lookups succeeded here. The root is passed twice, as the binding root and as
      // llCollection.
      return new AdapterKnowledgeBaseBinding((LinearLayout) rootView, llCollection, rvArticles,
          tvArticleCount, tvDescription, tvTitle);
    }
    // For example, if rvArticles and tvArticleCount exist but tvDescription does not, id is
    // R.id.tvDescription and the message names it; tvTitle is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
