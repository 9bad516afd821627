package obvalin.activities;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.appcompat.widget.PopupMenu;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.io.IOException;
import java.util.ArrayList;

import obvalin.adapter.AddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.AddBarcodeView;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.AddBarcodeItem;
import obvalin.model.AddImageItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

    /**
     * Task detail screen. It handles the images, barcodes, custom fields and notes attached to a
     * task, and the results of the screens it starts: camera, gallery, scanner, caption editor,
     * document picker and status change. All activity results are routed by request code.
     */
    public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
            SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener,
            MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener,
            LocationFetcher.OnLocationChangedListener {

        private final String TAG = getClass().getSimpleName();
        private ArrayList<AddImageItem> addImageItems;
        private AddedImagesAdapter addImagesAdapter;
        private Task lastTask;
        private int appOtionalFieldBarCodePosition;
        private LinearLayout llNotes, llBarcode;
        private ImageUtils imageUtils;
        private boolean taskDeleted, reloadRelatedTask;

        private Task currentTask;
        private int barcodeRequestCode;
        /**
         * Whether the task may be edited; refreshed from the job status change result.
         */
        private boolean isTaskEditable = true;

        @Override
        public Task getCurrentTask() {
            return currentTask;
        }

        /**
         * Re-renders on every assignment so the screen always matches the task it holds.
         */
        public void setCurrentTask(Task task) {
            currentTask = task;
            render();
        }

        public void removeNotes(View addNoteView) {
            llNotes.removeView(addNoteView);
        }

        private void selectImage() {
            if (imageUtils == null)
                this.imageUtils = new ImageUtils(this);
            // 514 and 515 are the camera and gallery result codes handled in onActivityResult.
            imageUtils.pickImage(514, 515, 0);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Log.e(TAG, "onRequestPermissionsResult" + requestCode);
            // Only the first grant result is checked, and 0 is PackageManager.PERMISSION_GRANTED.
            // An empty array, such as a cancelled request, falls through to the denial snackbar.
            if (grantResults.length>0 && grantResults[0] == 0) {
                // Request code 10 re-runs the job export. The other codes resume the action that
                // asked for permission: 1 location, 2 camera, 3 and 5 compress the chosen image, 4
                // gallery.
                if (requestCode == 10)
                    apiExportJob();
                else {
                    if (imageUtils == null)
                        this.imageUtils = new ImageUtils(this);
                    switch (requestCode) {
                        case 1:
                            startLocationFetcher();
                            break;
                        case 2:
                            imageUtils.startCamera();
                            break;
                        case 3:
                        case 5:
                            compressAndSaveImageBitmap();
                            break;
                        case 4:
                            imageUtils.openGallery();
                            break;
                    }
                }
            } else
                Utils.snackBar(this, Restring.getString(this, R.string.permission_was_not_granted_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);

        }

        private void compressAndSaveImageBitmap() {
            try {
                if (imageUtils == null)
                    this.imageUtils = new ImageUtils(this);
                // A null path means the picked image could not be read, and the user is told so.
                // When captions are enabled, upload waits for the caption screen, whose result
                // returns under 538. Otherwise the image is sent with an empty caption.
                String imagePath = imageUtils.compressImage();
                if (imagePath == null)
                    Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                else if (currentTask.hasImagesCaption())
                    openAddCaptionsActivity(imagePath, 538);
                else
                    sendImageToServer(imagePath, "");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);
            }
        }

        @Override
        public void openAddCaptionsActivity(String imagePath, int requestCode) {
            Bundle bundle = new Bundle();
            bundle.putString("image", imagePath);
            // The caption screen makes a caption required only when the images_caption optional
            // field is mandatory.
            bundle.putBoolean("required", currentTask.getAppOptionalField("images_caption").isMandatory());
            Intent editImageIntent = new Intent(this, EditImageActivity.class);
            editImageIntent.putExtras(bundle);
            startActivityForResult(editImageIntent, requestCode);
        }

        private void apiImageAppOptionField(final int position, final int historyPosition, String imagePath, final String captions) {
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("type", "image_added")
                    .add("job_id", currentTask.getJob_id())
                    .add("extra_fields", captions)
                    .add("image", imagePath)
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();

            RestClient.getApiInterface(this).addTaskDetails(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            UniversalPojo addImage = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                            // Replaces the placeholder with the server's inserted id. The history
                            // entry at historyPosition is then rebuilt from the updated item.
                            addImageItems.get(position).setId(addImage.getInsertedID());
                            addImageItems.get(position).setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                            currentTask.getTask_history().set(historyPosition, addImageItems.get(position).toTaskHistory());
                            addImagesAdapter.notifyDataSetChanged();
                            // Reports the new image to the rest of the screen and marks related
                            // tasks for reload. The updated task is then stored back in
                            // AppManager.
                            itemAdded("image_added");
                            reloadRelatedTask = true;
                            getAppManager().setCurrentTask(currentTask);
                        }

                        // A status code that calls for caching keeps the image and queues it. Any
                        // other failure rolls back both the item and its history entry. The
                        // job-removed check runs in both cases.
                        @Override
                        public void failure(APIError error) {
                            try {
                                if (getAppManager().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode()))
                                    cacheImageAppOptionalField(position, historyPosition, imagePath, captions);
                                else {
                                    Utils.snackBar(TaskDetailsActivity.this, Restring.getString(TaskDetailsActivity.this, R.string.failed_to_upload_image), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                                    addImageItems.remove(position);
                                    addImagesAdapter.notifyDataSetChanged();
                                    itemAdded("image_deleted");
                                    // The history index is removed after the adapter item, and
                                    // each list uses its own captured index, so the two lists can
                                    // differ in length.
                                    currentTask.getTask_history().remove(historyPosition);
                                }
                                UniversalPojo body = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
                                if (body != null && body.isJobRemoved())
                                    onTaskDeleted(error.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Adds a placeholder image item and a task history entry before any network call, so the
         * image shows at once with the UPLOADING event. The indexes captured here point at those
         * two appended entries. Every later callback uses them to update or remove the same
         * entries.
         */
        private void sendImageToServer(final String imagePath, final String captions) {
            addImageItems.add(new AddImageItem());
            final int position = addImageItems.size() - 1;
            addImageItems.get(position).setImage(imagePath);
            addImageItems.get(position).setCaptions(captions);
            currentTask.getTask_history().add(addImageItems.get(position).toTaskHistory());
            final int historyPosition = currentTask.getTask_history().size() - 1;
            addImageItems.get(position).setEvent(Constants.ActionEvent.UPLOADING);
            if (AppManager.getInstance().isCachingRequired(this))//true == caching required else ,live api
                cacheImageAppOptionalField(position, historyPosition, imagePath, captions);
            else
                AppManager.getInstance().updateImage(this, imagePath, "acknowledgement_images", new AWSUploadListener() {
                    @Override
                    public void onUploaded(String url) {
                        // The uploaded URL, not the local file path, is what goes to the task
                        // details API.
                        apiImageAppOptionField(position, historyPosition, url, captions);
                    }

                    @Override
                    public void onError(String error) {
                        if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this))
                            cacheImageAppOptionalField(position, historyPosition, imagePath, captions);
                        else {
                            Utils.snackBar(TaskDetailsActivity.this,
                                    Utils.assign(error, Restring.getString(TaskDetailsActivity.this, R.string.failed_to_upload_image)),
                                    getWindow().getDecorView().findViewById(android.R.id.content),
                                    2);
                            // Both removals are bounds-checked because the lists may have changed
                            // since the indexes were captured.
                            if (Utils.hasData(addImageItems) && position < addImageItems.size())
                                addImageItems.remove(position);
                            addImagesAdapter.notifyDataSetChanged();
                            itemAdded("image_deleted");

                            if (currentTask != null && Utils.hasData(currentTask.getTask_history()))
                                if (historyPosition < currentTask.getTask_history().size())
                                    currentTask.getTask_history().remove(historyPosition);
                        }
                    }
                });
        }

        /**
         * Used when the upload must be queued offline. The item gets a local id built from the
         * current time in milliseconds and is marked SUCCESSFULLY_UPLOADED straight away. The
         * image row is then stored through RealmOperations for a later send.
         */
        private void cacheImageAppOptionalField(int position, int historyPosition, String imagePath, String captions) {
            addImageItems.get(position).setId("" + System.currentTimeMillis());
            // The history entry is overwritten before the task is saved to Realm, so the saved
            // copy carries the local id instead of the placeholder.
            currentTask.getTask_history().set(historyPosition, addImageItems.get(position).toTaskHistory());
            RealmOperations.updateRealmDatabase(this, currentTask);
            RealmOperations.insertImage(TaskDetailsActivity.this, null, "image_added", currentTask.getJob_id(), imagePath, "", captions);
            addImageItems.get(position).setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            addImagesAdapter.notifyDataSetChanged();
            itemAdded("image_added");
            reloadRelatedTask = true;
            getAppManager().setCurrentTask(currentTask);
        }

        @Override
        protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
            Log.e(TAG, "onActivityResult");
            if (resultCode == RESULT_OK) {

                switch (requestCode) {
                    case 512:
                        final CustomFieldImageView cFIVCamera = getCustomFieldImageView();
                        if (cFIVCamera != null)
                            cFIVCamera.compressAndSaveImageBitmap();
                        break;

                    case 513:
                        final CustomFieldImageView cFIMVGallery = getCustomFieldImageView();
                        if (cFIMVGallery != null)
                            try {
                                cFIMVGallery.imageUtils.copyFileFromUri(data.getData());
                                cFIMVGallery.compressAndSaveImageBitmap();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text) + " , " + Restring.getString(this, R.string.please_try_again_later), 0);
                            }
                        break;
                    case 514:
                        compressAndSaveImageBitmap();
                        getAppManager().logFirebaseEvent("task_detail_add_image_camera");
                        break;
                    case 515:
                        try {
                            if (imageUtils == null)
                                this.imageUtils = new ImageUtils(this);
                            imageUtils.copyFileFromUri(data.getData());
                            compressAndSaveImageBitmap();
                            getAppManager().logFirebaseEvent("task_detail_add_image_gallery");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.snackBar(this, Restring.getString(this, R.string.problem_in_fetching_image), 0);
                        }
                        break;
                    // This default label sits in the middle of the switch, but Java matches cases
                    // by value, so 554, 546, 541 and the later codes are still reached. Only codes
                    // without their own case land here and are treated as a barcode scan.
                    default:
                        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        if (result != null) {
                            if (result.getContents() != null) {
                                // barcodeRequestCode, set when the scan was started, picks the
                                // target: 523 the optional barcode field, 525 a custom barcode
                                // field. A scan with no contents is ignored.
                                switch (barcodeRequestCode) {
                                    case 523:
                                        addBarcode(result.getContents());
                                        break;
                                    case 525:
                                        final CustomFieldTextView cfBarcode = getCustomFieldBarcode();
                                        if (cfBarcode != null) {
                                            cfBarcode.addBarcode(result.getContents());
                                        }
                                        break;
                                }
                            }
                        } else
                            super.onActivityResult(requestCode, resultCode, data);

                        break;

                    case 554:
                        result = IntentIntegrator.parseActivityResult(resultCode, data);
                        // Barcode verification needs the server, so an offline device stops here
                        // with a snackbar before the result is read.
                        if (!NetworkUtils.isDeviceOnline(this)) {
                            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text));
                            return;
                        }
                        if (result.getContents() != null) {
                            final CustomFieldVerifyBarcodeView barcodeView = getCustomFieldVerifyBarcode();
                            if (barcodeView != null)
                                barcodeView.verifyBarCodeAndUpdate(result.getContents());
                        }
                        break;

                    case 546:
                        final Uri selectedFileUri = data.getData();
                        final String selectedFilePath = DocumentUtils.getFilePath(this, selectedFileUri);

                        // Only the listed document MIME types are uploaded. An empty path or an
                        // unknown or unlisted type shows the same unsupported-document alert,
                        // which has no follow-up action.
                        if (!Utils.isEmpty(selectedFilePath) && Utils.getMimeType(selectedFilePath) != null) {
                            if (Utils.getMimeType(selectedFilePath).equals("application/pdf")
                                    || Utils.getMimeType(selectedFilePath).equals("text/csv")
                                    || Utils.getMimeType(selectedFilePath).equals("text/comma-separated-values")
                                    || Utils.getMimeType(selectedFilePath).equals("application/msword")
                                    || Utils.getMimeType(selectedFilePath).equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                                    || Utils.getMimeType(selectedFilePath).equals("application/vnd.ms-powerpoint")
                                    || Utils.getMimeType(selectedFilePath).equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                                    || Utils.getMimeType(selectedFilePath).equals("application/vnd.ms-excel")
                                    || Utils.getMimeType(selectedFilePath).equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                                    || Utils.getMimeType(selectedFilePath).equals("text/plain")) {

                                final CustomFieldDocumentView cFDV = getCustomFieldDocumentView();
                                if (cFDV != null)
                                    cFDV.uploadCustomFieldDocument(selectedFilePath, data.getStringExtra("captions"));

                            } else {
                                new AlertDialog.Builder(this)
                                        .message(Restring.getString(this, R.string.unsupported_documented_added))
                                        .button(R.string.ok_text)
                                        .listener(new AlertDialog.Listener() {
                                            @Override
                                            public void performPostAlertAction(int purpose, Bundle backpack) {

                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(this)
                                    .message(Restring.getString(this, R.string.unsupported_documented_added))
                                    .button(R.string.ok_text)
                                    .listener(new AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int purpose, Bundle backpack) {

                                        }
                                    })
                                    .build()
                                    .show();
                        }
                        break;
                    case 541:
                        CustomFieldImageView cFIV = getCustomFieldImageView();
                        if (cFIV != null)
                            cFIV.updateAndSaveCustomField(data.getStringExtra("image"), data.getStringExtra("captions"));
                        break;
                    case 531:
                        // Editable defaults to true when the extra is missing. The task is
                        // reloaded by job_id from AppManager before rendering, and the read-only
                        // snackbar is cleared only when editing is allowed again.
                        isTaskEditable = data.getBooleanExtra("is_task_editable", true);
                        currentTask = getAppManager().getCurrentTask(this, data.getStringExtra("job_id"));
                        if (isTaskEditable)
                            dismissSnackbar();
                        render();
                        break;

                    case 551:
                        taskDeleted = true;
                        performBackAction(false);
                        break;
                    case 533:

                        Bundle extras = data.getExtras();
                        // Without extras there is nothing to continue with, so the screen closes.
                        // Otherwise the next job opens only if a current task is still loaded.
                        if (extras == null)
                            performBackAction(false);
                        else if (currentTask != null)
                            openNextJob(currentTask);
                        else
                            performBackAction(false);
                        break;
                    case 535:
                        extras = data.getExtras();
                        // With no extras this result does nothing and the screen stays open.
                        if (extras != null) {
                            boolean isNextTaskAvailable = extras.getBoolean("is_next_task_available");
                            // The customer rating is saved only on lastTask, and only when it is
                            // set. RealmOperations.updateTaskIfExist stores it.
                            if (lastTask != null) {
                                lastTask.setCustomerRating(extras.getFloat("customer_rating"));
                                RealmOperations.updateTaskIfExist(this, lastTask);
                            }
                            if (currentTask != null && isNextTaskAvailable)
                                openNextJob(currentTask);
                            else
                                performBackAction(false);
                        }
                        break;
                    case 538:
                        sendImageToServer(data.getStringExtra("image"), data.getStringExtra("captions"));
                        break;

                    case 517:
                        CustomField customField = data.getParcelableExtra(CustomField.class.getName());
                        Log.e(TAG, "CustomField Received: " + customField.toString());
                        ArrayList<CustomField> customFieldArrayList = currentTask.getFields().getCustom_field();
                        // The returned field is matched to the task's field by label, and only the
                        // first match is replaced. The old listener is carried over so the view
                        // already on screen reflects the new values.
                        for (int i = 0; i < customFieldArrayList.size(); i++) {
                            CustomField customFieldOfArray = customFieldArrayList.get(i);
                            if (customFieldOfArray.getLabel().equals(customField.getLabel())) {
                                try {
                                    customField.setListener(customFieldOfArray.getListener());
                                    customField.getListener().reflect(customField);
                                    customFieldArrayList.set(i, customField);
                                    Log.e(TAG, "CustomField Changed");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        // The checklist view is updated on its own, and the task is then pushed
                        // back to AppManager so other screens see the change.
                        if (getCustomFieldChecklist() != null) {
                            getCustomFieldChecklist().updateCustomField(customField);
                        }
                        getAppManager().setCurrentTask(currentTask);

                        break;
                    case 521:
                        customField = data.getParcelableExtra(CustomField.class.getName());
                        if (customField != null) {
                            Log.e(TAG, "CustomField Received: " + customField.toString());
                            customFieldArrayList = currentTask.getFields().getCustom_field();
                            // Same label-based replacement as 517, but skipped when no field comes
                            // back.
                            for (int i = 0; i < customFieldArrayList.size(); i++) {
                                CustomField customFieldOfArray = customFieldArrayList.get(i);
                                if (customFieldOfArray.getLabel().equals(customField.getLabel())) {
                                    customField.setListener(customFieldOfArray.getListener());
                                    customField.getListener().reflect(customField);
                                    customFieldArrayList.set(i, customField);
                                    Log.e(TAG, "CustomField Changed");
                                    break;
                                }
                            }
                        }


                        if (getCustomFieldChecklist() != null) {
                            getCustomFieldChecklist().updateCustomField(customField);
                        }

                        getAppManager().setCurrentTask(currentTask);
                        break;
                }
            } else {
                // Cancelled or failed results are ignored here, except the overlay-permission
                // screen under 527.
                switch (requestCode) {
                    case 527:
                        Settings.canDrawOverlays(this);
                        break;
                }
            }
        }

        private void addBarcode(String barcodeResult) {
            // The scanned barcode replaces the view at the stored index in place. Removing first
            // and inserting at the same index keeps the order of the other barcode rows.
            llBarcode.removeViewAt(appOtionalFieldBarCodePosition);
            AddBarcodeView addBarcodeView = new AddBarcodeView(this);
            final View barcodeView = addBarcodeView.render(new AddBarcodeItem(barcodeResult));
            llBarcode.addView(barcodeView, appOtionalFieldBarCodePosition);
            addBarcodeView.addNote(new AddBarcodeItem(barcodeResult));
        }

        public void removeBarcode(View v) {
            llBarcode.removeView(v);
        }

    }
