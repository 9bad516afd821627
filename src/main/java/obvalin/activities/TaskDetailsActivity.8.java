package obvalin.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.ConfirmationDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OtpListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.metering.PathUploadReceiver;
import obvalin.metering.utils.MapUtils;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener,
        LocationFetcher.OnLocationChangedListener {

    private View layoutSlider;
    private FleetInfo fleetInfo;
    private Button btnNegativeAction;
    private RelativeLayout rlPositiveAction;
    private boolean isTaskStatusChanged = false;
    private ProgressBar progressBar;
    private TextView tvLoadingText;
    private Task currentTask;
    private JobEarningsReport jobEarningsReport;
    private LocationFetcher locationFetcher;
    private boolean isPositive, isStatusChangeInProgress;
    public OtpDialog otpDialog;
    /**
     * Checks, whether some task is in progress
     */
    private boolean isAnyTaskInProgress;

    private boolean taskDeleted;
    private boolean reloadRelatedTask;
    private ArrayList<Task> parentTasksList = new ArrayList<>();

    /**
     * Cancelling the confirmation only resets the sliders. No request is made.
     */
    private void askUserToChangeTaskStatus(final boolean isPositive) {
        new ConfirmationDialog.Builder(this)
                .listener(new ConfirmationDialog.Listener() {
                    @Override

                    public void performPositiveAction(int purpose, Bundle backpack) {
                        performChangeTaskStatusAction(isPositive);
                    }

                    @Override

                    public void performNegativeAction(int purpose, Bundle backpack) {
                        resetSliders();
                    }
                })
                .build().show();
    }

    /**
     * Only a negative change into CANCELED or FAILED needs a reason. A positive change never asks
     * for one.
     */
    private void performChangeTaskStatusAction(boolean isPositive) {
        boolean needReason = false;
        if (!isPositive)
            needReason = checkTaskForFailure();
        if (needReason)
            addReasonDialog();
        else
            sendLocationAndChangeTaskStatus(isPositive, null);
    }

    /**
     * Configured cancel reasons are offered as a list. Without them a free-text reason is
     * requested.
     */
    private void addReasonDialog() {
        if (getFleetInfo().getCancel_reasons() != null &&
                getFleetInfo().getCancel_reasons().length > 0)
            addReasonForUpdatingStatusDialog(currentTask.getNextNegativeStatus().value, true);
        else {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
            View viewInflated = LayoutInflater.from(this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            final EditText input = viewInflated.findViewById(R.id.input);
            input.setHint(Restring.getString(this, R.string.add_a_reason_text));
            builder.setView(viewInflated);
            builder.setPositiveButton(Restring.getString(this, R.string.submit), (dialog1, which) -> {
                String inputText = input.getText().toString().trim();
                // A blank or whitespace-only reason is never sent.
                if (inputText.isEmpty())
                    input.setError(Restring.getString(this, R.string.please_add_text_to_proceed_text));
                else {
                    Utils.hideSoftKeyboard(this, input);
                    Bundle params = new Bundle();
                    params.putString("status", Restring.getString(this, currentTask.getNextNegativeStatus().passiveResourceId));
                    getAppManager().logFirebaseEvent("task_failed_reason_submitted", params);
                    sendLocationAndChangeTaskStatus(false, inputText);
                    dialog1.dismiss();
                }
            });
            builder.setNegativeButton(Restring.getString(this, R.string.discard_text), (dialog1, which) -> {
                Utils.hideSoftKeyboard(this, input);
                Bundle params = new Bundle();
                params.putString("status", Restring.getString(this, currentTask.getNextNegativeStatus().passiveResourceId));
                getAppManager().logFirebaseEvent("task_failed_reason_cancelled", params);
                dialog1.cancel();
                resetSliders();
            });
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog cannot be closed by touching outside or pressing back. The user must
            // submit or discard, and discarding resets the sliders.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            input.requestFocus();
        }
    }

    private void sendLocationAndChangeTaskStatus(boolean isPositive, String reason) {

            long lastTimeStamp = PathUploadReceiver.getLastLocationUpdated(this);
            // Set before either branch, so it counts as changed even if the upload or the request
            // later fails.
            isTaskStatusChanged = true;
            // Location is re-uploaded first only when the last update is more than 5000 ms old.
            // For example, a fix 7000 ms old goes through PathUploadReceiver.retrievePaths, while
            // one 3000 ms old changes the status directly, with errorInLocationUpdate false.
            if (System.currentTimeMillis() - lastTimeStamp > 5000L) {
                showLoading(true);
                // The flag is reset before the path upload starts.
                Prefs.with(this).save("hit_in_progress", false);
                PathUploadReceiver.retrievePaths(this, isPositive, reason);
            }//start uploading location if threshold period is exceeded
            else {
                performChangeTaskStatus(isPositive, reason, false);
            }

    }

    /**
     * Changes visibility of loading view
     *
     * @param show - indicates whether progress is displaying
     */
    private void showLoading(boolean show) {
        // Hiding the loader restores the buttons through manageActionButtonsVisibility, so the
        // buttons shown match the task state rather than simply becoming visible again.
        if (show) {
            rlPositiveAction.setVisibility(View.GONE);
            btnNegativeAction.setVisibility(View.GONE);
            tvLoadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            manageActionButtonsVisibility();
            tvLoadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean checkTaskForFailure() {
        int intendedStatus = currentTask.getNextNegativeStatus().value;
        return intendedStatus == Constants.TaskStatus.CANCELED.value ||
                intendedStatus == Constants.TaskStatus.FAILED.value;
    }

    /**
     * Fetched once from AppManager and then reused for this screen.
     */
    private FleetInfo getFleetInfo() {
        if (fleetInfo == null)
            fleetInfo = getAppManager().getFleetInfo();
        return fleetInfo;
    }

    /**
     * Without a listener, a verified OTP changes the status directly.
     */
    public void performChangeTaskStatus(boolean isPositive, String reason, boolean errorInLocationUpdate) {
        performChangeTaskStatus(isPositive, reason, errorInLocationUpdate, null);
    }

    public void performChangeTaskStatus(boolean isPositive, String reason, boolean errorInLocationUpdate, OtpListener otpListener) {
        int intendedStatus = (isPositive ? currentTask.getNextPositiveStatus() : currentTask.getNextNegativeStatus()).value;
        // An OTP is asked for only when the intended status is the one configured for OTP
        // verification, customer OTP is enabled and the task is not yet verified. In every other
        // case the status changes straight away.
        if (intendedStatus == fleetInfo.getVerify_otp_before_job_status() &&
                getFleetInfo() != null && getFleetInfo().isCustomerOtpEnabled() && currentTask.isOtpNotVerified())
            runOnUiThread(() -> {
                if (!NetworkUtils.isDeviceOnline(TaskDetailsActivity.this))
                    Utils.snackBar(TaskDetailsActivity.this, Restring.getString(TaskDetailsActivity.this, R.string.not_connected_to_internet_text));
                else {
                    otpDialog = new OtpDialog.Builder(this).listener(new OtpDialog.Listener() {
                        @Override

                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // When a listener is given, a verified OTP goes back to that listener
                            // instead of changing the status.
                            if (otpListener != null)
                                checkOtp(backpack.getString("message"), isPositive, reason, errorInLocationUpdate, otpListener);
                            else
                                checkOtp(backpack.getString("message"), isPositive, reason, errorInLocationUpdate);
                        }

                        @Override

                        public void performNegativeAction(int purpose, Bundle backpack) {
                            showLoading(false);
                            resetSliders();
                            if (otpListener != null)
                                otpListener.onOtpFailure();
                        }
                    }).build();
                    otpDialog.show();
                }
            });
        else
            changeTaskStatus(isPositive, reason, errorInLocationUpdate);
    }

    private void checkOtp(String otp, boolean isPositive, String reason, boolean errorInLocationUpdate) {
        checkOtp(otp, isPositive, reason, errorInLocationUpdate, null);
    }

    private void checkOtp(String otp, boolean isPositive, String reason, boolean errorInLocationUpdate, OtpListener otpListener) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", currentTask.getJob_id())
                .add("otp", otp).build();
        Call<CommonResponse> call = RestClient.getApiInterface(this).verifyTaskOtp(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                currentTask.setOtpVerified(0);
                if (otpDialog != null)
                    otpDialog.hide();
                if (otpListener == null)
                    changeTaskStatus(isPositive, reason, errorInLocationUpdate);
                else
                    otpListener.onOtpSuccess(getCurrentTask());
            }

            @Override
            public void failure(APIError error) {
                // On a failed check the dialog is left open with its OTP cleared, so the user can
                // enter it again.
                if (otpDialog != null)
                    otpDialog.clearOtp();
                if (otpListener != null)
                    otpListener.onOtpFailure();
            }
        });
    }

    /**
     * Does nothing without location permissions. An existing fetcher is reconnected rather than
     * replaced.
     */
    private void startLocationFetcher() {
        if (!checkLocationPermissions()) return;
        if (locationFetcher == null)
            locationFetcher = new LocationFetcher(TaskDetailsActivity.this, 1000L, 2, this);
        else
            locationFetcher.connect();
    }

    /**
     * Returns true when the task has no radius (0 or less). In foreground mode the last location
     * is compared. Otherwise the last good location decides. If only the plain last location is
     * inside, the location service is restarted but the change is still refused. For example,
     * radius 100, good-fix distance 150 and last-fix distance 80 restart the service and return
     * false.
     */
    private boolean checkSuccessfulRadius() {
        int successFulRadius = currentTask.getSuccessFulRadius();
        if (successFulRadius > 0) {
            double distance = MapUtils.distanceInMeters(currentTask.getLatLng(), LocationUtils.getLastLatLng(this));
            double gpsDistance = MapUtils.distanceInMeters(currentTask.getLatLng(), LocationUtils.getLastGoodLatLng(this));
            if (AppManager.getInstance().getLocationMode(TaskDetailsActivity.this) == Constants.LocationMode.FOREGROUND_MODE) {
                if (distance < successFulRadius)
                    return true;
            } else {
                if (gpsDistance < successFulRadius)
                    return true;
                else if (distance < successFulRadius)
                    AppManager.getInstance().restartLocationUpdateService(getApplicationContext());
            }
            // Reached only when the task is out of range. The slider and the in-progress flag are
            // reset here because changeTaskStatus returns without clearing them.
            runOnUiThread(() -> {
                // English gets a compact "m" suffix and other languages get the localized word for
                // meters. For example, radius 50 reads "... 50m ...". The English word for task is
                // then swapped for the configured task name, in lower case.
                String message = Restring.getString(this, R.string.you_should_be_in_range_of) + " " + successFulRadius + (getAppManager().isEnglishLanguage(this) ? "m" : " " +
                        Restring.getString(this, R.string.meters)) + " " +
                        Restring.getString(this, R.string.to_complete_this_task).replace(getString(R.string.task_en).toLowerCase(Locale.ENGLISH), getAppManager().callTaskas(this).toLowerCase(Locale.ENGLISH));
                Utils.snackBar(TaskDetailsActivity.this, message, 0);
                isStatusChangeInProgress = false;
                resetSliders();
                if (AppManager.getInstance().getLocationMode(TaskDetailsActivity.this) == Constants.LocationMode.FOREGROUND_MODE) {
                    startLocationFetcher();
                }
            });
            return false;
        }
        return true;
    }

    private void changeTaskStatus(boolean isPositive, final String reason, final boolean errorInLocationUpdate) {
        // Re-entry guard, so a second slide or a callback cannot send a duplicate status change.
        // Every early return below must clear this flag. For the radius check,
        // checkSuccessfulRadius clears it inside its UI runnable.
        if (isStatusChangeInProgress) return;
        isStatusChangeInProgress = true;
        if (!errorInLocationUpdate) {
            int intendedStatus = (isPositive ? currentTask.getNextPositiveStatus() : currentTask.getNextNegativeStatus()).value;

            // While isPickupAvailable() reports true, only acceptance may be sent. Anything else
            // stops here and releases the guard.
            if (intendedStatus != Constants.TaskStatus.ACCEPTED.value &&
                isPickupAvailable()) {
                isStatusChangeInProgress = false;
                return;
            }
            if (intendedStatus == -1) {
                showLoading(false);
                resetSliders();
                isStatusChangeInProgress = false;
                Utils.setVisibility(View.GONE, rlPositiveAction, layoutSlider);
            }
                if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value && !checkSuccessfulRadius()) {
                    return;
                }

                if (intendedStatus == Constants.TaskStatus.ACCEPTED.value) {
                    taskDeleted = true;
                }

                if (showHitsProgressError()) return;

            // When caching takes over, no request is sent from here.
            if (isCachingRequired(intendedStatus, isPositive, reason)) {
                if (getFleetInfo() != null && getFleetInfo().isOnDemand() && fleetInfo.getVerify_otp_before_job_status() != Constants.TaskStatus.STARTED.value && !isAnyTaskInProgress && currentTask.isNextStatusIsStart())
                    performChangeTaskStatus(true, "", false);
                else {
                    isStatusChangeInProgress = false;
                }
                return;
            }

            // The latitude and longitude are the last stored location. The custom fields sent
            // depend on the intended status.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("job_status", intendedStatus)
                    .add("job_id", currentTask.getJob_id())
                    .add("reason", reason)
                    .add("custom_fields", getUpdatableCustomFields(intendedStatus))
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("version", "v2")
                    .add("lng", LocationUtils.getLONGITUDE(this)).build();

            RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    isStatusChangeInProgress = false;
                    // The server refused because a linked pickup is not done. The user can open
                    // that pickup by its job id. If no id comes back, nothing is shown.
                    if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.PICK_UP_INCOMPLETE) {
                        UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                        final String jobId = universalPojo.getJob_id();
                        if (jobId == null) return;
                        String message = Restring.getString(TaskDetailsActivity.this, R.string.pickup_not_completed) + " " +
                                Restring.getString(TaskDetailsActivity.this, R.string.first_text);
                        new OptionsDialog.Builder(TaskDetailsActivity.this).
                                message(message).
                                positiveButton(R.string.go_to_pickup_text).negativeButton(R.string.cancel_text).
                                listener(new OptionsDialog.Listener() {
                                    @Override
                                    public void performPositiveAction(int purpose, Bundle backpack) {
                                        getTaskById(jobId);
                                    }

                                    @Override
                                    public void performNegativeAction(int purpose, Bundle backpack) {
                                        showLoading(false);
                                        resetSliders();
                                    }
                                }).build().show();
                        return;
                    }
                    TaskDetailsActivity.this.isPositive = true;
                    // The task no longer exists on the server. It is marked canceled locally and
                    // the screen closes.
                    if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                        taskDeleted = true;
                        currentTask.setJob_status("" + Constants.TaskStatus.CANCELED.value);
                        performBackAction(true);
                        return;
                    }
                    // Earnings are read from the response only for a successful completion.
                    if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value)
                        jobEarningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
                    // Accepting or declining also applies the same status to the parent tasks held
                    // locally.
                    if (intendedStatus == Constants.TaskStatus.ACCEPTED.value || intendedStatus == Constants.TaskStatus.DECLINED.value) {
                        for (Task task : parentTasksList) {
                            task.setJob_status("" + intendedStatus);
                            RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, task);
                        }
                    }
                    // Exactly two parent tasks mark the related task for reload.
                    if (parentTasksList.size() == 2)
                        reloadRelatedTask = true;
                    currentTask.setJob_status("" + intendedStatus);
                    // For on-demand fleets, a non-taxi task whose next status is start is started
                    // at once when no other task is in progress. The guard was already cleared
                    // above, so this chained change is not blocked by it.
                    if (getFleetInfo() != null && getFleetInfo().isOnDemand() && !currentTask.isTaxiTask() && !isBeforeStartEnable(currentTask) && !isAnyTaskInProgress && currentTask.isNextStatusIsStart())
                        performChangeTaskStatus(true, "", false);
                    else
                        updateTask(intendedStatus, isPositive);
                }

                @Override
                public void failure(final APIError error) {
                    isStatusChangeInProgress = false;
                    final Activity activity = TaskDetailsActivity.this;
                    runOnUiThread(new Runnable() {
                        @Override

                        public void run() {
                            render();
                        }
                    });

                    // With caching enabled, a network failure is applied locally as if the server
                    // had accepted it. Other errors are only shown. render() runs on every
                    // failure.
                    if (Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR) {
                        if (getAppManager().isCachingEnable(activity)) {
                            runOnUiThread(new Runnable() {
                                @Override

                                public void run() {
                                    updateTask(intendedStatus, isPositive);
                                }
                            });
                        } else {
                            Utils.snackBar(activity, error.getMessage(), 0);
                        }
                    } else {
                        Utils.snackBar(activity, error.getMessage(), 0);
                    }
                }
            });
        } else {
            // The location update failed. Proceed sends the status without a new location. Retry
            // goes back through the location upload.
            isStatusChangeInProgress = false;
            String callTasks = Restring.getString(this, R.string.task_without_location).
                    replace(getString(R.string.task_en), getAppManager().callTaskas(this));
            new OptionsDialog.Builder(this).message(callTasks).
                    positiveButton(Restring.getString(this, R.string.proceed)).negativeButton(Restring.getString(this, R.string.retry_text)).
                    listener(new OptionsDialog.Listener() {
                        @Override

                        public void performPositiveAction(int purpose, Bundle backpack) {
                            changeTaskStatus(isPositive, reason, false);
                        }


                        @Override

                        public void performNegativeAction(int purpose, Bundle backpack) {
                            sendLocationAndChangeTaskStatus(isPositive, reason);
                        }
                    }).build().show();

            Bundle params = new Bundle();
            params.putString("api", "update_fleet_location");
            getAppManager().logFirebaseEvent("api_failure", params);
        }
    }
}
