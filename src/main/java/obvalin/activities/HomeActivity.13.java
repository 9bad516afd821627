package obvalin.activities;
import android.view.View;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Home screen on which the agent's tasks are shown, with a bottom navigation
 * between home, history and notifications.
 * It extends {@link BaseActivity}.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private ImageView imgDot, imgSunFace, imgTutorialMenu, imgTutorialFilter, imgBurgerButton,
            imgNextTask, imgPreviousTask, imgSlide, imgTutorialMenuArrow, imgTutorialTaskArrow,
            imgTutorialFilterArrow, imgTutorialCalenderArrow, imgTutorialSlideArrow, imgTutorialNewTaskArrow;
    private View vTopColor, layoutTravelSummary, layoutFleetStatus, vVerticalSeparator,
            vSorting, vStatus, layoutMapView, layoutSideMenu, layoutFleetStatusNoTask;
    private ProgressBar pbTravelSummary, progressBar;
    private TextView tvTaskTimeAndType, tvTaskAddress, tvHours, tvTasks, tvMilesCovered, tvTaskStatus,
            tvOnlineStatus, tvNotificationsCount, tvNoTaskMessage, tvAllClear, tvAvailable,
            tvFilterAssigned, tvFilterAccepted, tvFilterSuccessful, tvFilterArrived,
            tvFilterStarted, tvFilterCancelled, tvFilterFailed,
            tvSortingTime, tvSortingDistance, tvDistanceLabel;
    private TextView tvTutorialMenu, tvTutorialNewTask, tvTutorialSwipe, tvTutorialTaskDetail,
            tvTutorialCalender, tvTutorialFilter, tvSchedules, tvTutorialsNext, tvDateTutorials, tvAgentWallet, tvDate;
    private TextView tvTotalTasksValue, tvPendingTasksValue, tvMonthYear, tvHistoryHeader;
    private TextView tvStartedCount, tvArrivedCount, tvAssignedCount, tvAcceptedCount, tvCancelledCount, tvSuccessfulCount, tvFailedCount, tvFuguChatCount;
    /**
     * Three separate switches for fleet status, in the task, no-task and side-menu layouts. Any
     * change of status has to be kept in step across all of them.
     */
    private SwitchCompat switchFleetStatus, switchFleetStatusNoTask, vFleetStatus;
    private RelativeLayout rlSortingArrow, llFilter, rlStatusArrow, rlTask, rlBottomTutorial, rlClearTemplate,
            rlTemplateArrow, rlClearKeyword, rlClearSorting, rlClearStatus, rlTutorialParent;
    private LinearLayout llIndicators, llAvailableSideMenu, llTemplateBar,llTemplateParent, llBack;
    private ImageView imgTickStarted, imgTickArrived, imgTickAccepted, imgTickAssign, imgTickDistance,
            imgTickSuccessful, imgTickCancelled, imgTickFailed, imgSortingTime, ivBack,ivCalendarOverlay;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshNoTask;
    private FrameLayout frameNoTask, frameBottomSheet;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * While true, bottom-bar taps are ignored.
     */
    private boolean isRefreshing;
    private FloatingActionButton fabNavigation, fabCurrentLocation;
    private LinearLayout llTutorialSlide;
    private Button buttonNewOrder, btnTutorialNewOrder, btnTravelSummary, btnApplyFilter;
    private EditText etSearch;
    private ScrollView svFilter;
    private TasksAsListAdapter tasksAdapter;
    private View rlSlide, layoutCalender;
    /**
     * Id of the clear-sorting view, fixed when the activity is created and used for its lookup in
     * initId().
     */
    private final int iClearSorting = R.id.rlClearSorting;
    /**
     * Selects the home or history tab. It starts false, so the screen opens on home. It is a boxed
     * Boolean but is never set to null here, so unboxing it in the checks is safe.
     */
    private Boolean isHistoryScreen = false;

    /**
     * Sets the tab highlight from isHistoryScreen and wires the bar. Each branch repaints all
     * three tabs, so exactly one carries the accent color after any tap.
     */
    private void initHomeNavigation() {
        LinearLayout nv_homeLL = (LinearLayout) findViewById(R.id.nv_homeLL);
        ImageView nv_homeIV = (ImageView) findViewById(R.id.nv_homeIV);
        TextView nv_homeTV = (TextView) findViewById(R.id.nv_homeTV);
        LinearLayout nv_historyLL = (LinearLayout) findViewById(R.id.nv_historyLL);
        ImageView nv_historyIV = (ImageView) findViewById(R.id.nv_historyIV);
        TextView nv_historyTV = (TextView) findViewById(R.id.nv_historyTV);
        LinearLayout nv_notificationLL = (LinearLayout) findViewById(R.id.nv_notificationLL);
        ImageView nv_notificationIV = (ImageView) findViewById(R.id.nv_notificationIV);
        TextView nv_notificationTV = (TextView) findViewById(R.id.nv_notificationTV);

        // The starting highlight must follow isHistoryScreen. Otherwise the bar shows one tab
        // while the other tab's tasks are loaded.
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


        // One listener serves the three bar layouts passed after the lambda and branches on the
        // clicked view's id, so each id checked here must be one of those layouts.
        Utils.setOnClickListener(v -> {
            int clickedId = v.getId();
            if (clickedId == R.id.nv_homeLL) {
                // Tab taps are ignored while a refresh is in progress or when Utils.isClickable()
                // reports false. A second load therefore cannot start while one is still running.
                if (isRefreshing || !Utils.isClickable()) {
                    return;
                }
                // A home tap while home is already shown does nothing, so it neither reloads nor
                // clears the list. The history branch has no such check, so every history tap
                // reloads.
                if (!isHistoryScreen) {
                    return;
                }
                // The flag changes before initData() runs, so any code that reads it during the
                // reload sees the new tab.
                isHistoryScreen = false;
                // Both null checks let this run before any adapter exists or while its list is
                // unset. The rows are cleared and the reference dropped, so the next load does not
                // reuse the previous tab's list through this adapter.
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
                // Unlike the home branch, this always resets and reloads, even when history is
                // already shown.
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
                // Notifications only opens another screen and moves the highlight.
                // isHistoryScreen, the adapter and the loaded list are left as they were.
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


    /**
     * Binds every view field to the current layout. It must run before any code that uses these
     * fields. Each cast must match the view type in the layout, or a ClassCastException is thrown.
     * An id missing from the layout gives null, which fails at once on the setVisibility calls
     * below.
     */
    private void initId() {
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvHistoryHeader = (TextView) findViewById(R.id.tvHistoryHeader);
        layoutTravelSummary = findViewById(R.id.layout_travel_summary);
        tvTasks = (TextView) findViewById(R.id.tvTasks);
        // The field name says miles, but it holds the generic distance view tvDistanceCovered.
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
        // The layout id is spelled "Calendar" while the field is spelled "Calender"; keep both
        // spellings when renaming.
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
        // The burger button is always hidden on this screen.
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
        // Despite the v prefix, this is a SwitchCompat, and the cast fails if the layout holds
        // another type.
        vFleetStatus = (SwitchCompat) findViewById(R.id.vFleetStatus);
        switchFleetStatus = (SwitchCompat) findViewById(R.id.switchFleetStatus);
        switchFleetStatusNoTask = (SwitchCompat) findViewById(R.id.switchFleetStatusNoTask);
        svFilter = (ScrollView) findViewById(R.id.svFilter);
        etSearch = (EditText) findViewById(R.id.etSearch);
        rlClearKeyword = (RelativeLayout) findViewById(R.id.rlClearKeyword);
        btnApplyFilter = (Button) findViewById(R.id.btnApplyFilter);
        // The lookup goes through the iClearSorting field, so that field and this view stay tied
        // to the same id.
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
        // The field name says Bar, but it is bound to the llTemplateHeader view.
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
        // The new-order button is always hidden here, whatever the layout declares.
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
