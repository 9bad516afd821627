package obvalin.activities;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.TaskStatus;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.DialogWithListAndButtons;
import obvalin.dialog.DialogWithListAndRadioButton;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OnItemCheckedListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.CancelReason;
import obvalin.model.Task;
import obvalin.plugin.OnlySeekableSeekBar;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * <br> This Activity used to show the task details,
 */
public final class TaskDetailsActivity extends BaseActivity
        implements OnMapReadyCallback, View.OnClickListener, SignaturePad.OnSignedListener,
        TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
        CustomViewListener, PopupMenu.OnMenuItemClickListener, LocationFetcher.OnLocationChangedListener {

    public OtpDialog otpDialog;

    private Task currentTask;

    private GoogleMap googleMap;

    private OnlySeekableSeekBar slider;

    private String reason = "";

    private boolean reloadRelatedTask;

    private boolean taskDeleted;

    private boolean isStatusChangeInProgress;

    private boolean reloadTasksList;

    // Task History
    private boolean isFromHistory = false;
    private boolean shouldAPiHit = false;
    private TextView tvNotesRequired;
    private TextView tvBarCodesRequired;
    private TextView tvSignatureRequired;
    private TextView tvImagesRequired;
    private TextView tvChangingStatus;
    private TextView tvNegativeSlider;
    private LinearLayout llImages;
    private LinearLayout llNotes;
    private LinearLayout llBarcode;
    private LinearLayout llSlider;

    /**
     * Called when a task status change notification is received.
     */
    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        reloadTasksList = true;
        if (backpack == null)
            return;
        AppNotification appNotification = backpack.getParcelable(AppNotification.class.getName());
        // A notification for another job only marks the related task for reload. Only a
        // notification matching this job's id changes this screen. reloadTasksList is set even
        // when the bundle is null.
        if (appNotification == null || appNotification.getJob_id() != Utils.toInt(currentTask.getJob_id())) {
            reloadRelatedTask = true;
            return;
        }

        // Any SubTaskActivity or CheckListActivity on top is closed first, so the reload or exit
        // applies to this screen.
        if (getAppManager().getActivity() instanceof SubTaskActivity) {
            SubTaskActivity activity = (SubTaskActivity) getAppManager().getActivity();
            activity.performBackAction();
        } else if (getAppManager().getActivity() instanceof CheckListActivity) {
            CheckListActivity activity = (CheckListActivity) getAppManager().getActivity();
            activity.performBackAction();
        }
        // Flag 4 is handled as deletion. The snackbar stays up for 3 seconds before the screen
        // closes; the timer's ticks are unused and it only serves as a delay.
        if (appNotification.getFlag() == 4) {
            taskDeleted = true;
            Utils.snackBar(this, Restring.getString(this, R.string.this_job_has_been_deleted), Toast.LENGTH_SHORT);
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    getAppManager().dismissNotificationDialog();
                    performBackAction(true);
                }
            }.start();
        } else {
            getTaskFromServer(currentTask.getJob_id());
        }
    }

    /**
     * Stops playback, unregisters the download receiver and cancels the OTP dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();
        // registerReceiver in onResume and unregisterReceiver here must stay paired. Unregistering
        // a receiver that is not registered throws, so the exception is swallowed.
        try {
            unregisterReceiver(mFileDownloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any open OTP dialog is cancelled when the screen leaves the foreground.
        if (otpDialog != null) {
            otpDialog.onDialogCancel();
        }
    }

    /**
     * Registers the receiver for completed file downloads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(mFileDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When new items is updated, this method would be called.
     */
    public void itemAdded(String item) {
        switch (item) {
            case "text_added":
            case "text_updated":
                tvNotesRequired.setVisibility(View.GONE);
                break;
            case "text_deleted":
                // The "required" label comes back only when the last note is gone and notes are
                // mandatory.
                if (llNotes.getChildCount() == 0) {
                    tvNotesRequired.setVisibility(currentTask.getAppOptionalField("notes").isMandatory() ? View.VISIBLE : View.GONE);
                }
                break;

            case "barcode_added":
            case "barcode_updated":
                tvBarCodesRequired.setVisibility(View.GONE);
                break;
            case "barcode_deleted":
                if (llBarcode.getChildCount() == 0) {
                    tvBarCodesRequired.setVisibility(currentTask.getAppOptionalField("barcode").isMandatory() ? View.VISIBLE : View.GONE);
                }
                break;

            // Signatures have no deleted case, so the label stays hidden once a signature has been
            // added.
            case "signature_image_added":
            case "signature_image_updated":
                tvSignatureRequired.setVisibility(View.GONE);
                break;

            case "image_added":
            case "image_updated":
                tvImagesRequired.setVisibility(View.GONE);
                break;
            case "image_deleted":
                // Images check the container's visibility, not its child count like notes and
                // barcodes. The "required" label returns only when the field is mandatory.
                if (llImages.getVisibility() == View.GONE) {
                    tvImagesRequired.setVisibility(currentTask.getAppOptionalField("images").isMandatory() ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    /**
     * moves to map to current Latitude,Longitude
     */
    private void moveToCurrentPosition() {
        // This does nothing until the map is ready. It uses the last coordinates stored in
        // LocationUtils.
        if (googleMap != null) {
            LatLng currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(13).tilt(41.25f).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * When the slider is slid this method is called
     *
     * @param progress = Current progress
     */
    private void onSlide(int progress) {
        //Slider layout Should Hide On Swipe
        llSlider.setVisibility(View.GONE);
        if (currentTask.isNegativeButtonEnable()) {
            if (progress > 50) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                tvChangingStatus.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
                // With a negative option the resting point is 50, and the label fades in towards
                // either end. On this side, alpha = (progress - 50) / 100 * 2, so progress 75
                // gives 0.5 and 100 gives 1.0. At exactly 50 neither branch runs, and the label
                // keeps its previous state.
                tvChangingStatus.setAlpha(((-50 + progress) / 100f) * 2);
            } else if (progress < 50) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setText(Restring.getString(this, currentTask.getNextNegativeStatus().activeResourceId));
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.FAILED.colorResourceId));
                // This is the mirror of the positive side. Progress 25 gives |(-25) / 100 * 2| =
                // 0.5, and 0 gives 1.0.
                tvChangingStatus.setAlpha(Math.abs(((-50 + progress) / 100f) * 2));
            }
        } else {
            // Without a negative option the slider cannot drop to 5 or below while dragging; it is
            // pinned at 5. Above that, alpha is progress / 100, so 60 gives 0.6.
            if (progress > 5) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                tvChangingStatus.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
                tvChangingStatus.setAlpha(progress / 100f);
            } else {
                slider.setProgress(5);
            }
        }
    }

    /**
     * When the slider is completed, this method is called. or the slider is slid all the way to right or left, this method is called.
     *
     * @param progress = Current progress
     */
    private void onSlideCompleted(int progress) {
        switch (progress) {
            case 0:
                performSlideNegativeAction();
                break;
            case 100:
                performSlidePositionAction();
                break;
            default:
                resetSliders();
                break;
        }
    }

    private void performSlidePositionAction() {
        tvChangingStatus.setText(Restring.getString(this, R.string.changing));
        slider.setVisibility(View.GONE);
        resolveAction(true);
    }

    private void performSlideNegativeAction() {
        // Progress 0 can still arrive when there is no negative option, because a release below 20
        // snaps to 0. In that case the slider is reset instead of failing the task.
        if (currentTask.isNegativeButtonEnable()) {
            tvChangingStatus.setText(Restring.getString(this, R.string.changing));
            slider.setVisibility(View.GONE);
            resolveAction(false);
        } else {
            resetSliders();
        }
    }

    /**
     * This can be called from dialog callbacks, so it returns if the slider is not set yet.
     */
    private void resetSliders() {
        if (slider == null) {
            return;
        }
        manageNegativeButtonsVisibility(tvNegativeSlider);
        slider.setVisibility(View.VISIBLE);
        // The status label is hidden and the slider layout shown 50 ms after the slider itself
        // becomes visible again.
        new Handler().postDelayed(() -> {
            tvChangingStatus.setVisibility(View.INVISIBLE);
            Utils.setVisibility(View.VISIBLE, llSlider);
        }, 50);
    }

    /**
     * Slider callback methods.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        onSlide(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb snaps it to one of three stops: above 80 goes to 100, below 20 goes
        // to 0, and anything else goes to 50. For example, a release at 85 becomes 100 and commits
        // the positive status, while a release at 15 becomes 0. The setProgress call also fires
        // onProgressChanged, so onSlide runs again before onSlideCompleted.
        if (seekBar.getProgress() > 80) {
            seekBar.setProgress(100);
        } else if (seekBar.getProgress() < 20) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(50);
        }
        onSlideCompleted(seekBar.getProgress());
    }

    /**
     * When the audio is completed playing, this method would be invoked
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The audio view may be absent, so it is checked before the player is stopped.
        if (getCustomFieldAudioView() != null) {
            getCustomFieldAudioView().stopAudioPlayer(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the popup item is clicked this method is called.
     *
     * @param item = Clicked menu item
     * @return true if any action is performed
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // No menu action runs while showHitsProgressError reports a blocking state.
        if (showHitsProgressError()) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.menu_related_task) {
            // Opening the related task is refused while a status change is still in progress.
            if (isStatusChangeInProgress) {
                Utils.snackBar(this, Restring.getString(this, R.string.please_wait_text));
            } else {
                renderRelatedTask();
            }
            return true;
        }
        if (itemId == R.id.menu_export_task) {
            apiExportJob();
            return true;
        }
        if (itemId == R.id.menu_edit_task) {
            openEditTaskActivity();
            return true;
        }
        if (itemId == R.id.menu_change_status) {
            openDialogWithList();
            return true;
        }
        return false;
    }

    //Opening Dialog With List
    private void openDialogWithList() {
        // The status list is only offered when online. The order added here is the order shown,
        // and the current status value is passed along with it.
        if (checkInternet()) {
            ArrayList<TaskStatus> taskStatusArrayList = new ArrayList<>();
            taskStatusArrayList.add(TaskStatus.UNASSIGNED);
            taskStatusArrayList.add(TaskStatus.ASSIGNED);
            taskStatusArrayList.add(TaskStatus.ACKNOWLEDGED);
            taskStatusArrayList.add(TaskStatus.STARTED);
            taskStatusArrayList.add(TaskStatus.ARRIVED);
            taskStatusArrayList.add(TaskStatus.SUCCESSFUL);
            taskStatusArrayList.add(TaskStatus.FAILED);
            taskStatusArrayList.add(TaskStatus.DECLINED);
            taskStatusArrayList.add(TaskStatus.CANCELED);
            DialogWithListAndButtons.with(this).show(Restring.getString(this, R.string.change_status), taskStatusArrayList, true, ((clickedPosition, status) -> updateJobStatus(status)), currentTask.getTaskStatus().value);
        }
    }

    //Updating Job Status
    private void updateJobStatus(int selectedTaskStatus) {
        // Failed and canceled statuses need a reason before the API call. Every other status is
        // sent straight away.
        if (selectedTaskStatus == TaskStatus.FAILED.value || selectedTaskStatus == TaskStatus.CANCELED.value) {
            addReasonForUpdatingStatusDialog(selectedTaskStatus, false);
        } else {
            apiUpdateJobStatus(false, selectedTaskStatus);
        }
    }

    private void apiUpdateJobStatus(boolean isCancleOrUpdate, int selectedTaskStatus) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", selectedTaskStatus)
                .add("job_id", currentTask.getJob_id());
        // The reason is only sent when the caller has collected one. Otherwise any value left in
        // the field is not sent.
        if (isCancleOrUpdate) {
            builder.add("reason", reason);
        }
        CommonParams commonParams = builder.build();
        RestClient.getApiInterface(this).agentChangeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true) {
            @Override
            protected void success(CommonResponse commonResponse) {
                // The local task and the app manager's copy are updated only after the server
                // accepts the change.
                currentTask.setJob_status(String.valueOf(selectedTaskStatus));
                shouldAPiHit = true;
                getAppManager().setCurrentTask(currentTask);
                if (isFromHistory) {
                    performBackAction(true, commonResponse.getMessage(), true);
                } else {
                    // After a completed or unassigned status the task is treated like a deleted
                    // one, and the screen closes. Any other status re-renders in place.
                    if (currentTask.isCompleted() || currentTask.getTaskStatus() == TaskStatus.UNASSIGNED) {
                        taskDeleted = true;
                        performBackAction(true, commonResponse.getMessage(), true);
                    } else {
                        render();
                    }
                }
            }

            @Override
            protected void failure(APIError error) {
                Utils.snackBar(TaskDetailsActivity.this, error.getMessage());
            }
        });
    }

    // Adding Reason For Updating Status Dialog
    private void addReasonForUpdatingStatusDialog(final int selectedTaskStatus, boolean isSlider) {
        // Reasons come from fleet info. If the array is null or empty, the free-text dialog below
        // is used instead. Empty strings are skipped, so an array made only of empty strings still
        // opens the list dialog with no items.
        final String[] arr = getAppManager().getFleetInfo().getCancel_reasons();
        if (arr != null && arr.length > 0) {
            ArrayList<CancelReason> cancelReasonArrayList = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                CancelReason cancelReason = new CancelReason();
                cancelReason.setChecked(false);
                if (!arr[i].isEmpty()) {
                    cancelReason.setReason(arr[i]);
                    cancelReasonArrayList.add(cancelReason);
                }
            }
            DialogWithListAndRadioButton.Companion.with(this).show(Restring.getString(this, R.string.reason), cancelReasonArrayList, new OnItemCheckedListener() {
                @Override
                public void onCancel() {
                    Bundle params = new Bundle();
                    params.putString("status", Restring.getString(TaskDetailsActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
                    getAppManager().logFirebaseEvent("task_failed_reason_cancelled", params);
                    // Cancelling the reason puts the slider back so the agent can slide again.
                    resetSliders();
                }

                @Override
                public void onItemChecked(int checkedItemPosition, String checkedItemText) {
                    reason = checkedItemText;
                    // The slider path sends the status together with the location. The menu path
                    // calls the plain status API with the reason attached. Both paths store the
                    // choice in the shared reason field first.
                    if (isSlider) {
                        Bundle params = new Bundle();
                        params.putString("status", Restring.getString(TaskDetailsActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
                        getAppManager().logFirebaseEvent("task_failed_reason_submitted", params);
                        sendLocationAndChangeTaskStatus(false, reason);
                    } else {
                        apiUpdateJobStatus(true, selectedTaskStatus);
                    }
                }
            });
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
            //Rendering Layout
            @SuppressLint("InflateParams") View viewInflated = LayoutInflater.from(this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            final EditText input = viewInflated.findViewById(R.id.input);
            input.setHint(Restring.getString(this, R.string.add_a_reason_text));
            builder.setView(viewInflated);
            builder.setPositiveButton(Restring.getString(this, R.string.submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Empty, the click is handled by the listener set after show()
                }
            });
            builder.setNegativeButton(Restring.getString(this, R.string.discard_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideSoftKeyboard(TaskDetailsActivity.this, input);
                    dialog.cancel();
                }
            });
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            //SHOWING DIALOG FOR OVER RIDING POSITIVE BUTTON
            dialog.show();
            // The dialog can only be closed through Submit or Discard.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The positive button gets its listener after show() because getButton returns null
            // before the dialog is shown. A listener on the button itself keeps the dialog open
            // when the input is empty, whereas the builder's listener would always dismiss it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputText = input.getText().toString().trim();
                    if (inputText.isEmpty()) {
                        input.setError(Restring.getString(TaskDetailsActivity.this, R.string.please_add_text_to_proceed_text));
                    } else {
                        Utils.hideSoftKeyboard(TaskDetailsActivity.this, input);
                        reason = input.getText().toString().trim();
                        if (isSlider) {
                            Bundle params = new Bundle();
                            params.putString("status", Restring.getString(TaskDetailsActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
                            getAppManager().logFirebaseEvent("task_failed_reason_submitted", params);
                            sendLocationAndChangeTaskStatus(false, reason);
                        } else {
                            apiUpdateJobStatus(true, selectedTaskStatus);
                        }
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    //When Click On Edit Option
    private void openEditTaskActivity() {
        if (checkInternet()) {
            Bundle bundle = new Bundle();
            // The task is shared through the app manager and its job_id is also put in the bundle.
            // The result returns under request code 551.
            getAppManager().setCurrentTask(currentTask);
            bundle.putString("job_id", currentTask.getJob_id());
            Transition.transitForResult(this, EditTaskActivity.class, 551, bundle);
        }
    }

}
