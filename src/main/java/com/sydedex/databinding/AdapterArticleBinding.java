/*
 * Binds one article row whose LinearLayout root contains a TextView. inflate builds the row and
 * passes it to bind, which exposes the root twice, as llArticle and through getRoot. Only the text
 * view needs an id lookup, and a NullPointerException naming its id is thrown if it is absent.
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

public final class AdapterArticleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llArticle;

  @NonNull
  public final TextView tvArticle;

  private AdapterArticleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llArticle,
      @NonNull TextView tvArticle) {
    this.rootView = rootView;
    this.llArticle = llArticle;
    this.tvArticle = tvArticle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row itself. attachToParent false leaves
    // the row unattached but sized with parent's layout params. attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.adapter_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterArticleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // llArticle is the root cast directly rather than looked up, so it can't be missing, and
      // llArticle and getRoot return the same object.
      LinearLayout llArticle = (LinearLayout) rootView;

      id = R.id.tvArticle;
      TextView tvArticle = (TextView) rootView.findViewById(id);
      if (tvArticle == null) {
        break missingId;
      }

      return new AdapterArticleBinding((LinearLayout) rootView, llArticle, tvArticle);
    }
    // tvArticle is the only lookup, so any failure reaching here names R.id.tvArticle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
