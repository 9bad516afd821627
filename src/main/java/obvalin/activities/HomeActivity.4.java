package obvalin.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;

import obvalin.adapter.CalendarAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {
    private final int iClearSorting = R.id.rlClearSorting;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FrameLayout frameBottomSheet;
    private ScrollView svFilter;
    private FrameLayout frameNoTask;

    private Boolean isHistoryScreen = false;

    private FleetInfo fleetInfo;
    private ArrayList<Template> templateList;
    private AppManager appManager;
    private int taskPosition;

    private View vStatus, vSorting;

    private TextView tvNotificationsCount;

    private ImageView imgPreviousTask, imgNextTask;
    private FloatingActionButton fabNavigation;
    private Button buttonNewOrder;
    private FloatingActionButton createTaskFAB;

    private int tutorialSwitch = 0;

    private String currentDate;
    private String selectedDate;

    private Task currentTask;

    private View layoutTravelSummary;

    private Button btnApplyFilter;
    private CalendarAdapter calendarAdapter;
    private EditText etSearch;
    private Filters filters;
    private LinearLayout llTemplateParent;

    private ImageView imgSortingTime;
    private ImageView imgTickAccepted;
    private ImageView imgTickArrived;
    private ImageView imgTickAssign;
    private ImageView imgTickCancelled;
    private ImageView imgTickDistance;
    private ImageView imgTickFailed;
    private ImageView imgTickStarted;
    private ImageView imgTickSuccessful;

    private RelativeLayout rlClearSorting;
    private RelativeLayout rlClearStatus;
    private RelativeLayout rlSortingArrow;
    private RelativeLayout rlStatusArrow;
    private RelativeLayout rlTemplateArrow;

    private TextView tvAcceptedCount;
    private TextView tvArrivedCount;
    private TextView tvAssignedCount;
    private TextView tvCancelledCount;
    private TextView tvFailedCount;
    private TextView tvFilterAccepted;
    private TextView tvFilterArrived;
    private TextView tvFilterAssigned;
    private TextView tvFilterCancelled;
    private TextView tvFilterFailed;
    private TextView tvFilterStarted;
    private TextView tvFilterSuccessful;
    private TextView tvSortingDistance;
    private TextView tvSortingTime;
    private TextView tvStartedCount;
    private TextView tvSuccessfulCount;

    @Override
    public void onClick(View parent) {

        int llId = parent.getId();
        if (llId == R.id.llAvailable) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_date", selectedDate);
            // The free-lancer task list gets the picked date and reports back under request code
            // 553.
            Transition.transitForResult(HomeActivity.this, FreeLancerTaskActivity.class, 553, bundle);
        } else if (llId == R.id.llBack) {
            if (isHistoryScreen) {
                onBackPressed();
            } else {
                Transition.exit(HomeActivity.this);
            }
        } else if (llId == R.id.imgNextTask) {
            // The click is dropped before taskPosition moves, so a tap rejected by
            // Utils.isClickable leaves the index unchanged.
            if (!Utils.isClickable()) return;
            // The index changes before scrollTaskToPosition runs, so the scroll uses the new
            // position; the previous button does the same with a decrement.
            taskPosition++;
            scrollTaskToPosition(true);
        } else if (llId == R.id.imgPreviousTask) {
            if (!Utils.isClickable()) return;
            taskPosition--;
            scrollTaskToPosition(true);
        } else if (llId == R.id.fabNavigation) {
            if (!Utils.isClickable()) return;
            // Navigation needs both a current task and its location; if either is null, a snackbar
            // is shown instead.
            if (currentTask != null && currentTask.getLatLng() != null) {
                Utils.openNavigationApp(HomeActivity.this, currentTask.getLatLng());
            } else {
                Utils.snackBar(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.no_location_found), 0);
            }
        } else if (llId == R.id.btnNewOrder) {
            if (!Utils.isClickable()) return;
            // The shared new-task data in AppManager is set to null before NewTaskActivity opens;
            // its result comes back under request code 540.
            appManager.setGlobalNewTaskData(null);
            Intent intent = new Intent(HomeActivity.this, NewTaskActivity.class);
            intent.putExtra("is_from_home", true);
            intent.putExtra("on_button_click", true);
            startActivityForResult(intent, 540);
            // This must follow startActivityForResult directly, so the slide-up animation applies
            // to the activity just started.
            overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);
        } else if (llId == R.id.llFilterIcon) {
            // Opening the panel redraws status, sorting and template rows from the current
            // filters. The apply button stays hidden until a change calls
            // setApplyButtonVisibility.
            showFiltersLayout(true);
            setStatusUI();
            setSortingUI();
            setUI();
            btnApplyFilter.setVisibility(View.GONE);
        } else if (llId == R.id.llFilter || llId == R.id.llCloseFilters) {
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
            Transition.transitForResult(this, ScheduleActivity.class, 529, null);
        } else if (llId == R.id.btnCreateTaskSideMenu) {
            if (!Utils.isClickable()) return;
            startCreateTaskActivity();
        } else if (llId == R.id.btnScanTasks) {
            if (!Utils.isClickable()) return;
            new IntentIntegrator(this).setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class).initiateScan();
        } else if (llId == R.id.rlNotifications) {
            if (!Utils.isClickable()) return;
            // Notifications need a connection; when offline, a snackbar is shown and nothing else
            // changes.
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
            // currentDate must be non-null here. The adapter is refreshed only when a different
            // date was picked but not viewed; closing on the shown date skips the redraw.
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
            // currentDate takes the picked date first, so the tasks shown belong to the date
            // chosen in the calendar.
            currentDate = selectedDate;
            viewTasksForDate();
        } else if (llId == R.id.llToday) {
            manageCalenderVisibility(true);
            loadTasksFor(null, false, false);
            calendarAdapter.notifyDataSetChanged();
        } else if (llId == R.id.rlClearStatus) {
            rlClearStatus.setVisibility(View.GONE);
            if (filters != null) {
                // Status filters are stored separately for the history and home screens; only the
                // list for the screen now shown is cleared.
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
                // Sorting is reset to the DEFAULT code rather than to null.
                filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
                setSortingUI();
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.rlClearTemplate) {
            if (templateList != null && filters != null) {
                // Every template is deselected and the list is written back into filters, then the
                // template rows are redrawn from it.
                for (Template template : templateList) {
                    template.setIsSelected(0);
                    filters.setTemplateList(templateList);
                }
                setUI();
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.rlClearKeyword) {
            // The keyword is cleared both in the search field and in the saved filters.
            etSearch.setText("");
            if (filters != null) {
                filters.setKeyword("");
                saveFilters();
            }
            setApplyButtonVisibility();
        } else if (llId == R.id.fabCurrentLocation) {
            moveToCurrentPosition();
        } else if (llId == R.id.rlFilterAssign) {
            AppManager.getInstance().logFirebaseEvent("filter_status_assigned");
            // The tick being hidden means the row is not selected, so passing its negation makes
            // each tap flip the selection.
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
            // Distance and time sorting exclude each other, so the time tick is hidden before
            // distance is toggled. The row has no count, hence null.
            imgSortingTime.setVisibility(View.INVISIBLE);
            setFilterUI(imgTickDistance.getVisibility() != View.VISIBLE, imgTickDistance, tvSortingDistance, null);
            checkForClearSortingButton();
        } else if (llId == R.id.rlSortingTime) {
            AppManager.getInstance().logFirebaseEvent("filter_sorting_time");
            // Same rule in the other direction: the distance tick is hidden before time is
            // toggled.
            imgTickDistance.setVisibility(View.INVISIBLE);
            setFilterUI(imgSortingTime.getVisibility() != View.VISIBLE, imgSortingTime, tvSortingTime, null);
            checkForClearSortingButton();
        } else if (llId == R.id.btnApplyFilter) {
            // Filters are saved before the panel closes; the keyboard is hidden because the search
            // field may still hold focus.
            saveFilters();
            showFiltersLayout(false);
            Utils.hideSoftKeyboard(HomeActivity.this, etSearch);
        } else if (llId == R.id.tvTutorialsNext) {
            // tutorialSwitch starts at 0 and 5 is treated as the last page, where Next acts the
            // same as Skip.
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
                // The bottom sheet peek is lowered to 30 dp before history opens. The chat,
                // notification and travel summary paths use the same height.
                mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30.0F));
                openHistoryScreen();
            }else {
                Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text));
            }

        } else if (llId == R.id.tvAgentWallet) {
            openAgentWallet();

        } else if (llId == R.id.tvPaymentDetails) {

            if (NetworkUtils.isDeviceOnline(HomeActivity.this)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                bundle.putBoolean("is_from_side_menu", true);
                // The Stripe setup screen opens when bank info is required or the Stripe status is
                // anything but 1; otherwise the payment history opens. Both use request code 548.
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
     * Hides the create-task button and sets an OK result carrying the current date and fleet info
     * for the caller.
     */
    private void openHistoryScreen() {
        createTaskFAB.hide();
        Bundle historyBundle = new Bundle();
        historyBundle.putBoolean("opened_from_home_side_menu", true);
        historyBundle.putString("selected_date", currentDate);
        historyBundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        setResult(RESULT_OK, new Intent().putExtras(historyBundle));
    }

    /**
     * Sets should_api_hit to true with the selected date in the result, then exits.
     */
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
        // The flag is true only when this screen is showing history.
        bundle.putBoolean("opened_from_home_side_menu", isHistoryScreen);
        bundle.putString("selected_date", selectedDate);
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, NotificationsActivity.class, 510, bundle);
        // The unread badge is hidden once the notifications screen opens.
        tvNotificationsCount.setVisibility(View.GONE);
    }

    /**
     * Closing the panel without applying reloads filters from Dependencies, replacing this field
     * and dropping any toggles made since the last save.
     */
    private void onFilterClicked() {
        showFiltersLayout(false);
        filters = Dependencies.getFilters(HomeActivity.this);
        setSortingUI();
        Utils.hideSoftKeyboard(HomeActivity.this, etSearch);
    }

    private void onStatusBarClicked() {
        AppManager.getInstance().logFirebaseEvent("filter_status");
        boolean isVisible = vStatus.getVisibility() == View.VISIBLE;
        vStatus.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        // The arrow is rotated 180 degrees when the section collapses and 0 when it expands; the
        // sorting and template headers follow the same rule.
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
                // getHeight is read when the posted action runs, 300 ms after the tap, not at
                // click time.
                svFilter.smoothScrollTo(0, llTemplateParent.getHeight());
            }, 300);
        }
        Utils.hideSoftKeyboard(HomeActivity.this);
    }

    private void onSlideClicked() {
        // Tapping the handle while the sheet is collapsed and the travel summary is shown switches
        // back to the task list for the date.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && layoutTravelSummary.getVisibility() == View.VISIBLE) {
            viewTasksForDate();
        }
        // Expanded goes to collapsed; every other state, including dragging or settling, goes to
        // expanded.
        mBottomSheetBehavior.setState(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onChatSupportClicked() {
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
    }

    private void onNotificationClicked() {
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
        openNotificationsScreen();
    }

    private void openTravelSummary() {
        manageCalenderVisibility(true);
        // The calendar is closed first. All setup runs in onAnimationStart, so the summary and
        // sheet change as the bounce begins rather than after it ends.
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
                        // The route is requested for selectedDate, the date picked in the
                        // calendar, which may differ from currentDate.
                        getPathFromServer(selectedDate);
                        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
                        fabNavigation.hide();
                        frameBottomSheet.setVisibility(View.VISIBLE);
                        // The task arrows, navigation button and new-order button are hidden,
                        // since the summary replaces the per-task view.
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

}
