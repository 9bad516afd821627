/*
 * Shows one task custom field that holds a list of images, and keeps the field's stored data in
 * step with that list. render reads the stored JSON array of paths into ImageListItem rows in a
 * horizontal RecyclerView and wires the add controls to the camera or gallery picker. After a
 * pick, compressAndSaveImageBitmap prepares the file and updateAndSaveCustomField appends it, then
 * either uploads it and reports it to the server or records it in the Realm cache. deleteImage
 * removes an entry by the same two routes. Every change rewrites the field's fleet_data and data
 * from imagesList through updateCustomField, so after render the list is what gets saved.
 */
package obvalin.customview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.Caption;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class CustomFieldImageView implements CustomField.Listener {

  private final String TAG = CustomFieldImageView.class.getSimpleName();
  private Activity activity;
  private Task task;
  private TextView tvCustomFieldLabel, tvRequired;
  private RelativeLayout rlAddImages;
  private LinearLayout addImageLL, llImages;
  private CustomField customField;
  private View view;
  private boolean isEditTask = false;
  // Rows shown in the RecyclerView; the adapter is built over this same list, so the add and
  // delete paths change it in place and call notifyDataSetChanged.
  private ArrayList<ImageListItem> imagesList;
  private RecyclerView rvAddedImages;
  private CustomFieldImageAdapter customFieldImageAdapter;
  private boolean isConditionalTemplate = false;
  private CustomViewListener customViewListener;
  public ImageUtils imageUtils;
  // tempPosition is this field's index inside a conditional child item list, or -1 for a top-level
  // field; getConditionalItemPosition also sets parentItemPosition and childItemPosition as side
  // effects, and the click handler passes all three on.
  private int tempPosition, parentItemPosition, childItemPosition;

  // The listener is cast to Activity and used as the view's context; opening from EditTaskActivity
  // sets edit mode, which is passed to the task's required and editable checks.
  public CustomFieldImageView(CustomViewListener activity) {
    this.activity = (Activity) activity;
    if (this.activity == null)
      return;
    this.customViewListener = activity;
    task = customViewListener.getCurrentTask();
    if (activity instanceof EditTaskActivity)
      isEditTask = true;
    view = LayoutInflater.from(this.activity).inflate(R.layout.layout_tkn_custom_field_image, null);
    tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
    tvRequired = (TextView) view.findViewById(R.id.tvRequired);
    tvRequired.setText(Restring.getString(this.activity, R.string.required));
    rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
    addImageLL = (LinearLayout) view.findViewById(R.id.addImageLL);
    llImages = (LinearLayout) view.findViewById(R.id.llImages);
    rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
    rvAddedImages.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
    imagesList = new ArrayList<>();
    imageUtils = new ImageUtils(this.activity);
  }

  @SuppressWarnings("UnstableApiUsage")
  @Override
  public View render(CustomField customField) {
    this.customField = customField;
    this.customField.setListener(this);


    ArrayList<String> fleet_data = null;
    // fleet_data is used unless it has no data or is the literal empty array "[]"; for example
    // fleet_data "[]" with data ["a.jpg"] reads from data.
    String imagesData = Utils.hasData(this.customField.getFleet_data()) &&
        !this.customField.getFleet_data().equalsIgnoreCase("[]") ?
        this.customField.getFleet_data() :
        this.customField.getData();

    // Must follow the assignment of this.customField, because the lookup matches against it with
    // indexOf.
    tempPosition = getConditionalItemPosition();
    if (tempPosition != -1)
      isConditionalTemplate = true;

    tvRequired.setVisibility(task.isShowRequired(
        this.customField, isEditTask) ?
        View.VISIBLE :
        View.GONE);

    tvCustomFieldLabel.setText(customField.getLabelName(activity));

    // Text that is not a JSON string array makes Gson throw, and the catch then treats the whole
    // string as one path, so plain a.jpg becomes a one-element list.
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<ArrayList<String>>() {
      }.getType();
      fleet_data = gson.fromJson(imagesData, type);
    } catch (Exception e) {
      fleet_data = new ArrayList<>();
      fleet_data.add(imagesData);
    }
    Log.e(TAG, "fleet_data: " + imagesData);
    imagesList = new ArrayList<>();
    // Gson returns null for null or empty input, in which case no rows are added.
    if (fleet_data != null) {
      for (String filePath : fleet_data) {
        ImageListItem customFieldImage = new ImageListItem(filePath);
        customFieldImage.setCaption(""); // an image without a caption has an empty one, as a new pick does
        customFieldImage.setEvent(Constants.ActionEvent.LOADING);
        // Captions are matched by exact equality of the image url with the path; the first match
        // wins.
        if (this.customField.getCaption() != null)
          for (Caption caption : this.customField.getCaption()) {
            if (caption.getImage_url().equals(filePath)) {
              customFieldImage.setCaption(caption.getCaption_data());
              break;
            }
          }
        imagesList.add(customFieldImage);
      }
    }
    // The position is worked out on click, not at render. A top-level field reports its index in
    // the task's field list. A conditional item reports the parent, child and item indices from
    // getConditionalItemPosition.
    Utils.setOnClickListener(v -> {
      if (tempPosition == -1) {
        customViewListener.setCustomFieldPosition(task
            .getFields()
            .getCustom_field()
            .indexOf(CustomFieldImageView.this.customField));
      } else {
        isConditionalTemplate = true;
        customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition,
            tempPosition);
      }
      Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
      // The limit counts images already in the list: with a limit of 5 and five images shown, a
      // sixth tap shows the restriction snackbar instead of opening the picker.
      if (imagesList.size() < Dependencies
          .getSDKAgentData(activity).getImageCount()) {
        imageUtils.pickImage(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE,
            Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE,
            CustomFieldImageView.this.customField.getAttribute());
      } else
        Utils.snackBar(activity, activity.getString(R.string.image_restriction, Dependencies.getSDKAgentData(activity).getImageCount()));
    }, rlAddImages, addImageLL);
    rlAddImages.setVisibility(task.isEditable(this.customField, isEditTask) ?
        View.GONE :
        View.GONE);
    // The add control is shown only when the task reports this field as editable in the current
    // mode.
    addImageLL.setVisibility(task.isEditable(this.customField, isEditTask) ?
        View.VISIBLE :
        View.GONE);
    // With no images the adapter is left unset here; updateAndSaveCustomField creates it on the
    // first added image.
    if (imagesList.size() > 0) {
      llImages.setVisibility(View.VISIBLE);
      customFieldImageAdapter = new CustomFieldImageAdapter(customViewListener, imagesList,
          this.customField, isConditionalTemplate);
      rvAddedImages.setAdapter(customFieldImageAdapter);
    }

    return view;
  }

  // Does nothing when neither network nor cache is available. Otherwise the new image is added as
  // UPLOADING and written into the field data before any upload, so it appears at once and is part
  // of the saved data even while the upload is pending.
  public void updateAndSaveCustomField(String url, final String caption) {
    if (!AppManager.getInstance().isNetworkOrCacheEnable(activity))
      return;

    final ImageListItem customFieldImage = new ImageListItem(url);
    customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
    customFieldImage.setCaption(caption);
    imagesList.add(customFieldImage);
    llImages.setVisibility(View.VISIBLE);
    if (customFieldImageAdapter != null)
      customFieldImageAdapter.notifyDataSetChanged();
    else {
      customFieldImageAdapter = new CustomFieldImageAdapter(customViewListener, imagesList,
          CustomFieldImageView.this.customField, isConditionalTemplate);
      rvAddedImages.setAdapter(customFieldImageAdapter);
    }
    updateCustomField();
    final String imageUrl = Utils.assign(customFieldImage.getImageUrl(), customFieldImage.getServerUrl());
    // When caching is required the upload is skipped entirely and the image is recorded locally.
    if (AppManager.getInstance().isCachingRequired(activity)) {
      cacheUpdateCustomField(customFieldImage, imageUrl, caption);
      return;
    }
    // Uploads the file under "task_images"; on success the returned url, not the local path, is
    // sent to the API.
    AppManager.getInstance().updateImage(activity, url, "task_images", new AWSUploadListener() {
      @Override
      public void onUploaded(String url) {
        apiUpdateCustomField(customFieldImage, url, caption);
      }

      @Override
      public void onError(String error) {
        // An upload error falls back to the cache when caching has become required; otherwise the
        // item is dropped and the field data rewritten so the failed path is not kept.
        if (AppManager.getInstance().isCachingRequired(activity)) {
          cacheUpdateCustomField(customFieldImage, imageUrl, caption);
        } else {
          Utils.snackBar(activity, error);
          imagesList.remove(customFieldImage);
          customFieldImageAdapter.notifyDataSetChanged();
          updateCustomField();
          tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
              View.VISIBLE :
              View.GONE);
        }
      }
    });
  }

  // Marks the item as uploaded for display, clears needsUpdate, saves the task and stores an
  // image-added record carrying the job id, url and caption, then rewrites the field data and
  // refreshes the required marker.
  private void cacheUpdateCustomField(ImageListItem customFieldImage, String imageUrl, String caption) {
    customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
    customFieldImageAdapter.notifyDataSetChanged();
    customField.setNeedsUpdate(false);
    RealmOperations.updateRealmDatabase(activity, task);
    RealmOperations.insertImage(activity, customField, "custom_field_image_added", task.getJob_id(), imageUrl, "", caption);
    updateCustomField();
    tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
        View.VISIBLE :
        View.GONE);
  }

  // Reports an uploaded image url with its caption and the current location; the parent, child and
  // item labels let the server locate a conditional item as well as a top-level field.
  private void apiUpdateCustomField(ImageListItem customFieldImage, String imageUrl, String caption) {
    MultipartParams params = new MultipartParams.Builder()
        .add("access_token", Dependencies.getAccessToken(activity))
        .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
        .add("job_id", task.getJob_id())
        .add("custom_url", imageUrl)
        .add("caption", caption)
        .add("lat", LocationUtils.getLATITUDE(activity))
        .add("lng", LocationUtils.getLONGITUDE(activity))
        .add("child_label", customField.getChildLabel())
        .add("item_label", customField.getLabel())
        .build();
    RestClient.getApiInterface(activity).updateCustomFields(params.getMap())
        .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
          @Override
          public void success(CommonResponse commonResponse) {
            customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            customFieldImageAdapter.notifyDataSetChanged();
            customField.setNeedsUpdate(false);
            // The server's returned data becomes the item's server url, and updateCustomField,
            // called next, writes the data again from the list.
            customFieldImage.setServerUrl(commonResponse.getData());
            updateCustomField();
            RealmOperations.updateTaskIfExist(activity, task);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
                View.VISIBLE :
                View.GONE);
          }

          @Override
          public void failure(APIError error) {
            // AppManager decides from the status code whether a failure is cached like an offline
            // change; if not, the item is removed as on an upload error.
            if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
              cacheUpdateCustomField(customFieldImage, imageUrl, caption);
            } else {
              imagesList.remove(customFieldImage);
              customFieldImageAdapter.notifyDataSetChanged();
              updateCustomField();
              tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
                  View.VISIBLE :
                  View.GONE);
            }

            // Runs on both failure branches: a response that reports the job as removed is passed
            // on to the listener.
            UniversalPojo dualModelPojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
            if (dualModelPojo != null && activity != null && dualModelPojo.isJobRemoved())
              customViewListener.onTaskDeleted(error.getMessage());
          }
        });
  }

  // Called after a pick: a null compressed path shows an error and stops. With captions enabled
  // the caption screen takes over; otherwise today's date is stamped at x 10 and y equal to the
  // bitmap height, the result saved and uploaded with an empty caption.
  public void compressAndSaveImageBitmap() {
    String path = imageUtils.compressImage();
    Log.e(TAG, "Image Path: " + path);
    if (path == null) {
      Utils.snackBar(activity,
          Restring.getString(activity, R.string
              .could_not_read_from_source_text),
          rlAddImages, 0);
      return;
    }
    if (task.hasImagesCaption()) {
      customViewListener.openAddCaptionsActivity(path, Codes.Request.OPEN_EDIT_IMAGE_ACTIVITY_CUSTOM_FIELD);
    } else {
      Bitmap bitmap = imageUtils.fileToBitmap(new File(path));
      try {
        // stamp today's date onto the image
        bitmap = imageUtils.imageWaterMark(
            bitmap,
            DateUtils.getInstance().getTodaysDate(),
            new Point(10, bitmap.getHeight()),
            ContextCompat.getColor(activity, R.color.white),
            Color.parseColor("#60000000"),
            255,
            35,
            false
        );
        path = imageUtils.saveBitmapImage(bitmap);
        updateAndSaveCustomField(path, "");
      } catch (Exception e) {
        e.printStackTrace();
        // If stamping or saving throws before path is reassigned, the unstamped compressed file is
        // uploaded instead.
        updateAndSaveCustomField(path, "");
      }
    }
  }

  @Override
  public View getItemView() {
    return view;
  }

  @Override
  public Object getView() {
    return this;
  }

  // NONE for a missing or empty list; otherwise the event of the first item whose event is
  // processing, else SUCCESSFULLY_UPLOADED. For example [SUCCESSFULLY_UPLOADED, UPLOADING] gives
  // UPLOADING.
  @Override
  public Constants.ActionEvent getStatus() {
    if (imagesList == null)
      return Constants.ActionEvent.NONE;
    if (imagesList.isEmpty())
      return Constants.ActionEvent.NONE;

    Constants.ActionEvent activeEvent = null;

    for (ImageListItem img : imagesList)
      if ((activeEvent = img.getEvent()).isProcessing())
        break;
    if (activeEvent != null && activeEvent.isProcessing())
      return activeEvent;
    return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
  }

  // Only swaps the field reference; the list and views are not rebuilt.
  @Override
  public void reflect(CustomField customField) {
    this.customField = customField;
  }

  // Removes the row at once, before any server reply, so position must be a valid index into
  // imagesList; an emptied list clears data and fleet_data to "" rather than "[]".
  public void deleteImage(final int position) {
    if (!AppManager.getInstance().isNetworkOrCacheEnable(activity))
      return;

    // Read before the removal below, which shifts the indices.
    final String imageUrl = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
    Log.e(TAG, "server url :: " + imageUrl);
    imagesList.remove(position);
    customFieldImageAdapter.notifyDataSetChanged();
    if (imagesList.size() <= 0) {
      llImages.setVisibility(View.GONE);
      tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
          View.VISIBLE :
          View.GONE);
    }
    // In cache mode the task is saved and a delete record is stored with the removed url for later
    // sync.
    if (AppManager.getInstance().isCachingRequired(activity)) {
      if (imagesList.size() > 0)
        updateCustomField();
      else {
        customField.setData("");
        customField.setFleet_data("");
      }
      RealmOperations.updateRealmDatabase(activity, task);
      RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
      tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
          View.VISIBLE :
          View.GONE);
    } else {
      // Online deletion sends the removed url with status "delete" and the same label set used
      // when adding.
      MultipartParams params = new MultipartParams.Builder()
          .add("access_token", Dependencies.getAccessToken(activity))
          .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
          .add("data", imageUrl)
          .add("job_id", task.getJob_id())
          .add("status", "delete")
          .add("lat", LocationUtils.getLATITUDE(activity))
          .add("lng", LocationUtils.getLONGITUDE(activity))
          .add("child_label", customField.getChildLabel())
          .add("item_label", customField.getLabel())
          .build();
      RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
        @Override
        public void success(CommonResponse commonResponse) {
          if (imagesList.size() > 0)
            updateCustomField();
          else {
            customField.setFleet_data("");
            customField.setData("");
          }
          RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
          RealmOperations.updateTaskIfExist(activity, task);
          tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
              View.VISIBLE :
              View.GONE);
        }

        @Override
        public void failure(APIError error) {
          // A cacheable failure records the deletion locally as in cache mode; in every failure
          // case the row stays removed from the list.
          if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
            if (imagesList.size() > 0)
              updateCustomField();
            else {
              customField.setFleet_data("");
              customField.setData("");
            }
            RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
            RealmOperations.updateRealmDatabase(activity, task);
          }

          UniversalPojo dualModelPojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
          if (dualModelPojo != null && activity != null && dualModelPojo.isJobRemoved())
            customViewListener.onTaskDeleted(error.getMessage());

          tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ?
              View.VISIBLE :
              View.GONE);
        }
      });
    }
  }

  // Serialises each item's url into one JSON array and writes the same string to fleet_data and
  // data, and attaches the list to the field; two items give ["u1","u2"], none gives "[]".
  private void updateCustomField() {
    ArrayList<String> images = new ArrayList<>();
    for (ImageListItem cFImage : imagesList)
      images.add(Utils.assign(cFImage.getServerUrl(), cFImage.getImageUrl()));
    String fleetData = new Gson().toJson(images,
        new TypeToken<ArrayList<String>>() {
        }.getType());
    customField.setImageListItems(imagesList);
    customField.setFleet_data(fleetData);
    customField.setData(fleetData);
  }

  /**
   * @return return -1 for false | position for conditional template items
   */
  private int getConditionalItemPosition() {
    // Finds a top-level field that has child items and whose label matches this field's parent
    // label ignoring case, then a child whose value matches this field's child label, and takes
    // this field's index in that child's items. The loops do not stop early, so the last match
    // wins; parent and child positions can be set while the result is still -1, and without a
    // match the result is -1.
    int item_position = -1;
    for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
      CustomField customField = task.getFields().getCustom_field().get(i);
      if (Utils.hasData(customField.getChildItemList()) &&
          this.customField.getParentLabel() != null &&
          customField.getLabel().equalsIgnoreCase(this.customField.getParentLabel())) {
        parentItemPosition = i;
        for (int j = 0; j < customField.getChildItemList().size(); j++) {
          if (!Utils.isEmpty(this.customField.getChildLabel()) &&
              customField.getChildItemList().get(j).getValue().equalsIgnoreCase(this.customField.getChildLabel())) {
            childItemPosition = j;
            item_position = customField.getChildItemList().get(j).getItems().indexOf(this.customField);
          }
        }
      }
    }
    return item_position;
  }
}
