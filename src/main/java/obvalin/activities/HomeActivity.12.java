package obvalin.activities;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.Locale;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.DynamicSideMenuView;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.DynamicMenuOptions;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.NewTaskData;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Home screen: a task list in a bottom sheet over a Google Map, with a side menu, status, sorting
 * and template filters, a tutorial overlay, a calendar and fleet status switches. Also serves as
 * the history screen when opened with the side-menu flag.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener,View.OnClickListener,
        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private boolean isLoginInProgress;
    private Filters filters;
    private int isMapStyleChanged;
    private ImageUtils imageUtils;
    private String currentDate;
    private String selectedDate;
    private RecyclerView recyclerView;
    private Button buttonNewOrder;
    private long lastSwipeRefreshTime;
    private boolean isRefreshing;

    private BottomSheetBehavior mBottomSheetBehavior;
    private ProgressBar progressBar;
    private View rlSlide;



    private FloatingActionButton fabNavigation;
    private FloatingActionButton createTaskFAB;
    private LinearLayout createTaskLL;
    private ImageView imgSlide;
    private ImageView imgNextTask;
    private ImageView imgPreviousTask;
    private boolean isPullToRefreshing;

    private AppManager appManager;
    private FloatingActionButton fabCurrentLocation;

    private TextView tvSchedules;
    private TextView tvAgentWallet;

    private LinearLayout llBack;
    private RelativeLayout rlTutorialParent;
    private Button btnViewTasks;
    private Button btnTravelSummary;
    private TextView tvTutorialsNext;
    private CoordinatorLayout.LayoutParams fabParams;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshNoTask;
    private SwitchCompat switchFleetStatus;
    private SwitchCompat switchFleetStatusNoTask;

    private SwitchCompat vFleetStatus;
    private TextView tvNoTaskMessage;
    private TextView tvHistoryHeader;
    /**
     * Boxed Boolean, unboxed in the conditions below.
     */
    private Boolean isHistoryScreen = false;
    /**
     * Minimum time in milliseconds between full task reloads triggered by a swipe.
     */
    private int SWIPE_TASK_REFRESH_INTERVAL = 6000;
    private ImageView ivCalendarOverlay;
    private TextView tvDate;
    private CoordinatorLayout.LayoutParams locationFabParams;
    private TextView tvFuguChatCount;
    private String channelId;

    private ImageView imgTutorialFilterArrow;
    private ImageView imgTutorialMenuArrow;
    private RelativeLayout rlClearKeyword;
    private RelativeLayout llFilter;
    private TextView tvTutorialNewTask;
    private TextView tvTutorialFilter;
    private TextView tvTutorialSwipe;
    private TextView tvTutorialTaskDetail;
    private Button btnTutorialNewOrder;
    private ShimmerFrameLayout shimmerFrameLayout;
    private TextView tvFilterAssigned;
    private View vSorting;
    private TextView tvFilterAccepted;
    private TextView tvFilterStarted;
    private TextView tvFilterArrived;
    private TextView tvFilterSuccessful;
    private TextView tvFilterFailed;
    private TextView tvFilterCancelled;

    private TextView tvAssignedCount;
    private ImageView imgTickAssign;
    private TextView tvAcceptedCount;
    private ImageView imgTickAccepted;
    private TextView tvStartedCount;
    private ImageView imgTickStarted;
    private TextView tvArrivedCount;
    private ImageView imgTickArrived;
    private TextView tvSuccessfulCount;
    private ImageView imgTickSuccessful;
    private TextView tvFailedCount;
    private ImageView imgTickFailed;
    private TextView tvCancelledCount;
    private ImageView imgTickCancelled;
    private ImageView imgFilterIcon;
    private EditText etSearch;
    private RelativeLayout rlClearStatus;
    private RelativeLayout rlClearSorting;
    private LinearLayout llTemplateBar;
    private RelativeLayout rlClearTemplate;
    private FleetInfo fleetInfo;
    private NewTaskData newTaskData;
    private LinearLayout llAvailableSideMenu;
    private View layoutCalender;
    private Button btnCreateTaskSideMenu;

    private Button btnApplyFilter;

    /**
     * Expects the view fields used below without a lookup (tutorial texts and buttons, etSearch,
     * recyclerView, rlSlide, the switches, tvDate and others) to be bound already; each one still
     * null here throws a NullPointerException.
     */
    private void initData() {
        appManager = getAppManager();
        isMapStyleChanged = 0;
        imageUtils = new ImageUtils(HomeActivity.this);
        // getExtras() returns null when the intent has no extras, so getParcelable throws and the
        // catch falls back to the FleetInfo held by AppManager. A missing key just gives null
        // without throwing. Later code checks fleetInfo for null before each use.
        try {
            Bundle bundle = getIntent().getExtras();
             fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
             appManager.setFleetInfo(fleetInfo);
        } catch (Exception e) {
            if (fleetInfo == null) {
                fleetInfo = appManager.getFleetInfo();
            }
        }


        TextView tvTasksLabel = (TextView) findViewById(R.id.tvTasksLabel);
        LinearLayout llDynamicMenuOptions = (LinearLayout) findViewById(R.id.llDynamicMenuOptions);
        TextView tvTasksCompleted = (TextView) findViewById(R.id.tvTasksCompleted);
        String task;
        // Only English builds phrases from the configurable task name plus s_word as its plural.
        // Other languages use whole translated strings, since word-by-word joining does not
        // translate.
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


        // Under RTL the tutorial arrows are swapped to point the mirrored way.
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
        // History is offered only when the fleet has active tasks.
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
        // Uses the fleet's own name for agents when fleetInfo is known, otherwise the generic
        // label.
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
        // These checks only ever make views visible. Nothing here hides them again.
        if (fleetInfo != null && fleetInfo.isScanTaskEnable()) {
            btnScanTasks.setVisibility(View.VISIBLE);
        }
        if (fleetInfo != null && fleetInfo.isEarningsEnable()) {
            llEarnings.setVisibility(View.VISIBLE);
        }

        // Needs both freelancer support and freelancer tasks to be shown.
        if (fleetInfo != null && fleetInfo.isFreelancerEnable() && fleetInfo.showFreelancerTask()) {
            llAvailableSideMenu.setVisibility(View.VISIBLE);
        }
        llFuguChat.setVisibility(View.GONE);
        tvFuguChatCount.setVisibility(View.GONE);

        updateFuguCount();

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
                // Whitespace-only text counts as empty. Any keyword shows the apply button.
                // Without one, setApplyButtonVisibility decides, since other filters may still be
                // pending.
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
        // Every status filter starts unselected. The saved selection is applied later by
        // setStatusUI.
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
        // rlSlide's grandparent must be a FrameLayout that carries a BottomSheetBehavior inside a
        // CoordinatorLayout. Otherwise the cast or BottomSheetBehavior.from throws.
        FrameLayout parentThatHasBottomSheetBehavior = (FrameLayout) rlSlide.getParent().getParent();
        mBottomSheetBehavior = BottomSheetBehavior.from(parentThatHasBottomSheetBehavior);
        LinearLayout llToday;
        int height;
        TextView tvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
        // Two-digit day of month in the user's locale, e.g. "05".
        tvTodayDate.setText(DateUtils.getInstance().getTodaysDate("dd", Dependencies.getLocale(this)));
        llToday = (LinearLayout) findViewById(R.id.llToday);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // The list height is changed before the rest of the UI reacts to the new sheet
                    // state.
                    changeRecyclerViewHeight(newState);
                    setUI(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow
                    // turns from 0 to -180 degrees as the sheet opens.
                    imgSlide.setRotationX(-slideOffset * 180);
                }
            });
        }

        // Within the refresh interval only the new task count is refreshed, outside the history screen
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // While a load is running, a swipe does nothing, so requests do not overlap.
            if (!isRefreshing) {
                channelId = "home_refresh_swipe";
                // lastSwipeRefreshTime starts at 0, so the first swipe always does a full reload.
                // With the 6000 ms interval, a swipe 3 s after the last full reload only refreshes
                // the new task count.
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

        // Same throttling as the list swipe above, for the empty-list view. Keep the two listeners
        // in step, since they share lastSwipeRefreshTime.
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


        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Setting the state does not report a slide here, so the arrow is flipped by hand. A half
        // turn looks the same in either direction, so 180 matches the -180 that onSlide gives at
        // full expansion.
        imgSlide.setRotationX(180);

        // Set FAB positions
        // Navigation FAB
        fabParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins gives left and right. setMarginEnd keeps the 28dp gap on the end side under
        // RTL. The navigation FAB sits 82dp up at the end corner.
        fabParams.setMargins(Utils.dpToPx(this, 28), 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, 82));
        fabParams.setMarginEnd(Utils.dpToPx(this, 28));
        fabParams.gravity = Gravity.BOTTOM | Gravity.END;
        fabNavigation.setLayoutParams(fabParams);
        // Location FAB
        locationFabParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The location FAB sits higher, at 120dp, in the opposite start corner, so the two never
        // overlap.
        locationFabParams.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, 120));
        locationFabParams.setMarginStart(Utils.dpToPx(this, 28));
        locationFabParams.gravity = Gravity.BOTTOM | Gravity.START;
        fabCurrentLocation.setLayoutParams(locationFabParams);
        // Both FABs start hidden.
        fabCurrentLocation.hide();
        fabNavigation.hide();
        layoutCalender.setVisibility(View.GONE);
        ivCalendarOverlay.setVisibility(View.GONE);

        // The shimmer does not start by itself. Once started it loops with 1 s cycles, no pause
        // between them, until stopped.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(Animation.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean gives false when the key is missing, so such extras open the live screen.
            isHistoryScreen = extras.getBoolean("opened_from_home_side_menu");
            if (isHistoryScreen) {
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
                llBack.setVisibility(View.GONE);
                // The date comes from the caller. It is null if the key is absent.
                currentDate = extras.getString("selected_date");
                // History lists only closed statuses (successful, failed, cancelled). The live
                // screen further down shows only the open ones (assigned, accepted, started,
                // arrived).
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
        setFleetStatus(AppManager.getInstance().getFleetStatus(this));
        // Attached only after setFleetStatus, so a checked state set there on this switch does not
        // reach onCheckedChanged.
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
        // onMapReady arrives later on this activity, after initData has returned. The layout must
        // contain the google_map fragment.
        mapFragment.getMapAsync(this);


        filters = Dependencies.getFilters(HomeActivity.this);
        // Sequential tasks always use the default order. A stored custom sort is reset and saved
        // only when it differs, and the sorting controls are hidden.
        if (getFleetInfo() != null && getFleetInfo().isSequentialTask()) {
            if (filters != null) {
                if (filters.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code) {
                    filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
                    Dependencies.saveFilters(HomeActivity.this, filters);
                }
            }
            Utils.setVisibility(View.GONE, vSorting, llSortingBar, findViewById(R.id.vSortingDivider));
        }
        // These run after filters is loaded and, for sequential tasks, reset to default sorting.
        getTemplates();
        setStatusUI();
        setSortingUI();
        initCalendar();
        // newTaskData must exist before the first load below.
        newTaskData = new NewTaskData();
        // The first load uses flags opposite to a swipe reload, which passes true, false.
        loadTasksFor(currentDate, false, true);

        startTutorialTouchListener();

        // The flag defaults to true and is cleared on the first run, so later reads get false.
        boolean isFirstLogin = Prefs.with(HomeActivity.this).getBoolean("FIRST_LOGIN", true);
        if (isFirstLogin) {
            Prefs.with(HomeActivity.this).save("FIRST_LOGIN", false);
        }

        if (fleetInfo != null && fleetInfo.isAppWebViewEnable()) {
            // Adds one side-menu entry per option, in list order.
            for (DynamicMenuOptions dynamicMenuOptions : fleetInfo.getApp_web_view_token()) {
                View dynamicSideMenuView = new DynamicSideMenuView(this).render(dynamicMenuOptions);
                llDynamicMenuOptions.addView(dynamicSideMenuView);
            }
        }
        // This static flag is shared app-wide and is false when fleetInfo is null.
        Config.isPunched = fleetInfo != null && fleetInfo.isPunched();
        // Face authentication is enabled but no profile image is on file.
        if (fleetInfo != null && fleetInfo.isFaceAuthenticationEnabled() && fleetInfo.isFaceProfileImageAvailable() == false) {
            profileImageError();
        }

        setStrings();
        // isLoginInProgress is cleared before onResume runs here, after setup is complete.
        isLoginInProgress = false;
        onResume();
    }





}
