/*
 * Keeps an on-device Realm store of tasks, captured media and field edits, pending status changes
 * and table cell values, so an agent can keep working offline and later push that backlog to the
 * server. Writers such as insertImage, updateSubTask and insertPendingAction add rows.
 * syncPendingTask sends one combined request per pending task. When the last of those replies
 * arrives, it calls sendCustomField, which sends every stored media or field row and deletes each
 * row once it is answered. The last of those replies calls refreshTasksFragment, which closes the
 * dialog and hands control back to the calling screen. Progress across both phases is drawn from
 * the shared statics totalHitCounts and dataSyncingDialog, and syncPendingTask sets the first and
 * shows the second. getRelatedTask reads stored tasks back and groups them into linked chains for
 * display.
 */
package obvalin.database;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.activities.HomeActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.DataSyncingDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.model.offlinedatabase.RealmTaskStatuses;
import obvalin.model.subtask.RealmSubTasks;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Every member is static, so all callers share the same counters, the same dialog reference and
 * the same Realm configuration.
 */
public class RealmOperations {
    private static final String TAG = RealmOperations.class.getName();
    /**
     * Cleared at the start of each syncPendingTask run. For a HomeActivity caller,
     * refreshTasksFragment then sets it to whether any task is still pending once the run
     * finishes. It is public, so other screens can read the last result.
     */
    public static boolean syncingFail = false;
    /**
     * Holds at most one dialog at a time, because showSyncDialog dismisses the previous one before
     * replacing it. The progress callbacks of both sync phases write into whichever dialog is held
     * here when they fire.
     */
    private static DataSyncingDialog dataSyncingDialog = null;
    /**
     * The denominator for the progress bar. It is the number of stored custom-field rows plus the
     * number of pending tasks, counted once at the start of syncPendingTask. For example, 3
     * pending tasks and 5 stored rows give 8, so each counted reply moves the bar by about 12
     * percent.
     */
    private static int totalHitCounts = 0;

    /**
     * Builds the configuration on every call and calls Realm.init first, so each method here can
     * run without depending on an earlier init. deleteRealmIfMigrationNeeded means a schema change
     * wipes the whole store instead of migrating it, and any unsynced rows go with it.
     */
    public static Realm getRealmInstance(Context context) {
        Realm.init(context);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(realmConfig);
    }
    // FOR TASK OPERATIONS

    public static void updateRealmDatabase(Context context, Task currentTask) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).
                equalTo("taskId", currentTask.getJob_id()).findFirst();
        Log.i("Task", "==" + currentTask.toString());
        // For an existing row, only the JSON and the pending flag are rewritten. The date and
        // relationship columns keep the values written when the row was created.
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            task.setPending(true);
            realm.commitTransaction();
        } else {
            insertTaskInDb(context, currentTask);
        }
    }

    /**
     * Unlike updateRealmDatabase, this neither inserts a row nor sets the pending flag.
     * updateCustomFieldStatus uses it after a successful sync so that the cleared flags are
     * written back without queueing the task again. A null task or an unknown job id leaves the
     * store unchanged.
     */
    public static void updateTaskIfExist(Context context, Task currentTask) {
        if (currentTask == null) return;
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).
                equalTo("taskId", currentTask.getJob_id()).findFirst();
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            realm.commitTransaction();
        }
    }

    /**
     * Returns null when no row has this id. Otherwise it returns a new Task parsed from the stored
     * JSON, so edits to that object are not persisted until they are written back through
     * updateRealmDatabase or updateTaskIfExist.
     */
    public static Task getTaskViaId(Context context, String jobId) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).
                equalTo("taskId", jobId).findFirst();
        if (task == null) return null;
        return new Gson().fromJson(task.getTask(), Task.class);
    }

    /**
     * Loads every stored task, keeps the open tasks in the same chain as currentTask, then orders
     * and labels them through getLinkTaskStatus. It returns null when the store is empty or when
     * parsing the rows throws, because the exception is only printed. If the linking step throws,
     * the list returned is the one filtered by getParentTaskList, without labels.
     */
    public static ArrayList<Task> getRelatedTask(Context context, Task currentTask) {
        Realm realm = getRealmInstance(context);
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
        ArrayList<Task> timeSortedTasksList = null;
        RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).findAll();
        if (savedTask != null && savedTask.size() != 0) {
            try {
                // The rows are collected into a JSON array so that Gson can parse the whole set at
                // once into an ArrayList<Task> through the TypeToken. The "data" wrapper object is
                // only a holder for that array.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jObject;
                for (RealmTask task : savedTask) {
                    jObject = new JSONObject(task.getTask());
                    jsonArray.put(jObject);
                    android.util.Log.i("realm task", "==" + task.getTask());
                }
                jsonObject.put("data", jsonArray);
                timeSortedTasksList = (new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {
                }.getType()));
                timeSortedTasksList = getParentTaskList(timeSortedTasksList, currentTask);
                timeSortedTasksList = getLinkTaskStatus(context, fleetInfo, timeSortedTasksList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeSortedTasksList;
    }

    /**
     * When currentTask is routed, every open routed task is kept. Otherwise the open tasks whose
     * pickupDeliveryRelationship matches ignoring case are kept, so the relationship of
     * currentTask must not be null. For example, with current relationship "A" and stored tasks A
     * (open), a (completed) and B (open), only the first is returned. currentTask itself is
     * included when it is stored and open.
     */
    private static ArrayList<Task> getParentTaskList(ArrayList<Task> timeSortedTasksList, Task currentTask) {
        ArrayList<Task> parentTaskList = new ArrayList<>();
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            if (currentTask.isRoutedTask()) {
                for (Task task : timeSortedTasksList) {
                    if (task.isRoutedTask() && !task.isCompleted()) {
                        parentTaskList.add(task);
                    }
                }
            } else {
                for (Task task : timeSortedTasksList) {
                    if (currentTask.getPickupDeliveryRelationship().equalsIgnoreCase(task.getPickupDeliveryRelationship())
                            && !task.isCompleted()) {
                        parentTaskList.add(task);
                    }
                }
            }
        }
        return parentTaskList;
    }

    /**
     * Splits the list into groups. Routed tasks form one group placed first, and the other tasks
     * are grouped by relationship in the order each relationship is first seen. Each group may
     * then be time-sorted, and the groups are flattened into one list with every task tagged by
     * its position in its group. The list passed in is consumed: entries are removed until it is
     * empty.
     */
    private static ArrayList<Task> getLinkTaskStatus(Context context, FleetInfo fleetInfo, ArrayList<Task> allTaskList) {
        if (allTaskList == null || allTaskList.isEmpty()) return allTaskList;
        // When the fleet flag for active tasks is set, completed tasks are dropped before
        // grouping.
        if (fleetInfo != null && fleetInfo.isActiveTask()) {
            ArrayList<Task> completedTask = new ArrayList<>();
            for (Task task : allTaskList)
                if (task.isCompleted())
                    completedTask.add(task);
            if (!completedTask.isEmpty())
                allTaskList.removeAll(completedTask);
        }
        ArrayList<ArrayList<Task>> taskList = new ArrayList<>();
        ArrayList<Task> routedTaskList = new ArrayList<>();
        ArrayList<Task> linkedTaskList = new ArrayList<>();
        for (Task task : allTaskList) {
            if (task.isRoutedTask())
                routedTaskList.add(task);
        }
        // Each routed task is removed from allTaskList by job id, first match only, so the
        // relationship pass below does not group it a second time.
        if (!routedTaskList.isEmpty() && Utils.hasData(routedTaskList)) {
            for (Task connectedTask : routedTaskList) {
                for (int i = 0; i < allTaskList.size(); i++) {
                    if (connectedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                        allTaskList.remove(i);
                        break;
                    }
                }
            }
        }
        // Each pass takes the relationship of the head task, collects every task that matches it
        // ignoring case, and removes them. Since the head always matches itself, each pass shrinks
        // the list and the loop ends. A task with a null relationship throws here instead. For
        // example, the order A1, B1, A2 yields the groups [A1, A2] and [B1].
        while (!allTaskList.isEmpty()) {
            String relationship = allTaskList.get(0).getPickupDeliveryRelationship();
            ArrayList<Task> connectedTaskList = new ArrayList<>();
            for (Task secondTask : allTaskList) {
                if (secondTask.getPickupDeliveryRelationship().equalsIgnoreCase(relationship))
                    connectedTaskList.add(secondTask);
            }

            if (!connectedTaskList.isEmpty()) {
                taskList.add(connectedTaskList);

            }
            // The new group is removed by job id, first match per task, so the next pass starts
            // from the next relationship that has not been grouped.
            if (!connectedTaskList.isEmpty()) {
                for (Task connectedTask : connectedTaskList) {
                    for (int i = 0; i < allTaskList.size(); i++) {
                        if (connectedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                            allTaskList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // For sequential-task fleets, each relationship group is reordered with pickups first,
        // then deliveries. The setting is read from AppManager directly, not from the fleetInfo
        // parameter. The routed group is added after this loop, so it is never time-sorted.
        if (AppManager.getInstance().getFleetInfo().isSequentialTask()) {
            for (int i = 0; i < taskList.size(); i++) {
                taskList.set(i, getTimeSortedJobList(context, taskList.get(i)));
            }
        }
        // Inserting at index 0 after sorting puts routed tasks first while they keep the order in
        // which they were stored.
        if (!routedTaskList.isEmpty()) {
            taskList.add(0, routedTaskList);
        }
        // Tags come from the position within each group. A group of three gives FIRST, NONE, LAST;
        // a group of two gives FIRST, LAST; a single task gives ONLY_TASK.
        for (List<Task> tasks : taskList) {
            for (int i = 0; i < tasks.size(); i++) {
                Task mTask = tasks.get(i);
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

    /**
     * Treats every task that is not a DELIVERY as a pickup, sorts pickups and deliveries
     * separately by ascending parsed time, and returns pickups followed by deliveries. For
     * example, pickup 10:00, delivery 09:00 and pickup 08:00 come back as pickup 08:00, pickup
     * 10:00, delivery 09:00, so a delivery never precedes a pickup even when it is earlier.
     */
    private static ArrayList<Task> getTimeSortedJobList(final Context context, List<Task> taskList) {
        final ArrayList<Task> pickupList = new ArrayList<>();
        final ArrayList<Task> deliveryList = new ArrayList<>();
        final ArrayList<Task> allTaskList = new ArrayList<>();
        for (Task task : taskList) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY)
                deliveryList.add(task);
            else
                pickupList.add(task);
        }
        // One formatter serves both comparators. Its pattern comes from Dependencies, and
        // Locale.ENGLISH keeps parsing of month and day names independent of the device language.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(context), Locale.ENGLISH);
        if (!pickupList.isEmpty()) {
            Collections.sort(pickupList, (task1, task2) -> {
                Date jobTime1;
                Date jobTime2;
                try {
                    jobTime1 = simpleDateFormat.parse(task1.getTimeOfTaskForSorting(context));
                    jobTime2 = simpleDateFormat.parse(task2.getTimeOfTaskForSorting(context));
                    return jobTime1.compareTo(jobTime2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            });
            allTaskList.addAll(pickupList);
        }
        if (!deliveryList.isEmpty()) {
            Collections.sort(deliveryList, (task1, task2) -> {
                Date jobTime1;
                Date jobTime2;
                try {
                    jobTime1 = simpleDateFormat.parse(task1.getTimeOfTaskForSorting(context));
                    jobTime2 = simpleDateFormat.parse(task2.getTimeOfTaskForSorting(context));
                    return jobTime1.compareTo(jobTime2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            });
            allTaskList.addAll(deliveryList);
        }
        return allTaskList;
    }
// FOR TASK OPERATIONS


    private static void insertTaskInDb(Context context, Task task) {
        Realm realm = getRealmInstance(context);
        try {
            RealmTask realmTask = new RealmTask();
            realmTask.setTask(task.toString());
            realmTask.setPending(true);
            realmTask.setPickupDeliveryRelationship(task.getPickupDeliveryRelationship());
            realmTask.setTaskId(task.getJob_id());
            realmTask.setDate(task.getDateAsString());
            realm.beginTransaction();
            realm.copyToRealm(realmTask);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds a new row with a random UUID as insertId. sendCustomField sends that UUID as
     * app_id and deletes the row once a reply carries back an id matching insertId or
     * serverInsertId. The label columns are set only when customField is non-null; updateSignature
     * passes null.
     */
    public static void insertImage(Context context, CustomField customField, String type, String jobId, String data, String serverInsertId, String caption) {
        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setType(type);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverInsertId);
        realmCustomFields.setCaption(caption);
        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setParentLabel(customField.getParentLabel());
            realmCustomFields.setChildLabel(customField.getChildLabel());
        }
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * If a row with the same data value is still waiting to be synced, removing it cancels that
     * pending entry on the device. Otherwise a new row is stored with the type the caller passes,
     * and sendCustomField dispatches on that type; "image_deleted", for example, sends a delete
     * request keyed by serverInsertId. The match uses data alone, not jobId or type, and only the
     * first matching row is removed.
     */
    public static void deleteImage(Context context, String data, CustomField customField, String type, String jobId, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields realmCustomField = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomField != null) {
            realm.beginTransaction();
            realmCustomField.deleteFromRealm();
            realm.commitTransaction();
        } else {
            insertImage(context, customField, type, jobId, data, serverInsertId, "");
        }
    }

    /**
     * Builds the same kind of row as insertImage, but sets no caption.
     */
    public static void insertAudio(final Context context, CustomField customField, String type, String jobId, String data, String serverInsertId) {
        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setType(type);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverInsertId);
        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setParentLabel(customField.getParentLabel());
            realmCustomFields.setChildLabel(customField.getChildLabel());
        }
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Follows the same cancel-or-record pattern as deleteImage. The match uses data alone, and
     * only the first matching row is removed.
     */
    public static void deleteAudio(Context context, String data, CustomField customField, String type, String jobId, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields realmCustomField = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomField != null) {
            realm.beginTransaction();
            realmCustomField.deleteFromRealm();
            realm.commitTransaction();
        } else {
            insertAudio(context, customField, type, jobId, data, serverInsertId);
        }
    }

    /**
     * Only the first stored row for this job with the same type is removed. The new signature is
     * then stored as a fresh row with a new insertId.
     */
    public static void updateSignature(Context context, String type, String jobId, String data, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields customField = realm.where(RealmCustomFields.class).equalTo("jobId", jobId).equalTo("type", type).findFirst();
        if (customField != null) {
            realm.beginTransaction();
            customField.deleteFromRealm();
            realm.commitTransaction();
        }
        // The replacement row carries no labels and an empty caption. sendCustomField chooses the
        // request from the type stored here.
        insertImage(context, null, type, jobId, data, serverInsertId, "");
    }

    /**
     * Keeps one stored value per cell, keyed by jobId, label, row and col compared as exact
     * strings. The first existing match is deleted, then a new row with the current timestamp is
     * written, so the latest edit is the one getTableData sends.
     */
    public static void updateSubTask(final Context context, String label, String jobId, String data, String row, String col) {
        Realm realm = getRealmInstance(context);
        RealmSubTasks subTask = realm.where(RealmSubTasks.class).equalTo("jobId", jobId)
                .equalTo("label", label)
                .equalTo("row", row)
                .equalTo("col", col).findFirst();
        if (subTask != null) {
            realm.beginTransaction();
            subTask.deleteFromRealm();
            realm.commitTransaction();
        }
        insertSubTask(context, label, jobId, data, row, col);
    }

    /**
     * The timestamp uses the pattern yyyy-MM-dd HH:mm:ss and is sent unchanged as the cell
     * timestamp in getTableData.
     */
    private static void insertSubTask(Context context, String label, String jobId, String data, String row, String col) {
        RealmSubTasks realmCustomFields = new RealmSubTasks();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setLabel(label);
        realmCustomFields.setValue(data);
        realmCustomFields.setRow(row);
        realmCustomFields.setCol(col);
        realmCustomFields.setTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Runs the second sync phase over every stored custom-field row, for any job. It sends one
     * request per row. Each reply, or each upload error, goes through updateRealmCustomField,
     * which deletes the matching row and counts the reply. refreshTasksFragment runs when the
     * count reaches the number of rows, so completion depends on every row producing exactly one
     * callback.
     */
    private static void sendCustomField(final Activity context, final boolean isPositive, final String reason) {
        Realm realm = getRealmInstance(context);
        final RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).findAll();
        if (customFields != null && customFields.size() > 0) {
            // One-element arrays give the anonymous callbacks a counter they can change, because
            // captured locals must be effectively final.
            final int[] size = {customFields.size()};
            final int[] hitsCount = {0};
            Log.i(TAG, "Total Custom Fields :: " + size[0]);
            // Assumes the first phase finished all of its replies, so the bar continues from where
            // the task phase stopped. For example, with totalHitCounts 8 and 5 rows this is 3;
            // after two row replies the progress is (3+2)/8*100 = 62.5, cast down to 62.
            final int nonImagesHitCount = totalHitCounts - size[0];
            // The local class lets every callback of this run share the same size and hitsCount
            // arrays and the same completion check.
            class UpdateRealm {
                void updateRealmCustomField(String insertId) {
                    try {
                        final Realm realm = getRealmInstance(context);
                        // The delete runs in an asynchronous Realm transaction on a background
                        // thread. Counting happens only in the OnSuccess and OnError handlers,
                        // after that transaction ends.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {
                                // The callbacks count this row even when insertId is empty and
                                // nothing is deleted, so a reply without an id still advances
                                // progress and completion.
                                if (Utils.hasData(insertId)) {
                                    // A reply may echo the local UUID (insertId) or the server's
                                    // own id, which update and delete rows keep in serverInsertId,
                                    // so both columns are searched. Only the first match is
                                    // deleted.
                                    RealmCustomFields realmQuery = bgRealm.where(RealmCustomFields.class).equalTo("insertId", insertId)
                                            .or().equalTo("serverInsertId", insertId).findFirst();
                                    if (realmQuery != null) {
                                        realmQuery.deleteFromRealm();
                                        Log.e(TAG, "Delete 1 Realm :: Exit :: " + insertId);
                                    } else {
                                        Log.e(TAG, "Not Found 1 Realm :: Exit :: " + insertId);
                                        // retry the lookup without a trailing ".0"
                                        if (insertId.endsWith(".0")) {
                                            // For example, "42.0" is retried as "42". Only ids
                                            // ending in exactly ".0" get this second lookup.
                                            String newInsertedId = insertId.substring(0, insertId.length() - 2);
                                            realmQuery = bgRealm.where(RealmCustomFields.class).equalTo("insertId", newInsertedId)
                                                    .or().equalTo("serverInsertId", newInsertedId).findFirst();
                                            if (realmQuery != null) {
                                                realmQuery.deleteFromRealm();
                                                Log.e(TAG, "Delete 2 Realm :: Exit :: " + newInsertedId);
                                            } else {
                                                Log.e(TAG, "Not Found 2 Realm :: Exit :: " + newInsertedId);
                                            }
                                        }
                                    }
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "Realm Success");
                                // The success and error handlers do the same thing. A failed
                                // delete still counts toward completion, and the row stays in the
                                // store to be sent again on the next sync.
                                hitsCount[0]++;
                                int factor = (nonImagesHitCount + hitsCount[0]);
                                dataSyncingDialog.setProgress((int) ((double) factor / (double) totalHitCounts * 100d));
                                // Uses >= rather than == as the completion check, so
                                // refreshTasksFragment runs once the last expected reply is
                                // counted.
                                if (hitsCount[0] >= size[0]) {
                                    refreshTasksFragment(context, isPositive, reason);
                                }
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e(TAG, "Realm Error :: " + error.getMessage());
                                hitsCount[0]++;
                                int factor = (nonImagesHitCount + hitsCount[0]);
                                dataSyncingDialog.setProgress((int) ((double) factor / (double) totalHitCounts * 100d));
                                if (hitsCount[0] >= size[0]) {
                                    refreshTasksFragment(context, isPositive, reason);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final UpdateRealm updateRealm = new UpdateRealm();
            // One resolver is shared by every request in the loop, so it learns which row a reply
            // belongs to only from the id inside that reply.
            ResponseResolver<CommonResponse> responseResolver = new ResponseResolver<CommonResponse>(context) {
                @Override
                public void success(CommonResponse commonResponse) {
                    try {
                        // The id is looked up in order: the app id first; then the data field when
                        // it is a plain string; otherwise the insertedID of the parsed
                        // UniversalPojo. If any of this throws, the catch still counts the reply
                        // with an empty id, and the row is kept.
                        String insertId = commonResponse.getAppId();
                        if (Utils.isEmpty(insertId)) {
                            if (commonResponse.getDataObject() instanceof String) {
                                insertId = commonResponse.getData();
                            } else {
                                UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                insertId = pojo.getInsertedID();
                            }
                        }
                        Log.e(TAG, "Api Success Insert ID :: " + insertId);
                        updateRealm.updateRealmCustomField(insertId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateRealm.updateRealmCustomField("");
                    }
                }

                @Override
                public void failure(APIError error) {
                    try {
                        // The error body is converted before updateRealmCustomField is called. If
                        // the conversion throws, the catch runs first and this reply adds nothing
                        // to hitsCount.
                        UniversalPojo pojo = (UniversalPojo) error.toResponseModel(UniversalPojo.class);
                        String insertId = error.getAppId();
                        Log.e(TAG, "Api Failure Insert ID :: " + insertId);
                        updateRealm.updateRealmCustomField(insertId);
                        // A snackbar is shown only when the server reports that the job was
                        // removed.
                        if (pojo != null && context != null && pojo.isJobRemoved()) {
                            Utils.snackBar(context, error.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Each row's values are copied into locals before the request is built, because the
            // callbacks run later and read them from the closure.
            for (final RealmCustomFields savedCustomField : customFields) {
                String data = savedCustomField.getData();
                String jobId = savedCustomField.getJobId();
                String label = Utils.assign(savedCustomField.getParentLabel(), savedCustomField.getLabel());
                String type = savedCustomField.getType();
                String caption = savedCustomField.getCaption();
                final String childItem = savedCustomField.getChildLabel();
                final String itemLabel = savedCustomField.getLabel();
                Log.e(TAG, type + " Api Inserted ID :: " + savedCustomField.getInsertId());
                // A one-element array lets the upload callback store the parameters it builds.
                final MultipartParams[] param = new MultipartParams[1];
                // Dispatches on the stored type. The image, document, signature and audio types
                // are first uploaded through AppManager.updateImage, and the returned URL is sent.
                // The "image_deleted" and "delete" types are sent at once. Any other type attaches
                // data as a file named custom_image.
                switch (type) {
                    case "custom_field_image_added":
                    case "custom_field_doc_added":
                        String s;
                        // Documents are uploaded to "task_docs" and sent with is_doc set to 1.
                        // Images are uploaded to "task_images" and sent without that flag.
                        if ("custom_field_doc_added".equals(type)) {
                            s = "task_docs";
                        } else {
                            s = "task_images";
                        }
                        AppManager.getInstance().updateImage(context, data, s, new AWSUploadListener() {
                            @Override
                            public void onUploaded(String url) {
                                if (type.equals("custom_field_doc_added")) {
                                    param[0] = new MultipartParams.Builder()
                                            .add("access_token", Dependencies.getAccessToken(context))
                                            .add("custom_field_label", label)
                                            .add("job_id", jobId)
                                            .add("is_doc", 1)
                                            .add("captions", caption)
                                            .add("app_id", savedCustomField.getInsertId())
                                            .add("lat", LocationUtils.getLATITUDE(context))
                                            .add("lng", LocationUtils.getLONGITUDE(context))
                                            .add("custom_url", url)
                                            .add("child_label", childItem)
                                            .add("item_label", itemLabel)
                                            .build();
                                } else {
                                    param[0] = new MultipartParams.Builder()
                                            .add("access_token", Dependencies.getAccessToken(context))
                                            .add("custom_field_label", label)
                                            .add("job_id", jobId)
                                            .add("captions", caption)
                                            .add("app_id", savedCustomField.getInsertId())
                                            .add("lat", LocationUtils.getLATITUDE(context))
                                            .add("lng", LocationUtils.getLONGITUDE(context))
                                            .add("custom_url", url)
                                            .add("child_label", childItem)
                                            .add("item_label", itemLabel)
                                            .build();
                                }
                                RestClient.getApiInterface(context).updateCustomFields(param[0].getMap()).enqueue(responseResolver);
                            }

                            // On an upload error, the row's own insertId is passed, so the row is
                            // deleted and counted, and it is not sent again on a later sync.
                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;
                    case "signature_image_added":
                    case "image_added":
                        // Both acknowledgement types go to "acknowledgement_images" and the
                        // addTaskDetails endpoint, and the caption is sent as extra_fields instead
                        // of captions.
                        AppManager.getInstance().updateImage(context, data, "acknowledgement_images", new AWSUploadListener() {
                            @Override
                            public void onUploaded(String url) {
                                param[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(context))
                                        .add("type", type)
                                        .add("job_id", jobId)
                                        .add("extra_fields", caption)
                                        .add("image", url)
                                        .add("app_id", savedCustomField.getInsertId())
                                        .add("lat", LocationUtils.getLATITUDE(context))
                                        .add("lng", LocationUtils.getLONGITUDE(context))
                                        .build();
                                RestClient.getApiInterface(context).addTaskDetails(param[0].getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;
                    case "audio_added":
                        // The audio request sends no lat, lng or captions, unlike the image
                        // requests.
                        AppManager.getInstance().updateImage(context, data, "task_audios", new AWSUploadListener() {
                            @Override
                            public void onUploaded(String url) {
                                param[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(context))
                                        .add("job_id", jobId)
                                        .add("custom_field_label", label)
                                        .add("custom_url", url)
                                        .add("type", type)
                                        .add("app_id", savedCustomField.getInsertId())
                                        .add("child_label", childItem)
                                        .add("item_label", itemLabel)
                                        .build();
                                RestClient.getApiInterface(context).updateCustomFields(param[0].getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;
                    // Updates an existing server record identified by serverInsertId, with text
                    // sent empty. On an upload error, serverInsertId is passed, and the delete
                    // lookup also matches it.
                    case "signature_image_updated":
                        AppManager.getInstance().updateImage(context, data, "acknowledgement_images", new AWSUploadListener() {
                            @Override
                            public void onUploaded(String url) {
                                param[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(context))
                                        .add("type", type)
                                        .add("text", "")
                                        .add("job_id", jobId)
                                        .add("id", savedCustomField.getServerInsertId())
                                        .add("image", url)
                                        .add("lat", LocationUtils.getLATITUDE(context))
                                        .add("lng", LocationUtils.getLONGITUDE(context))
                                        .build();
                                RestClient.getApiInterface(context).updateTaskDetail(param[0].getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getServerInsertId());
                            }
                        });
                        break;
                    // Sends no file. The server record is named by serverInsertId, and the id in
                    // the reply is matched back to delete the row.
                    case "image_deleted":
                        CommonParams commonParams = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", "image_deleted")
                                .add("job_id", jobId)
                                .add("id", savedCustomField.getServerInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).deleteTaskDetail(commonParams.getMap()).enqueue(responseResolver);
                        break;
                    // Sends the stored data value as-is, with status set to the type string.
                    case "delete":
                        param[0] = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("custom_field_label", label)
                                .add("data", data)
                                .add("job_id", jobId)
                                .add("status", type)
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .add("child_label", childItem)
                                .add("item_label", itemLabel)
                                .build();
                        RestClient.getApiInterface(context).updateCustomFields(param[0].getMap()).enqueue(responseResolver);
                        break;
                    // Every type not listed above lands here, and data is treated as a local file
                    // path for a multipart upload.
                    default:
                        param[0] = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("custom_field_label", label)
                                .add("job_id", jobId)
                                .addFile("custom_image", new File(data))
                                .add("captions", caption)
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .add("child_label", childItem)
                                .add("item_label", itemLabel)
                                .build();
                        RestClient.getApiInterface(context).updateCustomFields(param[0].getMap()).enqueue(responseResolver);
                }
            }
        } else {
            // With no rows to send, progress jumps straight to 100 and the screen is refreshed at
            // once.
            dataSyncingDialog.setProgress(100);
            refreshTasksFragment(context, isPositive, reason);
        }
    }

    /**
     * Posts the work to the UI thread so it can be called from any thread. The dialog is created
     * and assigned only when that runnable runs, and its button listener does nothing.
     */
    private static void showSyncDialog(final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (dataSyncingDialog != null) {
                    dataSyncingDialog.dismiss();
                }
                dataSyncingDialog = new DataSyncingDialog.Builder(activity).message(message).button(R.string.ok_text)
                        .listener((purpose, backpack) -> {
                        })
                        .build();
                dataSyncingDialog.show();
            }
        });
    }

    /**
     * Closes the dialog 300 ms later instead of at once. new Handler() binds to the calling
     * thread's Looper, so this must be called on a thread that has one. The field keeps pointing
     * at the dismissed dialog.
     */
    private static void dissmisAlertDialog() {
        if (dataSyncingDialog != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataSyncingDialog.dismiss();
                }
            }, 300);
        }
    }

    /**
     * Starts a sync run. Phase one sends, for each pending task, one updateOfflineData request
     * that carries its status changes, field values, notes, barcodes and table cells as one JSON
     * object. Once every task reply is counted, phase two runs through sendCustomField. With no
     * pending tasks, this goes straight to refreshTasksFragment, so phase two does not run and
     * stored custom-field rows wait for a later call.
     */
    public static void syncPendingTask(final Activity activity, final boolean isPositive, final String reason) {
        final ArrayList<Task> pendingTasks = getPendingTasks(activity);
        syncingFail = false;
        final ArrayList<String> jobIdList = new ArrayList<>();
        // The total is taken before any request is sent; getTotalHitCount reads the pending tasks
        // again on its own.
        totalHitCounts = getTotalHitCount(activity);
        if (Utils.hasData(pendingTasks)) {
            showSyncDialog(Restring.getString(activity, R.string.syncing_in_progress_please_wait_for_while), activity);
            final int[] size = {pendingTasks.size()};
            final int[] hitsCount = {0};
            for (final Task task : pendingTasks) {
                // If building the payload for a task throws, no request is sent for it. hitsCount
                // then never reaches size, and sendCustomField is not called for this run.
                try {
                    JSONObject pendingData = new JSONObject();
                    pendingData.put("statuses", getChangedStatusesArray(activity, task.getJob_id()));
                    pendingData.put("custom_field", getUpdatableCustomFields(task));
                    pendingData.put("notes", getNotes(task));
                    pendingData.put("barcode", getBarcodes(task));
                    pendingData.put("tb_custom_field", getTableData(activity, task));
                    Log.i("pendingData", "==" + pendingData);
                    CommonParams commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(activity))
                            .add("fleet_id", Dependencies.getFleetId(activity))
                            .add("job_id", task.getJob_id())
                            .add("data", pendingData)
                            .build();
                    RestClient.getApiInterface(activity).updateOfflineData(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            // The reply is counted before the processing below, so it still counts
                            // when that processing throws.
                            hitsCount[0]++;
                            try {
                                // Flags are cleared and the JSON is rewritten first. The row is
                                // then deleted by the job id that the server returns, not by
                                // task.getJob_id().
                                updateCustomFieldStatus(activity, task);
                                UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                deleteTaskFromRealm(activity, universalPojo.getJob_id());
                                jobIdList.add(universalPojo.getJob_id());
                                // Phase-one progress is the raw count over the total. For example,
                                // 3 task replies out of a total of 8 give 37 percent, which is the
                                // value sendCustomField continues from.
                                dataSyncingDialog.setProgress((int) ((double) hitsCount[0] / (double) totalHitCounts * 100d));
                                // A TASK_DELETED status still counts as a success, and the
                                // server's message is shown in a snackbar.
                                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                    Utils.snackBar(activity, commonResponse.getMessage(), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hitsCount[0] >= size[0]) {
                                sendCustomField(activity, isPositive, reason);
                            }
                        }

                        @Override
                        public void failure(APIError error) {
                            // A failed task is not deleted and keeps its pending flag, so the next
                            // run sends it again. It still counts toward starting phase two.
                            hitsCount[0]++;
                            dataSyncingDialog.setProgress((int) ((double) hitsCount[0] / (double) totalHitCounts * 100d));
                            if (hitsCount[0] >= size[0]) {
                                sendCustomField(activity, isPositive, reason);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            refreshTasksFragment(activity, isPositive, reason);
        }
    }

    /**
     * Clears needsSync and needsUpdate on every top-level field and on the child fields of
     * conditional dropdowns and checkboxes, then persists the task JSON through updateTaskIfExist.
     * Nothing happens when the task has no custom fields.
     */
    private static void updateCustomFieldStatus(Activity activity, Task task) {
        if (task.hasCustomFields()) {
            for (final CustomField customField : task.getFields().getCustom_field()) {
                customField.setNeedsSync(false);
                customField.setNeedsUpdate(false);
                if ((customField.getData_type().equals("Conditional-Dropdown")
                        || customField.getData_type().equals("Conditional-Checkbox"))
                        && Utils.hasData(customField.getChildItemList())) {
                    ChildItem childItem;
                    for (int i = 0; i < customField.getChildItemList().size(); i++) {
                        childItem = customField.getChildItemList().get(i);
                        for (final CustomField childCustomField : childItem.getItems()) {
                            childCustomField.setNeedsUpdate(false);
                            childCustomField.setNeedsSync(false);
                        }
                    }
                }
            }
            updateTaskIfExist(activity, task);
        }
    }


    /**
     * Parses every row flagged pending in the same way as getRelatedTask. It returns null, not an
     * empty list, when there are none or when parsing throws, so callers test for null or use
     * Utils.hasData.
     */
    private static ArrayList<Task> getPendingTasks(Activity activity) {
        try {
            Realm realm = getRealmInstance(activity);
            RealmResults<RealmTask> pendingTasks = realm.where(RealmTask.class).equalTo("isPending", true).findAll();
            if (pendingTasks != null && pendingTasks.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jObject;
                for (RealmTask task : pendingTasks) {
                    jObject = new JSONObject(task.getTask());
                    jsonArray.put(jObject);
                    Log.i("realm task", "==" + task.getTask());
                }
                jsonObject.put("data", jsonArray);
                return (new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects every stored action for the job except those whose intended status is NONE, in the
     * order Realm returns them. A record that fails to serialize is skipped on its own; the rest
     * are still sent.
     */
    private static JSONArray getChangedStatusesArray(Context context, String taskId) {
        final JSONArray changedStatusesArray = new JSONArray();
        Realm realm = getRealmInstance(context);
        RealmResults<PendingActions> pendingTasks = realm.where(PendingActions.class).equalTo("jobId", taskId).findAll();
        if (pendingTasks != null && pendingTasks.size() > 0) {
            JSONObject jsonObject;
            for (PendingActions status : pendingTasks) {
                try {
                    if (status.getIntendedStatus() != Constants.TaskStatus.NONE.value) {
                        jsonObject = new JSONObject();
                        jsonObject.put("job_status", status.getIntendedStatus());
                        jsonObject.put("latitude", status.getLatitude());
                        jsonObject.put("longitude", status.getLongitude());
                        jsonObject.put("timestamp", status.getTimeStamp());
                        jsonObject.put("reason", status.getReason());
                        changedStatusesArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return changedStatusesArray;
    }

    /**
     * Leaves out Audio, Image, Document and DocumentWithExpiry fields, because those travel as
     * rows through sendCustomField. A field is sent when it is shown and either needs sync, or the
     * task is completed and the field needs an update. Its value is Utils.assign applied over
     * updatedValue, fleet_data and data in that order.
     */
    private static JSONArray getUpdatableCustomFields(Task task) {
        final JSONArray customFieldArray = new JSONArray();
        try {
            if (task.hasCustomFields()) {
                for (final CustomField customField : task.getFields().getCustom_field()) {
                    Log.i("need Sync", "" + customField.isNeedsSync());
                    if (!Utils.isOrEqualTo(customField.getData_type(),
                            "Audio",
                            "Image",
                            "Document",
                            "DocumentWithExpiry")) {
                        boolean isValidField = customField.isShow() && (customField.isNeedsSync()
                                || (task.isCompleted() && customField.needsUpdate()));
                        if (isValidField) {
                            String data = Utils.assign(customField.getUpdatedValue(), Utils.assign(customField.getFleet_data(), customField.getData()));
                            JSONObject customFieldObject = new JSONObject();
                            customFieldObject.put("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()));
                            customFieldObject.put("data", data);
                            customFieldObject.put("timestamp", customField.getUpdatedTimestamp());
                            // The sent value is written into fleet_data on the in-memory Task.
                            // After a successful reply, updateCustomFieldStatus persists this same
                            // object, so the stored copy keeps the value.
                            customField.setFleet_data(data);
                            customFieldArray.put(customFieldObject);
                        }
                        // Children are visited only when the parent's fleet_data has data, which
                        // may have been set just above. Each child entry adds child_label and
                        // item_label, and only the child's needsUpdate is cleared here.
                        if ((customField.getData_type().equals("Conditional-Dropdown")
                                || customField.getData_type().equals("Conditional-Checkbox"))
                                && Utils.hasData(customField.getFleet_data())) {
                            for (int i = 0; i < customField.getChildItemList().size(); i++) {
                                ChildItem childItem = customField.getChildItemList().get(i);
                                for (final CustomField childCustomField : childItem.getItems()) {
                                    if (!Utils.isOrEqualTo(childCustomField.getData_type(),
                                            "Audio",
                                            "Image",
                                            "Document",
                                            "DocumentWithExpiry")) {
                                        isValidField = childCustomField.isShow() && (childCustomField.isNeedsSync()
                                                || (task.isCompleted() && childCustomField.needsUpdate()));
                                        if (isValidField) {
                                            JSONObject customFieldObject = new JSONObject();
                                            String label = Utils.assign(childCustomField.getParentLabel(), childCustomField.getLabel());
                                            String data1 = Utils.assign(childCustomField.getUpdatedValue(), Utils.assign(childCustomField.getFleet_data(), childCustomField.getData()));
                                            customFieldObject.put("data", data1);
                                            customFieldObject.put("custom_field_label", label);
                                            customFieldObject.put("child_label", childCustomField.getChildLabel());
                                            customFieldObject.put("item_label", childCustomField.getLabel());
                                            childCustomField.setFleet_data(data1);
                                            childCustomField.setNeedsUpdate(false);
                                            customFieldArray.put(customFieldObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Log.i("customFieldArray", "" + customFieldArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customFieldArray;
    }

    /**
     * Dismisses the dialog, then acts by caller type. A HomeActivity recomputes syncingFail, then
     * either logs out when reason is "logout" and nothing is still pending, or refreshes home
     * data. TaxiActivity and TaskDetailsActivity receive the outcome on the UI thread. Any other
     * activity only has the dialog closed. For a HomeActivity, reason must not be null.
     */
    private static void refreshTasksFragment(Activity activity, boolean isPositive, String reason) {
        dissmisAlertDialog();
        if (activity instanceof HomeActivity) {
            syncingFail = RealmOperations.isPending(activity);
            if (reason.equalsIgnoreCase("logout")) {
                if (!syncingFail) {
                    performLogoutAction(activity);
                }
            } else {
                AppManager.getInstance().refreshHomeData(activity, "home_refresh_realm_sync");
            }
        } else if (activity instanceof TaxiActivity) {
            TaxiActivity taxiActivity = (TaxiActivity) activity;
            // The pending flag is read again here, after the run, so the screen learns whether any
            // task failed to sync.
            taxiActivity.runOnUiThread(() -> taxiActivity.performChangeTaskStatus(isPositive, reason, RealmOperations.isPending(activity)));
        } else if (activity instanceof TaskDetailsActivity) {
            TaskDetailsActivity homeActivity = (TaskDetailsActivity) activity;
            homeActivity.runOnUiThread(() -> homeActivity.performChangeTaskStatus(isPositive, reason, RealmOperations.isPending(activity)));
        }
    }

    /**
     * The session is invalidated only on success. A failed logout call is ignored, and the user
     * stays signed in.
     */
    private static void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity,
                true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                AppManager.getInstance().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Reports true when any stored task is flagged pending. A store read error is also reported as
     * pending, which blocks the logout path in refreshTasksFragment.
     */
    public static boolean isPending(Context context) {
        try {
            Realm realm = getRealmInstance(context);
            RealmTask pendingTasks = realm.where(RealmTask.class).equalTo("isPending", true).findFirst();
            Log.i("Pending", "==" + pendingTasks);
            return (pendingTasks != null);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Removes the task row together with its table cells, pending actions and RealmTaskStatuses
     * rows in one transaction. Custom-field rows are left for sendCustomField. If no task row
     * matches, the exception is caught before the other deletions, and finally commits a
     * transaction that removed nothing.
     */
    private static void deleteTaskFromRealm(Context context, String taskId) {
        Realm realm = getRealmInstance(context);
        try {
            realm.beginTransaction();
            RealmTask task = realm.where(RealmTask.class).equalTo("taskId", taskId).findFirst();
            task.deleteFromRealm();
            RealmResults<RealmSubTasks> subTasks = realm.where(RealmSubTasks.class).equalTo("jobId", taskId).findAll();
            subTasks.deleteAllFromRealm();
            RealmResults<PendingActions> statuses = realm.where(PendingActions.class).equalTo("jobId", taskId).findAll();
            statuses.deleteAllFromRealm();
            RealmResults<RealmTaskStatuses> realmTaskStatuses = realm.where(RealmTaskStatuses.class).equalTo("taskId", taskId).findAll();
            realmTaskStatuses.deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
    }

    /**
     * Sends only text history entries whose id contains "offline". Added notes send a null id, so
     * the server treats them as new. Updated and deleted notes send the id with "offline"
     * stripped, so "offline57" becomes "57". Timestamps are converted to local time by DateUtils.
     */
    private static JSONArray getNotes(Task task) {
        final JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                String id;
                final ArrayList<TaskHistory> taskHistoryList = task.getTask_history();
                JSONObject notesObject;
                for (int position = 0; position < taskHistoryList.size(); position++) {
                    final TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("text_added") || history.getType().equals("text_updated")
                            || history.getType().equals("text_deleted")) && history.getId().contains("offline")) {
                        if (history.getType().equals("text_added")) {
                            id = null;
                        } else {
                            id = history.getId().replaceAll("offline", "");
                        }
                        notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", id);
                        notesArray.put(notesObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesArray;
    }

    /**
     * Works like getNotes, but for barcode entries. It is also gated on task.hasNotes, so barcodes
     * are read only when that check passes.
     */
    private static JSONArray getBarcodes(Task task) {
        final JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                String id;
                final ArrayList<TaskHistory> taskHistoryList = task.getTask_history();
                JSONObject notesObject;
                for (int position = 0; position < taskHistoryList.size(); position++) {
                    final TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("barcode_added") || history.getType().equals("barcode_updated")
                            || history.getType().equals("barcode_deleted")) && history.getId().contains("offline")) {
                        if (history.getType().equals("barcode_added")) {
                            id = null;
                        } else {
                            id = history.getId().replaceAll("offline", "");
                        }
                        notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", id);
                        notesArray.put(notesObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesArray;
    }

    /**
     * For each shown Table field, every stored cell for the job and label is sent. A cell with an
     * empty col gets flag 1. Because the try wraps the whole loop, an exception returns only the
     * cells gathered before it.
     */
    private static JSONArray getTableData(Context context, Task task) {
        final JSONArray subTasksArray = new JSONArray();
        try {
            if (task.hasCustomFields()) {
                for (final CustomField customField : task.getFields().getCustom_field()) {
                    if (customField.isShow() && customField.getData_type().equalsIgnoreCase("Table")) {
                        Realm realm = getRealmInstance(context);
                        RealmResults<RealmSubTasks> subTasks = realm.where(RealmSubTasks.class).equalTo("jobId",
                                task.getJob_id()).equalTo("label", customField.getLabel()).findAll();
                        if (subTasks != null) {
                            for (RealmSubTasks subTask : subTasks) {
                                JSONObject subTaskObject = new JSONObject();
                                subTaskObject.put("row", subTask.getRow());
                                subTaskObject.put("col", subTask.getCol());
                                subTaskObject.put("custom_field_label", subTask.getLabel());
                                subTaskObject.put("data", subTask.getValue());
                                subTaskObject.put("timestamp", subTask.getTimestamp());
                                if (subTask.getCol().equalsIgnoreCase("")) {
                                    subTaskObject.put("flag", 1);
                                }
                                subTasksArray.put(subTaskObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subTasksArray;
    }

    /**
     * Appends a status change without marking the task pending. getChangedStatusesArray is read
     * only for pending tasks, so this action is sent only once its task is pending. Location comes
     * from the LocationUtils static fields at the moment of the call.
     */
    public static void insertPendingAction(Context context, String jobId, int intendedStatus, String reason) {
        PendingActions pendingActions = new PendingActions();
        pendingActions.setJobId(Utils.assign(jobId));
        pendingActions.setIntendedStatus(intendedStatus);
        pendingActions.setReason(reason);
        pendingActions.setTimeStamp("" + DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        pendingActions.setLatitude(Double.toString(LocationUtils.LATITUDE));
        pendingActions.setLongitude(Double.toString(LocationUtils.LONGITUDE));
        final Realm realm = RealmOperations.getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(pendingActions);
        realm.commitTransaction();
    }

    /**
     * Replaces the whole task table with the list passed in, which also drops pending task rows
     * that were not synced. The new rows are written without calling setPending and all take the
     * date passed in. Each row is committed in its own transaction.
     */
    public static void saveTaskInDb(Context activity, ArrayList<Task> timeSortedTasksList, String date) {
        final Realm realm = RealmOperations.getRealmInstance(activity);
        try {
            realm.beginTransaction();
            realm.where(RealmTask.class).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
        // A null list leaves the task table empty.
        if (timeSortedTasksList == null)
            return;
        for (final Task task : timeSortedTasksList) {
            final RealmTask realmTask = new RealmTask();
            realmTask.setTask(task.toString());
            realmTask.setTaskId(task.getJob_id());
            realmTask.setDate(date);
            realmTask.setPickupDeliveryRelationship(task.getPickupDeliveryRelationship());
            realm.beginTransaction();
            realm.copyToRealm(realmTask);
            realm.commitTransaction();
        }
    }

    /**
     * Wipes tasks, table cells, pending actions and task statuses in one transaction.
     * RealmCustomFields rows are not touched, so captured media and field rows remain queued.
     */
    public static void clearOfflineData(Context context) {
        final Realm realm = RealmOperations.getRealmInstance(context);
        try {
            realm.beginTransaction();
            realm.where(RealmTask.class).findAll().deleteAllFromRealm();
            realm.where(RealmSubTasks.class).findAll().deleteAllFromRealm();
            realm.where(PendingActions.class).findAll().deleteAllFromRealm();
            realm.where(RealmTaskStatuses.class).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
    }

    interface myInterface {
        void run();
    }

    /**
     * Counts every stored custom-field row plus every pending task. For example, 5 rows and 3
     * pending tasks return 8. getPendingTasks parses the store twice here, once for the null test
     * and once for the size.
     */
    private static int getTotalHitCount(Activity context) {
        Realm realm = getRealmInstance(context);
        RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).findAll();
        return ((customFields != null ? customFields.size() : 0) + (getPendingTasks(context) != null ? getPendingTasks(context).size() : 0));
    }
}
