package obvalin.activities;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.plugin.PolylineOperations;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener,
        CompoundButton.OnCheckedChangeListener, CalenderListener {

    private AppManager appManager;
    private GoogleMap googleMap;
    private FleetInfo fleetInfo;
    private AlertDialog syncAlertDialog;
    private TextView tvAcceptedCount, tvArrivedCount, tvAssignedCount,
            tvStartedCount, tvSuccessfulCount, tvFailedCount, tvCancelledCount;
    private TextView tvTaskAddress;
    private TextView tvTaskStatus;
    private TextView tvTaskTimeAndType;
    private View vVerticalSeparator;
    private ImageView imgDot;

    private ArrayList<String> polylines;
    private Task currentTask;
    private Marker currentMarker;

    private TasksAsListAdapter tasksAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FrameLayout frameBottomSheet;
    private FrameLayout frameNoTask;
    private FloatingActionButton fabCurrentLocation;
    private FloatingActionButton fabNavigation;
    private BottomSheetBehavior mBottomSheetBehavior;
    private boolean isPullToRefreshing;

    private ArrayList<Marker> markerList;
    private ArrayList<Task> timeSortedTasksList;
    private ArrayList<Task> renderedTasks;
    private ShimmerFrameLayout shimmerFrameLayout;
    private Filters filters;
    private String currentDate;
    private Boolean isHistoryScreen = false;


    private void showSavedTask(String date) {
        Realm realm = RealmOperations.getRealmInstance(this);
        RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).equalTo("date", date).findAll();

        if (savedTask != null && savedTask.size() != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RealmTask task : savedTask) {
                    // Each stored row holds one task as a JSON string. A malformed row throws into
                    // the catch before the list is replaced, so the previous tasks stay and
                    // nothing is re-rendered.
                    JSONObject jObject = new JSONObject(task.getTask());  // json
                    jsonArray.put(jObject);

                    android.util.Log.i("realm task", "==" + task.getTask());
                }
                jsonObject.put("data", jsonArray);
                // The tasks are collected into one JSON array so Gson can read them in a single
                // pass into a list of Task.
                timeSortedTasksList = new Gson().fromJson(jsonObject.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<Task>>() {
                        }.getType());
                // Link status is applied before searching or rendering so the list and the linking
                // dots use it.
                timeSortedTasksList = getLinkTaskStatus(timeSortedTasksList);
                // With filters active, the search renders the filtered result instead, and the
                // filter toggle is reset only on the unfiltered path.
                if (null != filters) {
                    performSearch(filters.getKeyword());
                } else {
                    renderUI(timeSortedTasksList);
                    toggleFilter(false);
                }
                updateOnDemandTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timeSortedTasksList = null;
            renderUI(null);
        }
    }

    /**
     * Returns true when the screen was handled here: cached tasks shown offline, the sync error
     * shown, or a pending sync started. The checks run in that order, and any exception returns
     * false.
     */
    private boolean checkCachingStatus() {
        try {
            if (AppManager.getInstance().isCachingRequired(this)) {
                String msg;
                if (getAppManager().isEnglishLanguage(this)) {
                    msg = Restring.getString(this, R.string.not_connected_to_internet_text) +
                            "\n" +
                            Restring.getString(this, R.string.you_can_still_update_the) +
                            " " + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this))) + " " +
                            Restring.getString(this, R.string.in_offline_mode);
                } else
                    msg = Restring.getString(this, R.string.still_update_in_offline_mode);

                Utils.snackBar(this, msg,
                        getWindow().getDecorView().findViewById(android.R.id.content), 2);

                showSavedTask(currentDate);

                return true;
            } else if (RealmOperations.syncingFail) {
                showSyncingErrorDialog();
                return true;
            } else if (RealmOperations.isPending(getApplicationContext())) {
                RealmOperations.syncPendingTask(this, false, "");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showSyncingErrorDialog() {
        // Built once and reused; the showing check keeps a second call from stacking dialogs.
        if (syncAlertDialog == null) {
            syncAlertDialog = new AlertDialog.Builder(this)
                    .message(Restring.getString(this, R.string.sync_error))
                    .button(R.string.retry_text)
                    .listener((purpose, backpack) -> {
                        // Offline, retry only warns and does not attempt the sync.
                        if (!NetworkUtils.isDeviceOnline(this)) {
                            String msg = getString(R.string.internet_connectivity_issue_text);
                            Utils.snackBar(this, msg);
                            return;
                        }

                        RealmOperations.syncPendingTask(this, false, "");
                    })
                    .build();
        }

        if (!syncAlertDialog.isShowing())
            syncAlertDialog.show();
    }

    private void renderUI(ArrayList<Task> timeSortedTasksList) {

        if (fleetInfo == null)
            fleetInfo = appManager.getFleetInfo();

        // Counts come from the stored task list, not the argument, so a filtered list passed in
        // still shows totals for all tasks.
        setFilterStatusCounts();

        if (Utils.isEmpty(timeSortedTasksList)) {
            frameBottomSheet.setVisibility(View.GONE);

            // Pulses only when switching into the empty state, so repeated empty renders do not
            // re-animate.
            if (frameNoTask.getVisibility() != View.VISIBLE) {
                frameNoTask.setVisibility(View.VISIBLE);
                fabCurrentLocation.hide();
                fabNavigation.hide();

                YoYo.with(Techniques.Pulse)
                        .duration(300)
                        .playOn(frameNoTask);
            }

            shimmerFrameLayout.stopShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        // Keeps its own copy, so later changes to the passed list do not alter what was rendered.
        renderedTasks = new ArrayList<>();
        renderedTasks.addAll(timeSortedTasksList);

        frameNoTask.setVisibility(View.GONE);
        frameBottomSheet.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // Must run before markers and polylines are added, since clearing the map afterwards would
        // remove them; it also drops the previous current task and marker.
        clearView();

        populateMarkers(timeSortedTasksList);
        populatePolylines();

        if (fleetInfo != null) {

            // While loading or refreshing, reuse the adapter; otherwise create a fresh one
            if (progressBar.getVisibility() == View.VISIBLE || isPullToRefreshing) {
                // A new adapter is created only if none exists yet; the refresh below then runs on
                // it as well.
                if (tasksAdapter == null) {
                    tasksAdapter = new TasksAsListAdapter(this, timeSortedTasksList, isHistoryScreen);
                    recyclerView.setAdapter(tasksAdapter);
                }
                tasksAdapter.refreshAdapterDataSet(timeSortedTasksList);
            } else {
                tasksAdapter = new TasksAsListAdapter(this, timeSortedTasksList, isHistoryScreen);
                recyclerView.setAdapter(tasksAdapter);
            }
        }

        // Always true at this point, since empty lists return earlier.
        if (!Utils.isEmpty(timeSortedTasksList)) {
            currentTask = timeSortedTasksList.get(0);
        }

        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Markers are stored one per task in the same order, with null for tasks without a
        // location, so index 0 is the first task's marker and matches the task chosen as current
        // just above.
        if (markerList != null && markerList.get(0) != null) {
            onMarkerClick(markerList.get(0));
        }

        // When fleet info is missing no adapter is set in this pass, so an earlier adapter is
        // attached if the list has none.
        if (recyclerView.getAdapter() == null && tasksAdapter != null)
            recyclerView.setAdapter(tasksAdapter);

        isPullToRefreshing = false;
        progressBar.setVisibility(View.INVISIBLE);
        shimmerFrameLayout.stopShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.GONE);

        // Runs after the sheet is set to expanded so the list height matches that state.
        changeRecyclerViewHeight(mBottomSheetBehavior.getState());
    }

    private void setTutorialTask() {
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            Task task = timeSortedTasksList.get(0);

            // Only delivery and pickup tasks show their type next to the time.
            Constants.TaskType taskType = task.getTaskType();
            if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
                tvTaskTimeAndType.setText(task.getTimeOfTask(this) + " - " + task.getTaskTypeText(this));
            } else {
                tvTaskTimeAndType.setText(task.getTimeOfTask(this).toLowerCase());
            }

            // Newlines are removed so the address stays on one line.
            if (task.getCustomerName().isEmpty())
                tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
            else
                tvTaskAddress.setText(task.getCustomerName() + ", "
                        + task.getJobAddress().replaceAll("\\n", ""));

            tvTaskStatus.setText(Restring.getString(this, task.getTaskStatusDescription()));
            tvTaskStatus.setTextColor(ContextCompat.getColor(this, task.getTaskStatus().colorResourceId));
            vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
            // The dotted separator is shown for first and middle tasks, which link to a following
            // task. The filled dot marks only and first tasks, the outlined dot last and middle
            // ones; any other status falls to the default.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {
                case ONLY_TASK:
                    vVerticalSeparator.setVisibility(View.GONE);
                    imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    break;
                case FIRST_TASK:
                    vVerticalSeparator.setVisibility(View.VISIBLE);
                    imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    break;
                case LAST_TASK:
                    vVerticalSeparator.setVisibility(View.GONE);
                    imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    break;
                default:
                    vVerticalSeparator.setVisibility(View.VISIBLE);
                    imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
            }
        }
    }

    private void setFilterStatusCounts() {
        int assignedCount = 0, acceptedCount = 0, startedCount = 0, arrivedCount = 0,
                successfulCount = 0, failedCount = 0, cancelledCount = 0;

        if (null != timeSortedTasksList && timeSortedTasksList.size() > 0) {
            for (Task task : timeSortedTasksList) {
                switch (task.getTaskStatus()) {
                    case ASSIGNED:
                        assignedCount++;
                        break;
                    // Accepted and acknowledged tasks share one counter; statuses not listed here
                    // are not counted.
                    case ACCEPTED:
                    case ACKNOWLEDGED:
                        acceptedCount++;
                        break;
                    case STARTED:
                        startedCount++;
                        break;
                    case ARRIVED:
                        arrivedCount++;
                        break;
                    case SUCCESSFUL:
                        successfulCount++;
                        break;
                    case FAILED:
                        failedCount++;
                        break;
                    case CANCELED:
                        cancelledCount++;
                        break;
                }
            }
        }

        tvAcceptedCount.setText(String.format(Locale.getDefault(), "%d", acceptedCount));
        tvArrivedCount.setText(String.format(Locale.getDefault(), "%d", arrivedCount));
        tvAssignedCount.setText(String.format(Locale.getDefault(), "%d", assignedCount));
        tvStartedCount.setText(String.format(Locale.getDefault(), "%d", startedCount));
        tvSuccessfulCount.setText(String.format(Locale.getDefault(), "%d", successfulCount));
        tvFailedCount.setText(String.format(Locale.getDefault(), "%d", failedCount));
        tvCancelledCount.setText(String.format(Locale.getDefault(), "%d", cancelledCount));
    }

    /**
     * Populate the polylines in the map.
     */
    private void populatePolylines() {
        if (googleMap == null)
            return;

        if (polylines != null && !polylines.isEmpty()) {
            for (String polyline : polylines) {
                // Null entries are skipped; a polyline that decodes to no points adds nothing.
                if (polyline == null)
                    continue;

                List<LatLng> polylinePointsList = PolylineOperations.decode(polyline);

                if (polylinePointsList != null && polylinePointsList.size() > 0) {
                    // Drawn 8 px wide in the accent colour, following the earth's curvature.
                    PolylineOptions polyLineOptions = new PolylineOptions().width(8f)
                            .color(ContextCompat.getColor(this, R.color.accent)).geodesic(true);
                    for (int z = 0; z < polylinePointsList.size(); z++) {
                        LatLng point = polylinePointsList.get(z);
                        polyLineOptions.add(point);
                    }
                    googleMap.addPolyline(polyLineOptions);
                }
            }
        }
    }

    /**
     * This method is used to clear the map view.
     */
    private void clearView() {
        if (googleMap != null)
            googleMap.clear();

        currentTask = null;
        currentMarker = null;
    }

    /**
     * Populate the markers in the map.
     *
     * @param timeSortedTasksList The list of tasks to be rendered.
     */
    private void populateMarkers(ArrayList<Task> timeSortedTasksList) {
        // Without a map, or with no tasks, the marker list from the previous call is kept.
        if (googleMap == null || timeSortedTasksList == null)
            return;

        MarkerOptions markerOptions;
        markerList = new ArrayList<>();

        for (Task task : timeSortedTasksList) {
            LatLng latLng = task.getLatLng();

            if (latLng != null) {
                markerOptions = new MarkerOptions().position(task.getLatLng()).title(task.getJob_id())
                        .snippet(task.getJobAddress()).icon(BitmapDescriptorFactory.fromResource(task.getMarkerIcon()));
                Marker marker = googleMap.addMarker(markerOptions);
                markerList.add(marker);
            } else
                markerList.add(null);
        }
    }

}
