/*
 * Gives typed access to the attachment bottom-sheet layout, which has five row containers
 * (llCamera, llGallery, llVideo, llFiles, llAudio) and five text labels. A caller can inflate the
 * layout through either inflate overload, and both of them end in bind. A caller can also pass an
 * already inflated view straight to bind. bind looks up every required child by id in a fixed
 * order. It then either returns one holder with all ten references filled or throws, so a returned
 * object never has an absent field.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class AttachmnetBottomSheetBinding implements ViewBinding {
  /**
   * Top element of the layout, handed back by getRoot. bind casts the passed view to LinearLayout,
   * so a layout whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView audioTxt;

  @NonNull
  public final AppCompatTextView cameraTxt;

  @NonNull
  public final AppCompatTextView fileTxt;

  @NonNull
  public final LinearLayout llAudio;

  @NonNull
  public final LinearLayout llCamera;

  @NonNull
  public final LinearLayout llFiles;

  @NonNull
  public final LinearLayout llGallery;

  @NonNull
  public final LinearLayout llVideo;

  @NonNull
  public final AppCompatTextView photoTxt;

  @NonNull
  public final AppCompatTextView videoTxt;

  private AttachmnetBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView audioTxt, @NonNull AppCompatTextView cameraTxt,
      @NonNull AppCompatTextView fileTxt, @NonNull LinearLayout llAudio,
      @NonNull LinearLayout llCamera, @NonNull LinearLayout llFiles,
      @NonNull LinearLayout llGallery, @NonNull LinearLayout llVideo,
      @NonNull AppCompatTextView photoTxt, @NonNull AppCompatTextView videoTxt) {
    this.rootView = rootView;
    this.audioTxt = audioTxt;
    this.cameraTxt = cameraTxt;
    this.fileTxt = fileTxt;
    this.llAudio = llAudio;
    this.llCamera = llCamera;
    this.llFiles = llFiles;
    this.llGallery = llGallery;
    this.llVideo = llVideo;
    this.photoTxt = photoTxt;
    this.videoTxt = videoTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmnetBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmnetBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false and the view is added by hand below,
    // so this returns the layout's own root rather than the parent. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.attachmnet_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmnetBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // id always holds the most recent id looked up, so after a break it names exactly the first
      // view that was missing. The order of these lookups therefore decides which id is reported
      // when several are absent.
      id = R.id.audioTxt;
      AppCompatTextView audioTxt = rootView.findViewById(id);
      if (audioTxt == null) {
        break missingId;
      }

      id = R.id.cameraTxt;
      AppCompatTextView cameraTxt = rootView.findViewById(id);
      if (cameraTxt == null) {
        break missingId;
      }

      id = R.id.fileTxt;
      AppCompatTextView fileTxt = rootView.findViewById(id);
      if (fileTxt == null) {
        break missingId;
      }

      id = R.id.llAudio;
      LinearLayout llAudio = rootView.findViewById(id);
      if (llAudio == null) {
        break missingId;
      }

      id = R.id.llCamera;
      LinearLayout llCamera = rootView.findViewById(id);
      if (llCamera == null) {
        break missingId;
      }

      id = R.id.llFiles;
      LinearLayout llFiles = rootView.findViewById(id);
      if (llFiles == null) {
        break missingId;
      }

      id = R.id.llGallery;
      LinearLayout llGallery = rootView.findViewById(id);
      if (llGallery == null) {
        break missingId;
      }

      id = R.id.llVideo;
      LinearLayout llVideo = rootView.findViewById(id);
      if (llVideo == null) {
        break missingId;
      }

      id = R.id.photoTxt;
      AppCompatTextView photoTxt = rootView.findViewById(id);
      if (photoTxt == null) {
        break missingId;
      }

      id = R.id.videoTxt;
      AppCompatTextView videoTxt = rootView.findViewById(id);
      if (videoTxt == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view.
      return new AttachmnetBottomSheetBinding((LinearLayout) rootView, audioTxt, cameraTxt, fileTxt,
          llAudio, llCamera, llFiles, llGallery, llVideo, photoTxt, videoTxt);
    }
    // Example: if audioTxt and cameraTxt exist but fileTxt does not, id is still R.id.fileTxt
    // here. The message then ends with that id's full resource name in package:type/entry form,
    // and llAudio and the ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
