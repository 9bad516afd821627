package obvalin.activities;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.PathHistory;
import obvalin.model.PathHistoryData;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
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

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {
    private final String TAG = HomeActivity.class.getName();
    private AppManager appManager;
    private Boolean isHistoryScreen = false;
    private GoogleMap googleMap;
    private FleetInfo fleetInfo;
    private ArrayList<Task> timeSortedTasksList;
    private FullDayTaskData fullDayTaskData;
    private Filters filters;
    private TasksAsListAdapter tasksAdapter;
    private TextView tvMilesCovered, tvHours, tvTasks;

    private void updatePathHistory(PathHistoryData pathHistory) {
        if (googleMap != null) {
            googleMap.clear();
            animateTextView(0, pathHistory.getDistance(), tvMilesCovered);
            animateTextView(0.0f, pathHistory.getTimeInHour(), tvHours);
            animateTextView(0, pathHistory.getCompletedTasks(), tvTasks);
            List<PathHistory> listPathHistory = pathHistory.getPathHistory();
            if (listPathHistory.size() > 0) {
                final PolylineOptions polylineOptions = new PolylineOptions()
                        .width(10)
                        .color(ContextCompat.getColor(this, R.color.light_blue))
                        .geodesic(true);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (PathHistory path : listPathHistory) {
                    // Only points with both coordinates exactly 0 are dropped. A point on the
                    // equator or the prime meridian alone is kept.
                    if (path.getLat() == 0 && path.getLng() == 0) {
                    } else {
                        LatLng latLng = new LatLng(path.getLat(), path.getLng());
                        builder.include(latLng);
                        polylineOptions.add(latLng);
                    }
                }
                // Every point may have been skipped as (0, 0). LatLngBounds.Builder.build() throws
                // when nothing was included, so the camera and polyline are only touched once at
                // least one point exists.
                if (polylineOptions.getPoints().size() > 0) {
                    LatLngBounds bounds = builder.build();
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 40));
                    // move map camera
                    googleMap.animateCamera(cu);
                    googleMap.addPolyline(polylineOptions);
                }
            }
        }
    }

    /**
     * DEFAULT shows the linked grouping. TIME and DISTANCE sort only with two or more tasks and
     * otherwise render the list as given. Only those two modes call toggleFilter(true).
     */
    private void filterTaskBySorting(ArrayList<Task> filteredTaskList) {
        Constants.TaskSortingFilter taskFilter = Constants.TaskSortingFilter.getTaskFilterByCode(filters.getTaskSorting());
        switch (taskFilter) {
            case DEFAULT:
                renderUI(getLinkTaskStatus(filteredTaskList));
                break;
            case TIME:
                if (filteredTaskList != null && filteredTaskList.size() > 1) {
                    sortTasksAccordingToTime(filteredTaskList);
                } else {
                    renderUI(filteredTaskList);
                }
                toggleFilter(true);
                break;
            case DISTANCE:
                if (filteredTaskList != null && filteredTaskList.size() > 1) {
                    sortTasksAccordingToDistance(filteredTaskList);
                } else {
                    renderUI(filteredTaskList);
                }
                toggleFilter(true);
                break;
        }
    }

    /**
     * Orders tasks by straight-line distance from the device's last known location, nearest first,
     * by repeatedly picking the closest remaining task. Each pick is measured from the device, not
     * from the previous task. Callers pass at least two tasks, and the input list itself is not
     * reordered.
     */
    private void sortTasksAccordingToDistance(ArrayList<Task> tasksList) {
        Log.e(TAG, "sortTasksAccordingToDistance");
        ArrayList<Task> sourceTasks = new ArrayList<>();
        sourceTasks.addAll(tasksList);
        ArrayList<Task> distanceSortedTasks = new ArrayList<>();
        Location userCurrentLocation = LocationUtils.getLastLocation(this);
        int currentSourceLength = sourceTasks.size();
        int position = 0;
        Task task;
        Location taskLocation;
        Task toBeInserted;
        int distance, leastDistance;
        // The condition sees the size from before the last removal. With 3 tasks the loop runs
        // with 3, 2 and then 1 left, so the last task is still moved over.
        while (currentSourceLength > 1) {
            leastDistance = -1;
            toBeInserted = null;
            currentSourceLength = sourceTasks.size();
            for (position = 0; position < currentSourceLength; position++) {
                task = sourceTasks.get(position);
                taskLocation = LocationUtils.toLocation(task.getLatLng());
                // Distances are truncated to whole metres. Because the comparison is "<=", on a
                // tie the later task in the list wins.
                distance = (int) userCurrentLocation.distanceTo(taskLocation);
                if (leastDistance == -1 || distance <= leastDistance) {
                    leastDistance = distance;
                    toBeInserted = task;
                }
            }
            distanceSortedTasks.add(toBeInserted);
            sourceTasks.remove(toBeInserted);
        }
        stackDownCompletedTasksIn(distanceSortedTasks);
        renderUI(distanceSortedTasks);
    }

    /**
     * Sorts the caller's list in place. A time that fails to parse compares as equal to anything,
     * so such tasks are not moved relative to each other.
     */
    private void sortTasksAccordingToTime(ArrayList<Task> tasksList) {
        Log.i("Size", "==" + tasksList.size());
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(this), Locale.ENGLISH);
        Collections.sort(tasksList, new Comparator<Task>() {
            @Override
            public int compare(final Task object1, final Task object2) {
                int i = 0;
                try {
                    return simpleDateFormat.parse(object1.getTimeOfTaskForSorting(HomeActivity.this)).compareTo(simpleDateFormat.parse(object2.getTimeOfTaskForSorting(HomeActivity.this)));
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                return i;
            }
        });
        // Runs after the time sort, so completed tasks are moved within the already sorted order.
        stackDownCompletedTasksIn(tasksList);
        renderUI(tasksList);
    }

    public Filters getFilter() {
        return filters;
    }


    /**
     * Offline, only a snackbar is shown and nothing is launched. 519 is the request code the
     * activity result comes back with.
     */
    private void startCreateTaskActivity() {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        AppManager.getInstance().logFirebaseEvent("hamburger_create_new_task");
        Transition.transitForResult(this, CreateTaskActivity.class, 519, bundle);
    }

    /**
     * White-label builds always use the bundled address. Otherwise the server's address is used,
     * with the bundled one as fallback when it is null, empty, or the request fails.
     */
    private void getSupportEmail() {
        if (Config.isWhiteLabel) {
            sendEmail(getString(R.string.support_email));
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("fleet_id", Dependencies.getFleetId(this))
                    .build();
            RestClient.getApiInterface(this).getSupportEmail(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
                @Override
                public void success(CommonResponse commonResponse) {
                    UniversalPojo mPojo=commonResponse.toResponseModel(UniversalPojo.class);
                    String mSupportEmail=mPojo.getSupportEmail();
                    sendEmail(mSupportEmail!=null && !mSupportEmail.isEmpty()? mSupportEmail: Restring.getString(HomeActivity.this,R.string.support_email));
                }

                @Override
                public void failure(APIError error) {
                    sendEmail(getString(R.string.support_email));
                }
            });
        }
    }

    public ArrayList<Task> getTimeSortedTaskList() {
        return timeSortedTasksList;
    }

    /**
     * Auto-starts at most one task per call. This only happens for on-demand fleets whose status
     * is on, and only while no task in timeSortedTasksList is STARTED or ARRIVED.
     */
    private void updateOnDemandTasks() {
        if (getFleetInfo() != null && getFleetInfo().isOnDemand()) {
            if (tasksAdapter == null || Utils.isEmpty(tasksAdapter.getTasksList())) {
                return;
            }
            final ArrayList<Task> taskList = tasksAdapter.getTasksList();
            Log.e(TAG, "On Runnable Called");
            if (!AppManager.getInstance().getFleetStatus(this)) {
                return;
            }
            boolean isAnyTaskInProgress = false;
            if (!Utils.isEmpty(taskList) && !Utils.isEmpty(timeSortedTasksList)) {
                for (Task mTask : timeSortedTasksList) {
                    Constants.TaskStatus taskStatus = mTask.getTaskStatus();
                    if (taskStatus == Constants.TaskStatus.STARTED || taskStatus == Constants.TaskStatus.ARRIVED) {
                        isAnyTaskInProgress = true;
                        break;
                    }
                }
                if (!isAnyTaskInProgress) {
                    // start the first task that is ready to be started
                    for (Task mTask : taskList) {
                        // Skipped tasks include those not due to start, taxi tasks, and tasks with
                        // a before-start custom field. Every task is skipped when the fleet
                        // requires OTP verification before STARTED.
                        if (!mTask.isNextStatusIsStart()
                                || mTask.isTaxiTask() || fleetInfo.getVerify_otp_before_job_status() == Constants.TaskStatus.STARTED.value
                                || isBeforeStartEnable(mTask)) {
                            continue;
                        }
                        changeTaskStatus(mTask, taskList.indexOf(mTask), taskList);
                        break;
                    }
                }
            }
        }
    }

    private boolean isBeforeStartEnable(Task mTask) {
        if (mTask.hasCustomFields()) {
            for (int i = 0; i < mTask.getFields().getCustom_field().size(); i++) {
                if (mTask.getFields().getCustom_field().get(i).isBeforeStart()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Optimistic update. The status is set to STARTED, saved to Realm and rendered before the
     * request is sent. previousStatus is captured first so a failed request can roll back.
     */
    private void changeTaskStatus(Task mTask, int mTaskPosition, ArrayList<Task> tasksList) {
        final int intendedStatus = Constants.TaskStatus.STARTED.value;
        int previousStatus = mTask.getTaskStatus().value;
        mTask.setJob_status(String.valueOf(intendedStatus));
        RealmOperations.updateTaskIfExist(this, mTask);
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            for (int i = 0; i < timeSortedTasksList.size(); i++) {
                if (timeSortedTasksList.get(i).getJob_id().equalsIgnoreCase(mTask.getJob_id())) {
                    timeSortedTasksList.set(i, mTask);
                }
            }
        }
        tasksList.set(mTaskPosition, mTask);
        renderUI(tasksList);
        // When caching applies, the change is stored as a pending action and no request is made
        // here.
        if (isTaskCachingRequired(intendedStatus, mTask)) return;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", intendedStatus)
                .add("job_id", mTask.getJob_id())
                .add("reason", "")
                .add("custom_fields", "")
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse CommonResponse) {
                appManager.updateTaskStatus(LocationUtils.getLastLatLng(HomeActivity.this));
            }

            @Override
            public void failure(APIError error) {
                // If caching became required after the request was sent, the change is queued
                // instead of rolled back, so the task stays STARTED.
                if (isTaskCachingRequired(intendedStatus, mTask)) return;
                mTask.setJob_status(String.valueOf(previousStatus));
                RealmOperations.updateTaskIfExist(HomeActivity.this, mTask);
                for (int i = 0;i < timeSortedTasksList.size() ;i++) {
                    if (timeSortedTasksList != null && timeSortedTasksList.get(i).getJob_id().equalsIgnoreCase(mTask.getJob_id())) {
                        timeSortedTasksList.set(i, mTask);
                    }
                }
                tasksList.set(mTaskPosition, mTask);
                renderUI(tasksList);
            }
        });
    }

    /**
     * With filters present, rendering goes through performSearch so the current keyword is applied
     * to the new list.
     */
    public void setTimeSortedTasksList(ArrayList<Task> timeSortedTasksList) {
        this.timeSortedTasksList = timeSortedTasksList;
        if (filters != null) {
            performSearch(filters.getKeyword());
        } else {
            renderUI(timeSortedTasksList);
        }
    }

    /**
     * Not a pure check. Returning true also writes the task and a pending status action to Realm.
     */
    private boolean isTaskCachingRequired(int intendedStatus, Task mTask) {
        if (getAppManager().isCachingRequired(this)) {
            RealmOperations.updateRealmDatabase(this, mTask);
            RealmOperations.insertPendingAction(this, mTask.getJob_id(), intendedStatus, "");
            return true;
        }
        return false;
    }

    /**
     * Routed task lists are flattened ahead of the other lists before grouping, so routed tasks
     * come first in the input.
     */
    private void updateLatestData() {
        List<List<Task>> allDataList = new ArrayList<>();
        timeSortedTasksList = new ArrayList<>();
        if (fullDayTaskData.getRouted_tasks() != null && !fullDayTaskData.getRouted_tasks().isEmpty()) {
            allDataList.addAll(fullDayTaskData.getRouted_tasks());
        }
        if (fullDayTaskData.getData() != null && !fullDayTaskData.getData().isEmpty()) {
            allDataList.addAll(fullDayTaskData.getData());
        }
        for (List<Task> tasks : allDataList) {
            timeSortedTasksList.addAll(tasks);
        }
        timeSortedTasksList = getLinkTaskStatus(timeSortedTasksList);

    }

    /**
     * Consumes its argument: completed, routed and grouped tasks are all removed from allTaskList,
     * which ends up empty. The result is a new list. Routed tasks come first, then one group per
     * pickup/delivery relationship, in the order each group's first task appeared.
     */
    private ArrayList<Task> getLinkTaskStatus(ArrayList<Task> allTaskList) {
        if (allTaskList == null || allTaskList.isEmpty()) return allTaskList;
        // Completed tasks are hidden only for active-task fleets and never on the history screen.
        if (getFleetInfo() != null && getFleetInfo().isActiveTask() && !isHistoryScreen) {
            ArrayList<Task> completedTask = new ArrayList<>();
            for (Task task : allTaskList) {
                if (task.isCompleted()) {
                    completedTask.add(task);
                }
            }
            if (!completedTask.isEmpty()) {
                allTaskList.removeAll(completedTask);
            }
        }
        ArrayList<Task> routedTaskList = new ArrayList<>();
        ArrayList<ArrayList<Task>> taskList = new ArrayList<>();
        ArrayList<Task> linkedTaskList = new ArrayList<>();
        for (Task task : allTaskList) {
            if(task.isRoutedTask()){
                routedTaskList.add(task);
            }
        }
        if( Utils.hasData(routedTaskList)) {
            allTaskList.removeAll(routedTaskList);
            // removeAll drops the routed instances themselves. This pass also drops one further
            // task carrying the same job id as each routed task.
            for (Task conctedTask : routedTaskList) {
                for (int i = 0; i < allTaskList.size(); i++) {
                    if (conctedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                        allTaskList.remove(i);
                        break;
                    }
                }
            }
        }
        // Terminates because the first task always matches its own relationship, so every pass
        // removes at least one task. The relationship comparison ignores case.
        while (!allTaskList.isEmpty()) {
            // Pick first task
            String relationship = allTaskList.get(0).getPickupDeliveryRelationship();
            ArrayList<Task> connectedTaskList = new ArrayList<>();
            for (Task secondTask : allTaskList) {
                if (secondTask.getPickupDeliveryRelationship().equalsIgnoreCase(relationship)) {
                    connectedTaskList.add(secondTask);
                }
            }
            if (!connectedTaskList.isEmpty()) {
                taskList.add(connectedTaskList);
                for (Task conctedTask : connectedTaskList) {
                    for (int i = 0; i < allTaskList.size(); i++) {
                        if (conctedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                            allTaskList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // For sequential fleets, each group is reordered as pickups by time, then deliveries by
        // time. The routed group is added afterwards and keeps its order.
        if (getFleetInfo().isSequentialTask()) {
            for (int i = 0; i < taskList.size(); i++) {
                taskList.set(i, getTimeSortedJobList(taskList.get(i)));
            }
        }
        if(!routedTaskList.isEmpty()){
            taskList.add(0, routedTaskList);
        }
        // A group of one is ONLY_TASK. Otherwise the first entry is FIRST_TASK, the last is
        // LAST_TASK and the middle entries are NONE. For example, three tasks become FIRST, NONE,
        // LAST.
        for (List<Task> tasks : taskList) {
            for (int i = 0; i < tasks.size(); i++) {
                Task mTask = tasks.get(i);
                if (tasks.size() == 1) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                } else if (i == 0) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                } else if (i == tasks.size() - 1) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                } else {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.NONE.status);
                }
                linkedTaskList.add(mTask);
            }
        }
        return linkedTaskList;
    }

    /**
     * Any task type other than DELIVERY is treated as a pickup, so pickups always precede
     * deliveries in the result.
     */
    private ArrayList<Task> getTimeSortedJobList(List<Task> taskList) {
        ArrayList<Task> pickupList = new ArrayList<>();
        ArrayList<Task> deliveryList = new ArrayList<>();
        ArrayList<Task> allTaskList = new ArrayList<>();
        for (Task task : taskList) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY) {
                deliveryList.add(task);
            } else {
                pickupList.add(task);
            }
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(this), Locale.ENGLISH);
        if (!pickupList.isEmpty()) {
            Collections.sort(pickupList, new Comparator<Task>() {
                @Override
                public int compare(final Task object1, final Task object2) {
                    int i = 0;
                    try {
                        return simpleDateFormat.parse(object1.getTimeOfTaskForSorting(HomeActivity.this)).compareTo(simpleDateFormat.parse(object2.getTimeOfTaskForSorting(HomeActivity.this)));
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }
                    return i;
                }
            });
            allTaskList.addAll(pickupList);
        }
        if (!deliveryList.isEmpty()) {
            Collections.sort(deliveryList, new Comparator<Task>() {
                @Override
                public int compare(final Task object1, final Task object2) {
                    int i = 0;
                    try {
                        return simpleDateFormat.parse(object1.getTimeOfTaskForSorting(HomeActivity.this)).compareTo(simpleDateFormat.parse(object2.getTimeOfTaskForSorting(HomeActivity.this)));
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }
                    return i;
                }
            });
            allTaskList.addAll(deliveryList);
        }
        return allTaskList;
    }

    /**
     * Loaded lazily from AppManager. Once non-null it is kept and never refreshed here.
     */
    private FleetInfo getFleetInfo() {
        if (fleetInfo == null) {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        return fleetInfo;
    }

}
