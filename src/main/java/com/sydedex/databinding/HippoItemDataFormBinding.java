/*
 * Holds typed references to the views of the hippo_item_data_form layout, whose root must be a
 * RelativeLayout. Both inflate overloads build the view tree and pass it to bind. bind looks up
 * each of the nine required children by ID and hands them to the private constructor, so every
 * field of an instance is non-null. If any lookup returns null, binding stops with a
 * NullPointerException that names the missing ID. Callers that already have an inflated view can
 * call bind directly.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoItemDataFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionView;

  @NonNull
  public final ImageView arrowBackgroundView;

  @NonNull
  public final TextView btnSkip;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView countryPicker;

  @NonNull
  public final EditText etInputData;

  @NonNull
  public final RelativeLayout rlFeild;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView tvError;

  /**
   * Private, so instances come only from bind, which has already checked every child argument for
   * null.
   */
  private HippoItemDataFormBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionView,
      @NonNull ImageView arrowBackgroundView, @NonNull TextView btnSkip,
      @NonNull TextView countView, @NonNull TextView countryPicker, @NonNull EditText etInputData,
      @NonNull RelativeLayout rlFeild, @NonNull TextView titleView, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.arrowBackgroundView = arrowBackgroundView;
    this.btnSkip = btnSkip;
    this.countView = countView;
    this.countryPicker = countryPicker;
    this.etInputData = etInputData;
    this.rlFeild = rlFeild;
    this.titleView = titleView;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HippoItemDataFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HippoItemDataFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching. The parent, if given, only supplies layout
    // params, and the explicit addView below does the attaching. When attachToParent is true,
    // parent must be non-null, or the addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.hippo_item_data_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HippoItemDataFormBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before looking it up. A break therefore leaves id holding the
    // first ID that was not found. The order of the checks decides which ID is reported when
    // several are missing.
    missingId: {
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

      id = R.id.etInputData;
      EditText etInputData = (EditText) rootView.findViewById(id);
      if (etInputData == null) {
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

      // The cast requires the root passed to bind to be a RelativeLayout. Any other root type
      // fails with a ClassCastException, but only after all nine lookups have succeeded.
      return new HippoItemDataFormBinding((RelativeLayout) rootView, actionView,
          arrowBackgroundView, btnSkip, countView, countryPicker, etInputData, rlFeild, titleView,
          tvError);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message shows
    // a readable name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
