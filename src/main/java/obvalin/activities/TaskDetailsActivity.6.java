package obvalin.activities;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

/**
 * Task details screen that also drives signature capture, barcode entry and custom field image and
 * document deletes. It receives callbacks from the signature pad, custom field views, dialogs, the
 * map, media playback and location updates.
 */
public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener,
        LocationFetcher.OnLocationChangedListener {


    /**
     * Uses the runtime class's simple name for log tags.
     */
    private final String TAG = this.getClass().getSimpleName();

    private ImageView imgSignature;
    private SignaturePad spSignaturePad;
    private File acknowledgementImage;
    private Bitmap signatureBitmap;
    private RelativeLayout rlSignatureProgress, rlSignatureImage;
    private LinearLayout llBarcode;
    private int appOtionalFieldBarCodePosition;
    private String signatureInsertedId;

    private RelativeLayout rlSaveReset,rlUploadSignature;
    private TextView tvBackSignature;
    private Task currentTask;

    private boolean reloadRelatedTask;


    private int customFieldImageViewPosition;
    private int barcodeRequestCode;
    private int parentItemPosition = -1, childItemPosition = -1;

    public void openScanner() {
        getAppManager().logFirebaseEvent("barcode_add_scan");
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Lets the scanner follow device rotation. The scan result comes back through
        // onActivityResult.
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    public void setBarcodeRequestCode(int requestCode) {
        barcodeRequestCode = requestCode;
    }

    @Override
    public void setBarcodeView(View fieldView) {
        // indexOfChild returns -1 when fieldView is not a direct child of llBarcode.
        this.appOtionalFieldBarCodePosition = llBarcode.indexOfChild(fieldView);
    }

    @Override
    public void onStartSigning() {
        // Once drawing starts, the back option is swapped for the save, reset and upload controls.
        tvBackSignature.setVisibility(View.GONE);
        rlSaveReset.setVisibility(View.VISIBLE);
        rlUploadSignature.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSigned() {

    }

    @Override
    public void onClear() {

    }

    /** This method clears signature canvas provided to write signature portion  */
    private void clearSignaturePad() {
        // Re-enables the pad and returns the buttons to their pre-signing state, which reverses
        // onStartSigning.
        try {
            getAppManager().logFirebaseEvent("signature_reset");
            spSignaturePad.clear();
            spSignaturePad.setEnabled(true);
            rlSaveReset.setVisibility(View.GONE);

            tvBackSignature.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            t.printStackTrace();
            Utils.snackBar(this, Restring.getString(this,R.string.an_error_occured_while_clearing_signature), rlSaveReset, 2);
        }
    }

    /**
     * This method verifies User signature and calls method to send it to server
     */
    private void verifyAndSendUserSignature() {
        // Continues only when the device is online or caching is required, so an offline save with
        // caching still goes through.
        if (!NetworkUtils.isDeviceOnline(this) && !getAppManager().isCachingRequired(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text));
        }


        else {
            getAppManager().logFirebaseEvent("signature_done");
            try {
                // A failed save is only logged, and the upload steps below still run.
                saveUserSignature();
            } catch (OutOfMemoryError | IOException t) {
                t.printStackTrace();
            }
            rlSignatureProgress.setVisibility(View.VISIBLE);
            rlSignatureImage.setVisibility(View.VISIBLE);
            // No server id yet means the signature was never added, so it is added; otherwise the
            // existing entry is updated.
            if (Utils.isEmpty(signatureInsertedId))
                sendUserSignature();
            else
                updateUserSignature();
        }
    }

    /**
     * Updates user signature on server, or locally when caching is required
     */
    private void updateUserSignature() {
        if (getAppManager().isCachingRequired(this)) {
            // String concatenation turns a null id into the text "null", never a null reference.
            updateSignature("" + signatureInsertedId);//send "" if no value is provoded by server
            RealmOperations.updateRealmDatabase(this, currentTask);
            RealmOperations.updateSignature(this, "signature_image_updated",
                    currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), signatureInsertedId);
        } else {
            hideSignatureView();
            rlSignatureImage.setClickable(false);
            final String uniqueId = Utils.getUniqueId();
            // Every increaseHitCount here is matched by exactly one decreaseHitCount on the upload
            // error, API success or API failure path, which keeps the in-progress count balanced.
            increaseHitCount(this.getString(R.string.update_signature)+ "(" + getString(R.string.in_progress) + ")", uniqueId, 1);
            AppManager.getInstance().updateImage(this, acknowledgementImage.getPath(), "acknowledgement_images",new AWSUploadListener() {
                        @Override
                        public void onUploaded(String imageLink) {
                            apiUpdateSignatureOptionalField(imageLink, uniqueId);
                        }
                        @Override
                        public void onError(String error) {
                            decreaseHitCount(uniqueId);
                            if (getAppManager().isCachingRequired(TaskDetailsActivity.this)) {
                                cacheUpdateSignatureOptionalField();
                            } else {
                                rlSignatureImage.setEnabled(true);
                                rlSignatureImage.setClickable(true);
                                rlSignatureImage.setVisibility(View.GONE);
                            }
                        }
                    });



        }
    }

    /**
     * Update user signature on server
     * @param imageLink signature imagelink
     * @param uniqueId unique id of the in-progress request
     */
    private void apiUpdateSignatureOptionalField(String imageLink, final String uniqueId) {

        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(TaskDetailsActivity.this))
                .add("type", "signature_image_updated")
                .add("text", "")
                .add("job_id", currentTask.getJob_id())
                .add("id", signatureInsertedId)
                .add("image", imageLink)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).updateTaskDetail(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                decreaseHitCount(uniqueId);
                UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                // The id is stored before updateSignature runs, so the new history entry carries
                // the server id.
                signatureInsertedId = universalPojo.getInsertedID();
                updateSignature(signatureInsertedId);
                itemAdded("signature_image_updated");
                getAppManager().setCurrentTask(currentTask);
                RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
            }

            @Override
            public void failure(APIError error) {
                decreaseHitCount(uniqueId);
                // Falls back to the local cache only for status codes that isCachingRequired
                // accepts. The signature views are reset in either case.
                if (getAppManager().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode()))
                    cacheUpdateSignatureOptionalField();
                rlSignatureImage.setEnabled(true);
                rlSignatureProgress.setVisibility(View.GONE);
                rlSignatureImage.setVisibility(View.GONE);

            }
        });
    }

    /** Updates user signature locally when server is unreachable and data is saved in cache */
    private void cacheUpdateSignatureOptionalField() {
        updateSignature("" + signatureInsertedId);
        RealmOperations.updateRealmDatabase(this, currentTask);
        RealmOperations.updateSignature(this, "signature_image_updated",
                currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), signatureInsertedId);

    }



    /**
     * Sends signature information to server
     */
    private void sendUserSignature() {
        if (getAppManager().isCachingRequired(this)) {
            cacheSignatureOptionalField();
        }

        else {

            rlSignatureImage.setClickable(false);
            hideSignatureView();
            final String uniqueId = Utils.getUniqueId();
            increaseHitCount(this.getString(R.string.add_signature) +" ("+ getString(R.string.in_progress) +")", uniqueId, 1);
            AppManager.getInstance().updateImage(this, acknowledgementImage.getAbsolutePath(), "acknowledgement_images", new AWSUploadListener() {
                @Override
                public void onUploaded(String imageLink) {
                    apiSignatureOptionalField(imageLink, uniqueId);//Pass image link to server.
                }

                @Override
                public void onError(String error) {
                    decreaseHitCount(uniqueId);
                    if (getAppManager().isCachingRequired(TaskDetailsActivity.this)) {
                        cacheSignatureOptionalField();
                    } else {
                        rlSignatureProgress.setVisibility(View.GONE);
                        Utils.snackBar(TaskDetailsActivity.this, error);
                    }
                }
            });

        }
    }



    /**
     * This method sends signature to server
     *
     * @param imageLink signature link of uploaded signature
     */
    private void apiSignatureOptionalField(final String imageLink, final String uniqueId) {
        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(TaskDetailsActivity.this))
                .add("type", "signature_image_added")
                .add("job_id", currentTask.getJob_id())
                .add("text", "")
                .add("image", imageLink)
                .add("app_id",null)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();

        RestClient.getApiInterface(this).addTaskDetails(multipartParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        decreaseHitCount(uniqueId);
                        UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                        // Assigned before addSignature, so the history entry and any later update
                        // use this id.
                        signatureInsertedId = universalPojo.getInsertedID();
                        Log.e("Signature Inserted Id",""+signatureInsertedId);
                        addSignature(signatureInsertedId);

                        itemAdded("signature_image_added");
                        getAppManager().setCurrentTask(currentTask);
                        // Set only after a successful add.
                        reloadRelatedTask = true;
                        rlSignatureProgress.setVisibility(View.GONE);


                    }

                    @Override
                    public void failure(APIError error) {
                        decreaseHitCount(uniqueId);
                        if (getAppManager().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode()))
                            cacheSignatureOptionalField();
                        else {
                            rlSignatureProgress.setVisibility(View.GONE);
                            rlSignatureImage.setVisibility(View.GONE);
                            rlSignatureImage.setClickable(true);
                        }
                        // Job removal is checked on every failure, whether or not the signature
                        // was cached.
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        if (universalPojo != null) {
                            if (universalPojo.isJobRemoved())
                                onTaskDeleted(error.getMessage());
                        }


                    }
                });
    }

    /** Adds signature entry to task history and shows the signature */
    private void addSignature(final String insertedId) {
        // Appends a history entry whose description is the local file path, then shows that file.
        TaskHistory acknowledgeTaskHistory = new TaskHistory();
        acknowledgeTaskHistory.setId(insertedId);
        acknowledgeTaskHistory.setType("signature_image_added");
        acknowledgeTaskHistory.setDescription(acknowledgementImage.getAbsolutePath());
        currentTask.getTask_history().add(acknowledgeTaskHistory);
        hideSignatureView();
        showSignature(acknowledgementImage.getAbsolutePath());


    }

    /**
     * Caches signature information locally when server is unreachable
     */
    private void cacheSignatureOptionalField() {
        // No server id exists for a cached add, so the id and the cached record both use "".
        signatureInsertedId ="";
        addSignature("" + signatureInsertedId);//send "" when no value provided from server.
        rlSignatureProgress.setVisibility(View.GONE);
        rlSignatureImage.setClickable(true);
        RealmOperations.updateRealmDatabase(this, currentTask);
        RealmOperations.updateSignature(this, "signature_image_added",
                currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), "");
    }

    /**
     * Same as addSignature but records an update entry. It also ends the progress state and makes
     * the image clickable again.
     */
    private void updateSignature(final String insertedId) {
        TaskHistory acknowledgeTaskHistory = new TaskHistory();
        acknowledgeTaskHistory.setId(insertedId);
        acknowledgeTaskHistory.setType("signature_image_updated");
        acknowledgeTaskHistory.setDescription(acknowledgementImage.getAbsolutePath());
        currentTask.getTask_history().add(acknowledgeTaskHistory);
        hideSignatureView();
        showSignature(acknowledgementImage.getAbsolutePath());
        rlSignatureProgress.setVisibility(View.GONE);
        rlSignatureImage.setClickable(true);


    }

    /**
     * Each save writes a new PNG under getFilesDir(). For job 42 saved at millis 1000 the file is
     * task_signature_42_1000.png, so an earlier signature file is never overwritten.
     */
    private void saveUserSignature() throws OutOfMemoryError, IOException {
        acknowledgementImage = new File(getFilesDir(),
                "task_signature_" + currentTask.getJob_id() + "_" + System.currentTimeMillis() + ".png");
        Bitmap bImage = getBlackSignatureBitmap();
        if (bImage != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 0 here.
            bImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
            FileOutputStream out;
            out = new FileOutputStream(acknowledgementImage);
            out.write(bos.toByteArray());
            out.flush();
            out.close();
        } else {
            // When no bitmap is produced, acknowledgementImage still points at a file that was
            // never written.
            Utils.snackBar(this, Restring.getString(this,R.string.unable_to_capture_signature), 0);
        }
    }

    private Bitmap getBlackSignatureBitmap() {
        Bitmap transparentaBitmap = spSignaturePad.getTransparentSignatureBitmap();
        Bitmap blackBgBitmap = Bitmap.createBitmap(transparentaBitmap.getWidth(), transparentaBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackBgBitmap);
        // The background must be painted before the signature is drawn. Reversing the two draws
        // would cover the strokes, and skipping the fill would leave the PNG transparent.
        canvas.drawColor(ContextCompat.getColor(this, R.color.color_signature_bg));
        canvas.drawBitmap(transparentaBitmap, 0, 0, null);
        return blackBgBitmap;
    }


    private void showSignature(final String image) {

        Log.e(TAG, "loadImage: " + image);
        // A null path leaves the current signature views untouched.
        if (image == null)
            return;
        rlSignatureImage.setClickable(false);
        rlSignatureImage.setVisibility(View.VISIBLE);


        // Remote links load through Picasso. Anything else is treated as a local file path.
        if (image.startsWith("http://") || image.startsWith("https://")) {
            // NO_CACHE skips Picasso's memory cache, so a replaced signature at the same link is
            // not shown stale.
            Picasso.get().load(image).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.tkn_image_placeholder).into(imgSignature, new Callback() {
                @Override
                public void onSuccess() {
                    // The image becomes clickable only after it loads and only while the task is
                    // editable.
                    rlSignatureImage.setClickable(currentTask != null && currentTask.isEditable());
                    Log.e(TAG, "Image Load Success");
                    // The bitmap is fetched again on a background thread, because Android rejects
                    // network I/O on the main thread.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                URL url = new URL(image);
                                signatureBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Image Load Error");

                }
            });
            return;
        }
        Log.e("Local Image", image);
        File file = new File(image);
        // A missing local file leaves the view visible but with nothing loaded.
        if (file.exists()) {
            Picasso.get().load(file).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.tkn_image_placeholder).into(imgSignature, new Callback() {
                @Override
                public void onSuccess() {
                    rlSignatureImage.setClickable(currentTask != null && currentTask.isEditable());
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // Later updates upload from acknowledgementImage, so it is pointed at the file being
            // shown.
            acknowledgementImage = file;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                signatureBitmap = BitmapFactory.decodeFile(image, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.fillInStackTrace();
            }

        }
    }


    @Override
    public void setCustomFieldPosition(int position) {
        this.customFieldImageViewPosition = position;
        // Resets the conditional positions to -1 so values stored by an earlier conditional call
        // are not carried into this plain field.
        parentItemPosition = -1;
        childItemPosition = -1;
    }

    @Override
    public void scanBarcodePopup(String barCode) {
        getAppManager().logFirebaseEvent("barcode_add");
        new OptionsDialog.Builder(this)
                .message(barCode)
                .positiveButton(R.string.scan)
                .negativeButton(R.string.manually)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        getAppManager().logFirebaseEvent("barcode_add_scan");
                        IntentIntegrator integrator = new IntentIntegrator(TaskDetailsActivity.this);
                        integrator.setOrientationLocked(false);
                        integrator.initiateScan();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        getAppManager().logFirebaseEvent("barcode_add_manual");

                        // Manual barcode entry is offered only for request code 525, as set
                        // through setBarcodeRequestCode.
                        if (barcodeRequestCode == 525) {
                            Utils.showSoftKeyboard(TaskDetailsActivity.this);
                            CustomFieldTextView cfBarcode = getCustomFieldBarcode();
                            if (cfBarcode != null)
                                cfBarcode.addBarcodeManually();
                        }
                    }
                })
                .build()
                .show();

    }

    @Override
    public void deleteCustomFieldImage(int position) {
        // Cleared before the lookup so the image view is resolved as a plain field, not a
        // conditional child.
        parentItemPosition = -1;
        childItemPosition = -1;
        CustomFieldImageView cFIVDeleteImage = getCustomFieldImageView();
        if (cFIVDeleteImage != null) {
            cFIVDeleteImage.deleteImage(position);
        }
    }
    @Override
    public void deleteCustomFieldDocument(int position) {
        parentItemPosition = -1;
        childItemPosition = -1;
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if(customFieldDocumentView != null){
            customFieldDocumentView.deleteDocument(position);
        }
    }
    @Override
    public void deleteConditionalCustomFieldDocument(int parentItemPosition, int childItemPosition, int customFieldImageViewPosition, int position) {
        // All three positions are stored before getCustomFieldDocumentView runs, so that lookup
        // sees this parent and child.
        this.parentItemPosition = parentItemPosition;
        this.childItemPosition = childItemPosition;
        this.customFieldImageViewPosition = customFieldImageViewPosition;
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if(customFieldDocumentView != null){
            customFieldDocumentView.deleteDocument(position);
        }
    }
    @Override
    public void deleteConditionalCustomFieldImage(int parentItemPosition, int childItemPosition, int customFieldImageViewPosition, int position) {
        // All three positions are stored before getCustomFieldImageView runs, so that lookup sees
        // this parent and child.
        this.parentItemPosition = parentItemPosition;
        this.childItemPosition = childItemPosition;
        this.customFieldImageViewPosition = customFieldImageViewPosition;
        CustomFieldImageView cFIVDeleteImage = getCustomFieldImageView();
        if (cFIVDeleteImage != null) {
            cFIVDeleteImage.deleteImage(position);
        }
    }
}
