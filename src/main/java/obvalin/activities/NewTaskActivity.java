/*
 * Lists pending new tasks, grouped into linked chains, taken either from the copy cached in
 * AppManager or from a getNewTasks request for today's date. populateData drops chains whose timer
 * has run out and marks each task's place in its chain and its parent job. It then splits the
 * tasks into "just now" and other lists, which render joins under placeholder header items for the
 * adapter. When no chain remains, render closes the screen after a delay, or first looks for a
 * single in-progress taxi task to hand back. refreshTaskList removes one handled chain, and
 * onTaskStatusChanged repopulates from the cache or refetches. The close path returns a
 * home_refresh reason to the caller once one has been set.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.NewTasksAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class NewTaskActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {

    private final String TAG = NewTaskActivity.class.getName();
    private NewTasksAdapter newTasksAdapter;
    /**
     * Outer list holds chains and each inner list holds that chain's tasks. After every change it
     * is written back to AppManager's global new-task data, which other entry points read.
     */
    private NewTaskData newTaskData;
    private AppManager appManager;
    private RecyclerView rvNewTasks;
    private TextView tvNewTasks, tvNewTaskLabel;
    private ArrayList<NewTask> allTaskList;
    /**
     * Guards refreshData against starting a second request. render clears it, and so does the
     * failure branch of getTaskDetails.
     */
    private boolean isRefreshing;
    /**
     * Counts chains, not single tasks, because it is always taken from the outer list's size. For
     * example, two chains of three tasks each give 2.
     */
    private int newTasksCount;
    /**
     * Holds tasks whose just_now is not 1. populateData rebuilds it and refreshTaskList trims it.
     */
    private ArrayList<NewTask> timeSortedTasksList;
    /**
     * Holds tasks whose just_now is 1; render places these first, under their own header item.
     */
    private ArrayList<NewTask> latestTaskList;
    /**
     * Read and reset by performBackAction, so a reason is passed back at most once per
     * setRefreshHome call.
     */
    private String reasonRefreshHome;
    private boolean isRefreshHome;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_new_task);
        initializeData();
    }

    private void initializeData() {
        appManager = getAppManager();
        rvNewTasks = findViewById(R.id.rvNewTasks);
        final LinearLayoutManagerWithSmoothScroller linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvNewTasks.setLayoutManager(linearLayoutManager);

        tvNewTasks = findViewById(R.id.tvNewTasks);
        tvNewTaskLabel = findViewById(R.id.tvNewTaskLabel);
        String label;
        if (getAppManager().isEnglishLanguage(this)) {
            label = Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this);
        } else {
            label = Restring.getString(this, R.string.new_tasks);
        }
        tvNewTaskLabel.setText(label);

        final LinearLayout llClose = findViewById(R.id.llClose);
        llClose.setOnClickListener(this);

        // A cached copy is used only when it still holds chains; an empty or absent cache triggers
        // a fetch with a loader.
        if (appManager.getGlobalNewTaskData() != null) {
            newTaskData = appManager.getGlobalNewTaskData();
            if (Utils.isEmpty(newTaskData.getNewTasks())) {
                loadTasksFor(true);
            } else {
                // Provisional count; populateData recounts after dropping expired chains.
                newTasksCount = newTaskData.getNewTasks().size();
                populateData();
            }
        } else {
            loadTasksFor(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "on New Intent");
        // Rerunning the setup re-reads the cache; render reuses the existing adapter rather than
        // creating a new one.
        initializeData();
    }

    private void loadTasksFor(final boolean showLoader) {
        // Keeps the text before the first space, so a "date time" string becomes just its date
        // part.
        final String forDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", forDate).build();
        RestClient.getApiInterface(this).getNewTasks(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, (showLoader) ? true : false, false) {
            @Override
            public void success(final CommonResponse commonResponse) {
                try {
                    newTaskData = commonResponse.toResponseModel(NewTaskData.class);

                    if (newTaskData.getNewTasks() != null) {
                        List<List<NewTask>> multiJobTasksList = newTaskData.getNewTasks();
                        // Seeds each task's parentJobTimer from the server's remaining seconds.
                        // getTimeLeftInSeconds measures from this base, so it must be set before
                        // populateData runs.
                        for (List<NewTask> multiJobTasks : multiJobTasksList) {
                            for (NewTask tasks : multiJobTasks) {
                                tasks.setParentJobTimer(tasks.getTime_left_in_seconds());
                            }
                        }
                    }

                    // Caches the fetched data globally, getting AppManager first if it was not yet
                    // set.
                    if (appManager != null) {
                        appManager.setGlobalNewTaskData(newTaskData);
                    } else {
                        appManager = getAppManager();
                        getAppManager().setGlobalNewTaskData(newTaskData);
                    }

                    // With no task list, render gets two nulls and a count of 0, so the screen
                    // closes after 100 ms.
                    if (newTaskData.getNewTasks() == null) {
                        newTasksCount = 0;
                        render(null, null, 100, false);
                    } else {
                        newTasksCount = newTaskData.getNewTasks().size();
                        populateData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    render(null, null, 100, false);
                    Utils.snackBar(NewTaskActivity.this, Restring.getString(NewTaskActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
            }

            @Override
            public void failure(APIError error) {
                render(null, null, 100, false);
            }
        });
    }

    private void populateData() {
        try {
            timeSortedTasksList = new ArrayList<>();
            latestTaskList = new ArrayList<>();
            timeSortedTasksList.clear();
            latestTaskList.clear();

            if (newTaskData != null && !Utils.isEmpty(newTaskData.getNewTasks())) {
                ArrayList<List<NewTask>> listTaskToBeDeleted = new ArrayList<>();
                // A chain is dropped if any one of its tasks has expired, because the flag is only
                // ever set to true. For example, in a chain of three where only the second has
                // expired, all three are removed.
                for (List<NewTask> tasks : newTaskData.getNewTasks()) {
                    boolean isTimerExpired = false;
                    for (NewTask task : tasks) {
                        task.setTime_left_in_seconds(getTimeLeftInSeconds(task));

                        Log.e(TAG, "After Calculation :: " + task.getJob_id() + "  " + task.isTimerExpired());

                        if (task.isTimerExpired()) {
                            isTimerExpired = task.isTimerExpired();
                        }
                    }

                    if (isTimerExpired) {
                        listTaskToBeDeleted.add(tasks);
                    }
                }

                // Chains are collected first and removed after the loop, since removing while
                // iterating the same list would throw ConcurrentModificationException.
                newTaskData.getNewTasks().removeAll(listTaskToBeDeleted);
                newTasksCount = newTaskData.getNewTasks().size();
                appManager.setGlobalNewTaskData(newTaskData);
            } else {
                newTasksCount = 0;
            }

            if (newTaskData != null && !Utils.isEmpty(newTaskData.getNewTasks())) {
                for (int i = 0; i < newTaskData.getNewTasks().size(); i++) {
                    List<NewTask> linkedTasks = newTaskData.getNewTasks().get(i);
                    int linkedTaskListSize = linkedTasks.size();

                    // A single task is ONLY_TASK; otherwise index 0 is FIRST_TASK and the last
                    // index is LAST_TASK. In a chain of three, the middle task keeps whatever
                    // status it already had.
                    for (int j = 0; j < linkedTaskListSize; j++) {
                        NewTask tasks = linkedTasks.get(j);

                        if (linkedTasks.size() == 1) {
                            tasks.setLinkedLineStatus(obvalin.appdata.Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else if (j == 0) {
                            tasks.setLinkedLineStatus(obvalin.appdata.Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        } else if (j == linkedTasks.size() - 1) {
                            tasks.setLinkedLineStatus(obvalin.appdata.Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }

                        // Every task in a chain records the first task's job id. refreshTaskList
                        // uses this id to drop the whole chain at once.
                        tasks.setParentJobID(Utils.toInt(linkedTasks.get(0).getJob_id()));

                        if (tasks.getJust_now() == 1) {
                            latestTaskList.add(linkedTasks.get(j));
                        } else {
                            timeSortedTasksList.add(linkedTasks.get(j));
                        }
                    }
                    rvNewTasks.setVisibility(View.VISIBLE);
                }
            }

            // The 100 ms is the delay render waits before closing when nothing is left to show.
            render(timeSortedTasksList, latestTaskList, 100, false);
        } catch (Exception e) {
            e.printStackTrace();
            render(null, null, 100, false);
            Utils.snackBar(NewTaskActivity.this, Restring.getString(NewTaskActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
        }
    }

    /**
     * Push time is in epoch milliseconds and parentJobTimer is in seconds. For example, with a
     * timer of 60 and a push 25 s ago, the result is 35. With a push 70 s ago, the task is marked
     * expired and 60 is returned. A push time at or after the current second also returns 60.
     */
    private long getTimeLeftInSeconds(NewTask task) {
        Log.e(TAG, "Job ID :: " + task.getJob_id() + " Parent Job Timer :: " + task.getParentJobTimer());
        Log.e(TAG, "Time Left In Seconds :: " + task.getTime_left_in_seconds());
        Log.e(TAG, "Push Time :: " + task.getPush_time());

        // A missing push time or a non-positive timer returns the timer unchanged, without marking
        // the task expired.
        if (task.getPush_time() <= 0 || task.getParentJobTimer() <= 0)
            return task.getParentJobTimer();

        long currentTime = System.currentTimeMillis();
        long pushTime = task.getPush_time();
        // Despite its name, timeLeft holds the seconds elapsed since the push.
        long timeLeft = (currentTime - pushTime) / 1000;

        Log.e(TAG, "Current Time :: " + currentTime);
        Log.e(TAG, "Difference :: " + timeLeft);

        if (task.getParentJobTimer() == 0) {
            task.setTimerExpired(true);

            Log.e(TAG, "Timer Expired");

            return task.getParentJobTimer();
        } else {
            if (timeLeft > 0) {
                if (timeLeft < task.getParentJobTimer()) {
                    Log.e(TAG, "Timer Less");

                    return task.getParentJobTimer() - timeLeft;
                } else if (timeLeft >= task.getParentJobTimer()) {
                    Log.e(TAG, "Timer Greater");

                    task.setTimerExpired(true);

                    return task.getParentJobTimer();
                }
            } else {
                return task.getParentJobTimer();
            }

            return task.getParentJobTimer();
        }
    }

    public void setRefreshHome(String reason, boolean flag) {
        reasonRefreshHome = reason;
        isRefreshHome = flag;
    }

    /**
     * taskList is the time-sorted list and dummyTaskList is the "just now" list. timerea is the
     * delay in milliseconds before closing, and openTaxiTask asks for a check for a running taxi
     * task instead of a plain close.
     */
    private synchronized void render(ArrayList<NewTask> taskList, ArrayList<NewTask> dummyTaskList, final int timerea, final boolean openTaxiTask) {
        try {
            Log.e(TAG, "render");

            // Since && binds tighter than ||, this holds when the count is not positive or when
            // both lists are empty. The method does not return here, so the labels and adapter
            // below are still updated while the close is pending.
            if (newTasksCount <= 0 || Utils.isEmpty(taskList) && Utils.isEmpty(dummyTaskList)) {
                if (getAppManager().getGlobalNewTaskData() != null)
                    getAppManager().getGlobalNewTaskData().setNewTasks(null);
                setResult(RESULT_OK);
                rvNewTasks.setVisibility(View.GONE);

                if (openTaxiTask && getIntent().getBooleanExtra("is_from_home", false)) {
                    getTaskDetails();
                } else {
                    final Handler handler = new Handler();
                    handler.postDelayed(this::performBackAction, timerea);
                }
            }

            tvNewTasks.setText(String.valueOf(newTasksCount));
            String label;

            // The plural label is chosen only for more than one chain; 0 and 1 both use the
            // singular.
            if (newTasksCount > 1) {
                if (getAppManager().isEnglishLanguage(this)) {
                    label = Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this) + Restring.getString(this, R.string.s_word);
                } else {
                    label = Restring.getString(this, R.string.new_tasks);
                }
                tvNewTaskLabel.setText(label);
            } else {
                if (getAppManager().isEnglishLanguage(this)) {
                    label = Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this);
                } else {
                    label = Restring.getString(this, R.string.new_task);
                }

                tvNewTaskLabel.setText(label);
            }

            allTaskList = new ArrayList<>();

            // Builds the adapter list. For 2 "just now" tasks and 3 others, the result is
            // header(just_now 1), 2 tasks, header(just_now 0), 3 tasks, which is 7 items. With
            // only time-sorted tasks, no header is added.
            if (dummyTaskList != null && !dummyTaskList.isEmpty()) {
                NewTask dummyTask = new NewTask();
                dummyTask.setDummyTask(true);
                dummyTask.setJust_now(1);
                allTaskList.add(dummyTask);
                allTaskList.addAll(dummyTaskList);
            }

            if (taskList != null && !taskList.isEmpty()) {
                if (dummyTaskList != null && !dummyTaskList.isEmpty()) {
                    NewTask dummyTask = new NewTask();
                    dummyTask.setDummyTask(true);
                    dummyTask.setJust_now(0);
                    allTaskList.add(dummyTask);
                }

                allTaskList.addAll(taskList);
            }

            if (!allTaskList.isEmpty()) {
                rvNewTasks.setVisibility(View.VISIBLE);

                // The adapter is created once and then refreshed in place with each new list.
                if (newTasksAdapter == null) {
                    newTasksAdapter = new NewTasksAdapter(this, allTaskList, newTaskData);
                    rvNewTasks.setAdapter(newTasksAdapter);
                } else {
                    newTasksAdapter.refreshDataAdapterSet(rvNewTasks, allTaskList, newTaskData);
                }
            } else {
                rvNewTasks.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rvNewTasks.setVisibility(View.GONE);

            final Handler handler = new Handler();
            handler.postDelayed(this::performBackAction, timerea);
        }

        isRefreshing = false;
    }

    /**
     * Fetches today's full task list (version v2), flattening routed chains first and then the
     * other chains. If exactly one task exists and it is an in-progress taxi task, it is returned
     * parcelled under Task's class name. Otherwise the normal close path runs.
     */
    private void getTaskDetails() {
        final CommonParams.Builder builder = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this));
        final String forDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        final CommonParams commonParams = builder.add("date", forDate).add("version", "v2").build();

        RestClient.getApiInterface(this).viewTaskForDate(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                ProgressDialog.dismiss();
                try {
                    FullDayTaskData fullDayTaskData = commonResponse.toResponseModel(FullDayTaskData.class);
                    List<List<Task>> allDataList = new ArrayList<>();
                    ArrayList<Task> tasks = new ArrayList<>();

                    if (fullDayTaskData.getRouted_tasks() != null && !fullDayTaskData.getRouted_tasks().isEmpty()) {
                        allDataList.addAll(fullDayTaskData.getRouted_tasks());
                    }

                    if (fullDayTaskData.getData() != null && !fullDayTaskData.getData().isEmpty()) {
                        allDataList.addAll(fullDayTaskData.getData());
                    }

                    for (List<Task> tasksList : allDataList) {
                        tasks.addAll(tasksList);
                    }

                    if (tasks.size() == 1 && tasks.get(0).isTaxiTask() && tasks.get(0).isInProgress()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), tasks.get(0));
                        final Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        // Ends with finish directly, so no home_refresh reason is attached and no
                        // slide-out animation is set here.
                        finish();
                    } else {
                        performBackAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    performBackAction();
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure, clears the global new-task cache so the next open fetches fresh
                // data.
                isRefreshing = false;
                AppManager.getInstance().setGlobalNewTaskData(null);
                performBackAction();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the close control: it records a refresh reason and logs an
        // analytics event before closing.
        setRefreshHome("home_refresh_new_task_on_back_pressed", true);
        getAppManager().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }

    /**
     * Attaches home_refresh with the stored reason only when the flag is set, then resets both so
     * the next close sends nothing. After finish, the adapter's countdown timers are cleared and
     * the slide-down exit animation is applied.
     */
    public void performBackAction() {
        if (isRefreshHome) {
            final Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("home_refresh", reasonRefreshHome);
            setResult(RESULT_OK, intent);

            isRefreshHome = false;
            reasonRefreshHome = null;
        }

        finish();

        if (newTasksAdapter != null)
            newTasksAdapter.clearCounterTimers();

        overridePendingTransition(R.anim.tkn_stay, R.anim.tkn_slide_out_down);
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.llClose) {
            setRefreshHome("home_refresh_new_task_on_cross_clicked", true);
            performBackAction();
        }
    }

    public void refreshData(final boolean isShowLoader) {
        // Calls made while a request or render is in flight are ignored instead of queued.
        if (!isRefreshing) {
            isRefreshing = true;
            loadTasksFor(isShowLoader);
        }
    }

    /**
     * Drops the chain whose parent job id equals jobId from the list that justNow selects (1 means
     * "just now"). It then removes the matching chain from newTaskData, recounts, and re-renders
     * with the given delay and taxi flag.
     */
    public void refreshTaskList(int jobId, int justNow, int timerea, boolean openTaxiTask) {
        try {
            Log.e(TAG, "Refresh Tasklist");

            if (justNow == 1) {
                ArrayList<NewTask> hostingTasks = new ArrayList<>();

                for (NewTask task : latestTaskList) {
                    if (task.getParentJobID() != jobId) {
                        hostingTasks.add(task);
                    }
                }

                latestTaskList.clear();

                if (hostingTasks.size() > 0) {
                    latestTaskList.addAll(hostingTasks);
                }
            } else {
                ArrayList<NewTask> hostingTasks = new ArrayList<>();

                for (NewTask task : timeSortedTasksList) {
                    if (task.getParentJobID() != jobId) {
                        hostingTasks.add(task);
                    }
                }

                timeSortedTasksList.clear();

                if (hostingTasks.size() > 0) {
                    timeSortedTasksList.addAll(hostingTasks);
                }
            }

            // Provisional decrement; it is overwritten below whenever newTaskData still holds
            // chains.
            newTasksCount--;

            if (newTaskData != null && !Utils.isEmpty(newTaskData.getNewTasks())) {
                List<NewTask> tasksToBeDeleted = null;

                for (List<NewTask> newTasks : newTaskData.getNewTasks()) {
                    for (int i = 0; i < newTasks.size(); i++) {
                        NewTask task = newTasks.get(i);
                        // Job ids are compared as strings, ignoring case. break leaves only the
                        // inner loop, so if several chains match, the last one found is removed.
                        if (task.getJob_id().equalsIgnoreCase(String.valueOf(jobId))) {
                            tasksToBeDeleted = newTasks;
                            break;
                        }
                    }
                }

                if (tasksToBeDeleted != null) {
                    newTaskData.getNewTasks().remove(tasksToBeDeleted);
                    appManager.setGlobalNewTaskData(newTaskData);
                }

                newTasksCount = newTaskData.getNewTasks().size();
            }

            // Set so that refreshData calls are ignored until render finishes and clears it.
            isRefreshing = true;

            tvNewTasks.setText(String.valueOf(newTasksCount));
            render(timeSortedTasksList, latestTaskList, timerea, openTaxiTask);
        } catch (Exception e) {
            e.printStackTrace();

            isRefreshing = true;
            render(timeSortedTasksList, latestTaskList, timerea, openTaxiTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskStatusChanged(int eventPush, Bundle extras) {
        // Events 1 and 2 reuse the cached data when it exists. Any other event, or a missing
        // cache, triggers a fetch without a loader.
        if (eventPush == 1 ||
                eventPush == 2) {
            Log.e(TAG, "onTaskStatusChanged");

            if (appManager.getGlobalNewTaskData() != null) {
                newTaskData = appManager.getGlobalNewTaskData();

                if(newTaskData != null && newTaskData.getNewTasks() != null) {
                    newTasksCount = newTaskData.getNewTasks().size();
                } else {
                    newTasksCount = 0;
                }

                // populateData recounts after dropping expired chains, so the count set just above
                // is only provisional.
                populateData();
            } else {
                refreshData(false);
            }

        } else {
            refreshData(false);
        }
    }
}
