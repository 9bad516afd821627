package obvalin.activities;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.Filters;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Home screen that shows the day's tasks as map markers and as a list in a bottom sheet, and loads
 * them by date. It also serves as a history screen when isHistoryScreen is set, which hides the
 * new-task controls.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {
    private String channelId;
    private final String TAG = HomeActivity.class.getName();
    private ArrayList<Task> renderedTasks, timeSortedTasksList;
    private ArrayList<String> polylines;
    private Task currentTask;
    private FrameLayout frameBottomSheet, frameNoTask;
    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshNoTask;
    private RecyclerView recyclerView;
    private TasksAsListAdapter tasksAdapter;
    private View layoutMapView, layoutSideMenu, layoutTravelSummary, layoutCalender, rlSlide;
    private GoogleMap googleMap;
    private BottomSheetBehavior mBottomSheetBehavior;
    private int taskPosition;
    private Button buttonNewOrder;
    private FullDayTaskData fullDayTaskData;
    private boolean isRefreshing, isPullToRefreshing;
    private Marker currentMarker;
    private FloatingActionButton fabNavigation, fabCurrentLocation, createTaskFAB;
    private String currentDate;
    private ImageView imgSlide, imgPreviousTask, imgNextTask;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerFrameLayout;
    private RelativeLayout llFilter;
    private RelativeLayout rlTutorialParent;
    private CoordinatorLayout.LayoutParams fabParams, locationFabParams;
    private String selectedDate;
    private AppManager appManager;
    private Filters filters;
    private NewTaskData newTaskData;
    private Boolean isHistoryScreen = false;
    private long lastClickTime = 0;

    /**
     * Updates the create button, slide arrow, map and FAB positions for the bottom sheet state.
     */
    private void setUI(int newState) {
        // Shared with the settling state in changeRecyclerViewHeight. When the new-order button or
        // the travel summary is visible, the peek and FAB offsets are raised by 50 dp: 110 to 160
        // peek, 82 to 132 and 120 to 170 for the FABs.
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                // The create button shows only when no overlay panel is open and the history
                // screen is not active.
                if (llFilter.getVisibility() != View.VISIBLE && layoutTravelSummary.getVisibility() != View.VISIBLE
                        && layoutCalender.getVisibility() != View.VISIBLE && rlTutorialParent.getVisibility() != View.VISIBLE
                        && !isHistoryScreen) {
                    createTaskFAB.show();
                } else {
                    createTaskFAB.hide();
                }
                // A 180 degree flip on the X axis points the slide arrow the other way.
                imgSlide.setRotationX(180F);
                layoutMapView.setVisibility(View.VISIBLE);
                if (buttonNewOrder.getVisibility() != View.VISIBLE && layoutTravelSummary.getVisibility() != View.VISIBLE) {
                    fabParams.setMargins(0, 0, Utils.dpToPx(this, 28F), Utils.dpToPx(this, 82F));
                    fabNavigation.setLayoutParams(fabParams);
                    locationFabParams.setMargins(Utils.dpToPx(this, 28F), 0, 0, Utils.dpToPx(this, 120F));
                    fabCurrentLocation.setLayoutParams(locationFabParams);
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 110F));
                } else {
                    fabParams.setMargins(0, 0, Utils.dpToPx(this, 28F), Utils.dpToPx(this, 132F));
                    locationFabParams.setMargins(Utils.dpToPx(this, 28F), 0, 0, Utils.dpToPx(this, 170F));
                    fabNavigation.setLayoutParams(fabParams);
                    fabCurrentLocation.setLayoutParams(locationFabParams);
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 160F));
                }
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                imgSlide.setRotationX(0F);
                createTaskFAB.hide();
                break;
        }
    }

    /**
     * Resizes the list and places the FABs for each bottom sheet state. Dragging is handled like
     * expanded, so the map controls hide as soon as a drag starts. The hidden state changes
     * nothing.
     */
    private void changeRecyclerViewHeight(final int newState) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        ViewGroup.MarginLayoutParams swipeLayoutParams = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_EXPANDED: {
                layoutTravelSummary.setVisibility(View.GONE);
                if (layoutSideMenu.getVisibility() == View.VISIBLE)
                    closeSideMenu();
                if (buttonNewOrder.getVisibility() == View.VISIBLE) {
                    swipeLayoutParams.setMargins(0, 0, 0, Utils.dpToPx(this, 70F));
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    swipeLayoutParams.setMargins(0, 0, 0, 0);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                recyclerView.setLayoutParams(params);
                recyclerView.setLayoutParams(swipeLayoutParams);
                fabNavigation.hide();
                fabCurrentLocation.hide();
                imgNextTask.setVisibility(View.GONE);
                imgPreviousTask.setVisibility(View.GONE);
                break;
            }
            // Uses the same margins and peek heights as the expanded case in setUI, with the
            // condition inverted.
            case BottomSheetBehavior.STATE_SETTLING:
                fabNavigation.hide();
                fabCurrentLocation.hide();
                if (buttonNewOrder.getVisibility() == View.VISIBLE || layoutTravelSummary.getVisibility() == View.VISIBLE) {
                    fabParams.setMargins(0, 0, Utils.dpToPx(this, 28F), Utils.dpToPx(this, 132F));
                    locationFabParams.setMargins(Utils.dpToPx(this, 28F), 0, 0, Utils.dpToPx(this, 170F));
                    fabNavigation.setLayoutParams(fabParams);
                    fabCurrentLocation.setLayoutParams(locationFabParams);
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 160F));
                } else {
                    fabParams.setMargins(0, 0, Utils.dpToPx(this, 28F), Utils.dpToPx(this, 82F));
                    locationFabParams.setMargins(Utils.dpToPx(this, 28F), 0, 0, Utils.dpToPx(this, 120F));
                    fabNavigation.setLayoutParams(fabParams);
                    fabCurrentLocation.setLayoutParams(locationFabParams);
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 110F));
                }
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                // A peek above 30 dp means the sheet collapsed to the task card strip rather than
                // the travel summary's 30 dp peek. The side menu must also be closed.
                if (mBottomSheetBehavior.getPeekHeight() > Utils.dpToPx(this, 30F) &&
                        layoutSideMenu.getVisibility() == View.GONE) {
                    params.height = Utils.dpToPx(this, 70F);
                    recyclerView.setLayoutParams(params);
                    // The collapsed strip shows one card, so collapsing always returns to the
                    // first task.
                    taskPosition = 0;
                    scrollTaskToPosition(false);
                    // The next arrow appears only when there is another task to move to.
                    if (tasksAdapter != null && tasksAdapter.getItemCount() > 1 && layoutTravelSummary.getVisibility() != View.VISIBLE) {
                        imgNextTask.setVisibility(View.VISIBLE);
                    }
                    if (frameNoTask.getVisibility() != View.VISIBLE && layoutTravelSummary.getVisibility() != View.VISIBLE) {
                        fabNavigation.show();
                        fabCurrentLocation.show();
                    }
                    swipeLayoutParams.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(swipeLayoutParams);
                }
                // With the travel summary open, the sheet collapses to a 30 dp peek so the summary
                // stays in view.
                if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30F));
                    fabNavigation.hide();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the topmost panel first, in this order: side menu, calendar, filters, travel
        // summary.
        if (layoutSideMenu.getVisibility() == View.VISIBLE)
            closeSideMenu();
        else if (layoutCalender.getVisibility() == View.VISIBLE)
            manageCalenderVisibility(true);
        else if (llFilter.getVisibility() == View.VISIBLE) {
            showFiltersLayout(false);
        } else if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
            // Routes through the slide control's own click handling to close the travel summary.
            rlSlide.performClick();
        } else if (findViewById(R.id.llBack).getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_date", selectedDate);
            bundle.putBoolean("should_api_hit", true);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            // This may prompt for permission. Enabling the location layer without it throws
            // SecurityException, which is caught.
            if (checkLocationPermissions()) {
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            setMapView();
            LatLng latLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Without either location permission, it returns here. The marker listener, traffic
            // layer and initial camera are then not set.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setTrafficEnabled(AppManager.getInstance().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
            // Starts at the last known location at zoom 13 with a tilt of 41.25 degrees.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(13).tilt(41.25f).build()));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (currentTask == null)
            return false;
        // The previous marker is reset using currentTask's icon before currentTask is replaced
        // below, so the order matters.
        if (this.currentMarker != null)
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
        String jobId = marker.getTitle();
        // If no rendered task matches the title, the position stays 0 and currentTask is
        // unchanged, yet the clicked marker is still highlighted.
        int position = 0;
        if (renderedTasks == null)
            return false;
        for (int i = 0; i < renderedTasks.size(); i++) {
            Task task = renderedTasks.get(i);
            if (task.getJob_id().equals(jobId)) {
                position = i;
                currentTask = task;
                break;
            }
        }
        this.currentMarker = marker;
        marker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getSelectedMarkerIcon()));
        // The list scrolls only when the selection actually changes.
        if (position != taskPosition) {
            taskPosition = position;
            scrollTaskToPosition(false);
        }
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentMarker.getPosition()));
        return true;
    }

    /**
     * Asks the user for the location permissions and tells whether they are granted.
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().askUserToGrantPermission(this, permissionsRequired, Restring.getString(this, R.string.please_grant_permission_location_text), 1);
    }

    /**
     * Debounces loads to one per 1000 ms. It uses elapsedRealtime, so changing the wall clock has
     * no effect. The timestamp moves only when a call is accepted: accepted at 5000, rejected at
     * 5900, accepted again at 6000.
     */
    private boolean checkHitTimer() {
        Log.e(TAG, "Hit Difference ::  " + (SystemClock.elapsedRealtime() - lastClickTime));
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return true;
    }

    private void loadTasksFor(String date, boolean isShowLoading, final boolean openNewTasksActivity) {
        if (isRefreshing) {
            Log.e(TAG, "Hit in progress");
            return;
        }

        // The debounce check runs after the in-progress check. A rejected pull-to-refresh has
        // already started its spinner, so both spinners must be stopped here.
        if (!checkHitTimer()) {
            Log.e(TAG, "Not Clickable");
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshNoTask.setRefreshing(false);
            return;
        }

        // Set before the cache check, and cleared on every exit: the cache return, success and
        // failure.
        isRefreshing = true;

        if (date != null)
            currentDate = date;
        else
            currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];

        selectedDate = currentDate;
        setDateText(currentDate);

        // True means the tasks are served without a network call, so the request state is unwound
        // here.
        if (checkCachingStatus()) {
            isRefreshing = false;
            ProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshNoTask.setRefreshing(false);
            return;
        }

        // A silent load expands the sheet and disables the new-order button until a response
        // re-enables it.
        if (!isShowLoading) {
            frameBottomSheet.setVisibility(View.VISIBLE);
            frameNoTask.setVisibility(View.GONE);
            buttonNewOrder.setEnabled(false);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // An existing list stays visible under the progress bar, while an empty one is replaced by
        // the shimmer placeholder.
        if (timeSortedTasksList != null && timeSortedTasksList.size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (!isShowLoading) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();
            recyclerView.setVisibility(View.GONE);
        }
        // Pull-to-refresh already shows its own spinner, so the progress bar is kept out of view.
        if (isPullToRefreshing) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        CommonParams.Builder commonParams = new CommonParams.Builder();
        commonParams.add("access_token", Dependencies.getAccessToken(HomeActivity.this));
        commonParams.add("date", currentDate);
        commonParams.add("version", "v2");
        if (isHistoryScreen)
            commonParams.add("show_history", 1);
        if (Utils.hasData(channelId)) {
            commonParams.add("android_channel_id", channelId);
            Toaster.info("Channel ID :: " + channelId);
        }
        Call<CommonResponse> call = RestClient.getApiInterface(HomeActivity.this).viewTaskForDate(commonParams.build().getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Cleared before parsing, so a parse exception cannot block later loads.
                isRefreshing = false;
                Dependencies.saveLastRefreshTime(HomeActivity.this, System.currentTimeMillis());
                try {
                    fullDayTaskData = (FullDayTaskData) commonResponse.toResponseModel(FullDayTaskData.class);
                    newTaskData.setNewTasks(fullDayTaskData.getNewTasks());
                    if (newTaskData.getNewTasks() != null) {
                        // New tasks arrive grouped in lists. Each task's parent timer starts from
                        // its own seconds left.
                        for (List<NewTask> newTask : newTaskData.getNewTasks()) {
                            for (NewTask task : newTask) {
                                task.setParentJobTimer(task.getTime_left_in_seconds());
                            }
                        }
                    }
                    appManager.setGlobalNewTaskData(newTaskData);
                    polylines = fullDayTaskData.getPolylines();
                    recyclerView.setVisibility(View.VISIBLE);
                    updateLatestData();
                    if (!isHistoryScreen) {
                        // For one task the label reads "one new" plus the task word. Otherwise the
                        // count is prefixed, so 3 gives "3 " plus the new text, the task word and
                        // the plural suffix. Only English builds the label from the configured
                        // task name; other languages use fixed strings.
                        if (fullDayTaskData.getNewTaskCount() > 0) {
                            if (openNewTasksActivity) {
                                buttonNewOrder.performClick();
                            }
                            String text;
                            if (fullDayTaskData.getNewTaskCount() == 1) {
                                if (getAppManager().isEnglishLanguage(HomeActivity.this))
                                    text = Restring.getString(HomeActivity.this, R.string.one_new) + " " + getAppManager().callTaskas(HomeActivity.this);
                                else
                                    text = Restring.getString(HomeActivity.this, R.string.one_new_task_text);
                            } else {
                                if (getAppManager().isEnglishLanguage(HomeActivity.this))
                                    text = Restring.getString(HomeActivity.this, R.string.new_text)
                                            + " " + getAppManager().callTaskas(HomeActivity.this) + Restring.getString(HomeActivity.this, R.string.s_word);
                                else
                                    text = Restring.getString(HomeActivity.this, R.string.new_tasks);
                                text = fullDayTaskData.getNewTaskCount() + " " + text;
                            }
                            buttonNewOrder.setText(text);
                            buttonNewOrder.setEnabled(true);
                            buttonNewOrder.setVisibility(View.VISIBLE);
                        } else
                            buttonNewOrder.setVisibility(View.GONE);
                    }
                    RealmOperations.saveTaskInDb(HomeActivity.this, timeSortedTasksList, currentDate);
                    appManager.updateTaskStatus(LocationUtils.getLastLatLng(HomeActivity.this));
                    // With filters active, the keyword search is applied again instead of showing
                    // the full list.
                    if (filters != null) {
                        performSearch(filters.getKeyword());
                    } else {
                        renderUI(timeSortedTasksList);
                    }
                    updateOnDemandTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed still ends in the empty state and a
                    // snackbar rather than a half-drawn list.
                    renderUI(null);
                    Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
            }

            @Override
            public void failure(APIError error) {
                isRefreshing = false;
                // Any failure drops the shared new-task data. Saved tasks are shown only when the
                // status code calls for caching; otherwise the loaded data is cleared.
                AppManager.getInstance().setGlobalNewTaskData(null);
                if (AppManager.getInstance().isCachingRequired(HomeActivity.this, error.getStatusCode())) {
                    showSavedTask(currentDate);
                } else {
                    if (Codes.StatusCode.get(error.getStatusCode()) != Codes.StatusCode.SHOW_ERROR_MESSAGE) {// show the failure message to the user unless the status code asks otherwise
                        Utils.snackBar(HomeActivity.this, error.getMessage(), 0);
                    }
                    timeSortedTasksList = null;
                    fullDayTaskData = null;
                    if (filters != null) {
                        performSearch(filters.getKeyword());
                    } else
                        renderUI(null);
                }
                // Hidden on every failure, including the cached path, because the new-task count
                // is unknown.
                buttonNewOrder.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
            }
        });
    }
}
