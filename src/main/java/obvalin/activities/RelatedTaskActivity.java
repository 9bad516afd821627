/*
 * Shows a parent task's related tasks both as a list in an expandable bottom sheet and as markers
 * on a Google map, keeping the selected list row and the highlighted marker in step. onCreate
 * resolves the parent task from the "job_id" extra and either renders the cached related list or
 * fetches it from the server. Either way, setTaskLinkStatus rebuilds timeSortedTasksList, the
 * adapter and the map. The task list, markerList and taskPosition share index positions, which
 * lets onMarkerClick, scrollTaskToPosition and the next/previous buttons move through them
 * together. Results from the task screen are merged locally or trigger a reload, and
 * showTaskDetails hands a job id back to the caller as this activity's result.
 */
package obvalin.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.plugin.PolylineOperations;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Receives map callbacks (ready, marker taps), view clicks, and task status changes from the
 * notification dialog; a status change triggers a server reload.
 */
public final class RelatedTaskActivity
        extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener {

    /**
     * Tasks shown in both the list and the map. The adapter is given this same instance, so
     * in-place edits (see updateTaskOffline) appear after notifyDataSetChanged. setTaskLinkStatus
     * replaces it with a new list and a new adapter.
     */
    private ArrayList<Task> timeSortedTasksList;

    private FleetInfo fleetInfo;

    /**
     * One entry per task in timeSortedTasksList at the same index, with null where the task has no
     * LatLng, so taskPosition can index both lists directly.
     */
    private ArrayList<Marker> markerList;

    /**
     * Resolved from the "job_id" extra; its job id and pickup/delivery relationship are the
     * parameters of the related-task request.
     */
    private Task parentTask;
    private AppManager appManager;

    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Highlighted marker and its task. Set together in onMarkerClick, because restoring the old
     * marker's icon reads currentTask.
     */
    private Marker currentMarker;
    private Task currentTask;

    //---------- Views ----------

    private GoogleMap googleMap;
    private RecyclerView recyclerView;

    private FloatingActionButton fabNavigation;
    private ImageView imgNextTask, imgPreviousTask;
    /**
     * Index of the selected task in the list and in markerList; scrollTaskToPosition clamps it
     * into 0..itemCount-1.
     */
    private int taskPosition;
    private FrameLayout frameBottomSheet;

    private TasksAsListAdapter tasksAdapter;

    private LinearLayout llBack;
    private TextView tvParentTaskId;
    private ImageView ivBack;
    /**
     * populatePolylines draws nothing while this is null or empty.
     */
    private ArrayList<String> polylines;
    /**
     * View ids kept in fields so onClick can dispatch on v.getId().
     */
    private final int iNextTask = R.id.imgNextTask;
    private final int iPreviousTask = R.id.imgPreviousTask;
    private final int iSlide = R.id.rlSlide;
    private final int iBack = R.id.llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_related_task);
        // The "reload_related_task" extra forces a server fetch even when a cached list exists.
        boolean isNeedToReloadRelatedTaskList = false;
        //---------- set up bundle data ----------
        try {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                parentTask = AppManager.getInstance().getCurrentTask(this, bundle.getString("job_id"));
                timeSortedTasksList = AppManager.getInstance().getRelatedTaskList(this, parentTask);
                isNeedToReloadRelatedTaskList = bundle.getBoolean("reload_related_task");
            }
        } catch (Exception e) {
            finish();
            return;
        }

        //---------- find view by ids ----------
        imgNextTask = findViewById(iNextTask);
        imgPreviousTask = findViewById(iPreviousTask);
        frameBottomSheet = findViewById(R.id.frameBottomSheet);

        final ImageView imgSlide = findViewById(R.id.imgSlide);
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        // Smooth-scrolling manager used so next/previous moves animate through the list.
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));

        // The BottomSheetBehavior sits on the grandparent of rlSlide, so it is found by walking up
        // two parents; moving rlSlide in the layout would break this cast.
        FrameLayout parentThatHasBottomSheetBehavior = (FrameLayout) findViewById(R.id.rlSlide).getParent().getParent();
        mBottomSheetBehavior = BottomSheetBehavior.from(parentThatHasBottomSheetBehavior);

        // bottom sheet height: screen height minus 92dp
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int originalHeight = displayMetrics.heightPixels;
        // Example: if dpToPx returns 276 px for 92 dp on a 1920 px tall screen, the sheet is 1644
        // px tall, leaving the header area uncovered.
        frameBottomSheet.getLayoutParams().height = originalHeight - Utils.dpToPx(this, 92);
        frameBottomSheet.requestLayout();

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    changeRecyclerViewHeight(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the handle
                    // icon flips from 0 to 180 degrees as the sheet opens.
                    imgSlide.setRotationX(slideOffset * 180);
                    Log.i("Offset", slideOffset + "");
                }
            });
            // The sheet opens expanded, so the whole list is visible first.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        fabNavigation = findViewById(R.id.fabNavigation);
        ivBack = findViewById(R.id.ivBack);
        llBack = findViewById(R.id.llBack);
        // All five views share one listener; onClick tells them apart by id.
        Utils.setOnClickListener(this, imgNextTask, imgPreviousTask, fabNavigation, findViewById(iSlide), llBack);

        // set google map
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map));
        // The map arrives asynchronously in onMapReady. The task list may load before or after it,
        // so both onMapReady and renderUI draw markers, each guarded against a null map or list.
        mapFragment.getMapAsync(this);

        tvParentTaskId = findViewById(R.id.tvTaskId);
        tvParentTaskId.setText(parentTask.getJob_id());
        appManager = AppManager.getInstance();

        // Fetches from the server when forced, or when the cache is empty or disagrees with the
        // parent's related_job_count. For example, a count of 3 with only 2 cached tasks calls
        // loadTasksFor.
        if (isNeedToReloadRelatedTaskList) {
            loadTasksFor();
        } else {
            // Render the UI with given tasks.
            if (timeSortedTasksList.size() > 0 && timeSortedTasksList.size() == parentTask.getRelated_job_count()) {
                setTaskLinkStatus(timeSortedTasksList);
            } else {
                loadTasksFor();
            }
        }
    }

    /**
     * Adapts the list to the sheet state. Collapsed gives a 70 dp strip with next/previous arrows
     * and the navigation button. Dragging or expanded gives a 554 dp list with the arrows hidden.
     * Settling only hides the button, and any other state leaves the views unchanged.
     */
    private void changeRecyclerViewHeight(int newState) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        switch (newState) {
            case BottomSheetBehavior.STATE_COLLAPSED: {
                params.height = Utils.dpToPx(RelatedTaskActivity.this, 70);
                recyclerView.setLayoutParams(params);
                // Collapsing resets the selection to the first task. With false,
                // scrollTaskToPosition still selects that task's marker if it differs from the
                // current one; only the fallback that recentres on the user's location is skipped.
                taskPosition = 0;
                scrollTaskToPosition(false);
                fabNavigation.show();
                imgNextTask.setVisibility(View.VISIBLE);
                imgPreviousTask.setVisibility(View.VISIBLE);
                break;
            }
            case BottomSheetBehavior.STATE_SETTLING: {
                fabNavigation.hide();
                break;
            }
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_EXPANDED: {
                params.height = Utils.dpToPx(this, 554);
                recyclerView.setLayoutParams(params);
                fabNavigation.hide();
                imgNextTask.setVisibility(View.GONE);
                imgPreviousTask.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through the same Transition.exit path as the on-screen back control.
        Transition.exit(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        if (googleMap != null) {
            // The my-location layer is enabled only when the permission check reports a grant;
            // setMyLocationEnabled throws SecurityException if location permission is missing,
            // which is caught and logged.
            if (checkLocationPermissions()) {
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setTrafficEnabled(AppManager.getInstance().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            setMapView();

            // The camera starts at the last location held in LocationUtils, with the same zoom 13
            // and 41.25 tilt that moveToCurrentPosition animates to.
            LatLng latLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(13)
                    .tilt(41.25f)
                    .build()));

            // Draws any tasks that loaded before the map was ready; populateMarkers returns early
            // while the list is still null.
            populateMarkers();
            populatePolylines();

        }
    }

    /**
     * To set map view as per user preference.
     */
    private void setMapView() {
        if (googleMap != null) {
            // Style 0 keeps the default map. Any other value loads the dark raw style and switches
            // the header text and back icon to white so they stay readable.
            if (appManager.getMapStyleApp(this) == 0) {
                googleMap.setMapStyle(null);
                tvParentTaskId.setTextColor(ContextCompat.getColor(this, R.color.black));
                ivBack.setImageResource(R.drawable.ic_go_back_black);
            } else {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
                tvParentTaskId.setTextColor(ContextCompat.getColor(this, R.color.white));
                ivBack.setImageResource(R.drawable.ic_go_back_white);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Restores the unselected icon of the previous marker before highlighting the new one.
        if (currentMarker != null) {
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
        }
        // Marker titles are job ids (set in populateMarkers), so the tapped marker is matched to
        // its task by id. If nothing matches, the position stays 0 and currentTask keeps its
        // previous value.
        String jobId = marker.getTitle();
        int currentPosition = 0;
        for (int i = 0; i < timeSortedTasksList.size(); i++) {
            Task task = timeSortedTasksList.get(i);
            if (task.getJob_id().equals(jobId)) {
                currentTask = task;
                currentPosition = i;
                break;
            }
        }

        currentMarker = marker;
        currentMarker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getSelectedMarkerIcon()));

        // Passes false so the nested call does not loop back here: currentMarker already equals
        // the marker at the new position, so scrollTaskToPosition takes its same-marker branch
        // and, with the flag off, only scrolls the list.
        if (currentPosition != taskPosition) {
            taskPosition = currentPosition;
            scrollTaskToPosition(false);
        }

        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentMarker.getPosition()));
        }

        // Returning true consumes the tap, so the map's default info window and camera move are
        // suppressed in favour of the animation above.
        return true;
    }

    private boolean checkLocationPermissions() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1. The result decides whether onMapReady enables the my-location layer.
        return AppManager.getInstance().askUserToGrantPermission(this,
                perms, Restring.getString(this, R.string.please_grant_permission_location_text), 1);
    }


    /**
     * to load related tasks list
     */
    private void loadTasksFor() {
        // Posts the access token, relationship and parent job id. Success parses a Task array and
        // rebuilds everything through setTaskLinkStatus. A parse error or API failure calls
        // renderUI(null), which finishes the activity.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("pickup_delivery_relationship", parentTask.getPickupDeliveryRelationship())
                .add("job_id", parentTask.getJob_id())
                .build();
        RestClient.getApiInterface(this).getRelatedTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                try {
                    Task[] tasks = commonResponse.toResponseModel(Task[].class);
                    setTaskLinkStatus(Arrays.asList(tasks));
                } catch (Exception e) {
                    e.printStackTrace();
                    RelatedTaskActivity.this.renderUI(null);
                    Utils.snackBar(RelatedTaskActivity.this, Restring.getString(RelatedTaskActivity.this, R.string.failed_to_parse_response),
                            RelatedTaskActivity.this.getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
            }

            @Override
            public void failure(APIError error) {
                RelatedTaskActivity.this.renderUI(null);
            }
        });


    }

    /**
     * Sets the task linking status to tasks.
     *
     * @param tasksList The list of {@link Task} whose linking status has to set.
     */
    private void setTaskLinkStatus(List<Task> tasksList) {
        // Copies into a fresh ArrayList because Arrays.asList gives a fixed-size list, and
        // stackDownCompletedTasksIn later calls removeAll/addAll on timeSortedTasksList.
        timeSortedTasksList = new ArrayList<>();
        // Orders by pickup and delivery time only when the fleet uses sequential tasks; otherwise
        // the given order is kept.
        if (AppManager.getInstance().getFleetInfo().isSequentialTask()) {
            tasksList = getTimeSortedJobList(tasksList);
        }
        setLinkStatusByPosition(tasksList);
        timeSortedTasksList.addAll(tasksList);

        // A new adapter is built on the new list, since the old adapter still references the
        // previous list instance.
        tasksAdapter = new TasksAsListAdapter(RelatedTaskActivity.this, timeSortedTasksList, false);
        recyclerView.setAdapter(tasksAdapter);

        renderUI(timeSortedTasksList);
    }

    /** Linking status follows each task's position in the list. */
    private static void setLinkStatusByPosition(List<Task> tasksList) {
        // Marks positions for the list's linking line: 3 tasks become FIRST, NONE, LAST; a single
        // task becomes ONLY_TASK; an empty list is left untouched.
        for (int i = 0; i < tasksList.size(); i++) {
            Task mTask = tasksList.get(i);
            if (tasksList.size() == 1) {
                mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
            } else {
                if (i == 0) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                } else if (i == tasksList.size() - 1) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                } else {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.NONE.status);
                }
            }
        }
    }


    /**
     * Splits tasks into deliveries and everything else, sorts each group by parsed task time, and
     * puts all non-delivery tasks first. So a pickup at 10:00 still precedes a delivery at 09:00.
     */
    private ArrayList<Task> getTimeSortedJobList(List<Task> jobList) {
        ArrayList<Task> pickupList = new ArrayList<>();
        ArrayList<Task> deliveryList = new ArrayList<>();
        ArrayList<Task> timeSortedList = new ArrayList<>();
        for (Task task : jobList) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY) {
                deliveryList.add(task);
            } else {
                pickupList.add(task);
            }
        }

        // One formatter serves both comparators. Locale.ENGLISH keeps parsing of month and day
        // names independent of the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(this), Locale.ENGLISH);

        //sort pickup list according to task time.
        if (!pickupList.isEmpty()) {
            Collections.sort(pickupList, new Comparator<Task>() {
                @Override
                public int compare(Task o1, Task o2) {
                    try {
                        return sdf.parse(o1.getTimeOfTaskForSorting(RelatedTaskActivity.this))
                                .compareTo(sdf.parse(o2.getTimeOfTaskForSorting(RelatedTaskActivity.this)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A task time that fails to parse makes the pair compare as equal, so that
                    // task is not moved by time.
                    return 0;
                }
            });
            timeSortedList.addAll(pickupList);
        }

        //sort delivery list according to task time.
        if (!deliveryList.isEmpty()) {
            Collections.sort(deliveryList, new Comparator<Task>() {
                @Override
                public int compare(Task o1, Task o2) {
                    try {
                        return sdf.parse(o1.getTimeOfTaskForSorting(RelatedTaskActivity.this))
                                .compareTo(sdf.parse(o2.getTimeOfTaskForSorting(RelatedTaskActivity.this)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            timeSortedList.addAll(deliveryList);
        }

        return timeSortedList;
    }

    /**
     * To populate the list with those tasks which are not completed.
     *
     * @return - List of all tasks which are not completed.
     */
    public ArrayList<Task> getParentTaskList() {
        ArrayList<Task> filterTaskList = new ArrayList<>();
        for (Task task : timeSortedTasksList) {
            if (!task.isCompleted()) {
                filterTaskList.add(task);
            }
        }

        return filterTaskList;
    }

    /**
     * to move camera to current location position
     */
    private void moveToCurrentPosition() {
        if (googleMap != null) {
            LatLng latLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(13).tilt(41.25f).build();
            // Animated version of the initial camera set in onMapReady.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * to redraw the map markers and polylines for the given tasks
     */
    private void renderUI(ArrayList<Task> timeSortedTasksList) {
        // A null list means loading or parsing failed, so the screen closes rather than showing an
        // empty map.
        if (timeSortedTasksList == null) {
            finish();
            return;
        }
        frameBottomSheet.setVisibility(View.VISIBLE);

        // The map is cleared before redrawing so markers from an earlier list are not left behind.
        clearView();

        populateMarkers();
        populatePolylines();

        // Selects the first task's marker, which also scrolls the list. If the first task has no
        // location, its slot is null and nothing is selected.
        if (markerList != null && !markerList.isEmpty() && markerList.get(0) != null) {
            onMarkerClick(markerList.get(0));
        }
    }

    private void populatePolylines() {
        if (googleMap == null) return;
        if (polylines != null && !polylines.isEmpty()) {
            String polylinePath;
            Iterator<String> iterator = polylines.iterator();
            while (iterator.hasNext()) {
                polylinePath = iterator.next();
                if (polylinePath == null) continue;
                // Each entry is an encoded polyline string; null or empty decodes are skipped, and
                // each remaining path is drawn as an 8 px geodesic line in the accent colour.
                List<LatLng> latLngList = PolylineOperations.decode(polylinePath);
                if (latLngList == null || latLngList.size() <= 0) continue;
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(8).color(ContextCompat.getColor(this, R.color.accent))
                        .geodesic(true);
                for (int z = 0; z < latLngList.size(); z++) {
                    LatLng point = latLngList.get(z);
                    polylineOptions.add(point);
                }
                googleMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * to clear the map and initialize data objects
     */
    private void clearView() {
        if (googleMap != null) {
            // clear() removes every marker, so the references below would point at removed
            // markers; resetting them stops onMarkerClick from re-icons a marker that is gone.
            googleMap.clear();
        }
        currentTask = null;
        currentMarker = null;
    }

    /**
     * to populate markers
     */

    private void populateMarkers() {
        if (googleMap == null || timeSortedTasksList == null) return;
        // Rebuilt on every call so indexes match the current timeSortedTasksList.
        markerList = new ArrayList<>();
        for (Task t : timeSortedTasksList) {
            if (t.getLatLng() != null) {
                MarkerOptions markerOption = new MarkerOptions().position(t.getLatLng())
                        .title(t.getJob_id())
                        .snippet(t.getJobAddress())
                        .icon(BitmapDescriptorFactory.fromResource(t.getMarkerIcon()));
                Marker marker = googleMap.addMarker(markerOption);
                markerList.add(marker);
            } else {
                // Placeholder keeps marker indexes aligned with task indexes for tasks without
                // coordinates.
                markerList.add(null);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == iNextTask) {
            // Moves without bounds checks; scrollTaskToPosition clamps the index.
            taskPosition++;
            scrollTaskToPosition(true);
        } else if (vId == iPreviousTask) {
            taskPosition--;
            scrollTaskToPosition(true);
        } else if (vId == R.id.fabNavigation) {
            // Navigation needs coordinates; without a selected task or its LatLng, a snackbar is
            // shown instead.
            if (currentTask != null && currentTask.getLatLng() != null) {
                Utils.openNavigationApp(this, currentTask.getLatLng());
            } else {
                Utils.snackBar(this, Restring.getString(this, R.string.no_location_found), 0);
            }
        } else if (vId == iSlide) {
            // Any state other than expanded, such as collapsed or settling, toggles to expanded.
            mBottomSheetBehavior.setState(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                    ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
        } else if (vId == iBack) {
            Transition.exit(this);
        }
    }

    /**
     * to scroll list on next or previous and open the same item in map
     */
    private void scrollTaskToPosition(boolean callOnMarkerClick) {
        Log.i("Position", taskPosition + "");
        if (tasksAdapter == null || timeSortedTasksList == null) return;

        if (taskPosition <= 0) {
            taskPosition = 0;
            imgPreviousTask.setVisibility(View.GONE);
        } else {
            imgPreviousTask.setVisibility(View.VISIBLE);
        }

        int total = tasksAdapter.getItemCount();
        if (taskPosition >= total) {
            taskPosition = total - 1;
        }
        if (taskPosition >= total - 1) {
            imgNextTask.setVisibility(View.GONE);
        } else {
            imgNextTask.setVisibility(View.VISIBLE);
        }
        // Exceptions from the list and marker lookups, such as an index outside the lists, are
        // caught and logged.
        try {
            recyclerView.scrollToPosition(taskPosition);
            if (markerList == null) return;
            Marker nextMarker = markerList.get(taskPosition);
            // When the task has no marker or its marker is already selected, a true flag makes
            // that task current, restores the old marker's icon, takes the new slot (possibly
            // null) as current, and recentres on the user's location. Otherwise onMarkerClick
            // highlights and centres the marker.
            if (nextMarker == null || (currentMarker != null && currentMarker.getTitle().equals(nextMarker.getTitle()))) {
                if (timeSortedTasksList != null && callOnMarkerClick) {
                    Task task = timeSortedTasksList.get(taskPosition);
                    currentTask = task;
                    if (currentMarker != null) {
                        currentMarker.setIcon(BitmapDescriptorFactory.fromResource(task.getMarkerIcon()));
                        currentMarker = nextMarker;
                    }
                    moveToCurrentPosition();
                }
            } else {
                onMarkerClick(nextMarker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appManager.resume(this);
    }


    @Override
    protected void onPause() {
        Utils.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override
    public void onTaskStatusChanged(int nextStatus, Bundle extras) {
        ProgressDialog.show(this);
        loadTasksFor();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only request code OPEN_TASK_ACTIVITY with RESULT_OK is handled, and data is
                // expected to be non-null.
                case Codes.Request.OPEN_TASK_ACTIVITY: {
                    Bundle extras = data.getExtras();
                    boolean refreshTaskList = false;
                    if (extras != null) {
                        // A "reload_tasks_list" flag triggers a server reload. Independently, any
                        // Task list stored under the Task class name is merged locally, so both
                        // can run for one result.
                        refreshTaskList = extras.getBoolean("reload_tasks_list", false);
                    }

                    if (refreshTaskList) {
                        onTaskStatusChanged(0, null);
                    }

                    if (extras != null) {
                        updateTaskOffline(extras.getParcelableArrayList(Task.class.getName()));
                    }
                }
                break;
            }
        }
    }


    /**
     * Merges returned tasks into the shown ones by job id: absorb updates the existing object in
     * place, only the first match is updated, and updates with no matching task are ignored. The
     * list is then reordered, relinked and redrawn.
     */
    private void updateTaskOffline(ArrayList<Task> updatedTasks) {
        if (updatedTasks == null) {
            return;
        }
        if (timeSortedTasksList == null) {
            return;
        }
        int size;
        for (Task t : updatedTasks) {
            size = timeSortedTasksList.size();
            for (int index = 0; index < size; index++) {
                Task task = timeSortedTasksList.get(index);
                String jobId1 = Utils.assign(t.getJob_id());
                String jobId2 = Utils.assign(task.getJob_id());
                if (jobId1.equals(jobId2)) {
                    task.absorb(t);
                    break;
                }
            }
        }

        stackDownCompletedTasksIn(timeSortedTasksList);
        // Relinking runs after reordering so the first/last statuses follow the new order.
        setLinkStatusByPosition(timeSortedTasksList);
        updateTaskLists();
        renderUI(timeSortedTasksList);
    }

    private void updateTaskLists() {
        Log.i("updateTaskList", "==" + timeSortedTasksList);
        if (tasksAdapter != null) {
            // The adapter holds this same list instance, so notifying it is enough to show the
            // in-place changes.
            tasksAdapter.notifyDataSetChanged();
        }
    }


    private void stackDownCompletedTasksIn(ArrayList<Task> tasks) {
        // With routing enabled, the order is left as it is.
        if (appManager.isRoutingEnabled(this)) {
            return;
        }

        ArrayList<Task> tasksCompleted = new ArrayList<>();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            Task t = tasks.get(i);
            if (t.isCompleted()) {
                tasksCompleted.add(t);
            }
        }

        // Moves completed tasks to the end, keeping their relative order. For example, [A done, B,
        // C done, D] becomes [B, D, A, C].
        tasks.removeAll(tasksCompleted);
        tasks.addAll(tasksCompleted);
    }


    /**
     * Returns the job id and editable flag to the activity that started this one as a RESULT_OK
     * intent, then exits; that caller decides what to open.
     */
    public void showTaskDetails(boolean isTaskEditable, String jobId) {
        Bundle extras = new Bundle();
        extras.putBoolean("is_task_editable", isTaskEditable);
        extras.putString("job_id", jobId);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }


}
