/*
 * Runs an agent's task screen in a home mode and a history mode, chosen by isHistoryScreen: a map
 * with task markers and route lines, a bottom sheet listing one day's tasks, a month calendar with
 * task counts, a filter panel, a side menu, duty switches and a guided tutorial overlay. onCreate
 * either logs in first (onLoginAsSDK, successLoginData, onLoginSuccess) or, for history, calls
 * initData directly; initData wires the views and listeners and ends with loadTasksFor. A day's
 * server response or its Realm cache becomes timeSortedTasksList through updateLatestData and
 * getLinkTaskStatus. It then flows through performSearch, filterTaskByStatus and
 * filterTaskBySorting into renderUI, or straight into renderUI when no filters are saved. Child
 * screens report back through onActivityResult, keyed by Codes.Request values, and most of those
 * cases end in another loadTasksFor.
 */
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
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import retrofit2.Call;
import obvalin.appdata.Codes;
import obvalin.appdata.Keys;
import obvalin.database.RealmOperations;
import obvalin.dialog.ProgressDialog;
import obvalin.location.LocationUtils;
import obvalin.model.NewTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Transition;
import androidx.core.content.ContextCompat;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.realm.Realm;
import io.realm.RealmResults;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.plugin.PolylineOperations;
import obvalin.utility.NetworkUtils;
import android.animation.Animator;
import com.google.zxing.integration.android.IntentIntegrator;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.File;
import obvalin.retrofit2.MultipartParams;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.zxing.integration.android.IntentResult;
import obvalin.utility.ViewUtils;
import android.graphics.PorterDuff;
import android.location.Location;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.database.NotificationOperations;
import obvalin.model.CustomField;
import android.animation.ValueAnimator;
import obvalin.model.PathHistoryData;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import obvalin.appdata.Config;
import obvalin.model.PathHistory;
import obvalin.model.UniversalPojo;
import android.view.Gravity;
import java.util.HashMap;
import obvalin.model.LoginData;
import obvalin.model.Popup;
import obvalin.model.Translation;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.annotation.NonNull;
import com.google.android.gms.maps.SupportMapFragment;
import obvalin.customview.DynamicSideMenuView;
import obvalin.model.DynamicMenuOptions;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.utility.Prefs;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String TAG = HomeActivity.class.getName();
    private GoogleMap googleMap;
    private FleetInfo fleetInfo;
    private Task currentTask;
    /**
     * Date whose tasks were last requested, holding only the date part before the first space of a
     * date-time string. loadTasksFor sets it and copies it into selectedDate. getPathFromServer
     * and the notifications and history results also overwrite it, and isDateSelected highlights
     * it in the calendar grid.
     */
    private String currentDate;
    /**
     * Date tapped in the calendar (set by updateCalender) or the date last loaded. Tapping a day
     * only changes this value; View Tasks copies it into currentDate and loads it. Most reloads
     * after a child screen returns use it, and it travels back to the caller in result bundles.
     */
    private String selectedDate;
    /**
     * Minimum gap in milliseconds between two full reloads started by pull-to-refresh. A swipe
     * within 6000 ms of the previous accepted one only asks for the new-task count through
     * updateNewTaskCount. On the history screen every swipe reloads the whole day.
     */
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
    /**
     * Marker currently drawn with the selected icon. onMarkerClick gives it back its normal icon
     * before highlighting another one. clearView forgets it whenever the map is cleared, because
     * GoogleMap.clear removes the marker it points to.
     */
    private Marker currentMarker;
    //calendar variables
    private int month, year;
    private MyGridView gvCalendar;
    private ProgressBar pbLoadingCalendar;
    private EditText etSearch;
    /**
     * Cells of the calendar grid, 42 of them, built by renderMonthOnCalendar. Leading and trailing
     * days of the neighbouring months are flagged extra, and only the non-extra cells receive task
     * counts in fetchTasksCountFor.
     */
    private ArrayList<DateInfo> dateInfoList;
    /**
     * Last parsed day response; a failed load sets it to null. Its new-task count decides whether
     * the side-menu animations and closeSideMenu bring the new-order button back.
     */
    private FullDayTaskData fullDayTaskData;
    /**
     * Holder for the new tasks of the current response, created once in initData before the first
     * load. Each successful load replaces its contents and publishes it through
     * AppManager.setGlobalNewTaskData.
     */
    private NewTaskData newTaskData;
    /**
     * Copy of the list last drawn by renderUI, in adapter order. onMarkerClick and
     * scrollTaskToPosition translate a marker title or a list position back to a task through it,
     * so its indexes must match those of markerList.
     */
    private ArrayList<Task> renderedTasks;
    //location listener
    private LocationFetcher locationFetcher;
    /**
     * Flag from the settings result (map_style_changed). A value of 1 makes the next closeSideMenu
     * call setMapView once and reset the flag to 0, so a new map style takes effect when the menu
     * closes.
     */
    private int isMapStyleChanged;
    //Template list
    private ArrayList<Template> templateList;
    //Filters
    private Filters filters;
    /**
     * Resource id of the clear-sorting button, kept in a field. onClick compares clicked ids
     * against it, and initId looks the view up with the same value.
     */
    private final int iClearSorting = R.id.rlClearSorting;

    // </editor-fold>
    private ArrayList<Task> timeSortedTasksList;
    /**
     * Layout params of the navigation FAB, created in initData and changed by setUI and
     * changeRecyclerViewHeight. The bottom margin is 82 dp normally and 132 dp while the new-order
     * button or the travel summary occupies the bottom, which keeps the FAB above them.
     */
    private CoordinatorLayout.LayoutParams fabParams;
    /**
     * Layout params of the current-location FAB, handled like fabParams. It sits 120 dp above the
     * bottom normally and 170 dp while the new-order button or the travel summary is showing;
     * getPathFromServer also sets the 170 dp value.
     */
    private CoordinatorLayout.LayoutParams locationFabParams;
    //tutorial
    private RelativeLayout rlBottomTutorial;
    private ImageView imgTutorialMenu, imgTutorialMenuArrow, imgTutorialCalenderArrow;
    /**
     * Tutorial step index, starting at 0. The tap handler treats 5 as the last step.
     *
     * Current tutorial step, 0 to 5, used as the index of the filled dot in llIndicators; only
     * manageTutorialUi and startTutorial assign it.
     */
    private int tutorialSwitch = 0;
    private ImageView imgTutorialFilter, imgTutorialFilterArrow, imgTutorialSlideArrow;
    private ImageView imgTutorialTaskArrow, imgTutorialNewTaskArrow;

    private RelativeLayout rlTutorialParent;
    private Button btnViewTasks, btnTutorialNewOrder;

    private RecyclerView recyclerView;

    /**
     * Markers added by populateMarkers, one per task in list order, with null where a task has no
     * location. Keeping the nulls makes markerList.get(taskPosition) refer to the task at the same
     * adapter position.
     */
    private ArrayList<Marker> markerList;
    /**
     * Channel string from the last home_refresh broadcast, or home_refresh_swipe after a
     * pull-to-refresh. When it has data, loadTasksFor and updateNewTaskCount send it as
     * android_channel_id and show it in a toast.
     */
    private String channelId;
    /**
     * Encoded route polylines from the last day response. populatePolylines decodes and draws them
     * again after each renderUI clears the map.
     */
    private ArrayList<String> polylines;

    /**
     * Set by the swipe-refresh listeners and cleared at the end of renderUI. While it is true,
     * loadTasksFor keeps the top progress bar hidden because the swipe spinner already shows
     * progress, and renderUI reuses the existing adapter instead of creating a new one.
     */
    private boolean isPullToRefreshing;
    private Button buttonNewOrder;
    private View layoutFleetStatus, rlSlide, layoutFleetStatusNoTask;
    /**
     * Index of the task shown in the collapsed sheet, and of its marker. The next and previous
     * arrows move it by one, and scrollTaskToPosition clamps it to the range 0 to itemCount minus
     * 1.
     */
    private int taskPosition;
    /**
     * True while the token login request is pending. onResume does nothing until initData clears
     * it, because the switches and the sheet it touches are not wired yet.
     */
    private boolean isLoginInProgress;
    private Snackbar snackbar;
    /**
     * Pending delayed camera start for face authentication, posted on cameraHandler.
     * onCheckedChanged removes it before anything else, so toggling the switch again within the
     * one-second delay cancels the earlier request.
     */
    private Runnable cameraRunnable;
    private Handler cameraHandler = new Handler();
    private LinearLayout llTemplateParent, llAvailableSideMenu;
    private LinearLayout createTaskLL, llTutorialSlide;
    private View layoutMapView, layoutTravelSummary, layoutSideMenu;
    private SwitchCompat switchFleetStatus;
    private SwitchCompat switchFleetStatusNoTask;
    private ImageView imgSunFace;
    /**
     * Copied from should_api_hit in the extras returned by the task or taxi screen; when true, the
     * selected date is reloaded.
     */
    private boolean shouldAPiHit = false;
    /**
     * Set when a refresh broadcast arrives while another activity is in front or the app is in the
     * background. onResume then posts the reload itself, after half the normal delay, and clears
     * the flag.
     */
    private boolean postTaskRefresh;
    private AppManager appManager;
    private AlertDialog syncAlertDialog;
    /**
     * elapsedRealtime of the last loadTasksFor call that passed checkHitTimer; any call within
     * 1000 ms of it is refused.
     */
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

    private Handler handler = new Handler();
    /**
     * Delay in milliseconds before a broadcast-triggered reload. onResume uses half of it, 500 ms,
     * for a reload that was postponed while the screen was hidden.
     */
    private int TASK_REFRESH_INTERVAL = 1000;
    /**
     * True from the start of a day request until its success or failure callback, or until the
     * cache branch in loadTasksFor returns. While it is set, loadTasksFor returns at once, the
     * swipe listeners ignore pulls, the side menu shows a wait message and the bottom tabs ignore
     * taps.
     */
    private boolean isRefreshing;

    /**
     * Wall-clock milliseconds of the last swipe that started a full reload. Both swipe listeners
     * compare the current time with it against SWIPE_TASK_REFRESH_INTERVAL.
     */
    private long lastSwipeRefreshTime;
    /**
     * Reloads currentDate, or selectedDate when currentDate is null, with both flags false. The
     * sheet is therefore expanded, the shimmer shows when no list is on screen, and the new-task
     * screen is not opened. The broadcast receiver and onResume post it.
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
    /**
     * Guards both the face-image upload and the duty-status request, so only one of them runs at a
     * time; each of their callbacks clears it.
     */
    private boolean isFleetStatusInProgress = false;
    private ImageView ivCalendarOverlay;
    /**
     * Boxed, but initialised to false and only assigned from Bundle.getBoolean, so it is never
     * null when unboxed.
     *
     * History mode flag, set by results OPEN_NOTIFICATION_ACTIVITY and OPENED_HISTORY_ACTIVITY.
     * It picks which branch of result OPEN_TASK_ACTIVITY runs.
     *
     * Boxed Boolean, unboxed in the conditions below.
     *
     * Selects the home or history tab. It starts false, so the screen opens on home. It is a boxed
     * Boolean but is never set to null here, so unboxing it in the checks is safe.
     */
    private Boolean isHistoryScreen = false;
    /**
     * Registered in onStart for home_refresh_data and removed only in onDestroy. Each broadcast
     * cancels a pending reload before posting another, so a burst of broadcasts leads to one
     * reload TASK_REFRESH_INTERVAL after the last. When this screen is not in front, the reload is
     * left to onResume through postTaskRefresh.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                channelId = intent.getStringExtra("home_refresh");
                handler.removeCallbacks(taskRefreshRunnable);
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
        // Every view field must be bound before initHomeNavigation and initData run, since both
        // call methods on these fields.
        initId();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key reads as false, so a launch carrying other extras still opens in home
            // mode.
            isHistoryScreen = bundle.getBoolean("opened_from_home_side_menu");
        }
        initHomeNavigation();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;

        frameBottomSheet = (FrameLayout) findViewById(R.id.frameBottomSheet);
        // Home mode first needs the login step, which saves the fleet data and access token that
        // initData reads. History mode is started by openHistoryScreen with
        // opened_from_home_side_menu true, and it skips that step.
        if (!isHistoryScreen)
            onLoginAsSDK();
        else
            initData();
    }

    private void setAccessControl() {
        // The schedules entry is shown only when AccessControl allows reading schedules.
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
        tvAvailable.setText(getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.available) + " " + Utils.toCamelCase(getAppManager().callTaskas(this)) : Restring.getString(this, R.string.available_tasks));

    }


    private void updateFuguCount() {

    }

    private void profileImageError() {
        // Asks the agent to add a face profile image, and proceeding opens the profile screen,
        // whose result then updates fleetInfo. initData, onActivityResult and onCheckedChanged
        // show it whenever face authentication is on and no profile image is stored.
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

    private void chatWithAdminDiolog(String message) {
        // Offered after a face check fails with status 202 while chat is enabled. The message is
        // the server text followed by a chat hint, and the positive button lowers the sheet peek
        // to 30 dp.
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

    private void stopTutorialTouchListener() {
        // Input is detached while a step animation runs, so a tap or swipe cannot start a second
        // transition on top of it. The animation chains call startTutorialTouchListener when they
        // finish.
        rlTutorialParent.setOnTouchListener(null);
        tvTutorialsNext.setOnClickListener(null);
    }

    private void startTutorialTouchListener() {
        // A left swipe goes back a step, while a right swipe or a tap goes forward. On the last
        // step, 5, a tap closes the tutorial instead. The Next label is wired here too, so it
        // shares the same detach and reattach cycle.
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
                if (tutorialSwitch == 5)
                    skipTutorial();
                else
                    swipeRightTutorials();
                super.onClick();
            }
        });
    }

    private void setTutorialImageAnimation() {
        // A single animation object is shared by all six arrows. Each arrow moves 10 px down and
        // back over 500 ms and keeps reversing until clearTutorialImageAnimation stops it.
        Animation mAnimation = new TranslateAnimation(0f, 0f, 0f, 10f);
        mAnimation.setDuration(500);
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

    private void clearTutorialImageAnimation() {
        imgTutorialMenuArrow.clearAnimation();
        imgTutorialCalenderArrow.clearAnimation();
        imgTutorialFilterArrow.clearAnimation();
        imgTutorialSlideArrow.clearAnimation();
        imgTutorialTaskArrow.clearAnimation();
        imgTutorialNewTaskArrow.clearAnimation();
    }

    private void initCalendar() {
        // Binds the calendar header and grid, then renders today's month, which also fetches that
        // month's task counts.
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

    /**
     * Updates the create button, slide arrow, map and FAB positions for the bottom sheet state.
     */
    private void setUI(int newState) {
        // Runs from the bottom sheet callback right after changeRecyclerViewHeight has handled the
        // same state.
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                // The create button shows only in home mode, and only while no overlay is open:
                // filter panel, travel summary, calendar or tutorial.
                if (llFilter.getVisibility() != View.VISIBLE && layoutTravelSummary.getVisibility() != View.VISIBLE
                        && layoutCalender.getVisibility() != View.VISIBLE && rlTutorialParent.getVisibility() != View.VISIBLE
                        && !isHistoryScreen) {
                    createTaskFAB.show();
                } else {
                    createTaskFAB.hide();
                }
                imgSlide.setRotationX(180F);
                layoutMapView.setVisibility(View.VISIBLE);
                // The sheet peek and both FABs move up 50 dp when the new-order button or the
                // travel summary takes space at the bottom. The peek becomes 160 dp instead of
                // 110, and the FABs sit at 132 and 170 dp instead of 82 and 120.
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
                // Collapsing resets the slide arrow's flip and hides the create button.
                imgSlide.setRotationX(0F);
                createTaskFAB.hide();
                break;
        }
    }

    private void changeRecyclerViewHeight(final int newState) {
        // Adapts the list and floating controls to a new sheet state. Dragging or expanded shows
        // the full list and hides the map controls and arrows. Settling recomputes the peek and
        // FAB margins. Collapsed shrinks the list to one 70 dp row on the first task and brings
        // the arrows and FABs back. Hidden changes nothing.
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        ViewGroup.MarginLayoutParams swipeLayoutParams = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_EXPANDED: {
                layoutTravelSummary.setVisibility(View.GONE);
                // Pulling the sheet up closes the side menu if it is open.
                if (layoutSideMenu.getVisibility() == View.VISIBLE)
                    closeSideMenu();
                // Leaves 70 dp below the list while the new-order button is showing, so the button
                // does not cover the last row.
                if (buttonNewOrder.getVisibility() == View.VISIBLE) {
                    swipeLayoutParams.setMargins(0, 0, 0, Utils.dpToPx(this, 70F));
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    swipeLayoutParams.setMargins(0, 0, 0, 0);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                recyclerView.setLayoutParams(params);
                swipeRefreshLayout.setLayoutParams(swipeLayoutParams);
                fabNavigation.hide();
                fabCurrentLocation.hide();
                imgNextTask.setVisibility(View.GONE);
                imgPreviousTask.setVisibility(View.GONE);
                break;
            }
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
                // A peek of 30 dp or less means the sheet was lowered for the side menu, a child
                // screen or the travel summary. In that case the single-row layout and the FABs
                // are not restored; the side menu must also be closed for them to return.
                if (mBottomSheetBehavior.getPeekHeight() > Utils.dpToPx(this, 30F) &&
                        layoutSideMenu.getVisibility() == View.GONE) {
                    params.height = Utils.dpToPx(this, 70F);
                    recyclerView.setLayoutParams(params);
                    // Collapsing always rewinds to the first task, and scrollTaskToPosition
                    // selects its marker.
                    taskPosition = 0;
                    scrollTaskToPosition(false);
                    // The next arrow only appears with at least two tasks and no travel summary on
                    // screen.
                    if (tasksAdapter != null && tasksAdapter.getItemCount() > 1 && layoutTravelSummary.getVisibility() != View.VISIBLE) {
                        imgNextTask.setVisibility(View.VISIBLE);
                    }
                    if (frameNoTask.getVisibility() != View.VISIBLE && layoutTravelSummary.getVisibility() != View.VISIBLE) {
                        fabNavigation.show();
                        fabCurrentLocation.show();
                    }
                    swipeLayoutParams.setMargins(0, 0, 0, 0);
                    swipeRefreshLayout.setLayoutParams(swipeLayoutParams);
                }
                // While the travel summary is up, the collapsed sheet stays a 30 dp strip and the
                // navigation FAB is hidden.
                if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
                    mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30F));
                    fabNavigation.hide();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press closes only the topmost overlay, in this order: side menu, calendar,
        // filter panel, travel summary. When none is open and llBack is visible, the activity
        // finishes with RESULT_OK, the selected date and should_api_hit true; otherwise the
        // default back handling runs.
        if (layoutSideMenu.getVisibility() == View.VISIBLE)
            closeSideMenu();
        else if (layoutCalender.getVisibility() == View.VISIBLE)
            manageCalenderVisibility(true);
        else if (llFilter.getVisibility() == View.VISIBLE) {
            showFiltersLayout(false);
        } else if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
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
        // Stores the map, applies the saved style and points the camera at the last known
        // coordinates at zoom 13 with a 41.25 degree tilt. When neither location permission is
        // granted, it returns before the marker listener, the traffic setting and the camera move
        // are applied.
        this.googleMap = googleMap;
        if (googleMap != null) {
            // checkLocationPermissions may prompt the user, and the my-location layer is turned on
            // only when it reports the permissions as granted.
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
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setTrafficEnabled(AppManager.getInstance().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(13).tilt(41.25f).build()));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker titles hold job ids, so the tapped marker is matched to its task in
        // renderedTasks, and that task becomes currentTask. The list then scrolls to it and the
        // camera follows. Returning true consumes the tap, so the map's default camera move and
        // info window do not run.
        if (currentTask == null)
            return false;
        // currentTask still names the previously selected task here, so the old marker gets that
        // task's normal icon back before the selection changes.
        if (this.currentMarker != null)
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
        String jobId = marker.getTitle();
        // If no task matches the title, position stays 0 and currentTask keeps its previous value.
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
        // currentMarker already points at this marker, so the scrollTaskToPosition call below does
        // not click it a second time.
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

    private boolean checkHitTimer() {
        // Rate limit for loadTasksFor based on elapsedRealtime. It returns false if fewer than
        // 1000 ms passed since the last accepted call; otherwise it records the current time and
        // returns true. Example: after a call accepted at 10000 ms, a call at 10600 ms is refused,
        // and one at 11000 ms passes and becomes the new reference.
        Log.e(TAG, "Hit Difference ::  " + (SystemClock.elapsedRealtime() - lastClickTime));
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return true;
    }

    private void loadTasksFor(String date, boolean isShowLoading, final boolean openNewTasksActivity) {
        // Loads one day's tasks. A null date means today. isShowLoading is true only for
        // pull-to-refresh, and openNewTasksActivity opens the new-task screen when new tasks
        // arrive. The request is skipped while another one runs, within a second of the last one,
        // or when checkCachingStatus serves data instead. Success rebuilds timeSortedTasksList,
        // the new-order button and the Realm cache before rendering; failure falls back to the
        // cache or an empty screen.
        if (isRefreshing) {
            Log.e(TAG, "Hit in progress");
            return;
        }

        // A refused call must stop the swipe spinners itself, since no callback will run to do it.
        if (!checkHitTimer()) {
            Log.e(TAG, "Not Clickable");
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshNoTask.setRefreshing(false);
            return;
        }

        // Set before the cache check, so a second call cannot start in the meantime; the cache
        // branch below clears it again.
        isRefreshing = true;

        if (date != null)
            currentDate = date;
        else
            currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];

        selectedDate = currentDate;
        setDateText(currentDate);

        // No connection with caching enabled, a failed earlier sync, or pending offline actions
        // all replace the server call. checkCachingStatus shows the cached data or the dialog in
        // each of these cases.
        if (checkCachingStatus()) {
            isRefreshing = false;
            ProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshNoTask.setRefreshing(false);
            return;
        }

        // Loads that are not swipes expand the sheet, hide the empty view and disable the
        // new-order button until the response sets it again.
        if (!isShowLoading) {
            frameBottomSheet.setVisibility(View.VISIBLE);
            frameNoTask.setVisibility(View.GONE);
            buttonNewOrder.setEnabled(false);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // With tasks already on screen, only the thin progress bar shows. An empty screen gets the
        // shimmer placeholder instead, except during a swipe.
        if (timeSortedTasksList != null && timeSortedTasksList.size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (!isShowLoading) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();
            recyclerView.setVisibility(View.GONE);
        }
        if (isPullToRefreshing) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        CommonParams.Builder commonParams = new CommonParams.Builder();
        commonParams.add("access_token", Dependencies.getAccessToken(HomeActivity.this));
        commonParams.add("date", currentDate);
        commonParams.add("version", "v2");
        // History mode asks the server for completed tasks by sending show_history 1.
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
                isRefreshing = false;
                Dependencies.saveLastRefreshTime(HomeActivity.this, System.currentTimeMillis());
                try {
                    // initData creates newTaskData before its first loadTasksFor, so it exists
                    // here.
                    fullDayTaskData = (FullDayTaskData) commonResponse.toResponseModel(FullDayTaskData.class);
                    newTaskData.setNewTasks(fullDayTaskData.getNewTasks());
                    if (newTaskData.getNewTasks() != null) {
                        // Each new task's timer starts from the remaining seconds sent by the
                        // server.
                        for (List<NewTask> newTask : newTaskData.getNewTasks()) {
                            for (NewTask task : newTask) {
                                task.setParentJobTimer(task.getTime_left_in_seconds());
                            }
                        }
                    }
                    appManager.setGlobalNewTaskData(newTaskData);
                    polylines = fullDayTaskData.getPolylines();
                    recyclerView.setVisibility(View.VISIBLE);
                    // Rebuilds timeSortedTasksList from routed_tasks and data, then groups it into
                    // chains.
                    updateLatestData();
                    if (!isHistoryScreen) {
                        // History mode never touches the new-order button. In English, a count of
                        // 1 reads the one_new string, a space and the app's word for a task. A
                        // count of 3 reads "3 " followed by new_text, the task word and s_word;
                        // other languages use prepared strings.
                        if (fullDayTaskData.getNewTaskCount() > 0) {
                            // Only initData's first load passes true, so a freshly built screen
                            // jumps straight to the new tasks.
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
                    // The full grouped day is written to Realm before any filter runs, so the
                    // offline cache holds every task of the date.
                    RealmOperations.saveTaskInDb(HomeActivity.this, timeSortedTasksList, currentDate);
                    appManager.updateTaskStatus(LocationUtils.getLastLatLng(HomeActivity.this));
                    if (filters != null) {
                        performSearch(filters.getKeyword());
                    } else {
                        renderUI(timeSortedTasksList);
                    }
                    updateOnDemandTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                    renderUI(null);
                    Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
            }

            @Override
            public void failure(APIError error) {
                isRefreshing = false;
                // A failed load clears the shared new-task data, and the new-order button is
                // hidden further down.
                AppManager.getInstance().setGlobalNewTaskData(null);
                // Errors that call for caching show the tasks saved for this date. Other errors
                // clear the list and render the empty state, going through the filters when they
                // exist.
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
                buttonNewOrder.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
            }
        });
    }

    private void showSavedTask(String date) {
        // Rebuilds the day from Realm, where each saved row holds one task as a JSON string. The
        // rows are collected into a JSON array, parsed by Gson into Task objects and grouped like
        // a fresh response before rendering. No saved rows clears the list and shows the empty
        // state. A parse error is only logged and leaves the screen unchanged.
        Realm realm = RealmOperations.getRealmInstance(this);
        RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).equalTo("date", date).findAll();

        if (savedTask != null && savedTask.size() != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RealmTask task : savedTask) {
                    JSONObject jObject = new JSONObject(task.getTask());  // json
                    jsonArray.put(jObject);

                    android.util.Log.i("realm task", "==" + task.getTask());
                }
                jsonObject.put("data", jsonArray);
                // The wrapping object is read back at once, and only its array reaches Gson.
                timeSortedTasksList = new Gson().fromJson(jsonObject.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<Task>>() {
                        }.getType());
                timeSortedTasksList = getLinkTaskStatus(timeSortedTasksList);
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

    private boolean checkCachingStatus() {
        // Returns true when the server must not be asked for the day right now. No connection with
        // caching enabled shows a snackbar and the saved tasks. A failed earlier sync shows the
        // retry dialog. Pending offline actions start syncPendingTask. Otherwise, or if any check
        // throws, it returns false and the request goes ahead.
        try {
            if (AppManager.getInstance().isCachingRequired(this)) {
                String msg;
                // The English message includes the app's lowercased word for a task; other
                // languages use one prepared string.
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
        // The dialog is built once and kept, so repeated sync failures reuse it and show it only
        // when it is hidden. Retry refuses to run while offline, and otherwise starts
        // syncPendingTask again.
        if (syncAlertDialog == null) {
            syncAlertDialog = new AlertDialog.Builder(this)
                    .message(Restring.getString(this, R.string.sync_error))
                    .button(R.string.retry_text)
                    .listener((purpose, backpack) -> {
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

        // Draws the given list on the map and the sheet. Null or empty hides the sheet and shows
        // the empty view, pulsing it only when it was not already visible. Otherwise the list is
        // copied to renderedTasks and the map is refilled with markers and route lines. The
        // adapter is then refreshed or replaced, the first task and its marker are selected, and
        // the list is sized for the sheet's state.
        if (fleetInfo == null)
            fleetInfo = appManager.getFleetInfo();

        // The counts come from timeSortedTasksList, not from the argument, so the filter badges
        // keep the day's totals while a filter narrows the list.
        setFilterStatusCounts();

        if (Utils.isEmpty(timeSortedTasksList)) {
            frameBottomSheet.setVisibility(View.GONE);

            // The pulse only plays when the empty view is newly shown, so repeated empty renders
            // do not shake it again.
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

        renderedTasks = new ArrayList<>();
        renderedTasks.addAll(timeSortedTasksList);

        frameNoTask.setVisibility(View.GONE);
        frameBottomSheet.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // clearView also drops currentTask and currentMarker; both are set again further down.
        clearView();

        populateMarkers(timeSortedTasksList);
        populatePolylines();

        if (fleetInfo != null) {

            // While loading or refreshing, reuse the adapter; otherwise create a fresh one
            if (progressBar.getVisibility() == View.VISIBLE || isPullToRefreshing) {
                if (tasksAdapter == null) {
                    tasksAdapter = new TasksAsListAdapter(this, timeSortedTasksList, isHistoryScreen);
                    recyclerView.setAdapter(tasksAdapter);
                }
                // The existing adapter takes the new list, keeping the view's scroll state during
                // a load or swipe.
                tasksAdapter.refreshAdapterDataSet(timeSortedTasksList);
            } else {
                // Outside a load or swipe, a new adapter is bound, which starts the list from the
                // top.
                tasksAdapter = new TasksAsListAdapter(this, timeSortedTasksList, isHistoryScreen);
                recyclerView.setAdapter(tasksAdapter);
            }
        }

        if (!Utils.isEmpty(timeSortedTasksList)) {
            currentTask = timeSortedTasksList.get(0);
        }

        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // When the first task has no location, its marker slot is null and no marker is selected.
        if (markerList != null && markerList.get(0) != null) {
            onMarkerClick(markerList.get(0));
        }

        if (recyclerView.getAdapter() == null && tasksAdapter != null)
            recyclerView.setAdapter(tasksAdapter);

        isPullToRefreshing = false;
        progressBar.setVisibility(View.INVISIBLE);
        shimmerFrameLayout.stopShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.GONE);

        // Applies the layout for the current sheet state directly, rather than relying on a state
        // callback.
        changeRecyclerViewHeight(mBottomSheetBehavior.getState());
    }

    private void setTutorialTask() {
        // Fills the sample task card shown in the tutorial from the first task of the day, and
        // leaves the card unchanged when there is none. Delivery and pickup tasks show their time
        // and type; other tasks show the lowercased time.
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            Task task = timeSortedTasksList.get(0);

            Constants.TaskType taskType = task.getTaskType();
            if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
                tvTaskTimeAndType.setText(task.getTimeOfTask(this) + " - " + task.getTaskTypeText(this));
            } else {
                tvTaskTimeAndType.setText(task.getTimeOfTask(this).toLowerCase());
            }

            // Without a customer name only the address shows; line breaks are removed either way.
            if (task.getCustomerName().isEmpty())
                tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
            else
                tvTaskAddress.setText(task.getCustomerName() + ", "
                        + task.getJobAddress().replaceAll("\\n", ""));

            tvTaskStatus.setText(Restring.getString(this, task.getTaskStatusDescription()));
            tvTaskStatus.setTextColor(ContextCompat.getColor(this, task.getTaskStatus().colorResourceId));
            vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
            // The dot and dotted line show the task's place in its chain. Only and first tasks get
            // a filled dot, others a hollow one, and the line below is hidden for only and last
            // tasks.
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
        // Tallies the day's tasks by status for the filter badges. ACCEPTED and ACKNOWLEDGED share
        // one counter, and statuses outside the seven listed are not counted. An empty or missing
        // list shows zero in every badge.
        int assignedCount = 0, acceptedCount = 0, startedCount = 0, arrivedCount = 0,
                successfulCount = 0, failedCount = 0, cancelledCount = 0;

        if (null != timeSortedTasksList && timeSortedTasksList.size() > 0) {
            for (Task task : timeSortedTasksList) {
                switch (task.getTaskStatus()) {
                    case ASSIGNED:
                        assignedCount++;
                        break;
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

        // Formatted with the default locale, so the digits follow the device's locale.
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
            // Null entries are skipped. Each decoded route is drawn as an 8 px geodesic line in
            // the accent colour, and a route that decodes to no points is not drawn.
            for (String polyline : polylines) {
                if (polyline == null)
                    continue;

                List<LatLng> polylinePointsList = PolylineOperations.decode(polyline);

                if (polylinePointsList != null && polylinePointsList.size() > 0) {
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

        // Reset because GoogleMap.clear has just removed the marker these fields refer to.
        currentTask = null;
        currentMarker = null;
    }

    /**
     * Populate the markers in the map.
     *
     * @param timeSortedTasksList The list of tasks to be rendered.
     */
    private void populateMarkers(ArrayList<Task> timeSortedTasksList) {
        if (googleMap == null || timeSortedTasksList == null)
            return;

        MarkerOptions markerOptions;
        markerList = new ArrayList<>();

        for (Task task : timeSortedTasksList) {
            LatLng latLng = task.getLatLng();

            // A task without a location gets a null placeholder instead of a marker, so list
            // positions stay aligned with task positions.
            if (latLng != null) {
                markerOptions = new MarkerOptions().position(task.getLatLng()).title(task.getJob_id())
                        .snippet(task.getJobAddress()).icon(BitmapDescriptorFactory.fromResource(task.getMarkerIcon()));
                Marker marker = googleMap.addMarker(markerOptions);
                markerList.add(marker);
            } else
                markerList.add(null);
        }
    }

    @Override
    public void onClick(View parent) {

        // Single click handler for most views of the screen, dispatched on the view id. Many
        // branches first ask Utils.isClickable and return when it refuses.
        int llId = parent.getId();
        if (llId == R.id.llAvailable) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_date", selectedDate);
            // The free-lancer task list gets the picked date and reports back under request code
            // OPEN_FREELANCER_ACTIVITY.
            Transition.transitForResult(HomeActivity.this, FreeLancerTaskActivity.class, Codes.Request.OPEN_FREELANCER_ACTIVITY, bundle);
        } else if (llId == R.id.llBack) {
            // In history mode back goes through onBackPressed, which returns the date to the
            // caller; in home mode the activity simply exits.
            if (isHistoryScreen) {
                onBackPressed();
            } else {
                Transition.exit(HomeActivity.this);
            }
        } else if (llId == R.id.imgNextTask) {
            if (!Utils.isClickable()) return;
            // Moving past either end is clamped by scrollTaskToPosition. Passing true also selects
            // the task directly and recentres on the device location when the new position has no
            // distinct marker.
            taskPosition++;
            scrollTaskToPosition(true);
        } else if (llId == R.id.imgPreviousTask) {
            if (!Utils.isClickable()) return;
            taskPosition--;
            scrollTaskToPosition(true);
        } else if (llId == R.id.fabNavigation) {
            if (!Utils.isClickable()) return;
            // Navigation needs a selected task with a location; otherwise a snackbar says that no
            // location was found.
            if (currentTask != null && currentTask.getLatLng() != null) {
                Utils.openNavigationApp(HomeActivity.this, currentTask.getLatLng());
            } else {
                Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.no_location_found), 0);
            }
        } else if (llId == R.id.btnNewOrder) {
            if (!Utils.isClickable()) return;
            // The shared new-task data in AppManager is set to null before NewTaskActivity opens;
            // its result comes back under request code OPEN_NEW_TASK_ACTIVITY.
            appManager.setGlobalNewTaskData(null);
            Intent intent = new Intent(HomeActivity.this, NewTaskActivity.class);
            intent.putExtra("is_from_home", true);
            intent.putExtra("on_button_click", true);
            startActivityForResult(intent, Codes.Request.OPEN_NEW_TASK_ACTIVITY);
            overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);
        } else if (llId == R.id.llFilterIcon) {
            // Opening the panel redraws the status, sorting and template rows from the saved
            // filters. Each redraw shows Apply, so Apply is hidden again afterwards until the user
            // changes something.
            showFiltersLayout(true);
            setStatusUI();
            setSortingUI();
            setUI();
            btnApplyFilter.setVisibility(View.GONE);
        } else if (llId == R.id.llFilter || llId == R.id.llCloseFilters) {
            // Closing the panel without Apply reloads the saved filters.
            onFilterClicked();
        } else if (llId == R.id.llStatusBar) {
            onStatusBarClicked();
        } else if (llId == R.id.llSortingBar) {
            onSortingBarClicked();
        } else if (llId == R.id.llTemplateHeader) {
            onTemplateHeaderClicked();
        } else if (llId == R.id.rlSlide) {
            onSlideClicked();
        } else if (llId == R.id.llBurgerButton) {
            openSideMenu();
        } else if (llId == R.id.llCloseMenu) {
            closeSideMenu();
        } else if (llId == R.id.llProfile) {
            openProfileScreen();
        } else if (llId == R.id.tvSupport) {
            if (!Utils.isClickable()) return;
            getSupportEmail();
        } else if (llId == R.id.tvTutorialSideMenu) {
            openTutorialsScreen();
        } else if (llId == R.id.llEarnings) {
            openEarningScreen();
        } else if (llId == R.id.llFuguChat) {
            if (!Utils.isClickable()) return;
            onChatSupportClicked();
        } else if (llId == R.id.tvSettings) {
            if (!Utils.isClickable()) return;
            openSettingsScreen();
        } else if (llId == R.id.tvSchedules) {
            if (!Utils.isClickable()) return;
            AppManager.getInstance().logFirebaseEvent("hamburger_schedule");
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            Transition.transitForResult(this, ScheduleActivity.class, Codes.Request.OPEN_AVAILABILITY_ACTIVITY, null);
        } else if (llId == R.id.btnCreateTaskSideMenu) {
            if (!Utils.isClickable()) return;
            startCreateTaskActivity();
        } else if (llId == R.id.btnScanTasks) {
            if (!Utils.isClickable()) return;
            // The scan result returns through onActivityResult, where the default case parses it.
            new IntentIntegrator(this).setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class).initiateScan();
        } else if (llId == R.id.rlNotifications) {
            if (!Utils.isClickable()) return;
            if (!NetworkUtils.isDeviceOnline(HomeActivity.this)) {
                Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.not_connected_to_internet_text), 0);
                return;
            }
            onNotificationClicked();
        } else if (llId == R.id.llDate) {
            if (!NetworkUtils.isDeviceOnline(HomeActivity.this)) {
                Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.not_connected_to_internet_text), 0);
                return;
            }
            manageCalenderVisibility(false);
        } else if (llId == R.id.ivCalendarOverlay || llId == R.id.llCloseCalender) {
            // When a different day was tapped but not loaded, the grid is redrawn before the
            // calendar closes.
            if (selectedDate != null && !currentDate.equals(selectedDate)) {
                calendarAdapter.notifyDataSetChanged();
            }
            manageCalenderVisibility(true);
        } else if (llId == R.id.tvMonthYear) {
            renderCurrentMonth();
        } else if (llId == R.id.createTaskFAB) {
            if (!Utils.isClickable()) return;
            startCreateTaskActivity();
        } else if (llId == R.id.btnPrevious) {
            renderPreviousMonth();
        } else if (llId == R.id.btnNext) {
            renderNextMonth();
        } else if (llId == R.id.btnViewTasks) {
            AppManager.getInstance().logFirebaseEvent("calender_view_tasks");
            layoutTravelSummary.setVisibility(View.GONE);
            // View Tasks is the step that turns the tapped day into the loaded one.
            currentDate = selectedDate;
            viewTasksForDate();
        } else if (llId == R.id.llToday) {
            manageCalenderVisibility(true);
            // A null date loads today.
            loadTasksFor(null, false, false);
            calendarAdapter.notifyDataSetChanged();
        } else if (llId == R.id.rlClearStatus) {
            // Only the status list of the current mode is cleared, and the result is saved and
            // applied at once.
            rlClearStatus.setVisibility(View.GONE);
            if (filters != null) {
                if (isHistoryScreen) {
                    filters.setHistoryTaskStatusList(null);
                } else {
                    filters.setHomeTaskStatusList(null);
                }
                setStatusUI();
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == iClearSorting) {
            rlClearSorting.setVisibility(View.GONE);
            if (filters != null) {
                // Sorting falls back to the default order and is saved and applied at once.
                filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
                setSortingUI();
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.rlClearTemplate) {
            if (templateList != null && filters != null) {
                // Every template is unselected and the list is stored back into the filters before
                // saving.
                for (Template template : templateList) {
                    template.setIsSelected(0);
                    filters.setTemplateList(templateList);
                }
                setUI();
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.rlClearKeyword) {
            etSearch.setText("");
            if (filters != null) {
                // Both the search box and the saved keyword are emptied, then the filters are
                // reapplied.
                filters.setKeyword("");
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.fabCurrentLocation) {
            moveToCurrentPosition();
        } else if (llId == R.id.rlFilterAssign) {
            AppManager.getInstance().logFirebaseEvent("filter_status_assigned");
            // The tick's visibility is the selection itself; saveFilters reads the ticks when
            // Apply is pressed.
            setFilterUI(imgTickAssign.getVisibility() != View.VISIBLE, imgTickAssign, tvFilterAssigned, tvAssignedCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterAccepted) {
            AppManager.getInstance().logFirebaseEvent("filter_status_accepted");
            setFilterUI(imgTickAccepted.getVisibility() != View.VISIBLE, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterArrived) {
            AppManager.getInstance().logFirebaseEvent("filter_status_arrived");
            setFilterUI(imgTickArrived.getVisibility() != View.VISIBLE, imgTickArrived, tvFilterArrived, tvArrivedCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterStarted) {
            AppManager.getInstance().logFirebaseEvent("filter_status_started");
            setFilterUI(imgTickStarted.getVisibility() != View.VISIBLE, imgTickStarted, tvFilterStarted, tvStartedCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterSuccessful) {
            AppManager.getInstance().logFirebaseEvent("filter_status_successful");
            setFilterUI(imgTickSuccessful.getVisibility() != View.VISIBLE, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterFailed) {
            AppManager.getInstance().logFirebaseEvent("filter_status_failed");
            setFilterUI(imgTickFailed.getVisibility() != View.VISIBLE, imgTickFailed, tvFilterFailed, tvFailedCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlFilterCancelled) {
            AppManager.getInstance().logFirebaseEvent("filter_status_cancelled");
            setFilterUI(imgTickCancelled.getVisibility() != View.VISIBLE, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
            checkForClearStatusButton();
        } else if (llId == R.id.rlSortingDistance) {
            AppManager.getInstance().logFirebaseEvent("filter_sorting_distance");
            // Distance and time sorting exclude each other, so choosing one hides the other's tick
            // first.
            imgSortingTime.setVisibility(View.INVISIBLE);
            setFilterUI(imgTickDistance.getVisibility() != View.VISIBLE, imgTickDistance, tvSortingDistance, null);
            checkForClearSortingButton();
        } else if (llId == R.id.rlSortingTime) {
            AppManager.getInstance().logFirebaseEvent("filter_sorting_time");
            imgTickDistance.setVisibility(View.INVISIBLE);
            setFilterUI(imgSortingTime.getVisibility() != View.VISIBLE, imgSortingTime, tvSortingTime, null);
            checkForClearSortingButton();
        } else if (llId == R.id.btnApplyFilter) {
            // Stores the ticks, keyword and templates, applies them at once, then closes the
            // panel.
            saveFilters();
            showFiltersLayout(false);
            Utils.hideSoftKeyboard(HomeActivity.this, etSearch);
        } else if (llId == R.id.tvTutorialsNext) {
            // On the last step, 5, Next acts as Done.
            if (tutorialSwitch == 5) {
                skipTutorial();
            } else {
                swipeRightTutorials();
            }
        } else if (llId == R.id.tvTutorialSkip) {
            skipTutorial();
        } else if (llId == R.id.btnTravelSummary) {
            openTravelSummary();
        } else if (llId == R.id.llHistory) {
            if(NetworkUtils.isDeviceOnline(this)){
                // The sheet is lowered before the history screen opens.
                mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30.0F));
                openHistoryScreen();
            }else {
                Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text));
            }

        } else if (llId == R.id.tvAgentWallet) {
            openAgentWallet();

        } else if (llId == R.id.tvPaymentDetails) {

            // The payment screens need a connection.
            if (NetworkUtils.isDeviceOnline(HomeActivity.this)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                bundle.putBoolean("is_from_side_menu", true);
                // A required bank setup, or a getStripeDetails status other than 1, opens the
                // setup screen with button_type 1; otherwise the history screen opens. Both report
                // back with request code 548, handled in onActivityResult.
                if (fleetInfo.isBankInfoRequired() || fleetInfo.getStripeDetails().getStatus() != 1) {
                    bundle.putInt("button_type", 1);
                    Transition.transitForResult(HomeActivity.this, StripeActivity.class, 548, bundle);
                } else {
                    Transition.transitForResult(HomeActivity.this, StripeHistoryActivity.class, 548, bundle);
                }
            } else {
                Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.not_connected_to_internet_text));
            }

        }

    }

    private void openAgentWallet() {
        Transition.startActivity(this, AgentWalletActivity.class);
    }

    /**
     * Hides the create-task button and opens this screen in history mode with the current date and
     * fleet info; its result comes back under request code OPENED_HISTORY_ACTIVITY.
     */
    private void openHistoryScreen() {
        // The create button belongs to home mode, so it is hidden before the history instance
        // opens.
        createTaskFAB.hide();
        Bundle historyBundle = new Bundle();
        historyBundle.putBoolean("opened_from_home_side_menu", true);
        historyBundle.putString("selected_date", currentDate);
        historyBundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, HomeActivity.class, Codes.Request.OPENED_HISTORY_ACTIVITY, historyBundle);
    }

    private void openHomeScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("selected_date", selectedDate);
        bundle.putBoolean("should_api_hit", true);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }

    private void openNotificationsScreen() {
        AppManager.getInstance().logFirebaseEvent("hamburger_notificatons");
        Bundle bundle = new Bundle();
        // Passes the current mode as opened_from_home_side_menu. The notifications result reads
        // the same key to choose the mode and the tab.
        bundle.putBoolean("opened_from_home_side_menu", isHistoryScreen);
        bundle.putString("selected_date", selectedDate);
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, NotificationsActivity.class, Codes.Request.OPEN_NOTIFICATION_ACTIVITY, bundle);
        // The unread badge is hidden as soon as the screen opens; manageNotificationBadge shows it
        // again when notifications are counted.
        tvNotificationsCount.setVisibility(View.GONE);
    }

    private void onFilterClicked() {
        // Hides the panel, reloads the saved filters and redraws the sorting ticks from them.
        showFiltersLayout(false);
        filters = Dependencies.getFilters(HomeActivity.this);
        setSortingUI();
        Utils.hideSoftKeyboard(HomeActivity.this, etSearch);
    }

    private void onStatusBarClicked() {
        AppManager.getInstance().logFirebaseEvent("filter_status");
        boolean isVisible = vStatus.getVisibility() == View.VISIBLE;
        vStatus.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        // The arrow rests at 0 degrees while a section is open and at 180 while it is closed,
        // matching showFiltersLayout.
        rlStatusArrow.setRotation(isVisible ? 180 : 0);
        Utils.hideSoftKeyboard(HomeActivity.this);
    }

    private void onSortingBarClicked() {
        AppManager.getInstance().logFirebaseEvent("filter_sorting");
        boolean isVisible = vSorting.getVisibility() == View.VISIBLE;
        vSorting.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        rlSortingArrow.setRotation(isVisible ? 180 : 0);
        Utils.hideSoftKeyboard(HomeActivity.this);
    }

    private void onTemplateHeaderClicked() {
        AppManager.getInstance().logFirebaseEvent("filter_template");
        boolean isVisible = llTemplateParent.getVisibility() == View.VISIBLE;
        llTemplateParent.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        rlTemplateArrow.setRotation(isVisible ? 180 : 0);
        if (!isVisible) {
            // Scroll so the expanded template list comes into view
            svFilter.postDelayed(() -> {
                // Scrolling waits 300 ms, so the newly shown list has time to lay out before its
                // height is read.
                svFilter.smoothScrollTo(0, llTemplateParent.getHeight());
            }, 300);
        }
        Utils.hideSoftKeyboard(HomeActivity.this);
    }

    private void onSlideClicked() {
        // Leaving the travel summary from its collapsed strip first closes the calendar and
        // reloads the day's tasks.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && layoutTravelSummary.getVisibility() == View.VISIBLE) {
            viewTasksForDate();
        }
        mBottomSheetBehavior.setState(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onChatSupportClicked() {
        // Chat support only lowers the sheet to the 30 dp strip.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
    }

    private void onNotificationClicked() {
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
        openNotificationsScreen();
    }

    private void openTravelSummary() {
        // Shows the travel summary for the selected date. The setup runs when the bounce animation
        // starts. The calendar is closed, the empty view slides out, the sheet collapses to a 30
        // dp strip, the list controls and new-order button are hidden, and the path request goes
        // out.
        manageCalenderVisibility(true);
        YoYo.with(Techniques.BounceInUp)
                .duration(250)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        layoutTravelSummary.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideOutDown)
                                .duration(200)
                                .playOn(frameNoTask);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        getPathFromServer(selectedDate);
                        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
                        fabNavigation.hide();
                        frameBottomSheet.setVisibility(View.VISIBLE);
                        imgNextTask.setVisibility(View.GONE);
                        imgPreviousTask.setVisibility(View.GONE);
                        buttonNewOrder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(layoutTravelSummary);
    }

    private void openEarningScreen() {
        // The sheet drops to the 30 dp peek before another screen opens, the same as in the other
        // hamburger actions. Request code OPEN_EARNING_ACTIVITY identifies the result.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        Transition.transitForResult(this, EarningsActivity.class, Codes.Request.OPEN_EARNING_ACTIVITY, null);
    }

    private void setApplyButtonVisibility() {
        // Hides Apply once all four clear buttons are gone, meaning no keyword, status, sorting or
        // template is selected. It never shows the button; setFilterUI, the template rows and the
        // search text watcher do that.
        boolean isVisible = false;
        if (rlClearKeyword.getVisibility() == View.GONE &&
                rlClearStatus.getVisibility() == View.GONE &&
                rlClearSorting.getVisibility() == View.GONE &&
                rlClearTemplate.getVisibility() == View.GONE) {
            isVisible = true;
        }
        if (isVisible) {
            btnApplyFilter.setVisibility(View.GONE);
        }
    }

    private void checkForClearStatusButton() {
        boolean isAnyStatusSelected = false;
        // In history mode the three final statuses are checked first. If none of them is ticked,
        // and always in home mode, the four open statuses decide.
        if (isHistoryScreen && (isChecked(imgTickCancelled) || isChecked(imgTickFailed) || isChecked(imgTickSuccessful))) {
            isAnyStatusSelected = true;
        } else if (isChecked(imgTickAssign) || isChecked(imgTickAccepted) || isChecked(imgTickArrived) || isChecked(imgTickStarted)) {
            isAnyStatusSelected = true;
        }
        rlClearStatus.setVisibility(isAnyStatusSelected ? View.VISIBLE : View.GONE);
    }

    private void checkForClearSortingButton() {
        boolean isAnySortingSelected = false;
        if (isChecked(imgTickDistance) || isChecked(imgSortingTime)) {
            isAnySortingSelected = true;
        }
        rlClearSorting.setVisibility(isAnySortingSelected ? View.VISIBLE : View.GONE);
    }

    private void showFiltersLayout(final boolean isShow) {
        // Opens the panel with a downward bounce or closes it with an upward slide, over 600 ms.
        // Opening collapses the three sections, hides the FABs and leaves the travel summary for
        // the day's list. Once the panel is shown, the sheet is hidden behind it. Closing hides
        // the keyboard and brings back the sheet, unless the empty view is up, and in home mode
        // the create button.
        if (isShow) {
            vStatus.setVisibility(View.GONE);
            rlStatusArrow.setRotation(180);
            vSorting.setVisibility(View.GONE);
            rlSortingArrow.setRotation(180);
            llTemplateParent.setVisibility(View.GONE);
            rlTemplateArrow.setRotation(180);
            fabCurrentLocation.hide();
            fabNavigation.hide();
            createTaskFAB.hide();
        }

        (isShow ? YoYo.with(Techniques.BounceInDown)
                : YoYo.with(Techniques.SlideOutUp))
                .duration(600)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isShow) {
                            llFilter.setVisibility(View.VISIBLE);
                            fabCurrentLocation.hide();
                        }
                        if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
                            viewTasksForDate();
                            layoutTravelSummary.setVisibility(View.GONE);
                        }
                        // Focus and keyboard are requested when either direction starts; the close
                        // branch clears them again when its animation ends.
                        etSearch.requestFocus();
                        Utils.showSoftKeyboard(HomeActivity.this, etSearch);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isShow) {
                            AppManager.getInstance().logFirebaseEvent("close_filter");
                            llFilter.setVisibility(View.GONE);
                            etSearch.clearFocus();
                            Utils.hideSoftKeyboard(HomeActivity.this, etSearch);
                            if (frameNoTask.getVisibility() != View.VISIBLE) {
                                frameBottomSheet.setVisibility(View.VISIBLE);
                            }
                            if (!isHistoryScreen) {
                                createTaskFAB.show();
                            }
                        }
                        // The sheet is hidden behind the panel only when there is a list; with the
                        // empty view up it stays as it was.
                        if (isShow && frameNoTask.getVisibility() != View.VISIBLE) {
                            AppManager.getInstance().logFirebaseEvent("open_filter");
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            frameBottomSheet.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(llFilter);
    }

    private void setFilterUI(boolean isSelect, ImageView ivIcon, TextView tvText, TextView tvSubText) {
        // Tick visibility is the stored selection state, and the label weight mirrors it. Every
        // call shows Apply, including the resets done by setStatusUI and setSortingUI.
        ivIcon.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        tvText.setTextAppearance(this, isSelect ? R.style.CustomTextAppearance_SemiBold
                : R.style.CustomTextAppearance_Light);
        if (tvSubText != null) {
            tvSubText.setTextAppearance(this, isSelect ? R.style.CustomTextAppearance_SemiBold
                    : R.style.CustomTextAppearance_Light);
        }
        btnApplyFilter.setVisibility(View.VISIBLE);
    }

    private void manageCalenderVisibility(final boolean isCalenderVisible) {
        // The argument names the current state: false opens the calendar and true closes it.
        // Opening re-renders the month with fresh counts and bounces the panel in under a fading
        // overlay. Closing slides it out, then shows the map FABs, keeps the create button hidden,
        // or shows it. Which one depends on the sheet peek, the travel summary and the mode.
        if (!isCalenderVisible) {
            renderAndFetch();
            YoYo.with(Techniques.BounceInDown)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fabCurrentLocation.hide();
                            fabNavigation.hide();
                            layoutCalender.setVisibility(View.VISIBLE);
                            ivCalendarOverlay.setVisibility(View.VISIBLE);
                            layoutTravelSummary.setVisibility(View.GONE);
                            createTaskFAB.hide();
                            YoYo.with(Techniques.FadeIn)
                                    .duration(550)
                                    .playOn(ivCalendarOverlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AppManager.getInstance().logFirebaseEvent("open_calendar");
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .playOn(layoutCalender);
        } else {
            YoYo.with(Techniques.SlideOutUp)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            YoYo.with(Techniques.FadeOut)
                                    .duration(350)
                                    .playOn(ivCalendarOverlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutCalender.setVisibility(View.GONE);
                            ivCalendarOverlay.setVisibility(View.GONE);
                            AppManager.getInstance().logFirebaseEvent("close_calendar");
                            // A collapsed sheet with a peek above 30 dp is the single-row task
                            // view, which uses the map FABs instead of the create button.
                            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                                    && mBottomSheetBehavior.getPeekHeight() > Utils.dpToPx(HomeActivity.this, 30)) {
                                fabNavigation.show();
                                fabCurrentLocation.show();
                            } else if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
                                createTaskFAB.hide();
                            } else if (!isHistoryScreen) {
                                createTaskFAB.show();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .playOn(layoutCalender);
        }
    }

    private void viewTasksForDate() {
        // Closes the calendar and loads selectedDate.
        manageCalenderVisibility(true);
        loadTasksFor(selectedDate, false, false);
    }

    private void openTutorialsScreen() {
        // Lowers the sheet and closes the side menu before the tutorial starts over the map.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        closeSideMenu();
        startTutorial();
        AppManager.getInstance().logFirebaseEvent("hamburger_tutorial");
    }

    private void sendEmail(String rxEmail) {
        // Opens a mail app addressed to rxEmail, with the agent id in the subject. The body holds
        // the agent id, app version and last coordinates, and ends with ISSUE: for the user to
        // continue. Any exception, such as no mail app being found, ends in a snackbar.
        try {
            AppManager.getInstance().logFirebaseEvent("task_list_action_icon_support");
            String agentId = fleetInfo.getFleet_id();
            String EMAIL_SUBJECT = "Support Request [" + agentId + "]";
            String EMAIL_BODY = "Agent ID: " + agentId + "\n" +
                    "Android: " + Dependencies.getAppVersionName(this) + "\n" +
                    "Current Location: " + LocationUtils.LATITUDE + ", " + LocationUtils.LONGITUDE + "\n" +
                    "-------------------------------\n\nISSUE: ";

            Utils.openEmailApp(this, EMAIL_SUBJECT, rxEmail, EMAIL_BODY);
            mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        } catch (Exception e) {
            Utils.snackBar(this, Restring.getString(this, R.string.no_app_found_to_open_the_link), findViewById(R.id.rlParent),
                    2);
        }
    }

    private void openProfileScreen() {
        // The sheet is lowered before the profile screen opens; its result brings back the updated
        // fleet info.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        AppManager.getInstance().logFirebaseEvent("hamburger_profile");
        Bundle backpack = new Bundle();
        backpack.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, ProfileActivity.class, Codes.Request.OPEN_PROFILE_ACTIVITY, backpack);
    }

    private void openSettingsScreen() {
        // The settings result returns fleet info and map_style_changed, both read in
        // onActivityResult.
        AppManager.getInstance().logFirebaseEvent("hamburger_settings");
        Bundle backpack = new Bundle();
        backpack.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, SettingsActivity.class, Codes.Request.OPEN_SETTINGS_ACTIVITY, backpack);
    }

    private void scrollTaskToPosition(boolean isShowError) {
        // Clamps taskPosition, updates the arrows and scrolls the list to it. With three tasks, 5
        // becomes 2 and hides the next arrow, and -1 becomes 0 and hides the previous one. A
        // marker at that position other than the current one is clicked, which selects and centres
        // it. Otherwise, when isShowError is true, the task is selected directly and the camera
        // returns to the device location.
        Log.i("Position", taskPosition + "");
        // There is nothing to scroll before the adapter and the list exist.
        if (tasksAdapter == null || timeSortedTasksList == null)
            return;

        if (taskPosition <= 0) {
            taskPosition = 0;
            imgPreviousTask.setVisibility(View.GONE);
        } else if (layoutTravelSummary.getVisibility() != View.VISIBLE) {
            imgPreviousTask.setVisibility(View.VISIBLE);
        }

        int totalTasks = tasksAdapter.getItemCount();
        if (taskPosition >= totalTasks) {
            taskPosition = totalTasks - 1;
        }
        if (taskPosition >= totalTasks - 1) {
            imgNextTask.setVisibility(View.GONE);
        } else {
            // The arrows stay hidden while the travel summary is showing.
            if (layoutTravelSummary.getVisibility() != View.VISIBLE) {
                imgNextTask.setVisibility(View.VISIBLE);
            }
        }

        try {
            recyclerView.scrollToPosition(taskPosition);
            if (markerList == null)
                return;
            // Index errors, for example a task list and a marker list of different lengths, end in
            // the catch below.
            Marker marker = markerList.get(taskPosition);
            if (marker != null && (currentMarker == null || !currentMarker.getTitle().equals(marker.getTitle()))) {
                onMarkerClick(marker);
            } else if (renderedTasks != null && isShowError) {
                currentTask = renderedTasks.get(taskPosition);
                if (currentMarker != null) {
                    currentMarker.setIcon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
                    currentMarker = marker;
                }
                moveToCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDateText(String date) {
        // Appends midnight so parseDateAs receives a full date-time, which it formats as the full
        // month name and a two-digit day. The result appears in the header and in the tutorial.
        String finalDate = DateUtils.getInstance().parseDateAs(date + " 00:00:00",
                "MMMM dd", Dependencies.getLocale(this), this);
        tvDate.setText(finalDate);
        tvDateTutorials.setText(finalDate);
    }

    @Override
    protected void onStart() {
        // The receiver stays registered until onDestroy, so broadcasts that arrive while stopped
        // still set postTaskRefresh.
        super.onStart();
        // Refresh the data when a home refresh broadcast arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("home_refresh_data"));
    }

    @Override
    protected void onResume() {
        // Does nothing while the login request is pending; initData calls onResume again once the
        // screen is ready. Otherwise it syncs the duty switches with the saved status, keeps the
        // sheet low while the side menu is open, and runs a reload that the broadcast receiver
        // postponed, 500 ms later.
        super.onResume();
        if (!isLoginInProgress) {
            setFleetStatus(getAppManager().getFleetStatus(this));
            if (layoutSideMenu.getVisibility() == View.VISIBLE) {
                mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
            }
            Log.e(TAG, HomeActivity.class.getName() + " :: onResume");
            if (postTaskRefresh) {
                try {
                    handler.removeCallbacks(taskRefreshRunnable);
                    postTaskRefresh = false;
                    // Any pending reload is removed first, so only one runs.
                    handler.postDelayed(taskRefreshRunnable, TASK_REFRESH_INTERVAL / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utils.hideSoftKeyboard(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard and the location snackbar do not outlive the visible screen.
        Utils.hideSoftKeyboard(this);
        dismissSnackbar();
        Log.e(TAG, HomeActivity.class.getName() + " :: onPause");
    }

    @Override
    public void onTaskStatusChanged(int status, Bundle bundle) {
        // Status 1 opens the new-task screen through AppManager; 2, 4, 6 and 8 reload the current
        // date; any other value does nothing.
        if (status == 1) {
            appManager.showNewTaskActivity();
        } else if (status == 2
                || status == 4
                || status == 6
                || status == 8) {
            loadTasksFor(currentDate, false, false);
        }
    }

    public boolean isNewTaskBtnVisible() {
        // Reports whether btnViewTasks, the calendar's view-tasks button, is visible.
        return btnViewTasks.getVisibility() == View.VISIBLE;
    }

    private void compressAndSaveImageBitmap() {
        // Compresses the camera picture taken for face authentication; a null path means the
        // capture could not be read. Only an agent who is currently off duty sends it for
        // verification.
        String path = imageUtils.compressImage();
        if (path == null) {
            Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent),
                    0);
            return;
        }

        if (!AppManager.getInstance().getFleetStatus(this)) {
            checkIdentity(path);
        } else {
            Utils.snackBar(this, Restring.getString(this, R.string.you_are_already_on_duty), findViewById(R.id.rlParent), 0);
        }
    }

    // Uploads the face image for verification and goes on duty once it is accepted
    private void checkIdentity(String image) {
        // A second upload or duty request while one is pending is dropped.
        if (isFleetStatusInProgress)
            return;

        isFleetStatusInProgress = true;

        if (image != null) {
            Utils.hideSoftKeyboard(this);
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .addFile("fleet_image", new File(image))
                    .build();

            RestClient.getApiInterface(this).authenticateFaceImage(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(HomeActivity.this, true, false) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    isFleetStatusInProgress = false;
                    Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.identity_success), 1);
                    // Only a verified face switches the agent on duty.
                    toggleFleetStatus(true);
                }

                @Override
                public void failure(final APIError error) {
                    isFleetStatusInProgress = false;
                    // Status 203 turns face authentication off on the local fleetInfo. Status 202
                    // with chat enabled opens the chat prompt after 250 ms. Any other failure
                    // shows the server message.
                    if (error.getStatusCode() == 203) {
                        fleetInfo.setFace_authentication(0);
                    } else if (fleetInfo.isFuguChatEnable() && error.getStatusCode() == 202) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatWithAdminDiolog(error.getMessage() + Restring.getString(HomeActivity.this, R.string.chat_admin));
                            }
                        }, 250);

                    } else {
                        Utils.snackBar(HomeActivity.this, error.getMessage(), 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshNoTask.setRefreshing(false);
        Utils.hideSoftKeyboard(this);
        // Any result other than RESULT_OK returns here, so none of the cases below run and the
        // face-profile check at the end is skipped. Only OPEN_ADD_TASK_ACTIVITY still reloads
        // the selected date's tasks on a non-OK result.
        if (resultCode != RESULT_OK) { // RESULT_OK is -1
            if (requestCode == Codes.Request.OPEN_ADD_TASK_ACTIVITY) {
                loadTasksFor(selectedDate, false, false);
            }
            return;
        }
        switch (requestCode) {

            // Picture taken for the duty switch's face check, requested with code 301 from
            // onCheckedChanged.
            case 301:
                if (Utils.isClickable()) {
                    compressAndSaveImageBitmap();
                }
                break;

            case Codes.Request.OPEN_TASK_ACTIVITY:
                // The list is dropped so that the next renderUI builds a new adapter. In home mode
                // the returned messages and final task status become snackbars. update_all_data
                // reloads from the server and returns early, which skips the face check at the
                // end; otherwise the day is redrawn from the Realm cache. In history mode only
                // should_api_hit triggers a reload.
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

                        if (extra.getString("job_status_changed") != null && !extra.getString("job_status_changed").isEmpty()) {
                            Utils.snackBar(this, message, 1);
                        } else if (!Utils.isEmpty(message)) {
                            Utils.snackBar(this, message, 0);
                        }
                        final int status = extra.getInt("taskstatus");
                        if (status == Constants.TaskStatus.SUCCESSFUL.value) {
                            message = getString(R.string.task_submit);
                            Utils.snackBar(this, message, 1);
                        } else if (status == Constants.TaskStatus.FAILED.value) {
                            message = getString(R.string.task_fail_error);
                            Utils.snackBar(this, message, 0);
                        } else if (status == Constants.TaskStatus.CANCELED.value) {
                            // An empty branded cancel message falls back to the default text.
                            if (Dependencies.getSDKAgentData(this).getBrandedCancelMessage().equals("")) {
                                message = getString(R.string.task_submit_error);
                            } else {
                                message = Dependencies.getSDKAgentData(this).getBrandedCancelMessage();
                            }
                            Utils.snackBar(this, message, 0);
                        }
                        if (updateAllData) {
                            loadTasksFor(selectedDate, false, false);
                            return;
                        } else {
                            final boolean isReloadTasks = extra.getBoolean("reload_tasks_list", false);
                            if (isReloadTasks) {
                                onTaskStatusChanged(0, null);
                            }
                        }
                        // Without a full reload, the day is redrawn from the Realm rows, which
                        // hold the task's updated state.
                        showSavedTask(selectedDate);
                    }
                } else {
                    final Bundle extra = data.getExtras();
                    if (extra != null) {
                        String message = "";
                        message = extra.getString("delete_message");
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

            case Codes.Request.OPEN_SETTINGS_ACTIVITY:
                // The settings screen returns updated fleet info and whether the map style
                // changed; the new style is applied when closeSideMenu runs.
                Bundle mapExtra = data.getExtras();
                fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                AppManager.getInstance().setFleetInfo(fleetInfo);
                isMapStyleChanged = mapExtra.getInt("map_style_changed");
                closeSideMenu();
                break;

            case Codes.Request.OPEN_NOTIFICATION_ACTIVITY:
                // Reloads the filters, takes the returned date and rebuilds the screen in the mode
                // the notifications screen returns, recolouring the tabs to match.
                Bundle notificationBundle = data.getExtras();
                filters = Dependencies.getFilters(this);
                if (notificationBundle != null) {
                    currentDate = notificationBundle.getString("selected_date");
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

            case Codes.Request.OPEN_ADD_TASK_ACTIVITY:
                // Only an explicit reload request refreshes the list here; a non-OK result was
                // already handled at the top.
                boolean isRefresh = data.getExtras().getBoolean("reload_tasks_list", false);
                Log.i(TAG, "isRefresh ==" + isRefresh);
                closeSideMenu();
                if (isRefresh) {
                    loadTasksFor(selectedDate, false, false);
                }
                break;

            case Codes.Request.OPEN_AVAILABILITY_ACTIVITY:
                closeSideMenu();
                break;

            case Codes.Request.OPEN_PROFILE_ACTIVITY:
                // The profile screen returns the current fleet info, which is shared through
                // AppManager; the face check below then sees whether a profile image now exists.
                fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                Log.i(TAG, "OPEN_PROFILE_ACTIVITY ==" + fleetInfo.isFaceProfileImageAvailable());
                AppManager.getInstance().setFleetInfo(fleetInfo);
                break;

            case Codes.Request.OPEN_EARNING_ACTIVITY:
            case Codes.Request.OPEN_WEBVIEW_ACTIVITY:
                closeSideMenu();
                break;

            case Codes.Request.OPEN_NEW_TASK_ACTIVITY:
                // A home_refresh extra is forwarded to AppManager.refreshHomeData. The new-order
                // button stays only while the shared new-task data still lists tasks. A returned
                // Task opens the taxi screen with the same extras.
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
                    final Task currentTask = bundle.getParcelable(Task.class.getName());
                    // The flag is added to the bundle that TaxiActivity receives. Case
                    // OPEN_TAXI_ACTIVITY handles that activity's result and reads should_api_hit
                    // from the returned extras to decide on a reload.
                    bundle.putBoolean("should_api_hit", true);
                    if (currentTask != null) {
                        Log.e(TAG, "Request Code :: OPEN NEW TASK");

                        Transition.transitForResult(HomeActivity.this, TaxiActivity.class, Codes.Request.OPEN_TAXI_ACTIVITY, bundle);
                    }
                }
                break;

            case Codes.Request.OPENED_HISTORY_ACTIVITY:
                // The history instance has finished, so this one returns to home mode and its tab
                // colours. It reloads when asked, or when the returned date differs from
                // selectedDate; otherwise it re-filters the list it already holds. Templates are
                // fetched again either way.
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
                getTemplates();
                break;

            case 548:
                // The payment screens may have changed fleet data, so it is read again from
                // AppManager.
                fleetInfo = getAppManager().getFleetInfo();
                closeSideMenu();
                break;

            case Codes.Request.OPEN_TAXI_ACTIVITY:
                // Handled like the history branch of the task result: a snackbar for the message,
                // and a reload when should_api_hit is true.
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

            case Codes.Request.OPEN_FREELANCER_ACTIVITY:
                // Closing the free-lancer list always reloads the selected date, since tasks may
                // have been taken.
                closeSideMenu();
                loadTasksFor(selectedDate, false, false);
                break;

            default:
                // Unknown request codes are tried as a barcode scan result, and any scanned
                // contents are sent to assignTaskViaBarcode.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                if (result != null) {
                    closeSideMenu();
                    if (result.getContents() != null) {
                        assignTaskViaBarcode(result.getContents());
                    }
                }
                break;
        }
        // After any OK result, an agent with face authentication but no face profile image is
        // asked to add one.
        if ((fleetInfo != null) && (fleetInfo.isFaceAuthenticationEnabled()) && (!fleetInfo.isFaceProfileImageAvailable())) {
            Log.i(TAG, "profileImageError(); ==" + fleetInfo.isFaceProfileImageAvailable());
            profileImageError();
        }
        Log.i(TAG, "after if profileImageError(); ==" + (fleetInfo != null && fleetInfo.isFaceProfileImageAvailable()));
    }

    private void assignTaskViaBarcode(final String barcode) {
        // Sends the scanned code to scanTasks. Success and failure both end in the same prompt,
        // which carries the server message and offers to scan another code.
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
        // The positive action starts a new scan, whose result again arrives in the default case of
        // onActivityResult.
        new OptionsDialog.Builder(this)
                .message(message)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(final int purpose, final Bundle backpack) {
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

            timeSortedTasksList = getLinkTaskStatus(timeSortedTasksList);
            if (filters != null) {
                performSearch(filters.getKeyword());
            } else {
                renderUI(timeSortedTasksList);
            }
            updateOnDemandTasks();
        }
    }

    private void stackDownCompletedTasksIn(final ArrayList<Task> tasksList) {
        // Moves completed tasks to the end while keeping the relative order of both parts,
        // changing the list in place. Example: [A done, B, C done, D] becomes [B, D, A, C].
        final ArrayList<Task> completedTasks = new ArrayList<>();
        for (final Task task : tasksList) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            }
        }
        tasksList.removeAll(completedTasks);
        tasksList.addAll(completedTasks);
    }

    public ArrayList<Task> getParentTaskList(final Task currentTask) {
        // Returns the open tasks in the same chain as currentTask. For a routed task that means
        // every open routed task; otherwise every open task whose pickup-delivery relationship
        // matches, ignoring case. currentTask itself is included when it is open. Without a loaded
        // list the result is empty.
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
        // Refused with a wait message while a day request runs. Otherwise the side menu slides in
        // from the start side, which is the right in right-to-left layouts. The empty view and
        // new-order button slide down. When the slide ends, the map is hidden and the sheet stays
        // a 30 dp collapsed strip.
        layoutTravelSummary.setVisibility(View.GONE);
        if (isRefreshing) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_text), 2);
        } else {
            layoutSideMenu.setVisibility(View.VISIBLE);
            fabNavigation.hide();
            fabCurrentLocation.hide();
            YoYo.with(ViewUtils.isRTL(HomeActivity.this) ? Techniques.SlideInRight : Techniques.SlideInLeft)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animator) {
                            YoYo.with(Techniques.SlideOutDown).duration(200).playOn(frameNoTask);
                            // The new-order button is animated out when no response exists yet or
                            // the last response had new tasks.
                            if (fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0) {
                                YoYo.with(Techniques.SlideOutDown).duration(500).playOn(buttonNewOrder);
                            }
                        }

                        @Override
                        public void onAnimationEnd(final Animator animator) {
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
            // The peek and state are also set right away, so the sheet is lowered before the
            // animation ends.
            mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30.0F));
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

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

    private void closeSideMenu() {
        // Applies the map style again if settings changed it, shows the map and slides the menu
        // out. With nothing to list (sheet hidden or list empty), the empty view comes back with
        // it and the FABs stay hidden. The sheet is then expanded and, in home mode, the new-order
        // button returns if the last response had new tasks.
        if (isMapStyleChanged == 1) {
            isMapStyleChanged = 0;
            setMapView();
        }
        layoutMapView.setVisibility(View.VISIBLE);
        if (frameBottomSheet.getVisibility() == View.GONE || timeSortedTasksList == null || timeSortedTasksList.isEmpty()) {
            frameNoTask.setVisibility(View.VISIBLE);
            fabCurrentLocation.hide();
            fabNavigation.hide();
            YoYo.with(ViewUtils.isRTL(this) ? Techniques.SlideOutRight : Techniques.SlideOutLeft).duration(400).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    YoYo.with(Techniques.SlideInUp).duration(200).playOn(frameNoTask);
                    if ((fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0)) {
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(buttonNewOrder);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutSideMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(layoutSideMenu);

        } else {
            YoYo.with(Techniques.SlideOutLeft).duration(200).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if ((fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0))
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(buttonNewOrder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutSideMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(layoutSideMenu);

        }
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (fullDayTaskData != null && fullDayTaskData.getNewTaskCount() > 0 && !isHistoryScreen)
            buttonNewOrder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void renderCurrentMonth() {
        // Jumps the calendar to today's month, and rebuilds only when a different month is shown.
        int month = dateUtils.getCurrentMonth();
        int year = dateUtils.getCurrentYear();
        if (this.month != month || this.year != year) {
            this.month = month;
            this.year = year;
            renderAndFetch();
        }
    }

    /**
     * render whole month of dates into object property to be displayed in calendar
     */
    private void renderMonthOnCalendar() {
        dateInfoList = new ArrayList<>();

        ArrayList<DateItem> dateItemList = dateUtils.getAllDatesInMonth(month, year);
        DateItem firstDateInMonthItem = dateItemList.get(0);

        Calendar calendar = new GregorianCalendar(firstDateInMonthItem.getYear(), firstDateInMonthItem.getMonth(), firstDateInMonthItem.getDay());
        // One leading cell is added for each weekday before the first of the month. With dayOfWeek
        // 4 and 30 days in the previous month, the cells read 28, 29, 30, since each one is
        // inserted at the front.
        int dayOfWeek = dateUtils.get(calendar, Calendar.DAY_OF_WEEK);
        int daysInLastMonth;
        // January (0) takes its leading days from December of the previous year.
        if (month == 0) {
            daysInLastMonth = dateUtils.getDaysCount(11, year - 1);
        } else {
            daysInLastMonth = dateUtils.getDaysCount(month - 1, year);
        }
        // Every real day of the month is added first, in order; the extra cells are placed around
        // them afterwards.
        for (DateItem dateItem : dateItemList) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            dateInfoList.add(dateInfo);
        }
        for (int i = 0; i < (dayOfWeek - 1); i++) {
            DateItem dateItem = DateItem.create(daysInLastMonth - i);
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            dateInfo.setIsExtra(true);
            dateInfoList.add(0, dateInfo);
        }
        int j = 1;
        // Six weeks of seven days, with trailing cells numbered from 1. Example: 3 leading cells
        // plus 31 days leave 8 cells, numbered 1 to 8.
        int totalColumns = 42;
        int remainingColumns = totalColumns - dateInfoList.size();
        for (int i = 1; i <= remainingColumns; i++) {
            DateItem dateItem = DateItem.create(j);
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            dateInfo.setIsExtra(true);
            dateInfoList.add(dateInfo);
            dateItemList.add(DateItem.create(j));
            j++;
        }
        invokeAdapter();
    }

    /**
     * fetch tasks count for whole month
     */
    private void fetchTasksCountFor() {
        // Copied so the callback can drop a late response for a month the user has already left.
        final int month = this.month;
        final int year = this.year;
        pbLoadingCalendar.setVisibility(View.VISIBLE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("month", month + 1)
                .add("year", year)
                .add("version", "v2")
                .build();

        Call<CommonResponse> call = RestClient.getApiInterface(this).viewTasksForMonth(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {

            @Override
            public void success(CommonResponse commonResponse) {
                if (HomeActivity.this.month == month && HomeActivity.this.year == year) {

                    // Entries are matched in order to the non-extra cells, one per day of the
                    // month; i advances only on those cells.
                    DateTasks[] datesList = commonResponse.toResponseModel(DateTasks[].class);
                    int i = 0;
                    for (DateInfo dateInfo : dateInfoList) {
                        if (!dateInfo.isExtra()) {
                            DateTasks dateTask = datesList[i];
                            dateInfo.setDateTasks(dateTask);
                            i++;
                        }
                    }
                    pbLoadingCalendar.setVisibility(View.GONE);
                    calendarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(APIError error) {
                Log.e(TAG, "viewTasksForMonth -> error: " + error.getMessage());
                pbLoadingCalendar.setVisibility(View.GONE);
                // A failed count request closes the calendar.
                manageCalenderVisibility(true);
            }
        });
    }

    @Override
    public void updateCalender(DateTasks dateTask) {
        if (dateTask == null)
            return;
        tvPendingTasksValue.setText(dateTask.getIncomplete_tasks());
        tvTotalTasksValue.setText(dateTask.getTotal_tasks());
        String formatedDate = dateTask.getDate();
        selectedDate = formatedDate;
    }

    /**
     * sets all necessary details and creates adapter to display calendar
     */
    private void renderAndFetch() {
        setMonthYear();
        // The counts show 0 until a day is tapped.
        tvPendingTasksValue.setText("0");
        tvTotalTasksValue.setText("0");
        renderMonthOnCalendar();
        fetchTasksCountFor();
    }

    private void invokeAdapter() {
        // A new adapter is created for every rendered month.
        calendarAdapter = new CalendarAdapter(this, dateInfoList);
        gvCalendar.setAdapter(calendarAdapter);
    }

    /**
     * Sets current selected month and year details
     */
    private void setMonthYear() {
        // Formatted with the device locale as the full month name and four-digit year.
        Date date = new GregorianCalendar(year, month, 1).getTime();

        String monthYear = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
        tvMonthYear.setText(monthYear);
    }

    /**
     * Move to previous month
     */
    private void renderPreviousMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month");
        // January wraps back to December of the previous year.
        if (month == 0) {
            month = 11;
            year = year - 1;
        } else {
            month = month - 1;
        }
        renderAndFetch();
    }

    /**
     * Move to next month
     */
    private void renderNextMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month");
        // December wraps forward to January of the next year.
        if (month == 11) {
            month = 0;
            year = year + 1;
        } else {
            month = month + 1;
        }
        renderAndFetch();
    }

    private void toggleFleetStatus(final boolean fleetStatus) {
        // Switches duty on or off. Going on duty first needs validatePreRequisites, and nothing
        // happens when the saved status already matches. The three switches are set with their
        // listeners detached, so setChecked does not call onCheckedChanged again, and they stay
        // disabled until the request ends. With a duty geofence, going on duty waits for a
        // location update, saves it and only then calls the server. Otherwise the call goes out at
        // once, and going on duty also requests an update to push the current location.
        if (!getAppManager().validatePreRequisites(this) && fleetStatus)
            return;

        // The sheet is lowered even when the status turns out to be unchanged.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));

        if (AppManager.getInstance().getFleetStatus(this) == fleetStatus)
            return;

        switchFleetStatus.setOnCheckedChangeListener(null);
        switchFleetStatusNoTask.setOnCheckedChangeListener(null);
        vFleetStatus.setOnCheckedChangeListener(null);
        vFleetStatus.setChecked(fleetStatus);
        switchFleetStatus.setChecked(fleetStatus);
        switchFleetStatusNoTask.setChecked(fleetStatus);
        vFleetStatus.setOnCheckedChangeListener(this);
        switchFleetStatus.setOnCheckedChangeListener(this);
        switchFleetStatusNoTask.setOnCheckedChangeListener(this);
        switchFleetStatusNoTask.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        switchFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        vFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        tvOnlineStatus.setText(Restring.getString(this, fleetStatus ? R.string.on_duty : R.string.off_duty));

        Bundle bundle = new Bundle();
        bundle.putBoolean("status", fleetStatus);
        AppManager.getInstance().logFirebaseEvent(fleetStatus ? "hamburger_on_duty" : "hamburger_off_duty", bundle);

        // Disabled here and re-enabled by either callback of changeFleetStatusApi, so the agent
        // cannot toggle again mid-request.
        vFleetStatus.setEnabled(false);
        switchFleetStatus.setEnabled(false);
        switchFleetStatusNoTask.setEnabled(false);
        // The geofence path shows a waiting snackbar, because the server call is delayed until a
        // location arrives.
        if (getFleetInfo().isChangeDutyGeofence() && fleetStatus) {
            showLocationSnackbar();
            if (locationFetcher != null)
                locationFetcher.destroy();
            locationFetcher = new LocationFetcher(this, 1000, 2, new LocationFetcher.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location, int locationValidationState) {
                    // ignore a fix that is exactly at 0,0
                    if (location != null && location.getLatitude() == 0 && location.getLongitude() == 0)
                        return;
                    // The fetcher is destroyed after the first accepted location, so the status
                    // request is sent only once.
                    LocationUtils.saveLocation(HomeActivity.this, location);
                    if (locationFetcher != null)
                        locationFetcher.destroy();
                    changeFleetStatusApi(fleetStatus);
                }
            });
        } else {
            if (fleetStatus) {
                if (locationFetcher != null)
                    locationFetcher.destroy();
                locationFetcher = new LocationFetcher(this, 1000, 2, new LocationFetcher.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location, int locationValidationState) {
                        // ignore a fix that is exactly at 0,0
                        if (location != null && location.getLatitude() == 0 && location.getLongitude() == 0)
                            return;
                        LocationUtils.saveLocation(HomeActivity.this, location);
                        if (locationFetcher != null)
                            locationFetcher.destroy();
                        // Going on duty without a geofence still pushes the first location it
                        // gets.
                        AppManager.getInstance().updateCurrentLocation(HomeActivity.this);
                    }
                });
            }
            changeFleetStatusApi(fleetStatus);
        }

    }

    private void changeFleetStatusApi(final boolean fleetStatus) {
        // Sends is_available 1 or 0 with the last saved coordinates. Success stores and shows the
        // new status. Failure shows the opposite value, which undoes the switch change made in
        // toggleFleetStatus. Both callbacks re-enable the switches and dismiss the location
        // snackbar. A call made while another is pending returns at once.
        if (isFleetStatusInProgress)
            return;
        isFleetStatusInProgress = true;
        LatLng latLng = LocationUtils.getLastLatLng(this);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("is_available", fleetStatus ? 1 : 0)
                .add("latitude", latLng.latitude)
                .add("longitude", latLng.longitude)
                .add("from_agent_app", 1)
                .build();

        Call<CommonResponse> call = RestClient.getApiInterface(this).changeFleetStatus(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                AppManager.getInstance().setFleetStatus(HomeActivity.this, fleetStatus);
                isFleetStatusInProgress = false;
                vFleetStatus.setEnabled(true);
                switchFleetStatus.setEnabled(true);
                switchFleetStatusNoTask.setEnabled(true);
                if (fleetInfo == null)
                    fleetInfo = AppManager.getInstance().getFleetInfo();
                setFleetStatus(fleetStatus);
                dismissSnackbar();
            }

            @Override
            public void failure(APIError error) {
                isFleetStatusInProgress = false;
                vFleetStatus.setEnabled(true);
                switchFleetStatus.setEnabled(true);
                switchFleetStatusNoTask.setEnabled(true);
                setFleetStatus(!fleetStatus);
                dismissSnackbar();
            }
        });

    }

    public void setFleetStatus(boolean fleetStatus) {
        // Public entry that shows a duty status on all three switches, their track colours and the
        // status label. Listeners stay attached here, so a real change of checked state reaches
        // onCheckedChanged. Off duty shows the on-duty prompts, except in history mode; on duty
        // hides them.
        vFleetStatus.setChecked(fleetStatus);
        switchFleetStatus.setChecked(fleetStatus);
        switchFleetStatusNoTask.setChecked(fleetStatus);
        switchFleetStatusNoTask.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        switchFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        vFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        tvOnlineStatus.setText(Restring.getString(this, fleetStatus ? R.string.on_duty : R.string.off_duty));
        if (fleetStatus) {
            layoutFleetStatus.setVisibility(View.GONE);
            layoutFleetStatusNoTask.setVisibility(View.GONE);
        } else
        if (!isHistoryScreen) {
            layoutFleetStatus.setVisibility(View.VISIBLE);
            layoutFleetStatusNoTask.setVisibility(View.VISIBLE);

        }
    }

    private void moveToCurrentPosition() {
        // Animates to the last known device coordinates at zoom 13 with a 41.25 degree tilt.
        if (googleMap != null) {
            LatLng latLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(13).tilt(41.25f).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void saveFilters() {
        // Reads the selection from the tick views. Home mode stores assigned, accepted, started
        // and arrived, while history mode stores cancelled, successful and failed, each as its
        // numeric status value in string form; the other mode's list is left as it was. Sorting
        // becomes distance, time or default, and the keyword and templates are copied. The result
        // is saved and applied at once through performSearch.
        if (filters == null)
            filters = new Filters();

        ArrayList<String> alstTaskStatusSelected = new ArrayList<>();
        if (!isHistoryScreen) {
            if (isChecked(imgTickAssign)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.ASSIGNED.value);
            }
            if (isChecked(imgTickAccepted)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.ACCEPTED.value);
            }
            if (isChecked(imgTickStarted)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.STARTED.value);
            }
            if (isChecked(imgTickArrived)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.ARRIVED.value);
            }
            filters.setHomeTaskStatusList(alstTaskStatusSelected);
        } else {
            if (isChecked(imgTickCancelled)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.CANCELED.value);
            }
            if (isChecked(imgTickSuccessful)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.SUCCESSFUL.value);
            }
            if (isChecked(imgTickFailed)) {
                alstTaskStatusSelected.add("" + Constants.TaskStatus.FAILED.value);
            }
            filters.setHistoryTaskStatusList(alstTaskStatusSelected);
        }
        // Distance wins if both sorting ticks were somehow visible; neither means default order.
        if (isChecked(imgTickDistance)) {
            filters.setTaskSorting(Constants.TaskSortingFilter.DISTANCE.code);
        } else if (isChecked(imgSortingTime)) {
            filters.setTaskSorting(Constants.TaskSortingFilter.TIME.code);
        } else {
            filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
        }
        filters.setKeyword(etSearch.getText().toString());
        filters.setTemplateList(templateList);
        Dependencies.saveFilters(this, filters);
        performSearch(filters.getKeyword());
    }

    private void performSearch(String key) {

        // Starts from the unfiltered look; later steps switch back to the applied look when
        // something is active.
        toggleFilter(false);
        if (Utils.isEmpty(key)) {
            if (this.filters != null) {
                filterTaskByStatus(this.timeSortedTasksList);
            }
            return;
        }
        Log.i(TAG, "keys:" + key);
        toggleFilter(true);

        ArrayList<Task> sourceTasks = new ArrayList<>();
        if (this.timeSortedTasksList != null) {
            sourceTasks.addAll(this.timeSortedTasksList);
        }
        boolean isSet = false;

        ArrayList<Task> searchedTasksList = new ArrayList<>();
        // Lowercased once here, and each task field is trimmed and lowercased before the
        // containment check.
        key = key.toLowerCase();
        for (Task sTask : sourceTasks) {
            // Each field is trimmed and lowercased, and the key is lowercased above to match.
            if ((sTask.getJobAddress().trim().toLowerCase().contains(key) || sTask.getCustomerName().trim().toLowerCase().contains(key))
                    || sTask.getJob_id().trim().toLowerCase().contains(key)
                    || sTask.getEndTime(this).trim().toLowerCase().contains(key)
                    || sTask.getJob_description().trim().toLowerCase().contains(key)
                    || sTask.getPhoneNumber().trim().toLowerCase().contains(key)
                    || sTask.getStartTime(this).trim().toLowerCase().contains(key)
                    || sTask.getOrder_id().trim().toLowerCase().contains(key)
                    || isCustomFieldsContain(sTask, key)) {
                isSet = true;
            } else {
                isSet = false;
            }
            android.util.Log.i(TAG, "isContainKey:" + isSet);
            if (isSet) {
                searchedTasksList.add(sTask);
            }
        }
        // Matches go on to the status step when filters exist; without filters they are rendered
        // directly.
        if (searchedTasksList.isEmpty()) {
            renderUI(null);
        } else {
            if (this.filters != null) {
                filterTaskByStatus(searchedTasksList);
            } else {
                renderUI(searchedTasksList);
            }
        }
    }

    //Checks whether a custom field's display name, fleet data or data contains the key
    private boolean isCustomFieldsContain(Task task, String key) {
        boolean isContain = false;
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustom_field()) {
                // The display name is lowercased but not trimmed, unlike the two data values.
                if (customField.getDisplayName().toLowerCase().contains(key)
                        || Utils.assign(customField.getFleet_data()).toLowerCase().trim().contains(key)
                        || Utils.assign(customField.getData()).toLowerCase().trim().contains(key)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private void filterTaskByStatus(ArrayList<Task> timeSortedTasksList) {

        // Second filter step; callers only call it with filters set. It collects the selected
        // statuses valid for the mode and checks whether any template is ticked. Templates keep
        // tasks whose first custom field names a ticked template, then statuses keep tasks whose
        // status value is listed. With neither selected, the list passes through unchanged to the
        // sorting step.
        Log.i(TAG, "filters:" + filters.toString());

        ArrayList<Task> sourceTasks = new ArrayList<>();
        if (timeSortedTasksList != null) {
            sourceTasks.addAll(timeSortedTasksList);
        }
        ArrayList<Task> filteredTasksList = new ArrayList<>();

        boolean isStatusSelected = false;
        ArrayList<String> statusList = new ArrayList<>();
        // Statuses stored for the other mode are ignored, so switching tabs does not apply them.
        if (isHistoryScreen) {
            for (String status : filters.getHistoryTaskStatusList()) {
                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                    case SUCCESSFUL:
                    case FAILED:
                    case CANCELED:
                        if (!isStatusSelected)
                            isStatusSelected = true;
                        statusList.add(status);
                        break;
                    default:
                        break;
                }
            }
        } else {
            for (String status : filters.getHomeTaskStatusList()) {

                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                    case ASSIGNED:
                    case STARTED:
                    case ARRIVED:
                    case ACCEPTED:
                    case ACKNOWLEDGED:
                        if (!isStatusSelected)
                            isStatusSelected = true;
                        statusList.add(status);
                        break;
                    default:
                        break;
                }
            }
        }
        boolean isTemplateSelected = false;
        if (filters.getTemplateList() != null) {
            for (Template template : filters.getTemplateList()) {
                if (template.getIsSelected() == 1) {
                    isTemplateSelected = true;
                    break;
                }
            }
        }
        if (isStatusSelected || isTemplateSelected) {
            toggleFilter(true);
            Log.i("isTemplateSelected", "==" + isTemplateSelected);
            if (isTemplateSelected) {
                ArrayList<Task> filterTemplateTask = new ArrayList<>();
                for (Task sTask : sourceTasks) {
                    if (sTask.hasCustomFields()) {
                        // Only the first custom field's template name decides the match, and tasks
                        // without custom fields are dropped while a template is ticked.
                        String templateName = sTask.getFields().getCustom_field().get(0).getTemplateName();
                        for (Template template : filters.getTemplateList()) {
                            if (template.getIsSelected() == 1 && template.getTemplateName().equalsIgnoreCase(templateName)) {
                                filterTemplateTask.add(sTask);
                                break;
                            }
                        }
                    }
                }
                sourceTasks.clear();
                sourceTasks.addAll(filterTemplateTask);
                filteredTasksList.addAll(filterTemplateTask);
            }

            if (isStatusSelected) {
                // Refilled from sourceTasks, which already holds only template matches when
                // templates were ticked, so both filters combine.
                filteredTasksList.clear();
                for (Task sTask : sourceTasks) {
                    int taskStatus = sTask.getTaskStatus().value;
                    for (String status : statusList) {
                        if (taskStatus == Utils.toInt(status)) {
                            filteredTasksList.add(sTask);
                            break;
                        }
                    }
                }
            }
        } else {
            filteredTasksList.addAll(sourceTasks);
        }
        filterTaskBySorting(filteredTasksList);
    }

    private boolean isChecked(ImageView imgTickAssign) {
        return imgTickAssign.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isDateSelected(DateItem dateItem) {
        Date selectedate = DateUtils.getInstance().getDate(currentDate + " 00:00:00", this);
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedate);
        if (dateItem.getDay() == cal.get(Calendar.DAY_OF_MONTH) && dateItem.getMonth() == cal.get(Calendar.MONTH) && dateItem.getYear() == cal.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    private void getTemplates() {
        // Fetches the template names for the fleet, sending layout types 3 and 4 as 0. Success
        // rebuilds the template rows, failure hides the template section. Nothing is sent without
        // fleet info.
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
        if (fleetInfo != null) {
            int layoutType = fleetInfo.getLayoutType();
            if (layoutType == 3 || layoutType == 4) {
                layoutType = 0;
            }
            Log.i(TAG, "getFleet_id(): " + fleetInfo.getFleet_id());
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("fleet_id", fleetInfo.getFleet_id())
                    .add("layout_type", layoutType)
                    .build();

            RestClient.getApiInterface(this).getTemplates(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                @Override
                public void success(CommonResponse commonResponse) {
                    String[] templates = (String[]) commonResponse.toResponseModel(String[].class);
                    updateTemplates(templates);
                }

                @Override
                public void failure(APIError error) {
                    try {
                        llTemplateBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Rebuilds the template list from the server names, keeping earlier selections
    private void updateTemplates(String[] templates) {
        JSONArray templateArray = new JSONArray();

        // Earlier selections come from the saved filters, so ticks survive a fresh fetch.
        if (filters != null) {
            templateList = filters.getTemplateList();
        }

        try {
            for (String templateName : templates) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("templateName", templateName);
                if (templateList != null) {
                    for (Template template : templateList) {
                        // Names are matched ignoring case, and a matching stored template passes
                        // its isSelected value on to the new entry.
                        if (template.getTemplateName().equalsIgnoreCase(templateName)) {
                            jsonObject.put("isSelected", template.getIsSelected());
                            break;
                        }
                    }
                }
                templateArray.put(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("templateArray", "=-=" + templateArray);
        // Gson turns the built array into new Template objects, replacing templateList, and setUI
        // draws their rows.
        this.templateList = new Gson().fromJson(templateArray.toString(), new TypeToken<ArrayList<Template>>() {
        }.getType());
        setUI();
    }

    private void setStatusUI() {
        // Redraws the keyword and status ticks from the saved filters. An empty list for the mode
        // unticks all seven rows and hides the clear button. Otherwise the stored statuses are
        // ticked and the other rows are left as they were.
        if (filters != null) {
            etSearch.setText(filters.getKeyword());
            etSearch.setSelection(etSearch.getText().length());
            if (isHistoryScreen) {
                if (filters.getHistoryTaskStatusList().isEmpty()) {
                    setFilterUI(false, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                    setFilterUI(false, imgTickStarted, tvFilterStarted, tvStartedCount);
                    setFilterUI(false, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                    setFilterUI(false, imgTickFailed, tvFilterFailed, tvFailedCount);
                    setFilterUI(false, imgTickArrived, tvFilterArrived, tvArrivedCount);
                    setFilterUI(false, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                    setFilterUI(false, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                    rlClearStatus.setVisibility(View.GONE);
                } else {
                    for (String status : filters.getHistoryTaskStatusList()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                            case SUCCESSFUL:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                                break;
                            case FAILED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickFailed, tvFilterFailed, tvFailedCount);
                                break;
                            case CANCELED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                                break;
                            default:
                                break;
                        }
                    }
                }

            } else {
                if (filters.getHomeTaskStatusList().isEmpty()) {
                    setFilterUI(false, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                    setFilterUI(false, imgTickStarted, tvFilterStarted, tvStartedCount);
                    setFilterUI(false, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                    setFilterUI(false, imgTickFailed, tvFilterFailed, tvFailedCount);
                    setFilterUI(false, imgTickArrived, tvFilterArrived, tvArrivedCount);
                    setFilterUI(false, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                    setFilterUI(false, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                    rlClearStatus.setVisibility(View.GONE);
                } else {
                    for (String status : filters.getHomeTaskStatusList()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                            case ASSIGNED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                                break;
                            case STARTED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickStarted, tvFilterStarted, tvStartedCount);
                                break;
                            case ARRIVED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickArrived, tvFilterArrived, tvArrivedCount);
                                break;
                            case ACCEPTED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private void setSortingUI() {

        if (filters != null) {
            // Default unticks both options. Time or distance ticks one and shows the clear button.
            // Without filters both are unticked.
            switch (Constants.TaskSortingFilter.getTaskFilterByCode(filters.getTaskSorting())) {
                case DEFAULT:
                    setFilterUI(false, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(false, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.GONE);
                    break;
                case TIME:
                    setFilterUI(false, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(true, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.VISIBLE);
                    break;
                case DISTANCE:
                    setFilterUI(true, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(false, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            setFilterUI(false, imgTickDistance, tvSortingDistance, null);
            setFilterUI(false, imgSortingTime, tvSortingTime, null);
            rlClearSorting.setVisibility(View.GONE);
        }
    }

    private void setUI() {
        // Rebuilds the template rows from templateList. Each row is tagged with its template name.
        // A click finds the template with that name, ignoring case, flips isSelected, updates the
        // tick and text weight, and shows Apply. Without templates the section is hidden and the
        // empty list is stored into the filters.
        llTemplateParent.removeAllViews();
        if (templateList != null && !templateList.isEmpty()) {
            for (Template template : templateList) {
                View child = getLayoutInflater().inflate(R.layout.tkn_template_item, null);
                final TextView tv = child.findViewById(R.id.tvTemplate);
                tv.setText(template.getTemplateName());
                final ImageView imgTick = child.findViewById(R.id.imgTick);
                imgTick.setVisibility(template.getIsSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                child.setTag(template.getTemplateName());
                tv.setTextAppearance(HomeActivity.this, template.getIsSelected() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag, not the row's position, links the clicked row back to its
                        // template.
                        for (Template template : templateList) {
                            if (template.getTemplateName().equalsIgnoreCase(view.getTag().toString())) {
                                ImageView imgTick = view.findViewById(R.id.imgTick);
                                template.setIsSelected(imgTick.getVisibility() == View.VISIBLE ? 0 : 1);
                                imgTick.setVisibility(template.getIsSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                                TextView tv = view.findViewById(R.id.tvTemplate);
                                tv.setTextAppearance(HomeActivity.this, template.getIsSelected() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                                checkForClearTemplateVisibility();
                                btnApplyFilter.setVisibility(View.VISIBLE);
                                break;
                            }
                        }

                    }
                });
                llTemplateParent.addView(child);
                checkForClearTemplateVisibility();
            }
        } else {
            llTemplateBar.setVisibility(View.GONE);
            if (filters != null) {
                filters.setTemplateList(templateList);
            }
        }
    }

    private void checkForClearTemplateVisibility() {
        // Shows the clear button while at least one template is ticked.
        rlClearTemplate.setVisibility(View.GONE);
        for (Template template : templateList) {
            if (template.getIsSelected() == 1) {
                rlClearTemplate.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void toggleFilter(boolean isFilterAppiled) {

        // Switches the filter icon, in its dark or light variant by map style, and the empty
        // view's face, title and message between the filter-applied look and the normal look.
        if (appManager.getMapStyleApp(this) == 0) {
            imgFilterIcon.setImageResource(isFilterAppiled ? R.drawable.filter_applied_black : R.drawable.ic_combined_shape_black);
        } else {
            imgFilterIcon.setImageResource(isFilterAppiled ? R.drawable.filter_applied_white : R.drawable.ic_combined_shape);
        }
        imgSunFace.setBackgroundResource(isFilterAppiled ? R.drawable.ic_sad_face : R.drawable.ic_sun);
        tvAllClear.setText(Restring.getString(this, isFilterAppiled ? R.string.no_result_found : R.string.all_clear));
        String callTask;
        // English messages are built from the app's lowercased word for a task plus s_word; other
        // languages use one prepared string.
        if (isFilterAppiled) {
            if(appManager.isEnglishLanguage(this)){
                callTask = Restring.getString(this, R.string.looks_like_there_are_no) + " " + getAppManager().callTaskas(this).toLowerCase() + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_the_filters_applied);
            }
            else{
                callTask = Restring.getString(this, R.string.no_task_after_filter);
            }
        } else {
            if(appManager.isEnglishLanguage(this)){
                callTask =  Restring.getString(this, R.string.looks_like_you_have_no) + " " + getAppManager().callTaskas(this).toLowerCase() + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_this_day);
            }
            else{
                callTask =  Restring.getString(this, R.string.no_task_message);
            }

        }
        tvNoTaskMessage.setText(callTask);
    }

    public void manageNotificationBadge() {
        // Posts to the UI thread, so callers on other threads can use it. It counts the stored
        // notifications and shows the number, or hides the badge at zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int notificationSize = new NotificationOperations(HomeActivity.this).getAllNotifications().size();
                    if (notificationSize > 0) {
                        tvNotificationsCount.setText(String.format(Locale.getDefault(), "%d", notificationSize));
                        tvNotificationsCount.setVisibility(View.VISIBLE);
                    } else {
                        tvNotificationsCount.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the loaded date and fleet info into the instance state.
        outState.putString("current_date", currentDate);
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * This method switch to the next button of tutorial
     * and set the different tutorial screen step by step <br>
     * when swipe is done
     */
    private void swipeRightTutorials() {
        // Each step passes the views of the current step and of the next one to slideInLeftAnim,
        // which raises tutorialSwitch by one when done. Step 4 also raises the bottom bar by 60 dp
        // and renames Next to Done. Steps 5 and above do nothing here.
        if (tutorialSwitch == 0) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, tutorialSwitch);
        } else if (tutorialSwitch == 1) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, rlTask, imgTutorialTaskArrow, tvTutorialTaskDetail, tutorialSwitch);
        } else if (tutorialSwitch == 2) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialTaskArrow, rlTask, tvTutorialTaskDetail, imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, tutorialSwitch);
        } else if (tutorialSwitch == 3) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, tutorialSwitch);
        } else if (tutorialSwitch == 4) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, Utils.dpToPx(this, 60));
            rlBottomTutorial.setLayoutParams(relativeParams);
            this.slideInLeftAnim(imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, imgTutorialNewTaskArrow, btnTutorialNewOrder, tvTutorialNewTask, tutorialSwitch);
            tvTutorialsNext.setText(Restring.getString(this, R.string.done_text));
        }

    }

    /**
     * This method switch to the previous button of tutorial
     * and set the different tutorial screen step by step <br>
     * when swipe is done
     */
    private void swipeLeftTutorials() {
        // Mirror of swipeRightTutorials through slideInRightAnim, which lowers tutorialSwitch by
        // one. Leaving step 5 resets the bottom bar margin and the Next label. Nothing happens at
        // step 0.
        if (tutorialSwitch == 5) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, 0);
            tvTutorialsNext.setText(Restring.getString(this, R.string.next_text));
            this.slideInRightAnim(imgTutorialNewTaskArrow, btnTutorialNewOrder, tvTutorialNewTask, imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, tutorialSwitch);
            rlBottomTutorial.setLayoutParams(relativeParams);
        } else if (tutorialSwitch == 4) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, tutorialSwitch);
        } else if (tutorialSwitch == 3) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, rlTask, imgTutorialTaskArrow, tvTutorialTaskDetail, tutorialSwitch);
        } else if (tutorialSwitch == 2) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialTaskArrow, rlTask, tvTutorialTaskDetail, imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, tutorialSwitch);
        } else if (tutorialSwitch == 1) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, tutorialSwitch);
        }

    }

    /**
     * this method set the tutorial screen to the start
     * and set the visibility of the screen
     */
    private void startTutorial() {
        // Hides every tutorial piece, then plays the backward transition from step 1's views to
        // step 0's, so the menu step appears first and tutorialSwitch ends at 0. fadeOutAnim with
        // value 1 shows the overlay when its fade ends.
        createTaskFAB.hide();
        setTutorialTask();
        fadeOutAnim(imgTutorialFilterArrow, 0);
        fadeOutAnim(imgTutorialNewTaskArrow, 1);
        Utils.setVisibility(View.GONE, imgTutorialSlideArrow, imgTutorialCalenderArrow, imgTutorialTaskArrow,
                imgTutorialFilter, rlTask, llTutorialSlide, tvDateTutorials, tvTutorialFilter, tvTutorialCalender, tvTutorialSwipe, tvTutorialTaskDetail,
                imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu,
                btnTutorialNewOrder, tvTutorialNewTask, imgTutorialNewTaskArrow, imgTutorialFilterArrow);
        // Set to 1 so that slideInRightAnim, which moves back by one, lands on 0.
        tutorialSwitch = 1;
        this.setTutorialImageAnimation();
        this.stopTutorialTouchListener();
        this.slideInRightAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender,
                imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, tutorialSwitch);
    }

    /**
     * this method skip the tutorial screen in any case
     * and set the visibility of the screen
     */
    private void skipTutorial() {
        // Stops the arrow animations, hides every piece including the overlay itself, and resets
        // the bottom bar, the Next label and the indicator to 0, so the next start begins cleanly.
        if (!isHistoryScreen) {
            createTaskFAB.show();
        }
        this.clearTutorialImageAnimation();
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, 0);
        fadeOutAnim(imgTutorialFilterArrow, 0);
        fadeOutAnim(imgTutorialNewTaskArrow, 0);
        manageTutorialUi(0);
        fadeOutAnim(imgTutorialMenu, 0);
        fadeOutAnim(imgTutorialMenuArrow, 0);
        fadeOutAnim(tvTutorialMenu, 0);
        tvTutorialsNext.setText(Restring.getString(this, R.string.next_text));
        Utils.setVisibility(View.GONE, imgTutorialSlideArrow, imgTutorialCalenderArrow, imgTutorialTaskArrow,
                btnTutorialNewOrder, tvTutorialNewTask, imgTutorialFilterArrow, imgTutorialNewTaskArrow,
                imgTutorialFilter, rlTask, llTutorialSlide, tvDateTutorials, tvTutorialFilter,
                tvTutorialSwipe, tvTutorialCalender, tvTutorialTaskDetail, rlTutorialParent);
    }

    /**
     * this method set all the indicators of the tutorial screen
     * when the swipe is done
     */
    private void manageTutorialUi(int position) {
        // position must be below the number of indicator dots. Example: position 2 outlines every
        // dot and fills the third.
        int childCount = llIndicators.getChildCount();
        tutorialSwitch = position;
        for (int i = 0; i < childCount; i++) {
            View view = llIndicators.getChildAt(i);
            view.setBackgroundResource(R.drawable.switcher);
        }
        View view = llIndicators.getChildAt(position);
        view.setBackgroundResource(R.drawable.switcher_filled);
    }

    /**
     * this method animate the tutorial screen
     * when the right swipe is done
     */
    private void slideInLeftAnim(final View previousArrowImage, final View previousTopMenu, final View previousText,
                                 final View nextArrowImage, final View nextTopMenu, final View nextText, final int position) {
        // Forward transition chain. The old top view fades while its arrow fades too, and the old
        // text slides out to the left. Then the new arrow and top view fade in, and the new text
        // slides in from the left. The indicator advances when the new arrow's fade ends, and
        // input is reattached only when the whole chain finishes.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousArrowImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).duration(100).playOn(previousArrowImage);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                previousTopMenu.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideOutLeft).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousText.setVisibility(View.GONE);
                        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        nextTopMenu.setVisibility(View.VISIBLE);
                                        nextArrowImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        YoYo.with(Techniques.SlideInLeft).withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                nextText.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                startTutorialTouchListener();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {
                                            }
                                        }).duration(500).playOn(nextText);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).duration(100).playOn(nextTopMenu);
                                // The step counter changes here, before the new text has finished
                                // sliding in; input is still detached until then.
                                manageTutorialUi(position + 1);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).duration(100).playOn(nextArrowImage);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(500).playOn(previousText);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(100).playOn(previousTopMenu);

    }

    /**
     * this method animate the tutorial screen
     * when the left swipe is done
     */
    private void slideInRightAnim(final View previousArrowImage, final View previousTopMenu, final View previousText,
                                  final View nextArrowImage, final View nextTopMenu, final View nextText, final int position) {
        // Backward transition chain. The old arrow and top view fade, and the old text slides out
        // to the right. Then the new arrow and top view fade in, and the new text slides in from
        // the right. The indicator moves back and input is reattached at the very end.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Leaving the last step makes the new-order button and its arrow INVISIBLE
                        // rather than GONE, so they keep their place in the layout.
                        if (previousArrowImage == imgTutorialNewTaskArrow)
                            previousTopMenu.setVisibility(View.INVISIBLE);
                        else
                            previousTopMenu.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).duration(100).playOn(previousTopMenu);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (previousArrowImage == imgTutorialNewTaskArrow)
                    previousArrowImage.setVisibility(View.INVISIBLE);
                else
                    previousArrowImage.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideOutRight).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousText.setVisibility(View.GONE);
                        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        nextTopMenu.setVisibility(View.VISIBLE);
                                        nextArrowImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).duration(100).playOn(nextTopMenu);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                YoYo.with(Techniques.SlideInRight).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        nextText.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        startTutorialTouchListener();
                                        manageTutorialUi(position - 1);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).duration(500).playOn(nextText);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).duration(100).playOn(nextArrowImage);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(500).playOn(previousText);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(100).playOn(previousArrowImage);
    }

    /**
     * this method animate the any view when fading out
     */
    private void fadeOutAnim(final View view, final int value) {
        // Hides the view at once, so the 5 ms fade is little more than a delay. A value of 1 makes
        // the tutorial overlay visible when the fade ends; other values only hide the view.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (value == 1) {
                    rlTutorialParent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(5).playOn(view);
    }

    /**
     * this method fetch the travelled path for a particular date,
     * today when no date is given
     */
    private void getPathFromServer(String selectedDate) {
        // Also moves currentDate to this date and updates the header, so later reloads use the
        // summary's day.
        currentDate = selectedDate != null ? selectedDate : DateUtils.getInstance().getTodaysDate().split(" ")[0];
        setDateText(currentDate);
        Log.e("getPathFromServer: ", currentDate);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", currentDate)
                .add("fleet_id", Dependencies.getFleetId(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes()).build();
        // The summary's own spinner shows until either callback hides it.
        pbTravelSummary.setVisibility(View.VISIBLE);
        RestClient.getApiInterface(this).
                getPathForDate(commonParams.getMap()).
                enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        PathHistoryData pathHistoryData = commonResponse.toResponseModel(PathHistoryData.class);
                        updatePathHistory(pathHistoryData);
                        // The location FAB is raised to 170 dp above the summary panel, and shown
                        // only when the side menu and filter panel are closed.
                        locationFabParams.setMargins(Utils.dpToPx(HomeActivity.this, 28), 0, 0, Utils.dpToPx(HomeActivity.this, 170));
                        fabCurrentLocation.setLayoutParams(locationFabParams);
                        if (ViewUtils.isGone(layoutSideMenu) && ViewUtils.isGone(llFilter))
                            fabCurrentLocation.show();
                        pbTravelSummary.setVisibility(View.INVISIBLE);
                        tvDistanceLabel.setText(pathHistoryData.getDistanceUnit(HomeActivity.this));
                    }

                    @Override
                    public void failure(APIError error) {
                        pbTravelSummary.setVisibility(View.INVISIBLE);
                    }
                });

    }

    /**
     * this method animate an integer value showing on textview
     */
    private void animateTextView(int initialValue, int finalValue, final TextView textView) {
        // Counts an integer up or down to finalValue over 1.5 s.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * this method animate a decimal value showing on textview
     */
    private void animateTextView(float initialValue, float finalValue, final TextView textView) {
        // Counts a decimal value over 1.5 s, shown with one decimal place in the default locale.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format(Locale.getDefault(), "%.1f", animation.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    private void updatePathHistory(PathHistoryData pathHistory) {
        // Clears the whole map, task markers included, and counts distance, hours and completed
        // tasks up from zero. It then draws the path as a 10 px light blue geodesic line and fits
        // the camera to it with 40 dp padding.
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
                    // Points at exactly 0,0 are skipped.
                    if (path.getLat() == 0 && path.getLng() == 0) {
                    } else {
                        LatLng latLng = new LatLng(path.getLat(), path.getLng());
                        builder.include(latLng);
                        polylineOptions.add(latLng);
                    }
                }
                // With no point left, neither the line nor the camera move happens, so
                // LatLngBounds.Builder.build is never called with no points.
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

    private void filterTaskBySorting(ArrayList<Task> filteredTaskList) {
        // Last filter step. DEFAULT regroups the list into chains. TIME and DISTANCE sort lists of
        // two or more tasks and mark the filter icon as applied. Lists of zero or one task are
        // rendered as they are.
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

    private void sortTasksAccordingToDistance(ArrayList<Task> tasksList) {
        // Selection sort by straight-line distance from the last saved location. Each pass moves
        // the nearest remaining task into the result, and ties go to the later task because of <=.
        // Example: distances 300, 100, 200 give the order 100, 200, 300. Completed tasks then go
        // to the end.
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
        // The size check lags one pass, so the last remaining task is moved too and no task is
        // lost.
        while (currentSourceLength > 1) {
            leastDistance = -1;
            toBeInserted = null;
            currentSourceLength = sourceTasks.size();
            for (position = 0; position < currentSourceLength; position++) {
                task = sourceTasks.get(position);
                taskLocation = LocationUtils.toLocation(task.getLatLng());
                // Distances are truncated to whole metres before comparing.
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

    private void sortTasksAccordingToTime(ArrayList<Task> tasksList) {
        // Sorts in place by parsed task time, using the app's date-time format with English month
        // names. A pair that fails to parse counts as equal. Completed tasks then go to the end.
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
        stackDownCompletedTasksIn(tasksList);
        renderUI(tasksList);
    }

    public Filters getFilter() {
        // Saved filters, null until initData loads them.
        return filters;
    }

    /**
     * Offline, only a snackbar is shown and nothing is launched. OPEN_ADD_TASK_ACTIVITY is the
     * request code the activity result comes back with.
     */
    private void startCreateTaskActivity() {
        // Offline, only a snackbar is shown.
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        AppManager.getInstance().logFirebaseEvent("hamburger_create_new_task");
        Transition.transitForResult(this, CreateTaskActivity.class, Codes.Request.OPEN_ADD_TASK_ACTIVITY, bundle);
    }

    private void getSupportEmail() {
        // White-label builds mail the bundled address. Others ask the server and use its address
        // when present, falling back to the bundled one when it is empty or the request fails.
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

    private void updateOnDemandTasks() {
        // For on-demand fleets on duty, starts the next task automatically when no task of the day
        // is started or arrived. It takes the first listed task whose next step is start, that is
        // not a taxi task and that has no before-start custom field. Nothing is started
        // automatically when the fleet's OTP check is set for the started status.
        if (getFleetInfo() != null && getFleetInfo().isOnDemand()) {
            if (tasksAdapter == null || Utils.isEmpty(tasksAdapter.getTasksList())) {
                return;
            }
            final ArrayList<Task> taskList = tasksAdapter.getTasksList();
            Log.e(TAG, "On Runnable Called");
            // An off-duty agent never gets tasks started for them.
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
                        // Tasks that need input or a different flow before starting are passed
                        // over.
                        if (!mTask.isNextStatusIsStart()
                                || mTask.isTaxiTask() || fleetInfo.getVerify_otp_before_job_status() == Constants.TaskStatus.STARTED.value
                                || isBeforeStartEnable(mTask)) {
                            continue;
                        }
                        // Only one task is started per call.
                        changeTaskStatus(mTask, taskList.indexOf(mTask), taskList);
                        break;
                    }
                }
            }
        }
    }

    private boolean isBeforeStartEnable(Task mTask) {
        // True when any custom field of the task is marked as before start.
        if (mTask.hasCustomFields()) {
            for (int i = 0; i < mTask.getFields().getCustom_field().size(); i++) {
                if (mTask.getFields().getCustom_field().get(i).isBeforeStart()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void changeTaskStatus(Task mTask, int mTaskPosition, ArrayList<Task> tasksList) {
        // Starts the task optimistically. It sets the task to started, writes Realm, replaces it
        // in the master list and the given list, and redraws. It then either queues the change for
        // offline sync or calls changeJobStatus. A server failure outside caching puts the
        // previous status back in the same way.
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
        // Offline with caching, the change waits in the pending queue and no request is sent.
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

    public void setTimeSortedTasksList(ArrayList<Task> timeSortedTasksList) {
        this.timeSortedTasksList = timeSortedTasksList;
        if (filters != null) {
            performSearch(filters.getKeyword());
        } else {
            renderUI(timeSortedTasksList);
        }
    }

    private boolean isTaskCachingRequired(int intendedStatus, Task mTask) {
        // When caching applies, writes the task to Realm and queues the status change as a pending
        // action for the next sync. The true result tells the caller to skip the network call.
        if (getAppManager().isCachingRequired(this)) {
            RealmOperations.updateRealmDatabase(this, mTask);
            RealmOperations.insertPendingAction(this, mTask.getJob_id(), intendedStatus, "");
            return true;
        }
        return false;
    }

    private void updateLatestData() {
        // Flattens the routed groups first, then the ordinary groups, into one list and regroups
        // it into chains; fullDayTaskData must be set.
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

    private ArrayList<Task> getLinkTaskStatus(ArrayList<Task> allTaskList) {
        // Orders tasks into linked chains and tags each task with its place in one. Routed tasks
        // form one chain at the front. The rest are grouped by pickup-delivery relationship,
        // ignoring case, in order of first appearance, and each group is time-sorted for
        // sequential fleets. Example: chains [A] and [B, C, D] give A ONLY_TASK, B FIRST_TASK, C
        // NONE and D LAST_TASK. The argument list is emptied in the process.
        if (allTaskList == null || allTaskList.isEmpty()) return allTaskList;
        // With an active-task fleet on the home screen, completed tasks are dropped before
        // grouping.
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
            for (Task conctedTask : routedTaskList) {
                for (int i = 0; i < allTaskList.size(); i++) {
                    if (conctedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                        allTaskList.remove(i);
                        break;
                    }
                }
            }
        }
        while (!allTaskList.isEmpty()) {
            // Pick first task
            String relationship = allTaskList.get(0).getPickupDeliveryRelationship();
            // The group always holds at least the first task, which matches its own relationship,
            // so each pass shrinks the list.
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
        // Sequential fleets work through each chain in a fixed order: pickups, then deliveries,
        // each by time.
        if (getFleetInfo().isSequentialTask()) {
            for (int i = 0; i < taskList.size(); i++) {
                taskList.set(i, getTimeSortedJobList(taskList.get(i)));
            }
        }
        if(!routedTaskList.isEmpty()){
            // Routed tasks always lead the day, ahead of the grouped chains.
            taskList.add(0, routedTaskList);
        }
        for (List<Task> tasks : taskList) {
            for (int i = 0; i < tasks.size(); i++) {
                Task mTask = tasks.get(i);
                // A chain of one is tagged ONLY_TASK, which setTutorialTask and the list use to
                // drop the connecting line.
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

    private ArrayList<Task> getTimeSortedJobList(List<Task> taskList) {
        // Within one chain, non-delivery tasks come first and deliveries last, each part sorted by
        // parsed time. Example: a delivery at 9:00 and pickups at 10:00 and 8:00 give pickup 8:00,
        // pickup 10:00, delivery 9:00. Pairs that fail to parse count as equal.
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

    private FleetInfo getFleetInfo() {
        // Falls back to AppManager's copy and keeps it in the field.
        if (fleetInfo == null) {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        return fleetInfo;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A pending camera start from an earlier toggle is cancelled first.
        if (cameraHandler != null && cameraRunnable != null) {
            cameraHandler.removeCallbacks(cameraRunnable);
        }

        if (fleetInfo == null) {
            fleetInfo = getFleetInfo();
        }

        if (fleetInfo != null && fleetInfo.isFaceAuthenticationEnabled()) {
            if (AppManager.getInstance().getFleetStatus(this) == isChecked) return;
            vFleetStatus.setEnabled(false);
            switchFleetStatus.setEnabled(false);
            switchFleetStatusNoTask.setEnabled(false);

            if (isChecked) {
                if (!fleetInfo.isFaceProfileImageAvailable()) {
                    profileImageError();
                    vFleetStatus.setChecked(false);
                    vFleetStatus.setEnabled(true);
                    switchFleetStatus.setChecked(false);
                    switchFleetStatus.setEnabled(true);
                    switchFleetStatusNoTask.setChecked(false);
                    switchFleetStatusNoTask.setEnabled(true);
                    return;
                }
                Utils.snackBar(this, getString(R.string.redirecting_to_camera), 1);
                // The capture result comes back under 301, where compressAndSaveImageBitmap
                // handles it.
                imageUtils.cameraRequestCode = 301;
                // open the camera for face authentication after a short delay
                cameraRunnable = new Runnable() {
                    @Override
                    public void run() {
                        imageUtils.startCamera();
                    }
                };
                cameraHandler.postDelayed(cameraRunnable, 1000);
            } else {
                toggleFleetStatus(false);
            }
            vFleetStatus.setEnabled(true);
            switchFleetStatus.setEnabled(true);
            switchFleetStatusNoTask.setEnabled(true);
        } else {
            toggleFleetStatus(isChecked);
        }
    }

    private void showLocationSnackbar() {
        // Indefinite snackbar shown while waiting for a location update, and an already visible
        // one is kept. dismissSnackbar removes it when the duty request ends and in onPause.
        if (snackbar != null && snackbar.isShown()) return;
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.waiting_for_locations_text, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        snackbarText.setMaxLines(3);
        snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbarText.setTextAppearance(this, R.style.CustomTextAppearance_Light);
        snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color_success));
        snackbar.show();
    }

    private void dismissSnackbar() {
        if (snackbar != null) snackbar.dismiss();
    }

    private void onLoginAsSDK() {
        // Reuses saved login data without a request. Otherwise it logs in with the stored access
        // token and device details, and isLoginInProgress holds onResume off until initData. A
        // failed login leaves through onBackPressed.
        if (Dependencies.getLoginData(this) != null) {
            LoginData loginData = Dependencies.getLoginData(this);
            successLoginData(loginData);
        } else {
            isLoginInProgress = true;

            CommonParams commonParams = new CommonParams.Builder()
                    .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("latitude", LocationUtils.getLastLatLng(this).latitude)
                    .add("longitude", LocationUtils.getLastLatLng(this).longitude)
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("device_os", Dependencies.getDeviceOSVersion())
                    .add("device_desc", Dependencies.getDeviceName())
                    .add("imei_number", Dependencies.getDeviceId(this))
                    .add("store_version", Dependencies.getAppVersionName(this))
                    .add("bat_lvl", Utils.getBatteryLevel(this))
                    .add("version", "v2")
                    .add("apk_validation", 1)
                    .build();

            RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                @Override
                protected void success(CommonResponse commonResponse) {
                    final LoginData result = commonResponse.toResponseModel(LoginData.class);
                    successLoginData(result);
                }

                @Override
                protected void failure(APIError error) {
                    onBackPressed();
                }
            });
        }
    }

    // process login data from local or server
    private void successLoginData(LoginData result) {
        Dependencies.saveLoginData(this, result);
        // time elapsed since the last language update
        long lastLanguageUpdateTime = Dependencies.getLastLanguageUpdateTime(this);
        long mSeconds = System.currentTimeMillis() - lastLanguageUpdateTime;
        // get action types
        ArrayList<RuleDefinition> ruleDefinition = result.getFleetInfo().get(0).getFleet_actions();
        // Indexes the first fleet's actions by action type, where a repeated type keeps the last
        // entry. The map is saved even when it is empty.
        HashMap<Integer, RuleDefinition> hashMap = new HashMap<>();
        RuleDefinationLocal ruleDefinationLocal = new RuleDefinationLocal();
        if (ruleDefinition != null) {
            for (int index = 0; index < ruleDefinition.size(); index++) {
                hashMap.put(ruleDefinition.get(index).getActionType(), ruleDefinition.get(index));
            }
            ruleDefinationLocal.setMapActionType(hashMap);
        }
        if (ruleDefinationLocal != null && ruleDefinationLocal.getMapActionType() != null && ruleDefinationLocal.getMapActionType().size() > 0) {
            Dependencies.saveActionType(this, ruleDefinationLocal);
        } else {
            Dependencies.saveActionType(this, ruleDefinationLocal);
        }
        onLoginSuccess(result);
    }

    private void setTranslation(final String languageCode) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_type", 0)
                .add("offering", 1)
                .add("lang", languageCode)
                .build();

        RestClient.getApiInterface(this).getTranslations(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                obvalin.model.Translation languageResponse = commonResponse.toResponseModel(Translation.class);
                AppManager.getInstance().setLanguageStrings(HomeActivity.this, languageResponse, languageCode);
                Dependencies.setLastLanguageUpdateTime(HomeActivity.this, System.currentTimeMillis());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    // Stores the logged in fleet's data and settings, then initializes the screen data
    private void onLoginSuccess(LoginData loginData) {
        final AppManager appManager = AppManager.getInstance();
        // Marked logged in before the data is read, so it is set even if parsing below fails.
        appManager.setLoggedIn(this, true);
        try {
            final FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();
            // A popup without a title is treated as no popup.
            if (popup.getTitle() == null) popup = null;

            // Without an access token the method stops before initData, so the screen is never
            // wired.
            if (fleetInfo.getAccess_token() == null) return;

            // The id, token and fleet info are saved first, since every later request reads the
            // token through Dependencies.
            Dependencies.saveFleetId(this, fleetInfo.getFleet_id());
            Dependencies.saveAccessToken(this, fleetInfo.getAccess_token());
            AppManager.getInstance().setFleetInfo(fleetInfo);
            Dependencies.saveFleetInfo(this, fleetInfo);

            // set location mode for loggedin fleet
            appManager.setLocationMode(this, fleetInfo.getLocationModeType());

            // Routing, invoicing, caching and UDP modes are stored from the fleet's flags.
            appManager.setRouting(this, fleetInfo.getRoutingStatus() == 1);
            appManager.setInvoicingModule(this, fleetInfo.getInvoicingModuleStatus() == 1);
            appManager.setCaching(this, fleetInfo.getApp_caching() == 1);
            appManager.setUdpMode(this, fleetInfo.isUdpEnable());
            // An agent on duty (as the host's trigger leaves him) starts tracking here.
            if (appManager.getFleetStatus(this)) appManager.setFleetStatus(this, true);

            final Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            bundle.putInt("button_type", 0);
            bundle.putBoolean("is_login_sdk_success", true);
            bundle.putBoolean("is_first_time_home_open", true);

            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    @Override
    public void onDateSelected(String date) {
    }

    // fetch new tasks and update the new order button
    private void updateNewTaskCount() {
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this));
        if (Utils.hasData(channelId)) {
            commonParams.add("android_channel_id", channelId);
            Toaster.info("Channel ID :: " + channelId);
        }

        RestClient.getApiInterface(this).getNewTasks(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            protected void success(CommonResponse commonResponse) {
                final NewTaskData newTaskData = commonResponse.toResponseModel(NewTaskData.class);
                String buttonText;
                if (Utils.hasData(newTaskData.getNewTasks())) {
                    // In English, one new task reads the one_new string plus the task word;
                    // otherwise one prepared string is used. For n tasks it reads n and a space,
                    // then new_text, the task word and s_word in English, or new_tasks otherwise.
                    buttonText = ((newTaskData.getNewTasks().size() == 1)
                            ? (getAppManager().isEnglishLanguage(HomeActivity.this))
                            ? Restring.getString(HomeActivity.this, R.string.one_new) + " " + getAppManager().callTaskas(HomeActivity.this)
                            : Restring.getString(HomeActivity.this, R.string.one_new_task_text)
                            : (newTaskData.getNewTasks().size()) + " " + ((getAppManager().isEnglishLanguage(HomeActivity.this)) ? Restring.getString(HomeActivity.this, R.string.new_text) + " " + getAppManager().callTaskas(HomeActivity.this) + Restring.getString(HomeActivity.this, R.string.s_word) : Restring.getString(HomeActivity.this, R.string.new_tasks)));
                    buttonNewOrder.setText(buttonText);
                    buttonNewOrder.setVisibility(View.VISIBLE);
                    buttonNewOrder.setEnabled(true);
                } else {
                    buttonNewOrder.setVisibility(View.GONE);
                    buttonNewOrder.setEnabled(false);
                }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);

            }

            @Override
            protected void failure(APIError error) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
                buttonNewOrder.setVisibility(View.GONE);
                buttonNewOrder.setEnabled(false);
            }
        });
    }

    private void initData() {
        // Builds the screen for the current mode. It runs after login, directly for history, on
        // each tab switch and after the notifications result, so all setup and listener wiring
        // repeats each time. It resolves fleetInfo, intent extra first, and sets mode-dependent
        // texts and rows. It wires the sheet, swipe refresh, FABs, shimmer and clicks, and loads
        // the map, filters, templates and calendar. It then loads tasks with openNewTasksActivity
        // true and finally calls onResume.
        appManager = getAppManager();
        isMapStyleChanged = 0;
        imageUtils = new ImageUtils(HomeActivity.this);
        try {
            Bundle bundle = getIntent().getExtras();
             // With no extras this throws, and the catch falls back to AppManager's fleet info,
             // the same as an absent extra.
             FleetInfo extraFleetInfo = bundle.getParcelable(FleetInfo.class.getName());
             if (extraFleetInfo != null) {
                 fleetInfo = extraFleetInfo;
                 appManager.setFleetInfo(fleetInfo);
             } else if (fleetInfo == null) {
                 fleetInfo = appManager.getFleetInfo();
             }
        } catch (Exception e) {
            if (fleetInfo == null) {
                fleetInfo = appManager.getFleetInfo();
            }
        }


        TextView tvTasksLabel = (TextView) findViewById(R.id.tvTasksLabel);
        LinearLayout llDynamicMenuOptions = (LinearLayout) findViewById(R.id.llDynamicMenuOptions);
        TextView tvTasksCompleted = (TextView) findViewById(R.id.tvTasksCompleted);
        String task;
        if (appManager.isEnglishLanguage(HomeActivity.this)) {
            task = getAppManager().callTaskas(this) + Restring.getString(this, R.string.s_word) + " " + Restring.getString(this, R.string.completed);
        } else {
            task = Restring.getString(this, R.string.task_completed);
        }
        tvTasksCompleted.setText(task);
        if (appManager.isEnglishLanguage(HomeActivity.this)) {
            task = getAppManager().callTaskas(this) + Restring.getString(this, R.string.s_word);
        } else {
            task = Restring.getString(this, R.string.tasks);
        }
        tvTasksLabel.setText(task);
        TextView tvFuguChat = (TextView) findViewById(R.id.tvFuguChat);
        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.you_can_get_your) + "\n"
                    + Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(appManager.getLanguage(this)))
                    + " " + Restring.getString(this, R.string.from_here);
        } else {
            task = Restring.getString(this, R.string.tutorial_new_task);
        }
        tvTutorialNewTask.setText(task);


        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.one_new) + " " + getAppManager().callTaskas(this);
        } else {
            task = Restring.getString(this, R.string.one_new_task_text);
        }
        btnTutorialNewOrder.setText(task);


        if (ViewUtils.isRTL(HomeActivity.this)) {
            imgTutorialFilterArrow.setImageResource(R.mipmap.ic_tkn_left_arrow_tutorial);
            imgTutorialMenuArrow.setImageResource(R.mipmap.ic_tkn_right_arrow);
        }

        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.you_can_filter_your) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                    + Restring.getString(this, R.string.s_word) + " " + Restring.getString(this, R.string.from_here);
        } else {
            task = Restring.getString(this, R.string.tutorial_message_filter);
        }
        tvTutorialFilter.setText(task);


        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.you_can_swipe_down_the)
                    + " " + getAppManager().callTaskas(HomeActivity.this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(HomeActivity.this)))
                    + Restring.getString(this, R.string.s_word) + " " + Restring.getString(this, R.string.lists_from_here_to_see_a_bigger_map);
        } else {
            task = Restring.getString(this, R.string.tutorial_message_swipe_down);
        }
        tvTutorialSwipe.setText(task);


        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.to_see_the_details_of_a) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                    + "," + "\n" + Restring.getString(this, R.string.simply_tap_on_it);
        } else {
            task = Restring.getString(this, R.string.tutorial_Task_details);
        }
        tvTutorialTaskDetail.setText(task);

        createTaskLL = (LinearLayout) findViewById(R.id.createTaskLL);
        createTaskFAB = (FloatingActionButton) findViewById(R.id.createTaskFAB);
        createTaskFAB.setContentDescription(task);

        LinearLayout llHistory = (LinearLayout) findViewById(R.id.llHistory);
        // The history entry is offered only to fleets that show active tasks.
        llHistory.setVisibility(fleetInfo != null && fleetInfo.isActiveTask() ? View.VISIBLE : View.GONE);

        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.looks_like_you_have_no) + " " + getAppManager().callTaskas(this).toLowerCase()
                    + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_this_day);
        } else {
            task = Restring.getString(this, R.string.no_task_message);
        }
        tvNoTaskMessage.setText(task);

        View llAgentWallet = findViewById(R.id.llAgentWallet);
        llAgentWallet.setVisibility(fleetInfo != null && fleetInfo.isFleetWalletEnable() ? View.VISIBLE : View.GONE);
        // Names the wallet after the fleet's own word for an agent when fleet info exists.
        tvAgentWallet.setText(fleetInfo != null ? fleetInfo.getCallFleetAs(this) + " " + Restring.getString(this, R.string.wallet) : Restring.getString(this, R.string.agent_wallet));

        TextView tvFilterTaskBy = (TextView) findViewById(R.id.tvFilterTaskBy);
        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.filter_text) + " " + getAppManager().callTaskas(this).toUpperCase() + " " + Restring.getString(this, R.string.by_text);
        } else {
            task = Restring.getString(this, R.string.filter_task_by);
        }
        tvFilterTaskBy.setText(task);

        manageNotificationBadge();

        TextView tvSupport;
        LinearLayout llEarnings;
        Button btnScanTasks;
        LinearLayout llSortingBar;
        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        if (Config.isWhiteLabel) {
            ImageView imgInAppLogo = (ImageView) findViewById(R.id.imgInAppLogo);
            imgInAppLogo.setVisibility(View.GONE);
            TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
            tvAppName.setVisibility(View.VISIBLE);
        }

        TextView tvTutorial;
        RelativeLayout llFuguChat;
        tvTutorial = (TextView) findViewById(R.id.tvTutorialSideMenu);
        tvSupport = (TextView) findViewById(R.id.tvSupport);
        llEarnings = (LinearLayout) findViewById(R.id.llEarnings);
        llFuguChat = (RelativeLayout) findViewById(R.id.llFuguChat);
        btnCreateTaskSideMenu = (Button) findViewById(R.id.btnCreateTaskSideMenu);
        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.create_task) + " "  + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)));
        } else {
            task = Restring.getString(this, R.string.create_task_text);
        }
        btnCreateTaskSideMenu.setText(task);

        btnScanTasks = (Button) findViewById(R.id.btnScanTasks);
        setAccessControl();
        // Scan, earnings and free-lancer entries are only ever turned on here, never hidden again.
        if (fleetInfo != null && fleetInfo.isScanTaskEnable()) {
            btnScanTasks.setVisibility(View.VISIBLE);
        }
        if (fleetInfo != null && fleetInfo.isEarningsEnable()) {
            llEarnings.setVisibility(View.VISIBLE);
        }

        if (fleetInfo != null && fleetInfo.isFreelancerEnable() && fleetInfo.showFreelancerTask()) {
            llAvailableSideMenu.setVisibility(View.VISIBLE);
        }
        llFuguChat.setVisibility(View.GONE);
        tvFuguChatCount.setVisibility(View.GONE);

        updateFuguCount();

        // The duty switch listeners are attached after their state is known, so setting up the
        // screen does not toggle duty.
        switchFleetStatus.setOnCheckedChangeListener(this);
        switchFleetStatusNoTask.setOnCheckedChangeListener(this);
        progressBar.setVisibility(View.INVISIBLE);


        LinearLayout llFilterIcon;
        LinearLayout llStatusBar;
        LinearLayout llSortingTime;
        LinearLayout llSortingDistance;
        llFilterIcon = (LinearLayout) findViewById(R.id.llFilterIcon);
        imgFilterIcon = (ImageView) findViewById(R.id.imgFilterIcon);

        LinearLayout llCloseFilters = (LinearLayout) findViewById(R.id.llCloseFilters);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-blank keyword shows its clear button and Apply; clearing the text lets
                // setApplyButtonVisibility decide.
                if (s.toString().trim().length() > 0) {
                    rlClearKeyword.setVisibility(View.VISIBLE);
                    btnApplyFilter.setVisibility(View.VISIBLE);
                } else {
                    rlClearKeyword.setVisibility(View.GONE);
                    setApplyButtonVisibility();
                }
            }
        });
        llStatusBar = (LinearLayout) findViewById(R.id.llStatusBar);
        llSortingBar = (LinearLayout) findViewById(R.id.llSortingBar);
        llSortingTime = (LinearLayout) findViewById(R.id.rlSortingTime);
        llSortingDistance = (LinearLayout) findViewById(R.id.rlSortingDistance);


        RelativeLayout rlFilterAssigned = (RelativeLayout) findViewById(R.id.rlFilterAssign);
        // Every status row starts unticked; setStatusUI later ticks the saved ones.
        setFilterUI(false, imgTickAssign, tvFilterAssigned, tvAssignedCount);

        RelativeLayout rlFilterAccepted = (RelativeLayout) findViewById(R.id.rlFilterAccepted);
        setFilterUI(false, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);

        RelativeLayout rlFilterStarted = (RelativeLayout) findViewById(R.id.rlFilterStarted);
        setFilterUI(false, imgTickStarted, tvFilterStarted, tvStartedCount);

        RelativeLayout rlFilterArrived = (RelativeLayout) findViewById(R.id.rlFilterArrived);
        setFilterUI(false, imgTickArrived, tvFilterArrived, tvArrivedCount);

        RelativeLayout rlFilterSuccessful = (RelativeLayout) findViewById(R.id.rlFilterSuccessful);
        setFilterUI(false, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);

        RelativeLayout rlFilterFailed = (RelativeLayout) findViewById(R.id.rlFilterFailed);
        setFilterUI(false, imgTickFailed, tvFilterFailed, tvFailedCount);

        RelativeLayout rlFilterCancelled = (RelativeLayout) findViewById(R.id.rlFilterCancelled);
        setFilterUI(false, imgTickCancelled, tvFilterCancelled, tvCancelledCount);




        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        // The sheet behaviour belongs to the grandparent frame of rlSlide. Its peek height also
        // works as a state marker elsewhere: 30 dp while the side menu, a child screen or the
        // travel summary is up, 110 or 160 dp otherwise.
        FrameLayout parentThatHasBottomSheetBehavior = (FrameLayout) rlSlide.getParent().getParent();
        mBottomSheetBehavior = BottomSheetBehavior.from(parentThatHasBottomSheetBehavior);
        LinearLayout llToday;
        int height;
        TextView tvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
        tvTodayDate.setText(DateUtils.getInstance().getTodaysDate("dd", Dependencies.getLocale(this)));
        llToday = (LinearLayout) findViewById(R.id.llToday);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    changeRecyclerViewHeight(newState);
                    setUI(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // The arrow flips with the drag: offset 0 (collapsed) gives 0 degrees, and
                    // offset 1 (expanded) gives -180, which looks the same as 180.
                    imgSlide.setRotationX(-slideOffset * 180);
                }
            });
        }

        // Within the refresh interval only the new task count is refreshed, outside the history screen
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Both swipe layouts share this logic. Example: a pull 4000 ms after the last full
            // reload only refreshes the new-task count, while one after 7000 ms reloads the day.
            if (!isRefreshing) {
                channelId = "home_refresh_swipe";
                long timeDuration = System.currentTimeMillis() - lastSwipeRefreshTime;
                if (timeDuration > SWIPE_TASK_REFRESH_INTERVAL || isHistoryScreen) {
                    lastSwipeRefreshTime = System.currentTimeMillis();
                    isPullToRefreshing = true;
                    loadTasksFor(selectedDate, true, false);
                } else {
                    updateNewTaskCount();
                }
            }
        });

        swipeRefreshNoTask.setOnRefreshListener(() -> {
            if (!isRefreshing) {
                channelId = "home_refresh_swipe";
                long timeDuration = System.currentTimeMillis() - lastSwipeRefreshTime;
                if (timeDuration > SWIPE_TASK_REFRESH_INTERVAL || isHistoryScreen) {
                    lastSwipeRefreshTime = System.currentTimeMillis();
                    isPullToRefreshing = true;
                    loadTasksFor(selectedDate, true, false);
                } else {
                    updateNewTaskCount();
                }
            }
        });


        // The sheet starts expanded, with the arrow flipped to match.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        imgSlide.setRotationX(180);

        // Set FAB positions
        // Navigation FAB
        fabParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The initial margins match the normal sheet layout: navigation 82 dp up at the bottom
        // end, location 120 dp up at the bottom start. Both FABs stay hidden until a list is
        // collapsed.
        fabParams.setMargins(Utils.dpToPx(this, 28), 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, 82));
        fabParams.setMarginEnd(Utils.dpToPx(this, 28));
        fabParams.gravity = Gravity.BOTTOM | Gravity.END;
        fabNavigation.setLayoutParams(fabParams);
        // Location FAB
        locationFabParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        locationFabParams.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, 120));
        locationFabParams.setMarginStart(Utils.dpToPx(this, 28));
        locationFabParams.gravity = Gravity.BOTTOM | Gravity.START;
        fabCurrentLocation.setLayoutParams(locationFabParams);
        fabCurrentLocation.hide();
        fabNavigation.hide();
        layoutCalender.setVisibility(View.GONE);
        ivCalendarOverlay.setVisibility(View.GONE);

        // The shimmer starts only when loadTasksFor asks for it, and then loops every second until
        // renderUI stops it.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(Animation.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // isHistoryScreen was set from these extras in onCreate, or later by the chosen tab.
            if (isHistoryScreen) {
                // History mode shows only the final statuses in the filter panel and hides the
                // create button; home mode shows only the open statuses.
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
                llBack.setVisibility(View.GONE);
                currentDate = extras.getString("selected_date");
                Utils.setVisibility(View.GONE, rlFilterAssigned, rlFilterAccepted, rlFilterStarted, rlFilterArrived);
                Utils.setVisibility(View.VISIBLE, rlFilterCancelled, rlFilterFailed, rlFilterSuccessful);
                createTaskFAB.hide();
            } else {
                Utils.setVisibility(View.GONE, rlFilterCancelled, rlFilterFailed, rlFilterSuccessful);
                Utils.setVisibility(View.VISIBLE, rlFilterAssigned, rlFilterAccepted, rlFilterStarted, rlFilterArrived);
                tvDate.setTextSize(18);
                ViewUtils.setPadding(tvDate, 16, 16, 16, 16);
                tvHistoryHeader.setVisibility(View.GONE);
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
            }
        } else if (isHistoryScreen) {
            findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
            llBack.setVisibility(View.GONE);
            tvDate.setTextSize(14);
            ViewUtils.setPadding(tvDate, 0, 0, 0, 0);
            Utils.setVisibility(View.GONE, rlFilterAssigned, rlFilterAccepted, rlFilterStarted, rlFilterArrived);
            Utils.setVisibility(View.VISIBLE, rlFilterCancelled, rlFilterFailed, rlFilterSuccessful);
            tvHistoryHeader.setVisibility(View.VISIBLE);
            tvHistoryHeader.setText(getString(R.string.history));
            createTaskFAB.hide();
        } else {
            tvDate.setTextSize(18);
            if (tvDate.getPaddingTop() == 0) {
                ViewUtils.setPadding(tvDate, 16, 16, 16, 16);
            }
            tvHistoryHeader.setVisibility(View.GONE);
            findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
        }
        // The switches show the saved duty status before their listener is attached.
        setFleetStatus(AppManager.getInstance().getFleetStatus(this));
        vFleetStatus.setOnCheckedChangeListener(this);
        btnViewTasks = (Button) findViewById(R.id.btnViewTasks);


        if (fleetInfo != null && fleetInfo.isStripeConnect()) {
            TextView tvPaymentDetails = (TextView) findViewById(R.id.tvPaymentDetails);
            View vPaymentDetails = findViewById(R.id.vPaymentDetails);
            Utils.setVisibility(View.VISIBLE, tvPaymentDetails, vPaymentDetails);
            tvPaymentDetails.setOnClickListener(this);
        }
        TextView tvTutorialSkip;
        tvTutorialSkip = (TextView) findViewById(R.id.tvTutorialSkip);
        if (getAppManager().isEnglishLanguage(this)) {
            task = Restring.getString(this, R.string.view_text) + " " + getAppManager().callTaskas(this) + Restring.getString(this, R.string.s_word);
        } else {
            task = Restring.getString(this, R.string.view_tasks);
        }
        btnViewTasks.setText(task);

        Utils.setOnClickListener(this,
                imgNextTask,
                imgPreviousTask,
                fabNavigation,
                buttonNewOrder,
                llFilterIcon,
                llCloseFilters,
                llStatusBar,
                llSortingBar,
                llTemplateBar,
                rlSlide,
                findViewById(R.id.llBurgerButton),
                findViewById(R.id.llCloseMenu),
                findViewById(R.id.llProfile),
                findViewById(R.id.rlNotifications),
                tvSchedules,
                tvSettings,
                tvTutorial,
                llEarnings,
                llFuguChat,
                tvSupport,
                btnCreateTaskSideMenu,
                btnScanTasks,
                findViewById(R.id.llCloseCalender),
                btnViewTasks,
                llToday,
                ivCalendarOverlay,
                rlFilterAssigned,
                rlFilterAccepted,
                rlFilterArrived,
                rlFilterStarted,
                rlFilterSuccessful,
                rlFilterCancelled,
                rlFilterFailed,
                llSortingDistance,
                llSortingTime,
                btnApplyFilter,
                rlClearStatus,
                rlClearSorting,
                rlClearTemplate,
                rlTutorialParent,
                tvTutorialsNext,
                fabCurrentLocation,
                rlClearKeyword,
                llFilter,
                tvTutorialSkip,
                btnTravelSummary,
                llHistory,
                llBack,
                findViewById(R.id.llDate),
                tvAgentWallet,
                llAvailableSideMenu, createTaskFAB);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        // The map arrives asynchronously in onMapReady, so earlier renders skip markers until
        // googleMap is set.
        mapFragment.getMapAsync(this);


        filters = Dependencies.getFilters(HomeActivity.this);
        // Sequential fleets rely on chain order, so sorting is forced to default, saved, and its
        // section hidden.
        if (getFleetInfo() != null && getFleetInfo().isSequentialTask()) {
            if (filters != null) {
                if (filters.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code) {
                    filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
                    Dependencies.saveFilters(HomeActivity.this, filters);
                }
            }
            Utils.setVisibility(View.GONE, vSorting, llSortingBar, findViewById(R.id.vSortingDivider));
        }
        getTemplates();
        setStatusUI();
        setSortingUI();
        initCalendar();
        newTaskData = new NewTaskData();
        // Passing true lets the first load jump to the new-task screen when new tasks exist.
        loadTasksFor(currentDate, false, true);

        startTutorialTouchListener();

        // Reads FIRST_LOGIN and clears it after the first run.
        boolean isFirstLogin = Prefs.with(HomeActivity.this).getBoolean("FIRST_LOGIN", true);
        if (isFirstLogin) {
            Prefs.with(HomeActivity.this).save("FIRST_LOGIN", false);
        }

        if (fleetInfo != null && fleetInfo.isAppWebViewEnable()) {
            // Each web-view menu option from the fleet adds a row to the side menu.
            for (DynamicMenuOptions dynamicMenuOptions : fleetInfo.getApp_web_view_token()) {
                View dynamicSideMenuView = new DynamicSideMenuView(this).render(dynamicMenuOptions);
                llDynamicMenuOptions.addView(dynamicSideMenuView);
            }
        }
        Config.isPunched = fleetInfo != null && fleetInfo.isPunched();
        // Face authentication without a stored face profile image prompts for one as soon as the
        // screen is built.
        if (fleetInfo != null && fleetInfo.isFaceAuthenticationEnabled() && fleetInfo.isFaceProfileImageAvailable() == false) {
            profileImageError();
        }

        setStrings();
        isLoginInProgress = false;
        // Called directly so that switch syncing and a postponed reload run now that
        // isLoginInProgress is false.
        onResume();
    }

    private void initHomeNavigation() {
        // Colours the bottom tabs for the current mode and wires them. Home and history switch
        // isHistoryScreen in place and run initData again with the adapter dropped, rather than
        // starting another activity. Notifications opens its screen and highlights its tab. All
        // three tabs ignore taps while a load runs.
        LinearLayout nv_homeLL = (LinearLayout) findViewById(R.id.nv_homeLL);
        ImageView nv_homeIV = (ImageView) findViewById(R.id.nv_homeIV);
        TextView nv_homeTV = (TextView) findViewById(R.id.nv_homeTV);
        LinearLayout nv_historyLL = (LinearLayout) findViewById(R.id.nv_historyLL);
        ImageView nv_historyIV = (ImageView) findViewById(R.id.nv_historyIV);
        TextView nv_historyTV = (TextView) findViewById(R.id.nv_historyTV);
        LinearLayout nv_notificationLL = (LinearLayout) findViewById(R.id.nv_notificationLL);
        ImageView nv_notificationIV = (ImageView) findViewById(R.id.nv_notificationIV);
        TextView nv_notificationTV = (TextView) findViewById(R.id.nv_notificationTV);

        if (isHistoryScreen) {
            nv_homeIV.setImageResource(R.drawable.ic_home_gray);
            nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            nv_historyIV.setImageResource(R.drawable.ic_home_theme_color);
            nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
            nv_notificationIV.setImageResource(R.drawable.ic_notification_gray);
            nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
        } else {
            nv_homeIV.setImageResource(R.drawable.ic_home_theme_color);
            nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
            nv_historyIV.setImageResource(R.drawable.ic_home_gray);
            nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            nv_notificationIV.setImageResource(R.drawable.ic_notification_gray);
            nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
        }


        Utils.setOnClickListener(v -> {
            int clickedId = v.getId();
            if (clickedId == R.id.nv_homeLL) {
                if (isRefreshing || !Utils.isClickable()) {
                    return;
                }
                // Tapping home while already in home mode does nothing.
                if (!isHistoryScreen) {
                    return;
                }
                isHistoryScreen = false;
                // The old adapter's list is emptied and the adapter dropped, so renderUI builds a
                // fresh one for the new mode.
                if (this.tasksAdapter != null && this.tasksAdapter.getTasksList() != null) {
                    this.tasksAdapter.getTasksList().clear();
                }
                this.tasksAdapter = null;
                initData();
                nv_homeIV.setImageResource(R.drawable.ic_home_theme_color);
                nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
                nv_historyIV.setImageResource(R.drawable.ic_home_gray);
                nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_notificationIV.setImageResource(R.drawable.ic_notification_gray);
                nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            } else if (clickedId == R.id.nv_historyLL) {
                if (isRefreshing || !Utils.isClickable()) {
                    return;
                }
                isHistoryScreen = true;
                if (this.tasksAdapter != null && this.tasksAdapter.getTasksList() != null) {
                    this.tasksAdapter.getTasksList().clear();
                }
                this.tasksAdapter = null;
                initData();
                nv_homeIV.setImageResource(R.drawable.ic_home_gray);
                nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_historyIV.setImageResource(R.drawable.ic_home_theme_color);
                nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
                nv_notificationIV.setImageResource(R.drawable.ic_notification_gray);
                nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            } else if (clickedId == R.id.nv_notificationLL) {
                if (isRefreshing || !Utils.isClickable()) {
                    return;
                }
                openNotificationsScreen();
                nv_homeIV.setImageResource(R.drawable.ic_home_gray);
                nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_historyIV.setImageResource(R.drawable.ic_home_gray);
                nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_notificationIV.setImageResource(R.drawable.ic_notifications_theme_dark);
                nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
            }
        }, nv_homeLL, nv_historyLL, nv_notificationLL);
    }

    private void initId() {
        // Binds the views shared across methods, and must run before anything touches these
        // fields. The burger icon and the new-order button start hidden.
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvHistoryHeader = (TextView) findViewById(R.id.tvHistoryHeader);
        layoutTravelSummary = findViewById(R.id.layout_travel_summary);
        tvTasks = (TextView) findViewById(R.id.tvTasks);
        tvMilesCovered = (TextView) findViewById(R.id.tvDistanceCovered);
        tvHours = (TextView) findViewById(R.id.tvHours);
        vTopColor = findViewById(R.id.vTopColor);
        swipeRefreshNoTask = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshNoTask);
        tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
        tvTaskAddress = (TextView) findViewById(R.id.tvAddress);
        tvTaskStatus = (TextView) findViewById(R.id.tvTaskStatus);
        btnTravelSummary = (Button) findViewById(R.id.btnTravelSummary);
        vVerticalSeparator = findViewById(R.id.vSeparator);
        imgDot = (ImageView) findViewById(R.id.imgDotPickup);

        tvTutorialNewTask = (TextView) findViewById(R.id.tvTutorialNewTask);
        tvTutorialSwipe = (TextView) findViewById(R.id.tvTutorialSwipe);
        tvTutorialMenu = (TextView) findViewById(R.id.tvTutorialMenu);
        tvTutorialTaskDetail = (TextView) findViewById(R.id.tvTutorialTaskDetail);
        rlBottomTutorial = (RelativeLayout) findViewById(R.id.rlBottomTutorial);
        imgTutorialNewTaskArrow = (ImageView) findViewById(R.id.imgTutorialNewTaskArrow);
        btnTutorialNewOrder = (Button) findViewById(R.id.btnTutorialNewOrder);
        pbTravelSummary = (ProgressBar) findViewById(R.id.pbtravelSummary);
        tvAgentWallet = (TextView) findViewById(R.id.tvAgentWallet);
        llTutorialSlide = (LinearLayout) findViewById(R.id.llTutorialSlide);

        rlTask = (RelativeLayout) findViewById(R.id.rlTask);
        rlTutorialParent = (RelativeLayout) findViewById(R.id.rlTutorialsParent);
        imgTutorialMenu = (ImageView) findViewById(R.id.imgTutorialMenu);
        imgTutorialFilter = (ImageView) findViewById(R.id.imgTutorialFilter);
        llIndicators = (LinearLayout) findViewById(R.id.llIndicators);
        imgTutorialMenuArrow = (ImageView) findViewById(R.id.imgTutorialMenuArrow);
        imgTutorialTaskArrow = (ImageView) findViewById(R.id.imgTutorialTaskArrow);
        imgTutorialFilterArrow = (ImageView) findViewById(R.id.imgTutorialFilterArrow);
        imgTutorialCalenderArrow=(ImageView) findViewById(R.id.imgTutorialCalendarArrow);
        imgTutorialSlideArrow = (ImageView) findViewById(R.id.imgTutorialSlideArrow);
        tvTutorialCalender = (TextView) findViewById(R.id.tvTutorialCalender);
        tvTutorialFilter = (TextView) findViewById(R.id.tvTutorialFilter);
        layoutFleetStatus = findViewById(R.id.layout_fleet_status);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layoutFleetStatusNoTask = findViewById(R.id.layout_fleet_status_no_task);
        llAvailableSideMenu = (LinearLayout) findViewById(R.id.llAvailable);
        tvAvailable = (TextView) findViewById(R.id.tvAvailable);
        imgBurgerButton = (ImageView) findViewById(R.id.imgBurgerButton);
        imgBurgerButton.setVisibility(View.GONE);
        layoutSideMenu = findViewById(R.id.layout_side_menu);
        tvOnlineStatus = (TextView) findViewById(R.id.tvOnlineStatus);
        tvNotificationsCount = (TextView) findViewById(R.id.tvNotificationsCount);
        tvSchedules = (TextView) findViewById(R.id.tvSchedules);
        tvTutorialsNext = (TextView) findViewById(R.id.tvTutorialsNext);
        layoutMapView = findViewById(R.id.layout_map_view);
        frameNoTask = (FrameLayout) findViewById(R.id.frameNoTask);
        imgSunFace = (ImageView) findViewById(R.id.imgSunFace);
        tvAllClear = (TextView) findViewById(R.id.tvAllClear);
        tvNoTaskMessage = (TextView) findViewById(R.id.tvNoTaskMessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvFuguChatCount = (TextView) findViewById(R.id.tvFuguChatCount);
        vFleetStatus = (SwitchCompat) findViewById(R.id.vFleetStatus);
        switchFleetStatus = (SwitchCompat) findViewById(R.id.switchFleetStatus);
        switchFleetStatusNoTask = (SwitchCompat) findViewById(R.id.switchFleetStatusNoTask);
        svFilter = (ScrollView) findViewById(R.id.svFilter);
        etSearch = (EditText) findViewById(R.id.etSearch);
        rlClearKeyword = (RelativeLayout) findViewById(R.id.rlClearKeyword);
        btnApplyFilter = (Button) findViewById(R.id.btnApplyFilter);
        rlClearSorting = (RelativeLayout) findViewById(iClearSorting);
        vSorting = findViewById(R.id.vSorting);
        rlSortingArrow = (RelativeLayout) findViewById(R.id.rlSortingArrow);
        imgTickStarted = (ImageView) findViewById(R.id.imgTickStarted);
        tvFilterStarted = (TextView) findViewById(R.id.tvFilterStarted);
        tvStartedCount = (TextView) findViewById(R.id.tvStartedCount);
        imgTickArrived = (ImageView) findViewById(R.id.imgTickArrived);
        tvFilterArrived = (TextView) findViewById(R.id.tvFilterArrived);
        tvArrivedCount = (TextView) findViewById(R.id.tvArrivedCount);
        imgTickSuccessful = (ImageView) findViewById(R.id.imgTickSuccessful);
        tvFilterSuccessful = (TextView) findViewById(R.id.tvFilterSuccessful);
        tvSuccessfulCount = (TextView) findViewById(R.id.tvSuccessfulCount);
        imgTickAccepted = (ImageView) findViewById(R.id.imgTickAccepted);
        tvFilterAccepted = (TextView) findViewById(R.id.tvFilterAccepted);
        tvAcceptedCount = (TextView) findViewById(R.id.tvAcceptedCount);
        imgTickAssign = (ImageView) findViewById(R.id.imgTickAssign);
        tvFilterAssigned = (TextView) findViewById(R.id.tvFilterAssigned);
        tvAssignedCount = (TextView) findViewById(R.id.tvAssignedCount);
        imgTickDistance = (ImageView) findViewById(R.id.imgTickDistance);
        tvSortingDistance = (TextView) findViewById(R.id.tvSortingDistance);
        imgSortingTime = (ImageView) findViewById(R.id.imgSortingTime);
        tvSortingTime = (TextView) findViewById(R.id.tvSortingTime);
        llFilter = (RelativeLayout) findViewById(R.id.llFilter);
        vStatus = findViewById(R.id.vStatus);
        rlStatusArrow = (RelativeLayout) findViewById(R.id.rlStatusArrow);
        llTemplateBar = (LinearLayout) findViewById(R.id.llTemplateHeader);
        rlTemplateArrow = (RelativeLayout) findViewById(R.id.rlTemplateArrow);
        rlClearStatus = (RelativeLayout) findViewById(R.id.rlClearStatus);
        llTemplateParent = (LinearLayout) findViewById(R.id.llTemplateParent);
        rlClearTemplate = (RelativeLayout) findViewById(R.id.rlClearTemplate);
        imgTickFailed = (ImageView) findViewById(R.id.imgTickFailed);
        tvFilterFailed = (TextView) findViewById(R.id.tvFilterFailed);
        tvFailedCount = (TextView) findViewById(R.id.tvFailedCount);
        imgTickCancelled = (ImageView) findViewById(R.id.imgTickCancelled);
        tvFilterCancelled = (TextView) findViewById(R.id.tvFilterCancelled);
        tvCancelledCount = (TextView) findViewById(R.id.tvCancelledCount);
        imgNextTask = (ImageView) findViewById(R.id.imgNextTask);
        imgPreviousTask = (ImageView) findViewById(R.id.imgPreviousTask);
        frameBottomSheet = (FrameLayout) findViewById(R.id.frameBottomSheet);
        rlSlide = findViewById(R.id.rlSlide);
        imgSlide = (ImageView) findViewById(R.id.imgSlide);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tvDistanceLabel = (TextView) findViewById(R.id.tvDistanceLabel);
        fabNavigation = (FloatingActionButton) findViewById(R.id.fabNavigation);
        fabCurrentLocation = (FloatingActionButton) findViewById(R.id.fabCurrentLocation);
        buttonNewOrder = (Button) findViewById(R.id.btnNewOrder);
        buttonNewOrder.setVisibility(View.GONE);
        tvDateTutorials = (TextView) findViewById(R.id.tvDateTutorials);
        layoutCalender = findViewById(R.id.layout_calendar_view);
        ivCalendarOverlay = (ImageView) findViewById(R.id.ivCalendarOverlay);
        tvTotalTasksValue = (TextView) findViewById(R.id.tvTotalTasksValue);
        tvPendingTasksValue = (TextView) findViewById(R.id.tvPendingTasksValue);
        tvMonthYear = (TextView) findViewById(R.id.tvMonthYear);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
    }
}
