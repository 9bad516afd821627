package obvalin.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.ArrayList;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class HomeActivity extends BaseActivity
        implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        TaskNotificationDialog.Listener,
        CompoundButton.OnCheckedChangeListener,
        CalenderListener {

    private final String TAG = HomeActivity.class.getName();
    /**
     * History mode flag, set by results 510 and 547. It picks which branch of result 507 runs.
     */
    private Boolean isHistoryScreen = false;
    private boolean shouldAPiHit = false;
    private AppManager appManager;
    private Button buttonNewOrder;
    private String currentDate;
    private Task currentTask;
    private FloatingActionButton fabCurrentLocation;
    private FloatingActionButton fabNavigation;
    private Filters filters;
    private FleetInfo fleetInfo;
    private FrameLayout frameNoTask;
    private FullDayTaskData fullDayTaskData;
    private GoogleMap googleMap;
    private int isMapStyleChanged;
    private boolean isRefreshing;
    private View layoutMapView;
    private View layoutSideMenu;
    private BottomSheetBehavior mBottomSheetBehavior;
    private String selectedDate;
    private ArrayList<Task> timeSortedTasksList;
    private SwipeRefreshLayout swipeRefreshNoTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View vTopColor, layoutTravelSummary;
    private ImageView imgBurgerButton, imgFilterIcon, ivBack;
    private TextView tvDate, tvHistoryHeader;
    private TasksAsListAdapter tasksAdapter;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both refresh spinners are stopped before anything else, whatever the request code or
        // result.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshNoTask.setRefreshing(false);
        Utils.hideSoftKeyboard(this);
        // Any result other than RESULT_OK returns here, so none of the cases below run and the
        // face-profile check at the end is skipped. Only code 519 still reloads the selected
        // date's tasks on a non-OK result.
        if (resultCode != RESULT_OK) { // RESULT_OK is -1
            if (requestCode == 519) {
                loadTasksFor(selectedDate, false, false);
            }
            return;
        }
        switch (requestCode) {

            case 301:
                if (Utils.isClickable()) {
                    compressAndSaveImageBitmap();
                }
                break;

            case 507:
                // The adapter's list is emptied and the adapter dropped. Code that runs after this
                // must not assume tasksAdapter is non-null.
                if (tasksAdapter != null && tasksAdapter.getTasksList() != null) {
                    tasksAdapter.getTasksList().clear();
                }
                tasksAdapter = null;
                if (!isHistoryScreen) {
                    final Bundle extra = data.getExtras();
                    if (extra != null) {
                        String message = "";
                        boolean updateAllData = extra.getBoolean("update_all_data", false);
                        message = extra.getString("delete_message");
                        currentTask = extra.getParcelable("current_task");

                        // A non-empty job_status_changed shows the message with style 1. Otherwise
                        // a non-empty delete_message is shown with style 0. At most one of the two
                        // appears.
                        if (extra.getString("job_status_changed") != null && !extra.getString("job_status_changed").isEmpty()) {
                            Utils.snackBar(this, message, 1);
                        } else if (!Utils.isEmpty(message)) {
                            Utils.snackBar(this, message, 0);
                        }
                        // A missing "taskstatus" reads as 0, the Bundle default. None of the three
                        // branches then match, unless one of those status values is 0.
                        final int status = extra.getInt("taskstatus");
                        if (status == Constants.TaskStatus.SUCCESSFUL.value) {
                            message = getString(R.string.task_submit);
                            Utils.snackBar(this, message, 1);
                        } else if (status == Constants.TaskStatus.FAILED.value) {
                            message = getString(R.string.task_fail_error);
                            Utils.snackBar(this, message, 0);
                        } else if (status == Constants.TaskStatus.CANCELED.value) {
                            // An empty branded cancel message falls back to the built-in string.
                            if (Dependencies.getSDKAgentData(this).getBrandedCancelMessage().equals("")) {
                                message = getString(R.string.task_submit_error);
                            } else {
                                message = Dependencies.getSDKAgentData(this).getBrandedCancelMessage();
                            }
                            Utils.snackBar(this, message, 0);
                        }
                        // update_all_data takes precedence. The whole date is reloaded and the
                        // method returns, so reload_tasks_list, showSavedTask and the face-profile
                        // check are skipped.
                        if (updateAllData) {
                            loadTasksFor(selectedDate, false, false);
                            return;
                        } else {
                            final boolean isReloadTasks = extra.getBoolean("reload_tasks_list", false);
                            if (isReloadTasks) {
                                onTaskStatusChanged(0, null);
                            }
                        }
                        // Runs whether or not reload_tasks_list was set.
                        showSavedTask(selectedDate);
                    }
                } else {
                    final Bundle extra = data.getExtras();
                    if (extra != null) {
                        String message = "";
                        message = extra.getString("delete_message");
                        // Kept in the field, so the value persists after this result is handled.
                        shouldAPiHit = extra.getBoolean("should_api_hit");
                        if (extra.getString("job_status_changed") != null && !extra.getString("job_status_changed").isEmpty()) {
                            Utils.snackBar(this, message, 1);
                        } else if (!Utils.isEmpty(message)) {
                            Utils.snackBar(this, message, 0);
                        }
                        if (shouldAPiHit) {
                            loadTasksFor(selectedDate, false, false);
                        }
                    }
                }
                break;

            case 508:
                Bundle mapExtra = data.getExtras();
                // The returned FleetInfo is kept in this field and in the AppManager singleton.
                fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                AppManager.getInstance().setFleetInfo(fleetInfo);
                // Only recorded here. getInt gives 0 when the extra is absent.
                isMapStyleChanged = mapExtra.getInt("map_style_changed");
                closeSideMenu();
                break;

            case 510:
                Bundle notificationBundle = data.getExtras();
                filters = Dependencies.getFilters(this);
                if (notificationBundle != null) {
                    currentDate = notificationBundle.getString("selected_date");
                    // opened_from_home_side_menu switches to history mode; anything else switches
                    // to home mode. Either way the bottom navigation icons and colours are reset
                    // to match, and initData runs afterwards.
                    if (notificationBundle.getBoolean("opened_from_home_side_menu")) {
                        isHistoryScreen = true;
                        ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_gray);
                        ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                        ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_theme_color);
                        ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                        ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                        ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                        initData();
                    } else {

                        isHistoryScreen = false;
                        ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_theme_color);
                        ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                        ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_gray);
                        ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                        ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                        ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                        initData();
                    }
                }
                break;

            case 519:
                boolean isRefresh = data.getExtras().getBoolean("reload_tasks_list", false);
                Log.i(TAG, "isRefresh ==" + isRefresh);
                closeSideMenu();
                if (isRefresh) {
                    loadTasksFor(selectedDate, false, false);
                }
                break;

            case 529:
                closeSideMenu();
                break;

            case 530:
                fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                Log.i(TAG, "OPEN_PROFILE_ACTIVITY ==" + fleetInfo.isFaceProfileImageAvailable());
                AppManager.getInstance().setFleetInfo(fleetInfo);
                break;

            case 534:
            case 539:
                closeSideMenu();
                break;

            case 540:
                // In this case data may be null, and every access to it is guarded.
                if (data != null && Utils.hasData(data.getStringExtra("home_refresh"))) {
                    AppManager.getInstance().refreshHomeData(this, data.getStringExtra("home_refresh"));
                }
                if (getAppManager().getGlobalNewTaskData() != null) {
                    buttonNewOrder.setVisibility(Utils.isEmpty(getAppManager().getGlobalNewTaskData().getNewTasks()) ? View.GONE : View.VISIBLE);
                } else {
                    buttonNewOrder.setVisibility(View.GONE);
                }
                final Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    // This local shadows the currentTask field. The field is not changed here.
                    final Task currentTask = bundle.getParcelable(Task.class.getName());
                    // The flag is added to the bundle that TaxiActivity receives. Case 552 handles
                    // that activity's result and reads should_api_hit from the returned extras to
                    // decide on a reload.
                    bundle.putBoolean("should_api_hit", true);
                    if (currentTask != null) {
                        Log.e(TAG, "Request Code :: OPEN NEW TASK");

                        Transition.transitForResult(HomeActivity.this, TaxiActivity.class, 552, bundle);
                    }
                }
                break;

            case 547:
                isHistoryScreen = false;
                ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_theme_color);
                ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_gray);
                ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                closeSideMenu();
                final Bundle extras = data.getExtras();
                filters = Dependencies.getFilters(this);
                // The order of these checks matters. should_api_hit reloads currentDate even if
                // selected_date also changed. Failing that, a different selected_date becomes
                // currentDate and is loaded. Otherwise the list already in memory is filtered or
                // rendered again with no request.
                if (extras != null && extras.getBoolean("should_api_hit")) {
                    loadTasksFor(currentDate, false, false);
                } else if (extras != null && !selectedDate.equals(extras.getString("selected_date"))) {
                    currentDate = extras.getString("selected_date");
                    loadTasksFor(currentDate, false, false);
                } else {
                    if (filters != null) {
                        performSearch(filters.getKeyword());
                    } else {
                        renderUI(timeSortedTasksList);
                    }
                }
                // Runs on every OK result of this code, whichever branch above was taken.
                getTemplates();
                break;

            case 548:
                fleetInfo = getAppManager().getFleetInfo();
                closeSideMenu();
                break;

            case 552:
                final Bundle extra = data.getExtras();
                if (extra != null) {
                    String message = "";
                    message = extra.getString("delete_message");
                    shouldAPiHit = extra.getBoolean("should_api_hit");
                    if (!Utils.isEmpty(extra.getString("job_status_changed"))) {
                        Utils.snackBar(this, message, 1);
                    } else if (!Utils.isEmpty(message)) {
                        Utils.snackBar(this, message, 0);
                    }
                    if (shouldAPiHit) {
                        loadTasksFor(selectedDate, false, false);
                    }
                }
                break;

            case 553:
                closeSideMenu();
                loadTasksFor(selectedDate, false, false);
                break;

            // Request codes not listed above go to the ZXing integrator. It returns null for a
            // code it did not start, and those results are ignored.
            default:
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                if (result != null) {
                    closeSideMenu();
                    // Null contents means no barcode was read. Only a scanned value is sent for
                    // assignment.
                    if (result.getContents() != null) {
                        assignTaskViaBarcode(result.getContents());
                    }
                }
                break;
        }
        // Runs after every OK result, whichever case handled it. Face authentication on with no
        // profile image shows the profile image error again.
        if ((fleetInfo != null) && (fleetInfo.isFaceAuthenticationEnabled()) && (!fleetInfo.isFaceProfileImageAvailable())) {
            Log.i(TAG, "profileImageError(); ==" + fleetInfo.isFaceProfileImageAvailable());
            profileImageError();
        }
        Log.i(TAG, "after if profileImageError(); ==" + fleetInfo.isFaceProfileImageAvailable());
    }

    /**
     * Sends the scanned value with the access token. Success and failure both end in the same
     * "scan another" dialog, with the server's message first.
     */
    private void assignTaskViaBarcode(final String barcode) {
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("barcode", barcode)
                .build();
        RestClient.getApiInterface(this).scanTasks(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(HomeActivity.this, true, false) {
                    @Override
                    public void success(final CommonResponse commonResponse) {
                        scanAnotherDialog(commonResponse.getMessage() + ". " +
                                Restring.getString(HomeActivity.this, R.string.another_code));
                    }

                    @Override
                    public void failure(final APIError error) {
                        scanAnotherDialog(error.getMessage() + ". " +
                                Restring.getString(HomeActivity.this, R.string.another_code));
                    }
                });
    }

    private void scanAnotherDialog(final String message) {
        new OptionsDialog.Builder(this)
                .message(message)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(final int purpose, final Bundle backpack) {
                        // Scanner results come back through the default branch of
                        // onActivityResult, which calls assignTaskViaBarcode again. Scanning
                        // repeats until the negative action is chosen.
                        new IntentIntegrator(HomeActivity.this)
                                .setOrientationLocked(false)
                                .setCaptureActivity(CustomScannerActivity.class)
                                .initiateScan();
                    }

                    @Override
                    public void performNegativeAction(final int purpose, final Bundle backpack) {

                    }
                })
                .build()
                .show();
    }


    /**
     * Replaces entries of the time-sorted list with updated tasks that share a job id. Only the
     * first match is replaced, and an update with no match is dropped. Nothing happens for null or
     * empty input, or while no list is loaded.
     */
    private void updateTaskOffline(ArrayList<Task> updatedTasks) {
        if (updatedTasks != null && !updatedTasks.isEmpty() && timeSortedTasksList != null) {
            for (Task updatedTask : updatedTasks) {
                for (int position = 0; position < timeSortedTasksList.size(); position++) {
                    if (Utils.assign(updatedTask.getJob_id()).equals(
                            Utils.assign(timeSortedTasksList.get(position).getJob_id()))) {
                        timeSortedTasksList.set(position, updatedTask);
                        break;
                    }
                }
            }

            // Once replacements are done, link statuses are recomputed. The list is then shown
            // through the active filter's keyword, or rendered directly when there is no filter.
            timeSortedTasksList = getLinkTaskStatus(timeSortedTasksList);
            if (filters != null) {
                performSearch(filters.getKeyword());
            } else {
                renderUI(timeSortedTasksList);
            }
            updateOnDemandTasks();
        }
    }

    /**
     * Moves completed tasks to the end of the list in place. Each group keeps its relative order;
     * for example, [A done, B, C done, D] becomes [B, D, A, C].
     */
    private void stackDownCompletedTasksIn(final ArrayList<Task> tasksList) {
        final ArrayList<Task> completedTasks = new ArrayList<>();
        for (final Task task : tasksList) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            }
        }
        tasksList.removeAll(completedTasks);
        tasksList.addAll(completedTasks);
    }

    /**
     * For a routed task, returns every routed task that is not completed. Otherwise returns the
     * incomplete tasks whose pickup-delivery relationship matches, ignoring case; this includes
     * currentTask itself if it is listed and incomplete. Returns an empty list while no tasks are
     * loaded. currentTask must not be null.
     */
    public ArrayList<Task> getParentTaskList(final Task currentTask) {
        final ArrayList<Task> parentTaskList = new ArrayList<>();
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            if (currentTask.isRoutedTask()) {
                for (Task task : timeSortedTasksList) {
                    if (task.isRoutedTask() && !task.isCompleted()) {
                        parentTaskList.add(task);
                    }
                }
            } else {
                for (Task task : timeSortedTasksList) {
                    if (currentTask.getPickupDeliveryRelationship().equalsIgnoreCase(
                            task.getPickupDeliveryRelationship()) && !task.isCompleted()) {
                        parentTaskList.add(task);
                    }
                }
            }
        }
        return parentTaskList;
    }

    private void openSideMenu() {
        layoutTravelSummary.setVisibility(View.GONE);
        // While a refresh is running the menu is not opened; only a wait message is shown.
        if (isRefreshing) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_text), 2);
        } else {
            layoutSideMenu.setVisibility(View.VISIBLE);
            fabNavigation.hide();
            fabCurrentLocation.hide();
            // The slide direction follows the layout direction, so the menu enters from the start
            // edge in both LTR and RTL.
            YoYo.with(ViewUtils.isRTL(HomeActivity.this) ? Techniques.SlideInRight : Techniques.SlideInLeft)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animator) {
                            YoYo.with(Techniques.SlideOutDown).duration(200).playOn(frameNoTask);
                            // The new-order button is animated out only when task counts are
                            // unknown or new tasks exist. onAnimationEnd hides it in every case.
                            if (fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0) {
                                YoYo.with(Techniques.SlideOutDown).duration(500).playOn(buttonNewOrder);
                            }
                        }

                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            // The map and overlays become GONE only after the slide ends, so they
                            // stay visible under the menu while it moves.
                            layoutMapView.setVisibility(View.GONE);
                            frameNoTask.setVisibility(View.GONE);
                            buttonNewOrder.setVisibility(View.GONE);
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
                        }

                        @Override
                        public void onAnimationCancel(final Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animator animator) {

                        }
                    })
                    .playOn(layoutSideMenu);
            // The sheet is collapsed now and set again when the animation ends.
            mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30.0F));
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Does nothing until the map is ready. Style 0 clears the map style and uses dark header icons
     * and text. Any other value loads the raw dark style and switches the header to light icons
     * and text.
     */
    private void setMapView() {

        if (googleMap != null) {
            if (appManager.getMapStyleApp(this) == 0) {
                if (googleMap != null) {
                    googleMap.setMapStyle(null);
                    vTopColor.setBackgroundResource(R.drawable.black_gradient);
                    imgBurgerButton.setBackgroundResource(R.drawable.ic_dehaze_black_24dp);
                    tvDate.setTextColor(ContextCompat.getColor(this, R.color.black));
                    imgFilterIcon.setImageResource(R.drawable.ic_combined_shape_black);
                    tvDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_date_black, 0);
                    tvHistoryHeader.setTextColor(ContextCompat.getColor(this, R.color.black));
                    ivBack.setBackgroundResource(R.drawable.ic_go_back_black);
                }

            } else {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
                vTopColor.setBackgroundResource(R.drawable.white_gradient);
                imgFilterIcon.setImageResource(R.drawable.ic_combined_shape);
                tvDate.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_date, 0);
                imgBurgerButton.setBackgroundResource(R.drawable.ic_dehaze_white_24dp);
                tvHistoryHeader.setTextColor(ContextCompat.getColor(this, R.color.white));
                ivBack.setBackgroundResource(R.drawable.back);
            }
        }
    }
}
