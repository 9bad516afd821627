package obvalin.activities;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;

import obvalin.adapter.AddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.customview.CustomFieldAudioView;
import obvalin.customview.CustomFieldCalendarView;
import obvalin.customview.CustomFieldCheckBox;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldConditionalView;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldDropDownView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.AddBarcodeItem;
import obvalin.model.AddImageItem;
import obvalin.model.AddNoteItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

/**
 * Task detail screen showing the task on a map under a draggable bottom sheet with custom fields,
 * notes, barcodes, images and signature.
 */
public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        SignaturePad.OnSignedListener, TaskNotificationDialog.Listener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
        CustomViewListener, PopupMenu.OnMenuItemClickListener, LocationFetcher.OnLocationChangedListener {

    private ArrayList<AddImageItem> addImageItems;
    private AddedImagesAdapter addImagesAdapter;
    private Task currentTask;
    private FloatingActionButton fabCurrentLocation;
    private FloatingActionButton fabNavigation;
    private FrameLayout frameBottomSheet;
    private GoogleMap googleMap;
    private ImageView imgGoBack;
    /**
     * Tracks whether the sheet was last settled expanded, and is read while it is dragging or
     * settling.
     */
    private boolean isExpanded;
    private AppCompatImageView ivMoreOptions;
    private View layoutMap;
    private LinearLayout llBarcode;
    private LinearLayout llCustomFields;
    private LinearLayout llImages;
    private LinearLayout llNotes;
    /**
     * After the first animated fit completes, later camera moves jump instead of animating.
     */
    private boolean noZoom;
    private RelativeLayout rlAddSignature;
    private RelativeLayout rlAddressMinimized;
    private RelativeLayout rlSignatureImage;
    private RelativeLayout rlSignatureProgress;
    private RecyclerView rvAddedImages;
    private Bitmap signatureBitmap;
    private String signatureInsertedId;
    private TextView tvTaskId;
    private View vSignatureView;
    private View vTopColor;
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set once the task location has been plotted on a collapse, so it is plotted at most once.
     */
    private boolean isSetTaskLocation = false;

    private void showCustomFields() {
        // The list is rebuilt from scratch on every call, so calling this again never stacks
        // duplicate field views.
        llCustomFields.removeAllViews();
        if (currentTask.hasCustomFields()) {
            ArrayList<CustomField> customFields = currentTask.getFields().getCustom_field();
            for (CustomField customField : customFields) {
                Log.e(TAG, customField.toString());
                if (customField.isShow()) {
                    View customFieldView = null;
                    switch (customField.getData_type()) {
                        case "Date":
                        case "Date-Today":
                        case "Date-Future":
                        case "Date-Past":
                        case "Date-Time":
                        case "Datetime-Future":
                        case "Datetime-Past":
                            customFieldView = new CustomFieldCalendarView(this).render(customField);
                            break;
                        case "Dropdown":
                            customFieldView = new CustomFieldDropDownView(this).render(customField);
                            break;
                        case "Image":
                            customFieldView = new CustomFieldImageView(this).render(customField);
                            break;
                        case "Checkbox":
                            customFieldView = new CustomFieldCheckBox(this).render(customField);
                            break;
                        case "Checklist":
                        case "Table":
                            customFieldView = new CustomFieldCheckList(this).render(customField);
                            break;
                        case "Telephone":
                        case "Text":
                        case "Number":
                        case "Email":
                        case "URL":
                        case "Barcode":
                            customFieldView = new CustomFieldTextView(this).render(customField);
                            break;
                        case "BarcodeVerification":
                            customFieldView = new CustomFieldVerifyBarcodeView(this).render(customField);
                            break;
                        case "Audio":
                            customFieldView = new CustomFieldAudioView(this).render(customField);
                            break;
                        case "DocumentWithExpiry":
                        case "Document":
                            customFieldView = new CustomFieldDocumentView(this).render(customField);
                            break;
                        case "Conditional-Checkbox":
                        case "Conditional-Dropdown":
                            customFieldView = new CustomFieldConditionalView(this).render(customField);
                            break;
                        default:
                            // A type with no renderer here gets no view, so it is marked not
                            // required; nothing on screen could hold its value.
                            customField.setRequired("0");
                            break;
                    }
                    if (customFieldView != null) {
                        llCustomFields.addView(customFieldView);
                    }
                }
            }
        }
    }

    private void setUIonStateChange(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_SETTLING:
                fabNavigation.hide();
                fabCurrentLocation.hide();
                // The minimized address is hidden only when the drag starts from the collapsed
                // state.
                if (!isExpanded) {
                    rlAddressMinimized.setVisibility(View.GONE);
                }
                break;

            case BottomSheetBehavior.STATE_EXPANDED:
                // Expanding the sheet closes an open signature view and brings the map back behind
                // it.
                if (vSignatureView.getVisibility() == View.VISIBLE) {
                    vSignatureView.setVisibility(View.GONE);
                    layoutMap.setVisibility(View.VISIBLE);
                }
                manageActionButtonsVisibility();
                fabNavigation.hide();
                fabCurrentLocation.hide();
                rlAddressMinimized.setVisibility(View.GONE);
                isExpanded = true;
                break;

            case BottomSheetBehavior.STATE_COLLAPSED:
                // The task location is plotted only once, on the first collapse that happens while
                // online; collapses while offline leave the flag unset so a later one can retry.
                if (!isSetTaskLocation && NetworkUtils.isDeviceOnline(this)) {
                    isSetTaskLocation = true;
                    setTaskLocation();
                }
                Utils.hideSoftKeyboard(this);
                if (vSignatureView.getVisibility() == View.VISIBLE) {
                    fabNavigation.hide();
                    fabCurrentLocation.hide();
                } else {
                    rlAddressMinimized.setVisibility(View.VISIBLE);
                    // -1 stands for no current task. Without one, both buttons sit lower, leaving
                    // room only when a next status exists. Example: navigation margin is 142 dp
                    // with one versus 72 dp without, and the location button 180 versus 110, so
                    // both rise by 70 dp and the location button always stays 38 dp above
                    // navigation.
                    int nextStatus = currentTask != null ? currentTask.getNextPositiveStatus().value : -1;
                    CoordinatorLayout.LayoutParams fabNavLayoutParams = (CoordinatorLayout.LayoutParams) fabNavigation.getLayoutParams();
                    fabNavLayoutParams.setMargins(0, 0, Utils.dpToPx(this, 28.0F), Utils.dpToPx(this, nextStatus == -1 ? 72.0F : 142.0F));
                    fabNavigation.setLayoutParams(fabNavLayoutParams);
                    CoordinatorLayout.LayoutParams fabCurrentLocationLayoutParams = (CoordinatorLayout.LayoutParams) fabCurrentLocation.getLayoutParams();
                    fabCurrentLocationLayoutParams.setMargins(Utils.dpToPx(this, 28.0F), 0, 0, Utils.dpToPx(this, nextStatus == -1 ? 110.0F : 180.0F));
                    fabCurrentLocation.setLayoutParams(fabCurrentLocationLayoutParams);
                    // Navigation is offered only for tasks that are not completed, while the
                    // current-location button is always shown when collapsed.
                    if (currentTask != null && !currentTask.isCompleted()) {
                        fabNavigation.show();
                    }
                    fabCurrentLocation.show();
                }
                isExpanded = false;
                break;
        }
    }

    private void setImages() {
        if (currentTask == null) {
            return;
        }
        ArrayList<TaskHistory> taskHistory = currentTask.getTask_history();
        if (addImageItems == null) {
            addImageItems = new ArrayList<>();
        }
        // The same list object is cleared and refilled, not replaced, because the adapter built in
        // showImages keeps a reference to it and only needs notifyDataSetChanged afterwards.
        addImageItems.clear();
        for (int i = 0; i < taskHistory.size(); i++) {
            switch (taskHistory.get(i).getType()) {
                case "image_added":
                    addImageItems.add(new AddImageItem(taskHistory.get(i)));
                    break;
            }
        }
        showImages();
    }

    /***
     * Adds the notes and barCodes for the current task
     */
    private void setNotesAndBarCodes() {
        llBarcode.removeAllViews();
        llNotes.removeAllViews();
        for (int i = 0; i < currentTask.getTask_history().size(); i++) {
            switch (currentTask.getTask_history().get(i).getType()) {
                case "text_added":
                case "text_updated":
                    addNote(new AddNoteItem(currentTask.getTask_history().get(i), this));
                    break;
                case "barcode_added":
                case "barcode_updated":
                    addBarcode(new AddBarcodeItem(currentTask.getTask_history().get(i), this), false);
                    break;
            }
        }
    }

    /**
     * Adds the signature image for the current task
     */
    private void showSignature() {
        signatureBitmap = null;
        signatureInsertedId = null;
        ArrayList<TaskHistory> taskHistoryArrayList = currentTask.getTask_history();
        boolean hasSignatureImage = false;
        // Walks the history from the end, so the most recent signature entry wins and older ones
        // are ignored.
        for (int i = taskHistoryArrayList.size() - 1; i >= 0; i--) {
            TaskHistory taskHistory = taskHistoryArrayList.get(i);
            if (taskHistory.getType().equals("signature_image_added") ||
                    taskHistory.getType().equals("signature_image_updated")) {
                signatureInsertedId = taskHistory.getId();
                showSignature(taskHistory.getDescription());
                hasSignatureImage = true;
                break;
            }
        }
        rlSignatureProgress.setVisibility(View.GONE);
        rlSignatureImage.setVisibility(hasSignatureImage ? View.VISIBLE : View.GONE);
        // Adding a signature is offered only on an editable task that has no signature yet.
        rlAddSignature.setVisibility(currentTask.isEditable() && !hasSignatureImage ? View.VISIBLE : View.GONE);
    }

    private void showImages() {
        // When the task has no images, this method leaves the visibility of llImages untouched.
        if (currentTask.hasImages()) {
            if (addImageItems.size() > 0) {
                Constants.TaskStatus taskStatus = currentTask.getTaskStatus();
                // Images are shown once the task is arrived, successful or failed, or started on a
                // task with no arrive step.
                boolean isEditable = taskStatus == Constants.TaskStatus.ARRIVED || taskStatus == Constants.TaskStatus.SUCCESSFUL
                        || taskStatus == Constants.TaskStatus.FAILED ||
                        (taskStatus == Constants.TaskStatus.STARTED && !currentTask.hasArriveOption());
                Utils.setVisibility(isEditable ? View.VISIBLE : View.GONE, llImages);
                if (addImagesAdapter == null) {
                    rvAddedImages.setAdapter(addImagesAdapter = new AddedImagesAdapter(this, addImageItems));
                } else {
                    addImagesAdapter.notifyDataSetChanged();
                }
            } else {
                llImages.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        updateMap();
    }

    private void updateMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // 1 selects the dark map style
            if (getAppManager().getMapStyleApp(this) == 1) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
                vTopColor.setBackgroundResource(R.drawable.white_gradient);
                imgGoBack.setImageResource(R.drawable.ic_go_back_white);
                tvTaskId.setTextColor(ContextCompat.getColor(this, R.color.white));
                ivMoreOptions.setColorFilter(ContextCompat.getColor(this, R.color.white_100), PorterDuff.Mode.MULTIPLY);
            } else {
                googleMap.setMapStyle(null);
                vTopColor.setBackgroundResource(R.drawable.black_gradient);
                imgGoBack.setImageResource(R.drawable.ic_go_back_black);
                ivMoreOptions.setColorFilter(ContextCompat.getColor(this, R.color.black_100), PorterDuff.Mode.MULTIPLY);
                tvTaskId.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            googleMap.getUiSettings().setCompassEnabled(false);
            // With neither location permission granted, the method returns here, so the
            // my-location layer and the traffic setting are both left unapplied.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setTrafficEnabled(getAppManager().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
        }
    }

    /**
     * Shows task location and user location on map
     */
    @SuppressLint("MissingPermission")
    private void setTaskLocation() {
        LatLng teamLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
        try {

            if (currentTask.getLatLng() != null) {
                LatLng destination = currentTask.getLatLng();
                // A 0.0 coordinate is treated as unknown, so a route is drawn only when both the
                // user and the task have non-zero latitude and longitude.
                if (teamLatLng.latitude != 0.0 && teamLatLng.longitude != 0.0 && destination.latitude != 0.0 && destination.longitude != 0.0) {
                    setRouteTask(teamLatLng, destination);
                }

                MarkerOptions taskMarkerOptions = new MarkerOptions()
                        .position(currentTask.getLatLng())
                        .title(currentTask.getJob_id())
                        .snippet(currentTask.getJobAddress())
                        .icon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
                googleMap.addMarker(taskMarkerOptions);
                // This may prompt the user for location access, using request code 1.
                if (checkLocationPermissions()) {
                    try {
                        googleMap.setMyLocationEnabled(true);
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                }
            } else {
                // A task without coordinates gets no marker; the camera goes to the user instead.
                moveToCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return true - if permission granted otherwise false
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        return getAppManager().askUserToGrantPermission(this, permissionsRequired,
                Restring.getString(this, R.string.please_grant_permission_location_text), 1);
    }


    /***
     * Moves the camera according to the task and user location
     *
     * @param showPath: if true shows the path of task location and user location
     */
    private void moveMapCameraPosition(boolean showPath) {
        if (googleMap != null) {
            if (showPath) {
                // The user's position is always included. When the task has no coordinates, the
                // bounds cover that single point.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Latitudes and longitudes of points A and B
                builder.include(new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE));
                if (currentTask != null && currentTask.getLatLng() != null) {
                    builder.include(currentTask.getLatLng());
                }
                LatLngBounds bounds = builder.build();
                try {
                    // 100 dp of padding keeps both markers clear of the screen edges. The catch
                    // below retries with 50 dp.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 100.0F));
                    if (noZoom) {
                        googleMap.moveCamera(cu);
                    } else {
                        googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                // Scrolls the camera 40 dp down, so the fitted points sit higher
                                // on screen. Only this callback sets noZoom.
                                CameraUpdate shift = CameraUpdateFactory.scrollBy(0.0F, Utils.dpToPx(TaskDetailsActivity.this, 40.0F));
                                googleMap.animateCamera(shift);
                                noZoom = true;
                            }

                            @Override
                            public void onCancel() {
                                Log.v(TAG, "onCancel Pressed");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The retry uses half the padding. Its callback does not set noZoom, so a
                    // later call animates again.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 50.0F));
                    if (noZoom) {
                        googleMap.moveCamera(cu);
                    } else {
                        try {
                            googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    CameraUpdate shift = CameraUpdateFactory.scrollBy(0.0F, Utils.dpToPx(TaskDetailsActivity.this, 40.0F));
                                    googleMap.animateCamera(shift);
                                }

                                @Override
                                public void onCancel() {
                                    Log.v(TAG, "onCancel Pressed");
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                // Without a path, the camera centers on the task location alone at zoom 13 with a
                // 41.25 degree tilt.
                LatLng position = currentTask.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(position)
                        .zoom(13.0F)
                        .tilt(41.25F)
                        .build();
                if (noZoom) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // Scrolls down by half the bottom sheet height plus 20 dp, keeping the task
                    // above the sheet. Example: a 600 px sheet with 20 dp at 40 px gives 300 + 40
                    // = 340 px.
                    CameraUpdate shift1 = CameraUpdateFactory.scrollBy(0.0F, (frameBottomSheet.getHeight() / 2) + Utils.dpToPx(this, 20.0F));
                    googleMap.animateCamera(shift1);
                } else {
                    // The shift runs only after the zoom animation finishes, so it starts from the
                    // final position; a cancelled animation skips it.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            CameraUpdate shift = CameraUpdateFactory.scrollBy(0.0F, (frameBottomSheet.getHeight() / 2) + Utils.dpToPx(TaskDetailsActivity.this, 20.0F));
                            googleMap.animateCamera(shift);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction(true);
    }
}
