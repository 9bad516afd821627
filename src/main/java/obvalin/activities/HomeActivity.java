package obvalin.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;

import obvalin.adapter.CalendarAdapter;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.listener.OnSwipeTouchListener;
import obvalin.location.LocationFetcher;
import obvalin.model.DateInfo;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.plugin.MyGridView;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String TAG = HomeActivity.class.getName();
    private GoogleMap googleMap;
    private FleetInfo fleetInfo;
    private Task currentTask;
    private String currentDate;
    private String selectedDate;
    private int SWIPE_TASK_REFRESH_INTERVAL = 6000;
    // <editor-fold defaultstate="collapsed" desc="Text views and buttons declaration">
    private TextView tvPendingTasksValue, tvTotalTasksValue, tvTaskAddress, tvAllClear, tvHistoryHeader;
    private TextView tvTaskTimeAndType, tvTaskStatus, tvAvailable, tvFuguChatCount;
    private TextView tvAssignedCount, tvAcceptedCount, tvStartedCount, tvArrivedCount, tvSuccessfulCount;
    private TextView tvFailedCount, tvCancelledCount, tvTutorialMenu, tvTutorialsNext, tvTutorialNewTask, tvTutorialFilter;
    private TextView tvOnlineStatus, tvTutorialCalender, tvTutorialSwipe, tvTutorialTaskDetail, tvDateTutorials;
    private TextView tvNoTaskMessage, tvAgentWallet, tvNotificationsCount, tvHours, tvDistanceLabel, tvMilesCovered;
    private TextView tvSchedules, tvTasks;
    private TextView tvDate;
    private ImageView ivBack;
    private ImageView imgDot;
    private View vStatus, vSorting, vTopColor;
    private View layoutCalender;
    private SwitchCompat vFleetStatus;
    //travel summary
    private ProgressBar pbTravelSummary;
    private View vVerticalSeparator;
    private ShimmerFrameLayout shimmerFrameLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout frameNoTask;
    private RelativeLayout rlTask;
    //UI views
    private ImageView imgNextTask, imgPreviousTask, imgBurgerButton;
    //filters
    private Button btnApplyFilter, btnTravelSummary, btnCreateTaskSideMenu;
    private RelativeLayout rlStatusArrow, rlSortingArrow, rlTemplateArrow;
    private RelativeLayout rlClearKeyword, rlClearStatus, rlClearSorting, rlClearTemplate;
    private RelativeLayout llFilter;
    private ScrollView svFilter;
    private LinearLayout llBack, llTemplateBar, llIndicators;
    private TextView tvMonthYear;
    private ProgressBar progressBar;
    private FloatingActionButton fabCurrentLocation, createTaskFAB, fabNavigation;
    private CalendarAdapter calendarAdapter;
    //bottom sheet behaviour
    private BottomSheetBehavior mBottomSheetBehavior;
    private FrameLayout frameBottomSheet;
    //adapter
    private TasksAsListAdapter tasksAdapter;
    private DateUtils dateUtils;
    private ImageUtils imageUtils;
    private Marker currentMarker;
    //calendar variables
    private int month, year;
    private MyGridView gvCalendar;
    private ProgressBar pbLoadingCalendar;
    private EditText etSearch;
    private ArrayList<DateInfo> dateInfoList;
    private FullDayTaskData fullDayTaskData;
    private NewTaskData newTaskData;
    private ArrayList<Task> renderedTasks;
    //location listener
    private LocationFetcher locationFetcher;
    private int isMapStyleChanged;
    //Template list
    private ArrayList<Template> templateList;
    //Filters
    private Filters filters;
    private final int iClearSorting = R.id.rlClearSorting;

    // </editor-fold>
    private ArrayList<Task> timeSortedTasksList;
    private CoordinatorLayout.LayoutParams fabParams;
    private CoordinatorLayout.LayoutParams locationFabParams;
    //tutorial
    private RelativeLayout rlBottomTutorial;
    private ImageView imgTutorialMenu, imgTutorialMenuArrow, imgTutorialCalenderArrow;
    /**
     * Tutorial step index, starting at 0. The tap handler treats 5 as the last step.
     */
    private int tutorialSwitch = 0;
    private ImageView imgTutorialFilter, imgTutorialFilterArrow, imgTutorialSlideArrow;
    private ImageView imgTutorialTaskArrow, imgTutorialNewTaskArrow;

    private RelativeLayout rlTutorialParent;
    private Button btnViewTasks, btnTutorialNewOrder;

    private RecyclerView recyclerView;

    private ArrayList<Marker> markerList;
    private String channelId;
    private ArrayList<String> polylines;

    private boolean isPullToRefreshing;
    private Button buttonNewOrder;
    private View layoutFleetStatus, rlSlide, layoutFleetStatusNoTask;
    private int taskPosition;
    private boolean isLoginInProgress;
    private Snackbar snackbar;
    private Runnable cameraRunnable;
    private Handler cameraHandler = new Handler();
    private LinearLayout llTemplateParent, llAvailableSideMenu;
    private LinearLayout createTaskLL, llTutorialSlide;
    private View layoutMapView, layoutTravelSummary, layoutSideMenu;
    private SwitchCompat switchFleetStatus;
    private SwitchCompat switchFleetStatusNoTask;
    private ImageView imgSunFace;
    private boolean shouldAPiHit = false;
    /**
     * Set by the refresh receiver when a broadcast arrives while this screen is not in front.
     */
    private boolean postTaskRefresh;
    private AppManager appManager;
    private AlertDialog syncAlertDialog;
    private long lastClickTime = 0;
    private SwipeRefreshLayout swipeRefreshNoTask;
    private ImageView imgTickAssign;
    private ImageView imgTickAccepted;
    private ImageView imgTickFailed;
    private ImageView imgTickStarted;
    private ImageView imgTickArrived;
    private ImageView imgTickSuccessful;
    private ImageView imgTickCancelled;
    private ImageView imgTickDistance;
    private ImageView imgSortingTime;
    private ImageView imgSlide;
    private ImageView imgFilterIcon;

    /**
     * new Handler() binds to the looper of the constructing thread, which for activity fields is
     * the main thread. Runnables posted here can therefore touch views.
     */
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds between a refresh broadcast and the task reload it triggers.
     */
    private int TASK_REFRESH_INTERVAL = 1000;
    private boolean isRefreshing;

    private long lastSwipeRefreshTime;
    /**
     * Reloads tasks for currentDate, and falls back to selectedDate only when currentDate is null.
     */
    private Runnable taskRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadTasksFor(currentDate != null ? currentDate : selectedDate, false,
                    false);
        }
    };

    private TextView tvFilterSuccessful, tvFilterCancelled, tvFilterAssigned, tvFilterAccepted, tvFilterStarted,
            tvFilterArrived, tvFilterFailed, tvSortingTime, tvSortingDistance;
    private boolean isFleetStatusInProgress = false;
    private ImageView ivCalendarOverlay;
    /**
     * Boxed, but initialised to false and only assigned from Bundle.getBoolean, so it is never
     * null when unboxed.
     */
    private Boolean isHistoryScreen = false;
    /**
     * Coalesces refresh broadcasts: any pending refresh is removed before a new one is posted, so
     * a burst of broadcasts produces one task load TASK_REFRESH_INTERVAL (1000 ms) after the last
     * one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Overwritten on every broadcast. It becomes null when the intent has no
                // "home_refresh" extra.
                channelId = intent.getStringExtra("home_refresh");
                handler.removeCallbacks(taskRefreshRunnable);
                // A refresh is only scheduled while the app is in the foreground and this activity
                // is the current one. Otherwise postTaskRefresh records that a refresh was missed.
                if (AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND
                        && AppManager.getInstance().getActivity() instanceof HomeActivity) {
                    postTaskRefresh = false;
                    handler.postDelayed(taskRefreshRunnable, TASK_REFRESH_INTERVAL);
                } else {
                    postTaskRefresh = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvalin_home);
        initId();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent, so a missing extra means the
            // normal home flow.
            isHistoryScreen = bundle.getBoolean("opened_from_home_side_menu");
        }
        initHomeNavigation();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;

        frameBottomSheet = (FrameLayout) findViewById(R.id.frameBottomSheet);
        // The normal home screen goes through the SDK login first. The history screen skips it and
        // loads data directly.
        if (!isHistoryScreen)
            onLoginAsSDK();
        else
            initData();
    }

    private void setAccessControl() {
        // Schedules entry is shown only when the agent has read-schedule access.
        tvSchedules.setVisibility(AccessControl.isReadSchedule(this) ? View.VISIBLE : View.GONE);
        btnCreateTaskSideMenu.setVisibility(AccessControl.isCreateTask(this) ? View.INVISIBLE : View.INVISIBLE);
        createTaskLL.setVisibility(AccessControl.isCreateTask(this) ? View.GONE : View.GONE);
    }

    /**
     * Labels are set at runtime through Restring instead of taken from the layout. Every id looked
     * up here must exist in activity_obvalin_home, or the setText call fails on a null view.
     */
    private void setStrings() {
        tvTutorialMenu.setText(Restring.getString(this, R.string.tutorial_message_menu));
        tvTutorialCalender.setText(Restring.getString(this, R.string.tutorial_message_calendar));
        tvTutorialSwipe.setText(Restring.getString(this, R.string.tutorial_message_swipe_down));
        tvTaskStatus.setText(Restring.getString(this, R.string.tutorial_task_status));
        tvFilterAssigned.setText(Restring.getString(this, R.string.assigned_text));
        tvFilterAccepted.setText(Restring.getString(this, R.string.accepted_acknowledged_text));
        tvFilterStarted.setText(Restring.getString(this, R.string.started_text));
        tvFilterArrived.setText(Restring.getString(this, R.string.arrived_text));
        tvFilterSuccessful.setText(Restring.getString(this, R.string.successful_text));
        tvFilterCancelled.setText(Restring.getString(this, R.string.canceled_text));
        tvFilterFailed.setText(Restring.getString(this, R.string.failed_text));
        tvSortingTime.setText(Restring.getString(this, R.string.time_text));
        tvSortingDistance.setText(Restring.getString(this, R.string.distance_text));
        tvTutorialsNext.setText(Restring.getString(this, R.string.next_text));
        btnApplyFilter.setText(Restring.getString(this, R.string.apply));
        tvDistanceLabel.setText(Restring.getString(this, R.string.miles_covered_text));
        btnTravelSummary.setText(Restring.getString(this, R.string.travel_summary));
        ((TextView) findViewById(R.id.tvClear)).setText(Restring.getString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tvSorting)).setText(Restring.getString(this, R.string.sorting));
        ((TextView) findViewById(R.id.tvClearSorting)).setText(Restring.getString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tvTemplate)).setText(Restring.getString(this, R.string.template));
        ((TextView) findViewById(R.id.tvTodayDateLabel)).setText(Restring.getString(this, R.string.today));
        ((TextView) findViewById(R.id.tvCalendar)).setText(Restring.getString(this, R.string.calendar));
        ((TextView) findViewById(R.id.tvSunday)).setText(Restring.getString(this, R.string.s));
        ((TextView) findViewById(R.id.tvMonday)).setText(Restring.getString(this, R.string.m));
        ((TextView) findViewById(R.id.tvTuesday)).setText(Restring.getString(this, R.string.t));
        ((TextView) findViewById(R.id.tvWednesday)).setText(Restring.getString(this, R.string.w));
        ((TextView) findViewById(R.id.tvThursday)).setText(Restring.getString(this, R.string.t));
        ((TextView) findViewById(R.id.tvFriday)).setText(Restring.getString(this, R.string.f));
        ((TextView) findViewById(R.id.tvSaturday)).setText(Restring.getString(this, R.string.s));
        ((TextView) findViewById(R.id.tvPendingLabel)).setText(Restring.getString(this, R.string.pending_tasks));
        ((TextView) findViewById(R.id.tvCompleteLabel)).setText(Restring.getString(this, R.string.complete));
        ((TextView) findViewById(R.id.tvTutorialSkip)).setText(Restring.getString(this, R.string.skip_text));
        ((TextView) findViewById(R.id.tvTutorialsNext)).setText(Restring.getString(this, R.string.next_text));
        ((EditText) findViewById(R.id.etSearch)).setHint(Restring.getString(this, R.string.filter_search));
        ((TextView) findViewById(R.id.tvStatusLabel)).setText(Restring.getString(this, R.string.status));
        ((TextView) findViewById(R.id.tvNotifications)).setText(Restring.getString(this, R.string.notifications_text));
        ((TextView) findViewById(R.id.tvHistory)).setText(Restring.getString(this, R.string.history));
        ((TextView) findViewById(R.id.tvSchedules)).setText(Restring.getString(this, R.string.schedule_text));
        ((TextView) findViewById(R.id.tvEarning)).setText(Restring.getString(this, R.string.earnings));
        ((TextView) findViewById(R.id.tvSettings)).setText(Restring.getString(this, R.string.settings));
        ((TextView) findViewById(R.id.tvTutorialSideMenu)).setText(Restring.getString(this, R.string.tutorial));
        ((TextView) findViewById(R.id.tvSupport)).setText(Restring.getString(this, R.string.support));
        ((Button) findViewById(R.id.btnScanTasks)).setText(Restring.getString(this, R.string.scan_to_assign));
        ((TextView) findViewById(R.id.tvHoursLabel)).setText(Restring.getString(this, R.string.hours_text));
        ((TextView) findViewById(R.id.tvAllClear)).setText(Restring.getString(this, R.string.all_clear));
        ((TextView) findViewById(R.id.tvClearTemplate)).setText(Restring.getString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tvSwitchOnDutyNoTaskLabel)).setText(Restring.getString(this, R.string.switch_on_your_duty));
        ((TextView) findViewById(R.id.tvSwitchOnDutyLabel)).setText(Restring.getString(this, R.string.switch_on_your_duty));
        // English builds the label by appending the camel-cased task name to "available". Other
        // languages use a single fixed string instead of concatenating.
        tvAvailable.setText(getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.available) + " " + Utils.toCamelCase(getAppManager().callTaskas(this)) : Restring.getString(this, R.string.available_tasks));

    }


    private void updateFuguCount() {

    }

    /**
     * The two message parts are joined with a newline. Only the positive button acts, by opening
     * the profile screen. The negative button does nothing further.
     */
    private void profileImageError() {
        new OptionsDialog.Builder(this)
                .message(Restring.getString(this, R.string.profile_image_error_1)
                        + "\n"
                        + Restring.getString(this, R.string.profile_image_error_2))
                .positiveButton(Restring.getString(this, R.string.proceed))
                .negativeButton(Restring.getString(this, R.string.cancel))
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        openProfileScreen();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {

                    }
                })
                .build().show();
    }

    /**
     * The positive action only lowers the bottom sheet peek height to 30 dp. The negative action
     * does nothing.
     */
    private void chatWithAdminDiolog(String message) {
        new OptionsDialog.Builder(this)
                .message(message)
                .positiveButton(Restring.getString(this, R.string.start_chat))
                .negativeButton(Restring.getString(this, R.string.cancel))
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30));
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {

                    }
                })
                .build().show();

    }

    /**
     * Detaching both listeners leaves the tutorial overlay ignoring swipes and the next button.
     */
    private void stopTutorialTouchListener() {
        rlTutorialParent.setOnTouchListener(null);
        tvTutorialsNext.setOnClickListener(null);
    }

    /**
     * Swipes move between tutorial steps in either direction. A tap advances one step, except on
     * step 5, where it ends the tutorial.
     */
    private void startTutorialTouchListener() {
        tvTutorialsNext.setOnClickListener(this);
        rlTutorialParent.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeLeft() {
                swipeLeftTutorials();
                super.onSwipeLeft();
            }

            public void onSwipeRight() {
                swipeRightTutorials();
                super.onSwipeRight();
            }

            @Override
            public void onClick() {
                // On step 5 a tap skips the tutorial instead of advancing past the last step.
                if (tutorialSwitch == 5)
                    skipTutorial();
                else
                    swipeRightTutorials();
                super.onClick();
            }
        });
    }

    /**
     * A single animation instance is shared by all arrows, so they move in step. Each cycle moves
     * 10 px down over 500 ms and back over 500 ms.
     */
    private void setTutorialImageAnimation() {
        Animation mAnimation = new TranslateAnimation(0f, 0f, 0f, 10f);
        mAnimation.setDuration(500);
        // -1 repeats without end, so the arrows keep bobbing until clearTutorialImageAnimation()
        // runs.
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());

        // Setting the Animation on the ImageView

        imgTutorialMenuArrow.setAnimation(mAnimation);
        imgTutorialCalenderArrow.setAnimation(mAnimation);
        imgTutorialFilterArrow.setAnimation(mAnimation);
        imgTutorialSlideArrow.setAnimation(mAnimation);
        imgTutorialTaskArrow.setAnimation(mAnimation);
        imgTutorialNewTaskArrow.setAnimation(mAnimation);
    }

    /**
     * Needed because the tutorial animation repeats indefinitely and would otherwise keep running
     * on hidden arrows.
     */
    private void clearTutorialImageAnimation() {
        imgTutorialMenuArrow.clearAnimation();
        imgTutorialCalenderArrow.clearAnimation();
        imgTutorialFilterArrow.clearAnimation();
        imgTutorialSlideArrow.clearAnimation();
        imgTutorialTaskArrow.clearAnimation();
        imgTutorialNewTaskArrow.clearAnimation();
    }

    /**
     * The date helper, month label, progress bar, grid and navigation listeners are all assigned
     * before renderCurrentMonth() runs at the end.
     */
    private void initCalendar() {
        dateUtils = DateUtils.getInstance();
        tvMonthYear = (TextView) findViewById(R.id.tvMonthYear);
        pbLoadingCalendar = (ProgressBar) findViewById(R.id.pbLoadingCalendar);
        gvCalendar = (MyGridView) findViewById(R.id.gvCalendar);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        tvMonthYear.setOnClickListener(this);
        Dependencies.getLocale(this);
        LinearLayout llWeekDays = (LinearLayout) findViewById(R.id.llWeekDays);
        renderCurrentMonth();
    }

}
