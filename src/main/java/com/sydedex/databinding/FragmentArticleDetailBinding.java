/*
 * Binds the article detail layout, including a toolbar that comes with its own binding type. bind
 * resolves the children in order. For my_toolbar it finds the view and wraps it in
 * FuguLayoutToolbarLeftNewBinding, then continues with the profile, user info and text views.
 * tvDescription is an HtmlTextView from the htmltextview library rather than a plain TextView. The
 * first missing id stops the lookups and is named in the thrown exception.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class FragmentArticleDetailBinding implements ViewBinding {
  /**
   * The cast in bind requires the passed root to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivProfile;

  /**
   * Holds the nested binding object, not the raw toolbar view.
   */
  @NonNull
  public final FuguLayoutToolbarLeftNewBinding myToolbar;

  @NonNull
  public final RelativeLayout rlProfile;

  @NonNull
  public final RelativeLayout rlUserInfo;

  /**
   * Typed as HtmlTextView, so the view under this id must be that class or a subclass of it, or
   * the assignment in bind fails.
   */
  @NonNull
  public final HtmlTextView tvDescription;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvSubject;

  private FragmentArticleDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivProfile, @NonNull FuguLayoutToolbarLeftNewBinding myToolbar,
      @NonNull RelativeLayout rlProfile, @NonNull RelativeLayout rlUserInfo,
      @NonNull HtmlTextView tvDescription, @NonNull TextView tvDetail, @NonNull TextView tvEmail,
      @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.ivProfile = ivProfile;
    this.myToolbar = myToolbar;
    this.rlProfile = rlProfile;
    this.rlUserInfo = rlUserInfo;
    this.tvDescription = tvDescription;
    this.tvDetail = tvDetail;
    this.tvEmail = tvEmail;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the attach flag false so that bind always receives the layout root. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_article_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.ivProfile;
      ImageView ivProfile = rootView.findViewById(id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      // Found as a plain View because the nested binding, not this class, handles the toolbar's
      // inner views.
      View myToolbar = rootView.findViewById(id);
      if (myToolbar == null) {
        break missingId;
      }
      // The toolbar's own bind runs here, before rlProfile and the remaining ids are looked up. If
      // that call throws, none of the later lookups happen.
      FuguLayoutToolbarLeftNewBinding binding_myToolbar = FuguLayoutToolbarLeftNewBinding.bind(myToolbar);

      id = R.id.rlProfile;
      RelativeLayout rlProfile = rootView.findViewById(id);
      if (rlProfile == null) {
        break missingId;
      }

      id = R.id.rlUserInfo;
      RelativeLayout rlUserInfo = rootView.findViewById(id);
      if (rlUserInfo == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      HtmlTextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView tvDetail = rootView.findViewById(id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvSubject;
      TextView tvSubject = rootView.findViewById(id);
      if (tvSubject == null) {
        break missingId;
      }

      // Every lookup succeeded. The nested binding is stored in place of the toolbar view.
      return new FragmentArticleDetailBinding((RelativeLayout) rootView, ivProfile,
          binding_myToolbar, rlProfile, rlUserInfo, tvDescription, tvDetail, tvEmail, tvSubject);
    }
    // Example: if ivProfile, my_toolbar and rlProfile resolve but rlUserInfo does not, id is
    // R.id.rlUserInfo. That id's full resource name is what the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
