/*
 * Holds typed references to the views of the hippo_item_data_ticket_form layout, rooted at a
 * RelativeLayout. Both inflate overloads create the tree and delegate to bind. bind finds sixteen
 * required children by ID, in a fixed order, and hands them to the private constructor. Every
 * field of a returned instance is therefore non-null. A child that cannot be found aborts binding
 * with a NullPointerException naming its resource. Each child is cast to its declared class, so
 * the layout must use matching widget types. For etSearch that is InstantAutoComplete.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.InstantAutoComplete;

public final class HippoItemDataTicketFormBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is reached through getRoot, and it is the same object passed to
   * bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout action;

  @NonNull
  public final ImageView actionView;

  @NonNull
  public final ImageView arrowBackgroundView;

  @NonNull
  public final RecyclerView attachmentsRV;

  @NonNull
  public final TextView btnSkip;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView countryPicker;

  @NonNull
  public final TextView doneBT;

  @NonNull
  public final EditText etInputData;

  @NonNull
  public final InstantAutoComplete etSearch;

  @NonNull
  public final RelativeLayout rlFeild;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final ImageView updateIV;

  @NonNull
  public final ProgressBar uploadProgress;

  /**
   * Private, so only bind creates instances, after every child lookup has returned non-null.
   */
  private HippoItemDataTicketFormBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout action, @NonNull ImageView actionView,
      @NonNull ImageView arrowBackgroundView, @NonNull RecyclerView attachmentsRV,
      @NonNull TextView btnSkip, @NonNull TextView countView, @NonNull TextView countryPicker,
      @NonNull TextView doneBT, @NonNull EditText etInputData, @NonNull InstantAutoComplete etSearch,
      @NonNull RelativeLayout rlFeild, @NonNull TextView titleView, @NonNull TextView tvError,
      @NonNull TextView tvSkip, @NonNull ImageView updateIV, @NonNull ProgressBar uploadProgress) {
    this.rootView = rootView;
    this.action = action;
    this.actionView = actionView;
    this.arrowBackgroundView = arrowBackgroundView;
    this.attachmentsRV = attachmentsRV;
    this.btnSkip = btnSkip;
    this.countView = countView;
    this.countryPicker = countryPicker;
    this.doneBT = doneBT;
    this.etInputData = etInputData;
    this.etSearch = etSearch;
    this.rlFeild = rlFeild;
    this.titleView = titleView;
    this.tvError = tvError;
    this.tvSkip = tvSkip;
    this.updateIV = updateIV;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoItemDataTicketFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoItemDataTicketFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params without adding the
    // view. The view is added only by the addView call below. When attachToParent is true, parent
    // must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.hippo_item_data_ticket_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoItemDataTicketFormBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for failures. id is set before each lookup, so when
    // a check breaks out, id still names the view that was absent. For example, if both doneBT and
    // tvSkip are missing, doneBT is checked earlier, so doneBT is reported.
    missingId: {
      id = R.id.action;
      RelativeLayout action = (RelativeLayout) rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_view;
      ImageView actionView = (ImageView) rootView.findViewById(id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.arrow_background_view;
      ImageView arrowBackgroundView = (ImageView) rootView.findViewById(id);
      if (arrowBackgroundView == null) {
        break missingId;
      }

      id = R.id.attachmentsRV;
      RecyclerView attachmentsRV = (RecyclerView) rootView.findViewById(id);
      if (attachmentsRV == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      TextView btnSkip = (TextView) rootView.findViewById(id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.count_view;
      TextView countView = (TextView) rootView.findViewById(id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.country_picker;
      TextView countryPicker = (TextView) rootView.findViewById(id);
      if (countryPicker == null) {
        break missingId;
      }

      id = R.id.doneBT;
      TextView doneBT = (TextView) rootView.findViewById(id);
      if (doneBT == null) {
        break missingId;
      }

      id = R.id.etInputData;
      EditText etInputData = (EditText) rootView.findViewById(id);
      if (etInputData == null) {
        break missingId;
      }

      id = R.id.etSearch;
      // The cast needs the view with this ID to be an InstantAutoComplete or a subclass. A plain
      // EditText here raises a ClassCastException rather than the missing-view error.
      InstantAutoComplete etSearch = (InstantAutoComplete) rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rlFeild;
      RelativeLayout rlFeild = (RelativeLayout) rootView.findViewById(id);
      if (rlFeild == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = (TextView) rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView tvSkip = (TextView) rootView.findViewById(id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.updateIV;
      ImageView updateIV = (ImageView) rootView.findViewById(id);
      if (updateIV == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ProgressBar uploadProgress = (ProgressBar) rootView.findViewById(id);
      if (uploadProgress == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout. It runs only after all sixteen lookups succeed,
      // so a wrong root type surfaces last.
      return new HippoItemDataTicketFormBinding((RelativeLayout) rootView, action, actionView,
          arrowBackgroundView, attachmentsRV, btnSkip, countView, countryPicker, doneBT,
          etInputData, etSearch, rlFeild, titleView, tvError, tvSkip, updateIV, uploadProgress);
    }
    // Only reached by a break. getResourceName maps the failing integer id to its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
