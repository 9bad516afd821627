package obvalin.activities;

import android.animation.Animator;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;
import obvalin.adapter.CalendarAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.plugin.MyGridView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener,
        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String TAG = HomeActivity.class.getName();

    private SwitchCompat vFleetStatus;
    private FloatingActionButton fabCurrentLocation, fabNavigation;

    private TextView tvMonthYear, tvPendingTasksValue, tvTotalTasksValue;
    private MyGridView gvCalendar;
    private CalendarAdapter calendarAdapter;

    private GoogleMap googleMap;

    private int month;
    private int year;
    private ArrayList<Task> timeSortedTasksList;


    private BottomSheetBehavior mBottomSheetBehavior;
    private View layoutSideMenu;
    private View layoutMapView;
    private DateUtils dateUtils;
    private ArrayList<DateInfo> dateInfoList;
    private Filters filters;
    private EditText etSearch;
    private ArrayList<Template> templateList;
    private ImageView imgTickCancelled, imgTickSuccessful, imgTickFailed,
            imgTickAssign, imgTickAccepted, imgTickStarted, imgTickArrived, imgTickDistance, imgSortingTime;
    private FleetInfo fleetInfo;
    private FrameLayout frameNoTask, frameBottomSheet;
    private Boolean isHistoryScreen = false;


    private SwitchCompat switchFleetStatus, switchFleetStatusNoTask;
    private TextView tvOnlineStatus;
    private ProgressBar pbLoadingCalendar;
    private String selectedDate;
    private LocationFetcher locationFetcher;
    private View layoutFleetStatus, layoutFleetStatusNoTask;
    private int isMapStyleChanged;
    private boolean isFleetStatusInProgress = false;
    private FullDayTaskData fullDayTaskData;
    private Button buttonNewOrder;


    private void closeSideMenu() {
        // A pending map style change is applied once when the menu closes, then the flag is
        // cleared.
        if (isMapStyleChanged == 1) {
            isMapStyleChanged = 0;
            setMapView();
        }
        layoutMapView.setVisibility(View.VISIBLE);
        // When the bottom sheet is gone or there are no tasks, the no-task panel is shown instead
        // and the location and navigation buttons are hidden.
        if (frameBottomSheet.getVisibility() == View.GONE || timeSortedTasksList == null || timeSortedTasksList.isEmpty()) {
            frameNoTask.setVisibility(View.VISIBLE);
            fabCurrentLocation.hide();
            fabNavigation.hide();
            // Slides toward the start edge, which is right in RTL layouts.
            YoYo.with(ViewUtils.isRTL(this) ? Techniques.SlideOutRight : Techniques.SlideOutLeft).duration(400).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    YoYo.with(Techniques.SlideInUp).duration(200).playOn(frameNoTask);
                    // The new-order button animates in when day data is missing or reports new
                    // tasks.
                    if ((fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0)) {
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(buttonNewOrder);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The menu is hidden only when the slide ends, so it stays visible while
                    // moving out.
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
        // Unlike the animation, the final visibility needs loaded day data with new tasks, and
        // never applies on the history screen.
        if (fullDayTaskData != null && fullDayTaskData.getNewTaskCount() > 0 && !isHistoryScreen)
            buttonNewOrder.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    private void renderCurrentMonth() {
        int month = dateUtils.getCurrentMonth();
        int year = dateUtils.getCurrentYear();
        // Only re-renders and re-fetches when the current month differs from the one shown.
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
        int dayOfWeek = dateUtils.get(calendar, Calendar.DAY_OF_WEEK);
        int daysInLastMonth;
        // January has to look back to December of the previous year.
        if (month == 0) {
            daysInLastMonth = dateUtils.getDaysCount(11, year - 1);
        } else {
            daysInLastMonth = dateUtils.getDaysCount(month - 1, year);
        }
        for (DateItem dateItem : dateItemList) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            dateInfoList.add(dateInfo);
        }
        // Adds one leading cell for each weekday before the 1st, taking the days from the end of
        // the previous month. Each cell is inserted at index 0 in descending order, so they end up
        // ascending. For example, if the 1st falls on a Wednesday (DAY_OF_WEEK 4) and the previous
        // month has 31 days, the cells 29, 30, 31 are prepended.
        for (int i = 0; i < (dayOfWeek - 1); i++) {
            DateItem dateItem = DateItem.create(daysInLastMonth - i);
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            // Padding cells are marked extra so the task counts skip them.
            dateInfo.setIsExtra(true);
            dateInfoList.add(0, dateInfo);
        }
        int j = 1;
        // Six rows of seven columns. Every month fills the same grid, so the layout height never
        // changes.
        int totalColumns = 42;
        // Trailing cells number from 1 to fill the grid. For example, a 30-day month starting
        // Wednesday gives 3 + 30 = 33 cells, so 9 trailing cells run from 1 to 9.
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
        // Month and year are copied here so the callback can compare them with the fields when the
        // reply arrives.
        final int month = this.month;
        final int year = this.year;
        pbLoadingCalendar.setVisibility(View.VISIBLE);
        // The month field is 0-based, as in Calendar, but the API takes 1-based months. For
        // example, January is held as 0 and sent as 1.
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
                // Drops the response if the user has moved to another month since the request was
                // sent. Without this check, a slow reply could fill the current grid with another
                // month's counts.
                if (HomeActivity.this.month == month && HomeActivity.this.year == year) {

                    DateTasks[] datesList = commonResponse.toResponseModel(DateTasks[].class);
                    int i = 0;
                    // Response entries are matched to real days in order and padding cells are
                    // skipped. This assumes one entry per day of the month. A shorter array throws
                    // ArrayIndexOutOfBoundsException.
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
                manageCalenderVisibility(true);
            }
        });
    }

    @Override
    public void updateCalender(DateTasks dateTask) {
        // A null day is ignored and the counters keep their values.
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
        // Counters go back to "0" before the fetch so the previous month's numbers are not shown.
        // The grid is rebuilt before the fetch because the success callback walks dateInfoList.
        setMonthYear();
        tvPendingTasksValue.setText("0");
        tvTotalTasksValue.setText("0");
        renderMonthOnCalendar();
        fetchTasksCountFor();
    }


    private void invokeAdapter() {
        calendarAdapter = new CalendarAdapter(this, dateInfoList);
        gvCalendar.setAdapter(calendarAdapter);
    }


    /**
     * Sets current selected month and year details
     */
    private void setMonthYear() {
        // Day 1 is used only to build a date for the label. The month name follows the device
        // locale.
        Date date = new GregorianCalendar(year, month, 1).getTime();

        String monthYear = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
        tvMonthYear.setText(monthYear);
    }


    /**
     * Move to previous month
     */
    private void renderPreviousMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month");
        // Wraps January back to December of the previous year.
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
        // Wraps December forward to January of the next year.
        if (month == 11) {
            month = 0;
            year = year + 1;
        } else {
            month = month + 1;
        }
        renderAndFetch();
    }


    private void toggleFleetStatus(final boolean fleetStatus) {
        // The prerequisite check only blocks going on duty. Going off duty is always allowed.
        if (!getAppManager().validatePreRequisites(this) && fleetStatus)
            return;

        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));

        // Nothing to do when the stored status already matches the request.
        if (AppManager.getInstance().getFleetStatus(this) == fleetStatus)
            return;

        // Listeners are detached while the three switches are set from code, so this activity's
        // onCheckedChanged does not fire for them. They are reattached once all three agree.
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

        // The switches stay disabled until the status request finishes. Both callbacks in
        // changeFleetStatusApi re-enable them.
        vFleetStatus.setEnabled(false);
        switchFleetStatus.setEnabled(false);
        switchFleetStatusNoTask.setEnabled(false);
        // With a duty geofence, going on duty waits for the first usable location fix. That fix is
        // saved, so the request carries a fresh position.
        if (getFleetInfo().isChangeDutyGeofence() && fleetStatus) {
            showLocationSnackbar();
            // Any earlier fetcher is destroyed first, so only one delivers fixes.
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
                    changeFleetStatusApi(fleetStatus);
                }
            });
        } else {
            // Going on duty without a geofence sends the request right away. A fix is still
            // fetched afterwards to refresh the stored location.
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
                        AppManager.getInstance().updateCurrentLocation(HomeActivity.this);
                    }
                });
            }
            changeFleetStatusApi(fleetStatus);
        }

    }


    private void changeFleetStatusApi(final boolean fleetStatus) {
        // Ignores a second request while one is pending. The flag is cleared in both success and
        // failure.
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
                // The stored status changes only after the server accepts it.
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
                // On failure the switches go back to the previous state.
                setFleetStatus(!fleetStatus);
                dismissSnackbar();
            }
        });

    }

    public void setFleetStatus(boolean fleetStatus) {
        vFleetStatus.setChecked(fleetStatus);
        switchFleetStatus.setChecked(fleetStatus);
        switchFleetStatusNoTask.setChecked(fleetStatus);
        switchFleetStatusNoTask.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        switchFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        vFleetStatus.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, fleetStatus ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        tvOnlineStatus.setText(Restring.getString(this, fleetStatus ? R.string.on_duty : R.string.off_duty));
        // The off-duty banners are hidden when on duty. They are shown when off duty, except on
        // the history screen.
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
        // Does nothing until the map is ready.
        if (googleMap != null) {
            LatLng latLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(13).tilt(41.25f).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void saveFilters() {
        if (filters == null)
            filters = new Filters();

        ArrayList<String> alstTaskStatusSelected = new ArrayList<>();
        // Home and history keep separate status lists. Only the list for the current screen is
        // rebuilt.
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
        // Distance sorting takes precedence over time sorting. With neither ticked, the default
        // order is used.
        if (isChecked(imgTickDistance)) {
            filters.setTaskSorting(Constants.TaskSortingFilter.DISTANCE.code);
        } else if (isChecked(imgSortingTime)) {
            filters.setTaskSorting(Constants.TaskSortingFilter.TIME.code);
        } else {
            filters.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code);
        }
        filters.setKeyword(etSearch.getText().toString());
        filters.setTemplateList(templateList);
        // Filters are saved first, then the search runs with the saved keyword.
        Dependencies.saveFilters(this, filters);
        performSearch(filters.getKeyword());
    }


}
