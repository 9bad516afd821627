package obvalin.activities;

import android.animation.Animator;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener,
        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String TAG = HomeActivity.class.getName();
    private View layoutCalender, layoutTravelSummary, vStatus, vSorting, layoutSideMenu;
    private RecyclerView recyclerView;
    private AppManager appManager;
    private FleetInfo fleetInfo;
    private FrameLayout frameNoTask, frameBottomSheet;
    private Button btnViewTasks;
    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView tvDate, tvDateTutorials;
    private String currentDate;
    private Boolean isHistoryScreen = false;
    private ImageUtils imageUtils;
    private FloatingActionButton fabCurrentLocation, createTaskFAB, fabNavigation;
    private int taskPosition;
    private boolean postTaskRefresh;
    private ImageView ivCalendarOverlay;
    private RelativeLayout llFilter, rlClearStatus, rlClearSorting, rlClearTemplate, rlClearKeyword,
            rlStatusArrow, rlSortingArrow, rlTemplateArrow;
    private Button btnApplyFilter;
    private ImageView imgTickSuccessful, imgTickFailed, imgTickCancelled, imgTickAssign, imgTickAccepted, imgTickArrived, imgTickStarted,
            imgTickDistance, imgSortingTime;
    private LinearLayout llTemplateParent;
    private EditText etSearch;
    private ArrayList<Task> timeSortedTasksList, renderedTasks;
    private ArrayList<Marker> markerList;
    private Marker currentMarker;
    private String selectedDate;
    private Task currentTask;
    private TasksAsListAdapter tasksAdapter;
    private ImageView imgNextTask, imgPreviousTask;
    private boolean isLoginInProgress;

    private void openEarningScreen() {
        // The sheet drops to the 30 dp peek before another screen opens, the same as in the other
        // hamburger actions. Request code 534 identifies the result.
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        Transition.transitForResult(this, EarningsActivity.class, 534, null);
    }

    /**
     * Only ever hides the apply button, and only once all four clear buttons are gone; setFilterUI
     * is what shows it.
     */
    private void setApplyButtonVisibility() {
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
        // On the history screen the completed-state ticks count as a selection, on other screens
        // the active-state ticks do.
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

    /**
     * Showing the filter first collapses all three sections, with arrows rotated to 180, and hides
     * the buttons floating over the map.
     */
    private void showFiltersLayout(final boolean isShow) {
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
                        // Either direction closes an open travel summary and reloads the selected
                        // date's tasks through viewTasksForDate.
                        if (layoutTravelSummary.getVisibility() == View.VISIBLE) {
                            viewTasksForDate();
                            layoutTravelSummary.setVisibility(View.GONE);
                        }
                        // The keyboard is raised at the start of both animations; the closing one
                        // hides it again when it ends.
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
                            // The bottom sheet comes back only when the no-task frame is not
                            // covering the screen.
                            if (frameNoTask.getVisibility() != View.VISIBLE) {
                                frameBottomSheet.setVisibility(View.VISIBLE);
                            }
                            if (!isHistoryScreen) {
                                createTaskFAB.show();
                            }
                        }
                        // The sheet is expanded before its frame is hidden, so it is already
                        // expanded when the filter closes and the frame is shown again.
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

    /**
     * Any selection change shows the apply button. tvSubText may be null for rows without a
     * subtitle.
     */
    private void setFilterUI(boolean isSelect, ImageView ivIcon, TextView tvText, TextView tvSubText) {
        ivIcon.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        tvText.setTextAppearance(this, isSelect ? R.style.CustomTextAppearance_SemiBold
                : R.style.CustomTextAppearance_Light);
        if (tvSubText != null) {
            tvSubText.setTextAppearance(this, isSelect ? R.style.CustomTextAppearance_SemiBold
                    : R.style.CustomTextAppearance_Light);
        }
        btnApplyFilter.setVisibility(View.VISIBLE);
    }

    /**
     * The argument is the calendar's current visibility: false opens it and true closes it.
     * Opening also calls renderAndFetch before the animation.
     */
    private void manageCalenderVisibility(final boolean isCalenderVisible) {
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
                            // A collapsed sheet peeking above the 30 dp minimum brings back the
                            // map buttons; otherwise the create button is shown only when there is
                            // no travel summary and this is not the history screen.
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

    /**
     * Closes the calendar and loads tasks for the date picked in it.
     */
    private void viewTasksForDate() {
        manageCalenderVisibility(true);
        loadTasksFor(selectedDate, false, false);
    }

    private void openTutorialsScreen() {
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        closeSideMenu();
        startTutorial();
        AppManager.getInstance().logFirebaseEvent("hamburger_tutorial");
    }

    /**
     * The subject and body carry the agent ID, the app version and the last known coordinates. Any
     * exception, such as no mail app, ends in a snackbar, and the peek height is only reduced on
     * success.
     */
    private void sendEmail(String rxEmail) {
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
        mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        AppManager.getInstance().logFirebaseEvent("hamburger_profile");
        Bundle backpack = new Bundle();
        backpack.putParcelable(FleetInfo.class.getName(), fleetInfo);
        // The current FleetInfo goes to the profile screen as a parcelable keyed by its class
        // name.
        Transition.transitForResult(this, ProfileActivity.class, 530, backpack);
    }

    private void openSettingsScreen() {
        AppManager.getInstance().logFirebaseEvent("hamburger_settings");
        Bundle backpack = new Bundle();
        backpack.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.transitForResult(this, SettingsActivity.class, 508, backpack);
    }

    /**
     * Keeps taskPosition within the adapter range and lines the list, the markers and the arrows
     * up with it. For example, with 5 tasks a position of 7 becomes 4 and the next arrow is
     * hidden. The arrows are only shown while the travel summary is hidden.
     */
    private void scrollTaskToPosition(boolean isShowError) {
        Log.i("Position", taskPosition + "");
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
            if (layoutTravelSummary.getVisibility() != View.VISIBLE) {
                imgNextTask.setVisibility(View.VISIBLE);
            }
        }

        try {
            recyclerView.scrollToPosition(taskPosition);
            if (markerList == null)
                return;
            // markerList and renderedTasks are read at the adapter index, so they must stay in the
            // same order as the adapter; an out-of-range index is caught and logged below.
            Marker marker = markerList.get(taskPosition);
            // A marker is only selected again when its title differs from the current one.
            // Otherwise, when isShowError is set, the current marker gets the icon of the task at
            // this position and the camera is recentred.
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

    /**
     * A midnight time is appended so the parser gets a full date-time; the result is shown as
     * month name and two-digit day in both date labels.
     */
    private void setDateText(String date) {
        String finalDate = DateUtils.getInstance().parseDateAs(date + " 00:00:00",
                "MMMM dd", Dependencies.getLocale(this), this);
        tvDate.setText(finalDate);
        tvDateTutorials.setText(finalDate);
    }

    private Handler handler = new Handler();
    private int TASK_REFRESH_INTERVAL = 1000;
    private Runnable taskRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Falls back to selectedDate while currentDate is still null.
            loadTasksFor(currentDate != null ? currentDate : selectedDate, false, false);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Refresh the data when a home refresh broadcast arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("home_refresh_data"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is refreshed while a login is in progress.
        if (!isLoginInProgress) {
            setFleetStatus(getAppManager().getFleetStatus(this));
            if (layoutSideMenu.getVisibility() == View.VISIBLE) {
                mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
            }
            Log.e(TAG, HomeActivity.class.getName() + " :: onResume");
            if (postTaskRefresh) {
                try {
                    // Removing any queued run first keeps at most one pending refresh, posted
                    // after TASK_REFRESH_INTERVAL / 2, which is 500 ms; the flag makes it a
                    // one-shot per resume.
                    handler.removeCallbacks(taskRefreshRunnable);
                    postTaskRefresh = false;
                    handler.postDelayed(taskRefreshRunnable, TASK_REFRESH_INTERVAL / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utils.hideSoftKeyboard(this);
        }
    }

    /**
     * Hides the keyboard and any snackbar so neither is left showing over the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftKeyboard(this);
        dismissSnackbar();
        Log.e(TAG, HomeActivity.class.getName() + " :: onPause");
    }

    /**
     * Status 1 opens the new-task screen; 2, 4, 6 and 8 reload currentDate; any other status is
     * ignored.
     */
    @Override
    public void onTaskStatusChanged(int status, Bundle bundle) {
        if (status == 1) {
            appManager.showNewTaskActivity();
        } else if (status == 2
                || status == 4
                || status == 6
                || status == 8) {
            loadTasksFor(currentDate, false, false);
        }
    }

    /**
     * True while the button that leads to newly arrived tasks is shown.
     */
    public boolean isNewTaskBtnVisible() {
        return btnViewTasks.getVisibility() == View.VISIBLE;
    }

    private void compressAndSaveImageBitmap() {
        String path = imageUtils.compressImage();
        // A null path means the source image could not be read, so nothing is uploaded.
        if (path == null) {
            Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent),
                    0);
            return;
        }

        // Verification only runs while off duty, because a successful check switches duty on.
        if (!AppManager.getInstance().getFleetStatus(this)) {
            checkIdentity(path);
        } else {
            Utils.snackBar(this, Restring.getString(this, R.string.you_are_already_on_duty), findViewById(R.id.rlParent), 0);
        }
    }

    private boolean isFleetStatusInProgress = false;

    // Uploads the face image for verification and goes on duty once it is accepted
    private void checkIdentity(String image) {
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
                    toggleFleetStatus(true);
                }

                @Override
                public void failure(final APIError error) {
                    isFleetStatusInProgress = false;
                    // On 203 the cached fleetInfo has face authentication switched off and no
                    // message is shown; 202 opens the admin chat only when chat is enabled, and
                    // every other failure shows the server message.
                    if (error.getStatusCode() == 203) {
                        fleetInfo.setFace_authentication(0);
                    } else if (fleetInfo.isFuguChatEnable() && error.getStatusCode() == 202) {
                        // The chat dialog opens 250 ms later, not straight from the callback, with
                        // the chat prompt appended to the server message.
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

}
