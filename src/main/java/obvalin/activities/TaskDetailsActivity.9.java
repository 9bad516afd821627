package obvalin.activities;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener,
        LocationFetcher.OnLocationChangedListener {

   private final String TAG = getClass().getSimpleName();
   private JobEarningsReport jobEarningsReport;
   private boolean isPositive, reloadTasksList, taskDeleted, isStatusChangeInProgress;
   private FleetInfo fleetInfo;
   private boolean isFilterAvailable;
   private View vSignatureView;
   private ArrayList<Task> parentTasksList = new ArrayList<>();
   private Task currentTask;

   private NestedScrollView vScrollTaskDetails;
   private boolean isTaskStatusChanged = false;

   /**
    * Returns true when this status change has been fully handled here, so the caller must not also
    * send it online. Offline with caching on, the change is stored locally and queued. Online with
    * queued actions, those are synced instead and the current change is not sent from here.
    */
   private boolean isCachingRequired(int jobStatus, boolean isPositive, String delete_message) {
      if (getAppManager().isCachingEnable(this)) {
         if (!NetworkUtils.isDeviceOnline(this)) {
            // Cleared before any early return, because isRestrictBackScreen blocks leaving the
            // screen while this flag is set.
            isStatusChangeInProgress = false;
            // Starting a delivery whose cached pickup is not completed stops here without saving
            // anything, and the user is asked to go to the pickup first.
            if (currentTask.hasPickup() && jobStatus == Constants.TaskStatus.STARTED.value) {
               // Get pickup task.
               Task pickTask = getPickupTask(currentTask.getPickupJobId());
               if (pickTask != null) {
                  if (!pickTask.isCompleted()) {
                     render();
                     askUserToGoToPickup(pickTask);
                     return true;
                  }
               }
            }
            // Accept and decline apply to every task in the parent list, not only the one shown.
            if (jobStatus == Constants.TaskStatus.ACCEPTED.value || jobStatus == Constants.TaskStatus.DECLINED.value) {
               for (Task mTask : parentTasksList) {
                  mTask.setJob_status("" + jobStatus);
                  RealmOperations.updateTaskIfExist(this, mTask);
               }
            }

            currentTask.setJob_status("" + jobStatus);
            RealmOperations.updateRealmDatabase(this, currentTask);
            // The status is saved on the task before the pending action is queued. A later sync
            // then finds the local copy already in the intended state.
            RealmOperations.insertPendingAction(this, currentTask.getJob_id(), jobStatus, delete_message);
            updateTask(jobStatus, isPositive);
            return true;
         } else if (RealmOperations.isPending(this)) {
            isStatusChangeInProgress = false;
            RealmOperations.syncPendingTask(this, isPositive, delete_message);
            return true;
         }
      }
      return false;
   }

   /**
    * Collects custom fields to send with a status change. Fields marked before-start go with
    * STARTED, and all others go with SUCCESSFUL. Other statuses always return null.
    */
   private JSONArray getUpdatableCustomFields(int intendedStatus) {
      Log.e(TAG, "getUpdatableCustomFields");
      JSONArray custom_fields = new JSONArray();
      if ((intendedStatus == Constants.TaskStatus.SUCCESSFUL.value || intendedStatus == Constants.TaskStatus.STARTED.value) && currentTask.hasCustomFields()) {
         for (CustomField customField : currentTask.getFields().getCustom_field()) {
            if (customField.needsUpdate()) {
               if ((intendedStatus == Constants.TaskStatus.SUCCESSFUL.value && !customField.isBeforeStart()) ||
                       (customField.isBeforeStart() && intendedStatus == Constants.TaskStatus.STARTED.value)) {
                  String label = Utils.assign(customField.getParentLabel(), customField.getLabel());
                  String data = Utils.assign(customField.getUpdatedValue(), Utils.assign(customField.getFleet_data(), customField.getData()));
                  JSONObject jsonObject = new JSONObject();
                  try {
                     jsonObject.put("custom_field_label", label);
                     jsonObject.put("data", data);
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
                  // Each field is marked as sent while it is collected, so a second call returns
                  // nothing for it even if the request that used the first result failed.
                  customField.setFleet_data(data);
                  customField.setNeedsUpdate(false);
                  custom_fields.put(jsonObject);
               }
            }

            // This check sits outside needsUpdate, so nested fields are looked at even when the
            // parent field itself had nothing to send.
            if ((customField.getData_type().equals("Conditional-Dropdown")
                    || customField.getData_type().equals("Conditional-Checkbox")) &&
                    Utils.hasData(customField.getFleet_data())) {
               for (int i = 0; i < customField.getChildItemList().size(); i++) {
                  ChildItem childItem = customField.getChildItemList().get(i);
                  // Only the child whose value matches the parent's selection (case-insensitive)
                  // contributes its nested fields. The parent's fleet_data may have been set just
                  // above.
                  if (childItem.getValue().equalsIgnoreCase(customField.getFleet_data())) {
                     for (final CustomField customField1 : childItem.getItems()) {
                        if (customField1.needsUpdate()) {
                           if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
                              if (!customField1.isBeforeStart()) {
                                 String label = Utils.assign(customField1.getParentLabel(), customField1.getLabel());
                                 String data = Utils.assign(customField1.getUpdatedValue(), Utils.assign(customField1.getFleet_data(), customField1.getData()));
                                 JSONObject jsonObject = new JSONObject();
                                 try {
                                    jsonObject.put("data", data);
                                    jsonObject.put("custom_field_label", label);
                                    jsonObject.put("child_label", customField1.getChildLabel());
                                    jsonObject.put("item_label", customField1.getLabel());
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                 }
                                 customField1.setFleet_data(data);
                                 customField1.setNeedsUpdate(false);
                                 custom_fields.put(jsonObject);
                              }
                           } else {
                              if (customField1.isBeforeStart()) {
                                 String label = Utils.assign(customField1.getParentLabel(), customField1.getLabel());
                                 String data = Utils.assign(customField1.getUpdatedValue(), Utils.assign(customField1.getFleet_data(), customField1.getData()));
                                 JSONObject jsonObject = new JSONObject();
                                 try {
                                    jsonObject.put("custom_field_label", label);
                                    jsonObject.put("data", data);
                                    jsonObject.put("child_label", customField1.getChildLabel());
                                    jsonObject.put("item_label", customField1.getLabel());
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                 }
                                 customField1.setFleet_data(data);
                                 customField1.setNeedsUpdate(false);
                                 custom_fields.put(jsonObject);
                              }
                           }
                        }

                     }
                  }
               }
            }
         }
      }
      // Null rather than an empty array when nothing needs sending.
      return (custom_fields.length() == 0) ? null : custom_fields;
   }

   private void getTaskById(String jobId) {
      Log.e(TAG, "getTaskById: " + jobId);
      // With caching required, the task comes only from Realm. If no saved copy exists, a
      // no-internet message is shown and nothing is rendered.
      if (getAppManager().isCachingRequired(this)) {
         Realm realm = RealmOperations.getRealmInstance(this);
         RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).equalTo("taskId", jobId).findAll();
         if (savedTask != null && savedTask.size() > 0) {
            try {
               JSONObject json = new JSONObject(savedTask.get(0).getTask());
               Log.i("realm task", "==" + savedTask.get(0).getTask());
               Gson gson = new Gson();
               Type type = new TypeToken<Task>() {
               }.getType();
               currentTask = gson.fromJson(json.toString(), type);
               render();
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            String noInternetError = Restring.getString(this, R.string.not_connected_to_internet_text);
            Utils.snackBar(this, noInternetError, 0);
         }

      } else {
         CommonParams commonParams = new CommonParams.Builder()
                 .add("access_token", Dependencies.getAccessToken(this))
                 .add("job_id", jobId)
                 .build();
         RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
               Task[] tasks = commonResponse.toResponseModel(Task[].class);
               if (tasks != null) {
                  if (tasks.length > 0) {
                     currentTask = tasks[0];
                     RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
                     // Makes performBackAction report update_all_data, so the list screen
                     // refreshes everything after a fetched task.
                     taskDeleted = true;
                  }
               }
               render();
            }

            // Failures are ignored and the screen keeps its current state.
            @Override
            public void failure(APIError error) {

            }
         });
      }
   }

   private void getTaskFromServer(String jobId) {
      Log.e(TAG, "getTaskFromServer: " + jobId);
      CommonParams commonParams = new CommonParams.Builder()
              .add("access_token", Dependencies.getAccessToken(this))
              .add("job_id", jobId)
              .build();

      RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
         @Override
         public void success(CommonResponse commonResponse) {
            Task[] tasks = commonResponse.toResponseModel(Task[].class);
            if (tasks.length > 0) {
               currentTask = tasks[0];
               RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
               // In active-task mode a task that is already completed closes this screen instead
               // of rendering it.
               if (getAppManager().getFleetInfo() != null && getAppManager().getFleetInfo().isActiveTask() && currentTask.isCompleted()) {
                  performBackAction(false);
               } else {
                  render();
               }
            }
         }

         @Override
         public void failure(APIError error) {
         }
      });
   }

   /**
    * This will update current task with modified one
    */
   private void updateCurrentTask() {
      // Replaces the first entry with the same job id so the list handed back reflects the new
      // status. With no match, the list is unchanged. The copy and the original share indices, so
      // the index applies to both.
      if (Utils.hasData(parentTasksList) && !parentTasksList.isEmpty()) {
         ArrayList<Task> tempList = new ArrayList<>();
         tempList.addAll(parentTasksList);
         for (int taskPosition = 0; taskPosition < tempList.size(); taskPosition++) {
            if (tempList.get(taskPosition).getJob_id().equals(currentTask.getJob_id())) {
               parentTasksList.set(taskPosition, currentTask);
               break;
            }
         }
      }
   }

   private void updateTask(int intendedStatus, boolean isPositive) {
      dismissSnackbar();
      String localTime;
      // update intended status
      currentTask.setJob_status(String.valueOf(intendedStatus));
      TaskHistory mTaskHistory = new TaskHistory();
      mTaskHistory.setType("state_changed");
      mTaskHistory.setDescription(Restring.getString(this, currentTask.getTaskStatusDescription()) + " " + Restring.getString(this, R.string.at_text));
      // The time is formatted with a literal 'Z' and then passed through convertToUTC before being
      // stored.
      localTime = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      mTaskHistory.setCreation_datetime(DateUtils.getInstance().convertToUTC(localTime));
      getAppManager().updateTaskStatus(LocationUtils.getLastLatLng(this));
      currentTask.getTask_history().add(mTaskHistory);
      // This function will update current task in parent list
      updateCurrentTask();
      getAppManager().setCurrentTask(currentTask);

      // choose next task
      Task mNextTask = null;
      // A next task is picked only without an active filter and after the current task is
      // completed. It is the first other incomplete task in list order.
      if (!isFilterAvailable && currentTask.isCompleted() && parentTasksList != null && !parentTasksList.isEmpty()) {
         for (Task mOtherTask : parentTasksList) {
            if (!mOtherTask.isCompleted() && !mOtherTask.getJob_id().equals(currentTask.getJob_id())) {
               mNextTask = mOtherTask;
               break;
            }
         }
      }

      if (!isPositive) {
         taskDeleted = true;
      }

      // A pickup with a delivery, or a delivery with a pickup, changes a linked task, so the list
      // is flagged to reload.
      if ((currentTask.getTaskType() == Constants.TaskType.PICK_UP && currentTask.hasDelivery()) ||
              (currentTask.getTaskType() == Constants.TaskType.DELIVERY && currentTask.hasPickup())) {
         reloadTasksList = true;
      }
      if (isPositive) {
         if (mNextTask != null) {
            // The next task is started automatically only if all of these hold: no OTP is required
            // before start, it is not a taxi task, the fleet is on-demand, its next status is
            // start, and it has no before-start fields. Otherwise the usual next-step screens are
            // shown.
            if (fleetInfo.getVerify_otp_before_job_status() != Constants.TaskStatus.STARTED.value
                    && !mNextTask.isTaxiTask() && getFleetInfo().isOnDemand()
                    && mNextTask.isNextStatusIsStart() && !isBeforeStartEnable(mNextTask)) {
               changeTaskStatus(mNextTask);
            } else {
               checkNextOption(mNextTask);
            }
            getAppManager().setCurrentTask(mNextTask);
         } else {
            checkNextOption(null);
         }
      } else {
         performBackAction(true);
      }
   }

   /**
    * For a non-routed delivery, any incomplete pickup in the list blocks the change. The prompt is
    * posted to the UI thread, and true tells the caller to stop.
    */
   private boolean isPickupAvailable() {
      if (!currentTask.isRoutedTask() && parentTasksList != null && !parentTasksList.isEmpty() &&
              currentTask.getTaskType() == Constants.TaskType.DELIVERY) {
         for (Task task : parentTasksList) {
            if (task.getTaskType() == Constants.TaskType.PICK_UP && !task.isCompleted()) {
               runOnUiThread(() -> askUserToGoToPickup(task));
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Priority order: earnings screen, then invoice, then the next job, then leaving the screen if
    * the task is completed, otherwise re-rendering.
    */
   private void checkNextOption(Task next) {
      if (isOpenEarningScreen()) {
         openEarningsActivity(true, next);
      } else if (isInvoiceAvailable()) {
         showInvoice(false, next);
      } else if (next != null) {
         openNextJob(next);
      } else if (currentTask.isCompleted()) {
         performBackAction(true);
      } else {
         render();
      }
   }

   private boolean isInvoiceAvailable() {
      return currentTask.isSuccessful() && currentTask.hasInvoice(TaskDetailsActivity.this)
              && NetworkUtils.isDeviceOnline(TaskDetailsActivity.this);
   }

   private boolean isOpenEarningScreen() {
      if (currentTask.isSuccessful()) {
         // This has a side effect: when formula fields exist and a driver total is already
         // present, the total is overwritten with the report's totals.
         if (jobEarningsReport != null && (jobEarningsReport.hasFormulaFields() || jobEarningsReport.hasCustomerFormulaFields())) {
            if (currentTask.getDriverJobTotal() != null) {
               currentTask.setDriver_job_total(jobEarningsReport.getTotal_fields());
            }
            return true;
         } else return currentTask.isRatingAndCommentEnable() && NetworkUtils.isDeviceOnline(this);
      }
      return false;
   }

   private void openNextJob(Task next) {
      // Scrolls to the top first so the next task is not shown at the old scroll offset.
      vScrollTaskDetails.scrollTo(0, 0);
      currentTask = next;
      render();
   }

   private Task getPickupTask(String pickId) {
      Realm realm = RealmOperations.getRealmInstance(this);
      RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).equalTo("taskId", pickId).findAll();
      try {
         // An empty query makes get(0) throw. That is caught and becomes null, which callers treat
         // as no pickup to enforce.
         JSONObject jsonObject = new JSONObject(savedTask.get(0).getTask());
         Log.i("realm task", "==" + savedTask.get(0).getTask());
         Gson gson = new Gson();
         Type type = new TypeToken<Task>() {
         }.getType();
         return gson.fromJson(jsonObject.toString(), type);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private void askUserToGoToPickup(Task pickTask) {
      String msg = Restring.getString(this, R.string.pickup_not_completed) + " " + Restring.getString(this, R.string.first_text);
      new OptionsDialog.Builder(this)
              .message(msg)
              .positiveButton(R.string.go_to_pickup_text)
              .negativeButton(R.string.cancel_text)
              .listener(new OptionsDialog.Listener() {
                 @Override
                 public void performPositiveAction(int purpose, Bundle argument) {
                    // Switches this screen to the pickup task. The status change that was
                    // attempted is not applied.
                    currentTask = pickTask;
                    render();
                 }

                 @Override
                 public void performNegativeAction(int purpose, Bundle argument) {
                    showLoading(false);
                    // Resets the status sliders so the user can try the change again after
                    // cancelling.
                    resetSliders();
                 }
              }).build().show();
   }

   public void performBackAction(boolean withAnimation) {
      performBackAction(withAnimation, "", false);
   }

   /**
    * True means back is consumed here. It is blocked while a status change or any upload is
    * running, and a visible signature view is closed instead of leaving.
    */
   private boolean isRestrictBackScreen() {
      if (currentTask != null) {
         if (isStatusChangeInProgress) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_text));
            return true;
         } else if (showHitsProgressError() || isAppOptionalImageUploading()
                 || isAudioUploading() || isDocumentUploading() || isCustomFieldImageUploading()) {
            return true;
         } else if ((vSignatureView != null && vSignatureView.getVisibility() == View.VISIBLE)) {
            hideSignatureView();
            return true;
         }
      }
      return false;
   }

   public void performBackAction(boolean withAnimation, String delete_message, boolean jobStatusChanged) {
      try {
         // The task is saved to Realm before the restriction check, so it is saved even when
         // leaving is blocked.
         RealmOperations.updateTaskIfExist(this, currentTask);
         dismissSnackbar();
         if (isRestrictBackScreen()) return;
         Utils.hideSoftKeyboard(TaskDetailsActivity.this);
         Bundle bundle = new Bundle();
         bundle.putBoolean("reload_tasks_list", reloadTasksList);
         bundle.putBoolean("update_all_data", taskDeleted);
         bundle.putBoolean("is_task_status_changed", isTaskStatusChanged);
         bundle.putString("delete_message", delete_message);
         // This reads the isPositive field, not a parameter, so the status is reported only when
         // that field is set.
         if (isPositive) {
            bundle.putInt("taskstatus", currentTask.getTaskStatus().value);
         }
         if (jobStatusChanged) {
            bundle.putString("job_status_changed", delete_message);
         }
         Intent returnIntent = new Intent();
         returnIntent.putExtras(bundle);
         setResult(RESULT_OK, returnIntent);

         // Active-task mode with no task or a completed task exits through Transition.exit rather
         // than the shared-element finish.
         if (getFleetInfo() != null && getFleetInfo().isActiveTask() && (currentTask == null || currentTask.isCompleted())) {
            Transition.exit(this);
         } else if (withAnimation) {
            supportFinishAfterTransition();
         } else {
            finish();
         }
      } catch (Exception e) {
         // Any failure while building the result still closes the screen.
         supportFinishAfterTransition();
         e.printStackTrace();
      }
   }

   @Override
   public void onTaskDeleted(String delete_message) {
      // Ensures the list screen refreshes all data after a deletion.
      taskDeleted = true;
      performBackAction(true, delete_message, false);
   }

}
