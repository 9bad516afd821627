package obvalin.activities;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.AddBarcodeView;
import obvalin.customview.AddNotesView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.model.AddBarcodeItem;
import obvalin.model.AddNoteItem;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.DownloadService;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * This class is used to manage Task details and different operations associated with Task.
 *
 */

public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener, LocationFetcher.OnLocationChangedListener {

    private final int iAddNotes = R.id.rlAddNote;
    private final int iAddImages = R.id.rlAddImages;
    private final int iAddBarcode = R.id.rlBarCode;
    private final int iAddSignature = R.id.rlAddSignature;
    private final int iResetSignature = R.id.tvReset;
    private final int iCancelSignature = R.id.tvCancel;
    private final int iBackToSignature = R.id.tvBack;
    private final int iSendSignature = R.id.rlUploadSignature;
    private final int iViewInvoice = R.id.rlViewInvoice;
    private final int iViewEarnings = R.id.rlViewEarnings;
    private final int iBack = R.id.llBack;
    private final int iNegativeAction = R.id.btnNegativeAction;
    private final int iPositiveAction = R.id.rlPositiveAction;
    private final int iAddress = R.id.rlAddress;
    private final int iSlide = R.id.rlSlide;
    private AlertDialog alertdialog = null;
    private RelativeLayout rlUploadSignature;
    private TextView tvBackSignature;
    private LinearLayout llNotes;
    private LinearLayout llBarcode;
    private View vOverlay;
    private Button btnNegativeAction;
    private Bitmap signatureBitmap;
    /**
     * Tasks related to the current one. Entries are replaced by job id, compared without case.
     */
    private ArrayList<Task> parentTasksList = new ArrayList<>();
    private JobEarningsReport jobEarningsReport;
    private boolean reloadRelatedTask;
    private Task currentTask;
    /**
     * Only recomputed when the fleet uses sequential tasks; otherwise it keeps its last value.
     */
    private boolean isTaskEditable = true;

    @Override
    public void onClick(View view) {
        // View ids are compared in turn, and the first match handles the click.
        int viewId = view.getId();
        if (viewId == iAddNotes) {
            Utils.showSoftKeyboard(this);
            addNote(new AddNoteItem(""));
        } else if (viewId == iAddImages) {
            selectImage();
        } else if (viewId == iAddBarcode) {
            addBarcode(new AddBarcodeItem(""), true);
        } else if (viewId == R.id.rlSignatureImage || viewId == iAddSignature) {
            openSignaturePad();
        } else if (viewId == iViewInvoice) {
            showInvoice(true, null);
        } else if (viewId == iViewEarnings) {
            openEarningsActivity(false, null);
        } else if (viewId == iResetSignature) {
            clearSignaturePad();
        } else if (viewId == iBackToSignature || viewId == iCancelSignature) {
            hideSignatureView();
        } else if (viewId == iSendSignature) {
            verifyAndSendUserSignature();
        } else if (viewId == R.id.vOverlay || viewId == R.id.rlMoreOptions) {
            manageNegativeActionUI();
        } else if (viewId == iPositiveAction) {
            resolveAction(true);
        } else if (viewId == iNegativeAction) {
            resolveAction(false);
        } else if (viewId == iSlide) {
            // no action on a click of the slider
        } else if (viewId == iBack || viewId == R.id.backLL) {
            // Whether the back action is passed false or true depends on whether this screen was
            // started for a result by TaskEarningDetailsActivity.
            if (getCallingActivity() != null && getCallingActivity().getClassName().equalsIgnoreCase(TaskEarningDetailsActivity.class.getName())) {
                performBackAction(false);
            } else
                performBackAction(true);
        } else if (viewId == iAddress || viewId == R.id.fabNavigation) {
            // Navigation needs a task with coordinates; otherwise a snackbar is shown instead.
            if (currentTask == null || currentTask.getLatLng() == null) {
                Utils.snackBar(this, Restring.getString(this, R.string.no_location_found), 0);
            } else {
                Utils.openNavigationApp(this, currentTask.getLatLng());
            }
        } else if (viewId == R.id.fabCurrentLocation) {
            moveToCurrentPosition();
        } else if (viewId == R.id.rlCall) {
            // Masked calls go through the server instead of the dialer. An empty phone number with
            // no masking does nothing.
            if (currentTask.hasMasking()) {
                getAppManager().logFirebaseEvent("task_detail_masking_call");
                callMe();
            } else {
                if (currentTask.getPhoneNumber().isEmpty())
                    return;
                Utils.openCallDialer(this, currentTask.getPhoneNumber());
                getAppManager().logFirebaseEvent("task_detail_view_call");
            }
        } else if (viewId == R.id.rlMessage) {
            // Opens the device messaging app in every case except when the fleet has chat enabled
            // and the task's created_by is 4.
            if (getFleetInfo() == null || !getFleetInfo().isFuguChatEnable() || currentTask.getCreated_by() != 4) {
                Utils.openMessagingApplication(this, currentTask.getPhoneNumber());
                getAppManager().logFirebaseEvent("task_defFtail_view_message");
            }
        } else if (viewId == R.id.rlVideoCall) {
            // A dialog is shown only when the device is offline.
            if (!NetworkUtils.isDeviceOnline(this)) {
                new AlertDialog.Builder(this).message(Restring.getString(this, R.string.error_no_internet_for_video_call)).build().show();
            }
        } else if (viewId == R.id.ivMoreOptions) {
            openTaskOptions();
        }
    }

    private void openTaskOptions() {
        View view1 = findViewById(R.id.vHiddenView);
        PopupMenu popup = new PopupMenu(this, view1, Gravity.END,0, R.style.appPopupMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.tkn_menu_task, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
        // The related-task entry is hidden for tasks of the single related type.
        popup.getMenu().findItem(R.id.menu_related_task).setVisible(currentTask.getRelated_job_type()!=Constants.RelatedTaskType.SINGLE.value);
        // The English word for "task" in the title is replaced with the name the app is configured
        // to use for tasks.
        popup.getMenu().findItem(R.id.menu_export_task).setTitle(Restring.getString(this, R.string.export_task).replaceAll(getString(R.string.task_en),getAppManager().callTaskas(this)));
        // Edit and change-status each need their own permission, and they only appear for failed,
        // cancelled or not yet completed tasks.
        if(AccessControl.isUpdateTask(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value || currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted())){
            popup.getMenu().findItem(R.id.menu_edit_task).setVisible(true);
            popup.getMenu().findItem(R.id.menu_edit_task).setTitle(Restring.getString(this, R.string.edit_task_menu).replaceAll(getString(R.string.task_en),getAppManager().callTaskas(this)));
        }else {
            popup.getMenu().findItem(R.id.menu_edit_task).setVisible(false);
        }
        if(AccessControl.isChangeJobStatus(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value || currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted()))
            popup.getMenu().findItem(R.id.menu_change_status).setVisible(true);
        else
            popup.getMenu().findItem(R.id.menu_change_status).setVisible(false);

        String relatedTaskText;
        // For related type 3 in English, the title is built from the configured task name in lower
        // case plus a plural suffix. Any other case uses the task's own text resource.
        if (currentTask.getRelated_job_type() == 3 && getAppManager().isEnglishLanguage(this)) {
            relatedTaskText = Restring.getString(this, R.string.go_to_related) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(getAppManager().getLanguage(this))) + Restring.getString(this, R.string.s_word);
        } else {
            relatedTaskText = Restring.getString(this, currentTask.getRelatedTaskText());
        }
        popup.getMenu().findItem(R.id.menu_related_task).setTitle(relatedTaskText);
    }

    private void apiExportJob() {
        // The export only starts when storage permission is already held. Otherwise a permission
        // request with code 10 is made and nothing is downloaded by this call.
        if (getAppManager().askUserToGrantPermission(this, "android.permission.READ_EXTERNAL_STORAGE", Restring.getString(this,R.string.please_grant_permission_to_storage), 10)) {
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("job_id", currentTask.getJob_id())
                    .build();
            RestClient.getApiInterface(this).exportJobPdf(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this,true, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    try {
                        Utils.snackBar(TaskDetailsActivity.this, TaskDetailsActivity.this.getString(R.string.file_downloading), 1);
                        // The file is saved under getDirectoryPath(). If starting the service
                        // throws, the returned address is opened instead.
                        TaskDetailsActivity.this.startService(DownloadService.getDownloadService(TaskDetailsActivity.this, commonResponse.getData(), getDirectoryPath(), currentTask.getJob_id()));
                    } catch (Exception e) {
                        Utils.redirectUserToUrl(TaskDetailsActivity.this, commonResponse.getData());
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(APIError error) {

                }
            });
        }
    }

    /**
     * This gives a path relative to storage, for example "/" + app name + "/" + the documents
     * directory.
     */
    private String getDirectoryPath() {
        return File.separator + getString(R.string.app_name) + File.separator + Constants.FileType.DOCUMENTS.directory;
    }

    private void openEarningsActivity(boolean changeRating, Task nextTask) {
        // The player is stopped first so that audio does not keep playing behind the earnings
        // screen.
        stopPlayer();
        Bundle bundleWebData = new Bundle();
        bundleWebData.putString("show_details", "earning");
        bundleWebData.putBoolean("change_rating", changeRating);
        bundleWebData.putParcelable(FleetInfo.class.getName(), getFleetInfo());
        bundleWebData.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundleWebData.putString("job_id", currentTask.getJob_id());
        bundleWebData.putBoolean("is_rating_and_comment_enable", currentTask.isRatingAndCommentEnable());
        bundleWebData.putFloat("customer_rating", currentTask.getCustomer_rating());
        bundleWebData.putBoolean("is_next_task_available", (nextTask != null));
        // The current task becomes nextTask, which may be null, before the earnings screen opens
        // with request code 535. The task that was shown stays in lastTask.
        lastTask = currentTask;
        currentTask = nextTask;
        getAppManager().setCurrentTask(currentTask);
        Transition.transitForResult(this, TaskEarningDetailsActivity.class, 535, bundleWebData);

    }

    private Task lastTask;


    /**
     * Decides whether the task may be worked on when tasks must be done in order. Routed tasks,
     * and a null or empty list, are always editable. Otherwise only the first incomplete task of
     * the same kind may be edited: the first delivery for a delivery, or the first non-delivery
     * for anything else. For example, with [pickup A done, pickup B open, delivery C open], B and
     * C are editable and a later open pickup is not.
     */
    public boolean isTaskEditable(Task currentJob, ArrayList<Task> jobList) {
        if (currentJob.isRoutedTask() || jobList == null || jobList.isEmpty()) {
            return true;
        }
        if (currentJob.getTaskType() == Constants.TaskType.DELIVERY) {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() == Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        } else {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() != Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        }
        // This is reached when no task of the same kind is incomplete, such as when every one is
        // completed, so the task is then read-only.
        return false;
    }


    /**
     * Three cases. With more than two related tasks, the chooser screen opens with request code
     * 531. With exactly two, and no reload asked for, the view switches locally to the other task.
     * In every other case the related task is fetched from the server.
     */
    private void renderRelatedTask() {
        if (currentTask.getRelated_job_count() > 2) {
            for (Task task : parentTasksList) {
                // The chooser is opened through the app manager's current task, so the list entry
                // is replaced first to keep both copies the same.
                if (task.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                    parentTasksList.set(parentTasksList.indexOf(task), currentTask);
                    break;
                }
            }
            Bundle extras = new Bundle();
            extras.putBoolean("reload_related_task", reloadRelatedTask);
            extras.putString("job_id", currentTask.getJob_id());
            getAppManager().setCurrentTask(currentTask);
            Transition.transitForResult(this, RelatedTaskActivity.class, 531, extras);
        } else if (!reloadRelatedTask && parentTasksList.size() == 2) {
            for (Task task : parentTasksList) {
                if (!task.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                    if (getFleetInfo().isSequentialTask()) {
                        isTaskEditable = this.isTaskEditable(task, parentTasksList);
                    }
                    currentTask = task;
                    getAppManager().setCurrentTask(currentTask);
                    render();
                    break;
                }
            }
        } else {
            getRelatedTask();
        }

        new CountDownTimer(300, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }

        }.start();
    }

    private void getRelatedTask() {
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("pickup_delivery_relationship",currentTask.getPickupDeliveryRelationship())
                .add("job_id", currentTask.getJob_id())
                .build();
        // Only the first related task whose job id differs from the current one is shown. The loop
        // breaks after rendering it.
        RestClient.getApiInterface(this).getRelatedTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this,true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                try {
                    Task[] tasks = (Task[]) commonResponse.toResponseModel(Task[].class);
                    ArrayList<Task> relatedtasks = new ArrayList<>(Arrays.asList(tasks));
                    for (Task task : relatedtasks) {
                        if (currentTask.getJob_id().equals(task.getJob_id())) {
                            continue;
                        }

                        // Matching entries in the parent list are refreshed with the server copy
                        // before the editable check, so that check sees up-to-date completion
                        // states.
                        if (parentTasksList != null && !parentTasksList.isEmpty()) {
                            for (int i = 0; i < parentTasksList.size(); i++) {
                                if (parentTasksList.get(i).getJob_id().equalsIgnoreCase(task.getJob_id()))
                                    parentTasksList.set(i, task);
                            }
                        }
                        if (getFleetInfo().isSequentialTask()) {
                            isTaskEditable = isTaskEditable(task, parentTasksList);
                        }
                        currentTask = task;
                        render();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.snackBar(TaskDetailsActivity.this, Restring.getString(TaskDetailsActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void callMe() {
        // The alert is shown before the request is made, and the response is not used.
        showAlert(Restring.getString(this, R.string.mask_call_message));
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", currentTask.getJob_id())
                .build();
        RestClient.getApiInterface(this).makeMaskCall(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Any dialog already open is dismissed first, so only one alert is on screen at a time.
     */
    private void showAlert(String message) {
        if (alertdialog != null) {
            alertdialog.dismiss();
        }
        alertdialog = new AlertDialog.Builder(this).message(message).button(R.string.ok_text).listener(new AlertDialog.Listener() {
            @Override
            public void performPostAlertAction(int purpose, Bundle backpack) {
            }
        }).build();
        alertdialog.show();
    }

    /**
     * The overlay and the negative button are always shown or hidden together. The overlay's
     * current visibility decides which way they toggle.
     */
    private void manageNegativeActionUI() {
        boolean isNegativeUIVisible = vOverlay.getVisibility() == View.VISIBLE;
        btnNegativeAction.setVisibility(isNegativeUIVisible ? View.GONE : View.VISIBLE);
        vOverlay.setVisibility(isNegativeUIVisible ? View.GONE : View.VISIBLE);
    }

    private RelativeLayout rlSaveReset;

    private SignaturePad spSignaturePad;
    private View vSignatureView;
    private RelativeLayout rlPositiveAction;
    private View layoutSlider;
    private View layoutMap;
    private void hideSignatureView() {
        layoutMap.setVisibility(View.VISIBLE);
        vSignatureView.setVisibility(View.GONE);
    }

    private void openSignaturePad() {
        rlPositiveAction.setVisibility(View.GONE);
        layoutSlider.setVisibility(View.GONE);
        vSignatureView.setVisibility(View.VISIBLE);
        layoutMap.setVisibility(View.GONE);
        Utils.hideSoftKeyboard(this);
        Log.i("signatureBitmap", "==" + signatureBitmap);
        // A stored signature is shown read-only. An incomplete task offers save and reset. A
        // completed task only offers going back. With no bitmap the pad starts empty.
        if (signatureBitmap != null) {
            spSignaturePad.setSignatureBitmap(signatureBitmap);
            spSignaturePad.setEnabled(false);
            if (!currentTask.isCompleted()) {

                rlSaveReset.setVisibility(View.VISIBLE);
                tvBackSignature.setVisibility(View.GONE);
                rlUploadSignature.setVisibility(View.GONE);
            } else {

                rlSaveReset.setVisibility(View.GONE);
                tvBackSignature.setVisibility(View.VISIBLE);
                rlUploadSignature.setVisibility(View.GONE);
            }
        } else
            clearSignaturePad();
    }

    private void addNote(AddNoteItem item) {
        View addNotesView = new AddNotesView(this).render(item);
        // A new note is refused while the note field that was found is empty or still enabled, so
        // only one unsaved note is open at a time. findViewById returns the first match in the
        // tree.
        if (llNotes.getChildCount() > 0) {
            EditText etNote = llNotes.findViewById(R.id.etCustomFieldValue);
            if (etNote.getText().toString().isEmpty() || etNote.isEnabled()) {
                Utils.snackBar(this, Restring.getString(this, R.string.please_enter_note_value), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                Utils.hideSoftKeyboard(this);
                return;
            }
        }
        // Empty items are new, blank notes and go on top. Notes that already have text are
        // appended in the order they are passed in.
        if (item.getNote().isEmpty())
            llNotes.addView(addNotesView, 0);
        else
            llNotes.addView(addNotesView);
    }

    private void addBarcode(AddBarcodeItem item, boolean isFocus) {
        View addNotesView = new AddBarcodeView(this).render(item);
        // Same rule as for notes, but here only the first child is checked, which is where a new
        // blank barcode is inserted.
        if (llBarcode.getChildCount() > 0) {
            EditText etBarcode = (EditText) llBarcode.getChildAt(0).findViewById(R.id.etCustomFieldValue);
            if (etBarcode.getText().toString().isEmpty() || etBarcode.isEnabled()) {
                Utils.snackBar(this, Restring.getString(this, R.string.please_enter_barcode_value), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                Utils.hideSoftKeyboard(this);
                return;
            }
        }
        if (item.getNote().isEmpty())
            llBarcode.addView(addNotesView, 0);
        else
            llBarcode.addView(addNotesView);
        // The keyboard is only opened when asked for, so views can be rebuilt from existing
        // barcodes without it popping up.
        if (isFocus)
            Utils.showSoftKeyboard(this, addNotesView);
    }




}
