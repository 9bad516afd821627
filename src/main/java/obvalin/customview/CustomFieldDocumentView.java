/*
 * Shows a task's document custom field, lets the user attach one file at a time through the system
 * content picker, and lets them remove attached documents. render parses the field's stored JSON
 * list of document URLs into imagesList, which backs a horizontal RecyclerView adapter. Uploads
 * and deletions change that same list, rebuild the field's data from it with updateCustomField,
 * then either go to the updateCustomFields endpoint or are cached in Realm when AppManager says
 * caching is required. getStatus reports from the list whether any document is still being
 * processed. render must run before uploads or deletions because it sets customField and usually
 * creates the adapter.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldDocumentAdapter;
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Per-field renderer registered as the CustomField's listener; one instance holds the view, the
 * document list and the field's position within the task.
 */
public class CustomFieldDocumentView implements CustomField.Listener {

    private final String TAG = CustomFieldDocumentView.class.getSimpleName();
    /**
     * Size limit in kilobytes, compared with Utils.getFileSizeinKB; a file must be strictly under
     * 6000 KB, so exactly 6000 KB is rejected.
     */
    private static final long DOC_SIZE = 6000;
    /**
     * True when the listener is an EditTaskActivity; passed to isShowRequired and isEditable to
     * decide visibility.
     */
    private boolean isEditTask = false;
    /**
     * Set when this field sits inside a parent field's child item rather than at top level; passed
     * to the adapter.
     */
    private boolean isConditionalTemplate = false;
    private CustomField customField;
    private CustomFieldDocumentAdapter customFieldDocumentAdapter;
    private View view;
    private TextView tvCustomFieldLabel, tvRequired;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    private ArrayList<ImageListItem> imagesList;
    private Activity activity;
    private Task task;
    private CustomViewListener customViewListener;
    /**
     * Index of this field inside the matching child item's items list, or -1 when it is a
     * top-level field.
     */
    private int tempPosition;
    /**
     * Index of the parent field and of its child item; both are set only by
     * getConditionalItemPosition.
     */
    private int parentItemPosition;
    private int childItemposition;

    public CustomFieldDocumentView(CustomViewListener customViewListener) {
        // The listener must also be an Activity or this cast throws; a null listener returns early
        // and leaves view and every widget unset, so render cannot run on that instance.
        this.activity = (Activity) customViewListener;
        if (activity == null)
            return;
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity)
            isEditTask = true;

        this.task = customViewListener.getCurrentTask();
        // Inflated with no parent; the caller attaches the root it gets from render or
        // getItemView.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_document, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
    }

    @Override
    public View render(CustomField instance) {
        this.customField = instance;
        customField.setListener(this);
        // Prefers fleet_data unless it is null, empty or the literal "[]"; for example fleet_data
        // "[]" with data ["a.pdf"] falls back to data.
        String fleet_data = ((customField.getFleet_data() != null && !customField.getFleet_data().isEmpty() && !customField.getFleet_data().equalsIgnoreCase("[]")) ? customField.getFleet_data() : customField.getData());
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        // Computes the conditional position once per render; the click handler below reuses
        // tempPosition.
        if ((tempPosition = getConditionalItemPosition()) != -1)
            isConditionalTemplate = true;
        ArrayList<String> imageList;
        // Gson returns null for null or empty input, which the null check below covers.
        try {
            imageList = (new Gson()).fromJson(fleet_data, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            imageList = new ArrayList<>();
            imageList.add(fleet_data);
        }
        Log.e(TAG, "fleet_data: " + fleet_data);
        imagesList = new ArrayList<>();
        if (imageList != null) {
            for (String docUrl : imageList) {
                ImageListItem item = new ImageListItem(docUrl);
                // Documents already on the field start as LOADING; newly picked ones start as
                // UPLOADING in uploadCustomFieldDocument.
                item.setEvent(Constants.ActionEvent.LOADING);
                if (customField.getCaption() != null)
                    for (Caption caption : customField.getCaption()) {
                        // Captions are matched by exact URL equality and the first match wins.
                        if (caption.getImage_url().equals(docUrl)) {
                            item.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                imagesList.add(item);
            }
        }

        // Before opening the picker, records where this field sits, either its top-level index or
        // the parent, child and item triple, so the listener can route the picked file back to
        // this field.
        View.OnClickListener clickListener = v -> {
            if (checkPermission()) {
                if (tempPosition == -1) {
                    customViewListener.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                } else {
                    isConditionalTemplate = true;
                    customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
                }
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type may be picked, and EXTRA_ALLOW_MULTIPLE false limits each pick to
                // one file.
                i.setType("*/*");
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                activity.startActivityForResult(i, Codes.Request.OPEN_DOCUMENT_PICKER);
            }
        };
        // The add control appears only when the task allows editing this field.
        rlAddImages.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
        Utils.setOnClickListener(clickListener, rlAddImages);
        int imageSize = imagesList.size();
        // The adapter is created here only when documents exist; otherwise
        // uploadCustomFieldDocument creates it on first use.
        if (imageSize > 0) {
            llImages.setVisibility(View.VISIBLE);
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, customField, isConditionalTemplate);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        return view;
    }

    /**
     * Accepts only files smaller than DOC_SIZE kilobytes.
     */
    private boolean isFileSizeValid(File file) {
        return Utils.getFileSizeinKB(file) < DOC_SIZE;
    }

    /**
     * This method is used for upload document
     *
     * @param imagePath This is the image path which to be uploaded
     */
    public void uploadCustomFieldDocument(String imagePath, String fileName) {
        File file = new File(imagePath);
        // Oversized files are rejected with a snackbar before anything is added to the list.
        if (!isFileSizeValid(file)) {
            Utils.snackBar(activity, activity.getString(R.string.file_size_is_too_large));
            return;
        }
        // Stops silently when neither a network nor the offline cache is available.
        if (!AppManager.getInstance().isNetworkOrCacheEnable(activity))
            return;
        ImageListItem customFieldImage = new ImageListItem(imagePath);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        customFieldImage.setCaption(fileName);
        // The item is added and the field data rebuilt before the upload starts, so the field
        // temporarily holds the local path.
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldDocumentAdapter != null)
            customFieldDocumentAdapter.notifyDataSetChanged();
        else {
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, customField, isConditionalTemplate);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        updateCustomField();

        String document = customFieldImage.getImageUrl();
        File docFile = new File(document);
        if(!docFile.exists()) {
            try {
                docFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The name is taken from the local path, not from the fileName argument, which is used
        // only as the item's caption.
        String fileNameWithExtensions = docFile.getName();
        String mimeType = Utils.getMimeType(document);
        // Joins path, file name and MIME type with "&&"; for /x/a.pdf this is /x/a.pdf&&a.pdf&&
        // followed by the MIME type, and it becomes the caption sent to the server or cache.
        String captionFileName = customFieldImage.getImageUrl() + "&&" + fileNameWithExtensions + "&&" + mimeType;
        // With caching required the file is only recorded locally; otherwise it is first uploaded
        // to the "task_docs" location and the returned URL is then posted to the API.
        if (AppManager.getInstance().isCachingRequired(activity))
            cacheUpdateDocumentField(customFieldImage, document, captionFileName);
        else
            AppManager.getInstance().updateImage(activity, document, "task_docs", new AWSUploadListener() {
                @Override
                public void onUploaded(String serverUrl) {
                    apiUpdateDocumentField(customFieldImage, serverUrl, captionFileName);
                }

                @Override
                public void onError(String error) {
                    // On upload error caching is checked again; without it the item stays in the
                    // list marked FAILED and the field data is rebuilt.
                    if (AppManager.getInstance().isCachingRequired(activity))
                        cacheUpdateDocumentField(customFieldImage, document, captionFileName);
                    else {
                        customFieldDocumentAdapter.notifyDataSetChanged();
                        customFieldImage.setEvent(Constants.ActionEvent.FAILED);
                        updateCustomField();
                        Utils.snackBar(activity, error);
                    }
                }
            });
    }

    /**
     * Posts an already uploaded document URL with is_doc 1, the field labels, the job id and the
     * device location; the fileName argument is the "&&"-joined caption.
     */
    private void apiUpdateDocumentField(final ImageListItem customFieldImage, String imagePath, String fileName) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("job_id", task.getJob_id())
                .add("custom_url", imagePath)
                .add("is_doc", 1)
                .add("caption", fileName)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On success the item is marked uploaded, takes the response data as its server
                // URL, and the rebuilt field data and task are saved to Realm if the task exists
                // there.
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customFieldDocumentAdapter.notifyDataSetChanged();
                customField.setNeedsUpdate(false);
                customFieldImage.setServerUrl(commonResponse.getData());
                customFieldImage.setCaption(fileName);
                updateCustomField();
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                // Whether to fall back to the cache depends on the response status code; otherwise
                // the item is removed from the list and the field data rebuilt without it.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode()))
                    cacheUpdateDocumentField(customFieldImage, imagePath, fileName);
                else {
                    customFieldImage.setEvent(Constants.ActionEvent.FAILED);
                    imagesList.remove(customFieldImage);
                    updateCustomField();
                    Log.e(TAG, "Document List Size :: " + imagesList.size());
                    customFieldDocumentAdapter.notifyDataSetChanged();
                    Utils.snackBar(activity, error.getMessage());
                }
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                // Runs after every failure, cached or not; if the response says the job was
                // removed, the listener is told the task was deleted.
                UniversalPojo universalPojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    /**
     * Offline path that treats the document as uploaded and records a pending
     * "custom_field_doc_added" entry holding the local path and caption, to be sent later.
     */
    private void cacheUpdateDocumentField(ImageListItem customFieldImage, String imagePath, String fileName) {
        customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        customFieldDocumentAdapter.notifyDataSetChanged();
        customField.setNeedsUpdate(false);
        RealmOperations.updateRealmDatabase(activity, task);
        customFieldImage.setCaption(fileName);
        RealmOperations.insertImage(activity, customField, "custom_field_doc_added", task.getJob_id(), imagePath, "", fileName);
        updateCustomField();
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getView() {
        // Returns this renderer object itself; the Android view comes from getItemView.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // A missing or empty list means nothing is pending, so NONE is reported.
        if (imagesList == null)
            return Constants.ActionEvent.NONE;
        if (imagesList.isEmpty())
            return Constants.ActionEvent.NONE;
        Constants.ActionEvent event = null;
        // Stops at the first item whose event is processing and returns it; for example events
        // UPLOADED, UPLOADING, LOADING return UPLOADING. If none is processing,
        // SUCCESSFULLY_UPLOADED is returned.
        for (ImageListItem imageListItem : imagesList) {
            event = imageListItem.getEvent();
            if (event.isProcessing()) {
                break;
            }
        }
        if (event.isProcessing())
            return event;
        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the field reference; nothing is re-rendered.
        this.customField = customField;
    }

    /**
     * This method is used to delete the document
     *
     * @param deletedPosition The position of image which is to be deleted
     */
    public void deleteDocument(int deletedPosition) {
        // The document is removed from the list and the adapter refreshed at once, before any
        // cache or server step.
        if (!AppManager.getInstance().isNetworkOrCacheEnable(activity))
            return;
        // Identifies the document by its server URL when it has one, else its local path; this
        // value is sent as "data" and used for the Realm delete record.
        String serverUrl = Utils.assign(imagesList.get(deletedPosition).getServerUrl(), imagesList.get(deletedPosition).getImageUrl());
        Log.e(TAG, "server url :: " + serverUrl);
        imagesList.remove(deletedPosition);
        customFieldDocumentAdapter.notifyDataSetChanged();
        // Removing the last document hides the list section.
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }
        // Offline path: rebuild or clear the field data, save the task and queue a "delete" record
        // in Realm, without calling the server.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            if (imagesList.size() > 0) {
                updateCustomField();
            } else {
                // An emptied field is stored as "" rather than "[]"; render falls back to data for
                // both.
                customField.setData("");
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.deleteImage(activity, serverUrl, customField, "delete", Utils.assign(task.getJob_id()), serverUrl);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            return;
        }
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("data", serverUrl)
                .add("job_id", task.getJob_id())
                .add("status", "delete")
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        // Final copy so the anonymous callback can capture the URL.
        final String finalServerUrl = serverUrl;
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (imagesList.size() > 0) {
                    updateCustomField();
                } else {
                    customField.setFleet_data("");
                    customField.setData("");
                }
                RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                // On failure the local delete is kept only when the status code calls for caching;
                // the job-removed check and the required label update run in every case.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    if (imagesList.size() > 0) {
                        updateCustomField();
                    } else {
                        customField.setFleet_data("");
                        customField.setData("");
                    }
                    RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                    RealmOperations.updateRealmDatabase(activity, task);
                }
                UniversalPojo universalPojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Rebuilds the field from imagesList: each item contributes Utils.assign of its server URL and
     * local path, serialized as a JSON string array, and the same string is written to both
     * fleet_data and data. Two items give a two-element array in list order.
     */
    private void updateCustomField() {
        ArrayList<String> fleet_data = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            fleet_data.add(Utils.assign(cFImage.getServerUrl(), cFImage.getImageUrl()));
        }
        String data = new Gson().toJson(fleet_data, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(data);
        customField.setData(data);
    }

    /**
     * Requests storage read and write permissions with request code 9; the picker opens only when
     * this returns true.
     */
    private boolean checkPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission((Activity) activity,permissions,null,9);
    }
    /**
     * Looks for a top-level field that has child items and whose label matches this field's parent
     * label, ignoring case, then a child item whose value matches this field's child label, and
     * returns this field's index in that child's items. Later matches overwrite earlier ones, and
     * parentItemPosition is set even when no child matches. For example, a parent at index 2 with
     * a matching child at 1 holding this field third gives 2, with parentItemPosition 2 and
     * childItemposition 1.
     */
    private int getConditionalItemPosition() {
        int childItemTempPosition = -1;
        CustomField parentCustomField;
        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
            parentCustomField = task.getFields().getCustom_field().get(i);
            if (Utils.hasData(parentCustomField.getChildItemList()) && customField.getParentLabel() != null && parentCustomField.getLabel().equalsIgnoreCase(customField.getParentLabel())) {
                parentItemPosition = i;
                for (int j = 0; j < parentCustomField.getChildItemList().size(); j++) {
                    if (!Utils.isEmpty(customField.getChildLabel()) && parentCustomField.getChildItemList().get(j).getValue().equalsIgnoreCase(customField.getChildLabel())) {
                        childItemposition = j;
                        childItemTempPosition = parentCustomField.getChildItemList().get(j).getItems().indexOf(customField);
                    }
                }
            }
        }
        return childItemTempPosition;
    }

    @Override
    public View getItemView() {
        // Returns the inflated root, which is null if the constructor returned early.
        return view;
    }
}
