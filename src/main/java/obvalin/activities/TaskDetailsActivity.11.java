package obvalin.activities;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.CustomFieldAudioView;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.database.RealmOperations;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.HttpRequester;
import obvalin.metering.utils.MapUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.Extras;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.plugin.OnlySeekableSeekBar;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;
import obvalin.utility.apis.GAPIDirections;

/**
 * This activity contains the view for get all the details of a task
 */
public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback,
        View.OnClickListener, SignaturePad.OnSignedListener,
        TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener, LocationFetcher.OnLocationChangedListener {

    private final String TAG = getClass().getSimpleName();
    private RelativeLayout rlShimmerSlider;
    private TextView tvChangingStatus;
    private OnlySeekableSeekBar slider;
    private GoogleMap googleMap;
    private Task currentTask;
    private int customFieldImageViewPosition;
    private LocationFetcher locationFetcher;
    private boolean isTaskEditable = true;
    private boolean isAnyTaskInProgress;
    private boolean isStatusChangeInProgress;
    private boolean isFilterAvailable;
    private int barcodeRequestCode;
    private HashMap<String, String> apiHitAppOptionalField;
    private HashMap<String, String> apiHitCustomField;
    private Snackbar disableSnackbar;
    private ArrayList<Task> parentTasksList = new ArrayList<>();
    /**
     * Both positions stay -1 until a conditional item is selected; getCustomFieldView treats -1 as
     * no parent.
     */
    private int parentItemPosition = -1;
    private int childItemPosition = -1;

    /**
     * Open invoice screen.
     *
     * @param showProgress Flag to show progress
     * @param nextTask     Next task.
     */
    private void showInvoice(boolean showProgress, Task nextTask) {
        tvChangingStatus.setText(Restring.getString(this, R.string.getting_invoice));
        slider.setVisibility(View.GONE);
        // When offline, the invoice fetch is skipped and the screen goes back straight away.
        if (!NetworkUtils.isDeviceOnline(this)) {
            performBackAction(true);
            return;
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", currentTask.getJob_id())
                .build();
        RestClient.getApiInterface(this).getExtras(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, showProgress, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                Extras extras = (Extras) commonResponse.toResponseModel(Extras.class);
                // A null invoice_html means there is no invoice. The invoice is cleared, and the
                // screen closes only when the task has no delivery.
                if (extras.getInvoice_html() != null) {
                    currentTask.getFields().setExtras(extras);
                    openInvoiceActivity(nextTask);
                } else {
                    currentTask.getFields().getExtras().setInvoice("");
                    if (!currentTask.hasDelivery()) {
                        performBackAction(true);
                    }
                }
            }

            @Override
            public void failure(final APIError error) {
                // On failure the invoice is skipped and the screen renders the next task directly.
                currentTask = nextTask;
                render();
            }
        });
    }

    /**
     * Open invoice web view.
     */
    private void openInvoiceActivity(Task nextTask) {
        stopPlayer();
        // When offline, this returns before currentTask changes, so the screen stays on the task
        // whose invoice was requested.
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0);
            return;
        }
        Bundle bundleWebData = new Bundle();
        // The extras must be bundled before currentTask is replaced by nextTask on the next line,
        // or the invoice screen would receive the next task's extras.
        bundleWebData.putParcelable(Extras.class.getName(), currentTask.getFields().getExtras());
        currentTask = nextTask;
        // Request code 533 identifies the invoice result when it comes back to this activity.
        Transition.transitForResult(this, InvoiceWebView.class, 533, bundleWebData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("custom_field_image_view_position", customFieldImageViewPosition);
        outState.putInt("barcode_request_code", barcodeRequestCode);
        outState.putBoolean("is_task_editable", isTaskEditable);
        outState.putParcelable(FleetInfo.class.getName(), getFleetInfo());
        outState.putBoolean("is_task_in_progress", isAnyTaskInProgress);
        outState.putBoolean("is_filter_available", isFilterAvailable);
        // Before any task has loaded, the job id from the launching intent is saved instead, so a
        // restored screen can still find its task.
        if (currentTask == null) {
            outState.putString("job_id", getIntent().getStringExtra("job_id"));
        } else {
            outState.putString("job_id", currentTask.getJob_id());
            getAppManager().setCurrentTask(currentTask);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides keyboard when we click outside of edit text
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText) {
                int[] scrcoords = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the focused view's parent coordinates so it
                // can be compared with getLeft/getRight. For example, with getLeft 20, the view
                // drawn at screen x 50 and a touch at raw x 60, x is 60 + 20 - 50 = 30, which is
                // inside when getRight is above 30.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                // Focus leaves the EditText on every up or move event while it has focus, even
                // inside its bounds; only hiding the keyboard depends on the bounds test.
                findViewById(android.R.id.content).setFocusableInTouchMode(true);
                findViewById(android.R.id.content).clearFocus();
                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                    Utils.hideSoftKeyboard(this);
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gets view on the base of position received from custom field view adapter.
     *
     * @return the custom field view, or null if none is found.
     */
    private Object getCustomFieldView() {
        Object customFieldView = null;
        try {
            ArrayList<CustomField> customFieldsList = currentTask.getFields().getCustom_field();
            if (customFieldsList == null || customFieldsList.isEmpty())
                return null;
            // Both positions must be set (not -1) to look inside a parent field's child items. A
            // parent with no children falls back to the flat list indexed by the item position.
            if (parentItemPosition != -1 && childItemPosition != -1) {
                CustomField parentCustomField = currentTask.getFields().getCustom_field().get(parentItemPosition);
                if (Utils.hasData(parentCustomField.getChildItemList())) {
                    ChildItem childCustomField = parentCustomField.getChildItemList().get(childItemPosition);
                    if (parentItemPosition < customFieldsList.size()
                            && childItemPosition < parentCustomField.getChildItemList().size()
                            && customFieldImageViewPosition < childCustomField.getItems().size()) {
                        customFieldView = childCustomField.getItems().get(customFieldImageViewPosition).getView();
                    }
                } else {
                    if (customFieldImageViewPosition < customFieldsList.size()) {
                        customFieldView = customFieldsList.get(customFieldImageViewPosition).getView();
                    }
                }
            } else {
                if (customFieldImageViewPosition < customFieldsList.size()) {
                    customFieldView = customFieldsList.get(customFieldImageViewPosition).getView();
                }
            }
        } catch (Exception ignored) {
        }
        return customFieldView;
    }

    /**
     * Each typed getter returns null when the selected view is missing or of another type.
     */
    private CustomFieldAudioView getCustomFieldAudioView() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldAudioView) {
            return (CustomFieldAudioView) customFieldView;
        }
        return null;
    }

    private CustomFieldCheckList getCustomFieldChecklist() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldCheckList) {
            return (CustomFieldCheckList) customFieldView;
        }
        return null;
    }

    private CustomFieldImageView getCustomFieldImageView() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldImageView) {
            return (CustomFieldImageView) customFieldView;
        }
        return null;
    }

    private CustomFieldDocumentView getCustomFieldDocumentView() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldDocumentView) {
            return (CustomFieldDocumentView) customFieldView;
        }
        return null;
    }

    private CustomFieldTextView getCustomFieldBarcode() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldTextView) {
            return (CustomFieldTextView) customFieldView;
        }
        return null;
    }

    private CustomFieldVerifyBarcodeView getCustomFieldVerifyBarcode() {
        Object customFieldView = getCustomFieldView();
        if (customFieldView instanceof CustomFieldVerifyBarcodeView) {
            return (CustomFieldVerifyBarcodeView) customFieldView;
        }
        return null;
    }

    @Override
    public void stopPlayer() {
        if (currentTask == null || currentTask.getFields() == null)
            return;
        ArrayList<CustomField> customFieldsList = currentTask.getFields().getCustom_field();
        if (customFieldsList == null || customFieldsList.isEmpty())
            return;
        // Only top-level custom fields are scanned; views held inside child items are not reached
        // by this loop.
        for (CustomField customFieldView : customFieldsList) {
            Object customView = customFieldView.getView();
            if (customView instanceof CustomFieldAudioView) {
                if (((CustomFieldAudioView) customView).getAudioPlayer().isAudioPlaying()) {
                    ((CustomFieldAudioView) customView).stopAudioPlayer(true);
                }
            }
        }
    }

    /**
     * Change job status
     *
     * @param mNextTask Task that is being changed
     */
    private void changeTaskStatus(final Task mNextTask) {
        // This path only ever moves a task to STARTED.
        final int intendedStatus = Constants.TaskStatus.STARTED.value;

        // When caching is required, no request is sent: the task is stored locally with a pending
        // STARTED action and the flow continues as if the server had accepted it.
        if (isTaskCachingRequired(intendedStatus, mNextTask)) {
            Log.e(TAG, "Cache Required:: true");
            afterTaskStatusChanged(intendedStatus, mNextTask);
            return;
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", intendedStatus)
                .add("job_id", mNextTask.getJob_id())
                .add("reason", "")
                .add("custom_fields", "")
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true) {
                    @Override
                    public void success(final CommonResponse commonResponse) {
                        afterTaskStatusChanged(intendedStatus, mNextTask);
                    }

                    @Override
                    public void failure(final APIError error) {
                        // Caching is checked again because it may have become required since the
                        // request was sent. The first check returned false, so at most one pending
                        // action is stored per status change.
                        if (isTaskCachingRequired(intendedStatus, mNextTask)) {
                            afterTaskStatusChanged(intendedStatus, mNextTask);
                        } else {
                            // Without caching, the local copy is saved with its status unchanged
                            // before moving on to the next step.
                            RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, mNextTask);
                            checkNextOption(mNextTask);
                        }
                    }
                });
    }

    private void afterTaskStatusChanged(int intendedStatus, Task mNextTask) {
        // The status is stored as its numeric value converted to a string.
        mNextTask.setJob_status(String.valueOf(intendedStatus));
        RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, mNextTask);
        //replace the matching task in the parent list
        ArrayList<Task> tempList = parentTasksList;
        for (int index = 0; index < tempList.size(); index++) {
            if (tempList.get(index).getJob_id().equals(mNextTask.getJob_id())) {
                parentTasksList.set(index, mNextTask);
                break;
            }
        }
        Log.e(TAG, "Task Status :: " + mNextTask.getTaskStatus());
        checkNextOption(mNextTask);
    }

    /**
     * Stores the status change as a pending action when caching is required
     */
    private boolean isTaskCachingRequired(final int intendedStatus, final Task mTask) {
        // Not a pure check: when it returns true, the task has already been written to Realm and a
        // pending action has been queued, so each extra call queues another action.
        if (getAppManager().isCachingRequired(TaskDetailsActivity.this)) {
            RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, mTask);
            RealmOperations.insertPendingAction(TaskDetailsActivity.this, mTask.getJob_id(), intendedStatus, "");
            return true;
        }
        return false;
    }

    private void openObvalinTok(final boolean isOnGoing) {
    }

    private void showDisableSnackbar() {
        // The snackbar is built after a 100 ms delay. If one is already showing, no second one is
        // stacked.
        new Handler().postDelayed(() -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (disableSnackbar != null && disableSnackbar.isShown()) return;
                // The English word for task is treated as a regular expression and replaced, in
                // lower case, with the name configured for tasks in the app locale.
                String callTask = Restring.getString(TaskDetailsActivity.this, R.string.please_complete_first_task)
                        .replaceAll(getString(R.string.task_en).toLowerCase(Locale.ENGLISH),
                                getAppManager().callTaskas(TaskDetailsActivity.this).toLowerCase(Dependencies.getLocale(TaskDetailsActivity.this)));
                // LENGTH_INDEFINITE keeps it on screen until dismissSnackbar is called.
                disableSnackbar = Snackbar.make(rlShimmerSlider, callTask, Snackbar.LENGTH_INDEFINITE);
                View view = disableSnackbar.getView();
                TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setMaxLines(3);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setTextAppearance(TaskDetailsActivity.this, R.style.CustomTextAppearance_Light);
                tv.setTextColor(ContextCompat.getColor(TaskDetailsActivity.this, R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(TaskDetailsActivity.this, R.color.snackbar_bg_color_error));
                disableSnackbar.show();
            }
        }), 100);
    }

    private void dismissSnackbar() {
        if (disableSnackbar != null)
            disableSnackbar.dismiss();
    }

    @Override
    public void onLocationChanged(Location location, int priority) {
        Log.e(TAG, "onLocationChanged" + LocationUtils.isMockLocation(this, location));
        // A null fix or one at exactly 0,0 is ignored. The first usable fix is saved and the
        // fetcher is destroyed, so this listener fetches only one fix.
        if (location != null && ((location.getLatitude() != 0.0) || (location.getLongitude() != 0.0))) {
            LocationUtils.saveLocation(this, location);
            if (locationFetcher != null)
                locationFetcher.destroy();
        }
    }

    private void setRouteTask(LatLng source, LatLng dest) {
        GAPIDirections.getInstance().getPolyLineOptionsFromDirection(this, source, dest, new ApiCallBack<PolylineOptions>() {
            @Override
            public void onDataObtained(PolylineOptions polylineOptions) {
                googleMap.addPolyline(polylineOptions);

                moveMapCameraPosition(true);
            }

            @Override
            public void onFailure(String message) {
                // An online failure is only logged as an analytics event. The message is shown to
                // the user only when the device is offline.
                if (NetworkUtils.isDeviceOnline(TaskDetailsActivity.this)) {
                    AppManager.getInstance().logFirebaseEvent(TaskDetailsActivity.this, "api_fail_junglemaps_directions");
                } else {
                    Utils.snackBar(TaskDetailsActivity.this, message);
                }
            }
        });
    }

    @Override
    public void setConditionalItemPosition(int parentPosition, int childPosition, int itemPosition) {
        // A value of -1 for the parent or child position means the item belongs to the flat custom
        // field list.
        parentItemPosition = parentPosition;
        childItemPosition = childPosition;
        customFieldImageViewPosition = itemPosition;
    }

    /**
     * Fetches a directions response and draws its path on the map.
     */
    private class GetRouteTask extends AsyncTask<Void, Void, String> {
        LatLng source, destination;
        String url;

        /**
         * Instantiates a new Get route task.
         *
         * @param source      the source lat lng
         * @param destination the destination lat lng
         */
        GetRouteTask(LatLng source, LatLng destination) {
            this.source = source;
            this.destination = destination;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final Void... params) {
            return new HttpRequester().getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result != null) {
                Log.e(TAG, "Directions url:" + url);
                Log.e(TAG, "Directions url:" + url);
                getPath(result);
            }
            // The camera moves even when the directions request returned nothing.
            moveMapCameraPosition(true);

        }
    }

    /**
     * Gets  path and add to map.
     *
     * @param result the result of google path api.
     */
    private synchronized void getPath(final String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            jsonObject.getString("status");
            final JSONArray array = jsonObject.getJSONArray("routes");
            // Only the first route is drawn. An empty routes array throws here and the catch below
            // leaves the map unchanged.
            final JSONObject routes = array.getJSONObject(0);
            final JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            final String encodedString = overviewPolylines.getString("points");
            final List<LatLng> list = MapUtils.decodeDirectionsPolyline(encodedString);
            final PolylineOptions polylineOptions = new PolylineOptions().width(8).color(ContextCompat.getColor(this, R.color.accent));
            // Each segment adds both of its end points, so interior points are added twice. Three
            // decoded points give four vertices: p0, p1, p1, p2. A list with fewer than two points
            // adds nothing.
            for (int z = 0; z < list.size() - 1; z++) {
                final LatLng src = list.get(z);
                final LatLng dest = list.get(z + 1);
                polylineOptions.add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude));
            }
            googleMap.addPolyline(polylineOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isBeforeStartEnable(Task mTask) {
        if (mTask.hasCustomFields()) {
            // True as soon as any custom field is flagged as before start. A task without custom
            // fields gives false.
            for (int i = 0; i < mTask.getFields().getCustom_field().size(); i++) {
                if (mTask.getFields().getCustom_field().get(i).isBeforeStart()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * API Hits Management
     */
    @Override
    public void increaseHitCount(String message, String uniqueId, int fieldType) {
        // Type 1 means app optional fields and every other value means custom fields. Entries are
        // keyed by uniqueId, so a repeated id replaces its message rather than counting twice.
        if (fieldType == 1) {
            apiHitAppOptionalField.put(uniqueId, message);
        } else {
            apiHitCustomField.put(uniqueId, message);
        }
        Log.e(TAG, "Optional Field Hit Start " + apiHitAppOptionalField.size());
        Log.e(TAG, "Custom Filed Hit Start " + apiHitCustomField.size());
    }

    @Override
    public void decreaseHitCount(String uniqueId) {
        // The field type is not passed, so the id is removed from both maps. An unknown id changes
        // nothing.
        apiHitAppOptionalField.remove(uniqueId);
        apiHitCustomField.remove(uniqueId);
        Log.e(TAG, "Hit End");
    }

    private boolean isHitsAreInProgress() {
        Log.e(TAG, "Total Hits in Progress " + (apiHitAppOptionalField.size() + apiHitCustomField.size()));
        return !apiHitAppOptionalField.isEmpty() || !apiHitCustomField.isEmpty();
    }

    private boolean showHitsProgressError() {
        Log.e(TAG, "Is hit in progress : " + isHitsAreInProgress());
        if (isHitsAreInProgress()) {
            runOnUiThread(() -> {
                showLoading(false);
                resetSliders();
                isStatusChangeInProgress = false;
                TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(TaskDetailsActivity.this);
                builder.message(Restring.getString(TaskDetailsActivity.this, R.string.fields_uploading_text));
                if (!apiHitAppOptionalField.isEmpty()) {
                    builder.add(Restring.getString(TaskDetailsActivity.this, R.string.app_optional_fields), apiHitAppOptionalField.values().toArray(new String[0]));
                }

                if (!apiHitCustomField.isEmpty()) {
                    builder.add(Restring.getString(TaskDetailsActivity.this, R.string.custom_field_text), apiHitCustomField.values().toArray(new String[0]));
                }
                builder.itemBullet('*').subItemBullet('-').build().show();
                Log.e(TAG, "Show Hit Progress Error");
            });
            // Returns true right away, while the dialog is only posted to the UI thread. The
            // posted code also resets the slider and clears isStatusChangeInProgress so the user
            // can try again.
            return true;
        }
        return false;
    }
}
