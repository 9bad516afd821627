/*
 * Renders a table custom field as one card per row: each non-status column becomes a TableField
 * view, and the status column drives the Complete, Cancel and Undo controls and a result badge. A
 * tap writes "1", "2" or "0" into the row's status cell. In edit mode that value is also written
 * into the activity's TableData and serialized into the field's fleet_data at once. Otherwise
 * performSaveAction sends it to the server or, when caching is required, stores it through Realm.
 * hitCount counts saves still outstanding, and getStatus reports whether any remain.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.TableField;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    private final String TAG = SubTaskAdapter.class.getSimpleName();
    private Context context;
    private SubTaskActivity activity;
    private List<BodyList> bodyList;
    private final List<Head> head;
    /**
     * Raised by each performSaveAction and lowered when that save ends: on success, through
     * updateDatabase on a caching path, or on a failure that is not cached.
     */
    private int hitCount;
    private Constants.ActionEvent event;
    private boolean isEditTask = false;
    /**
     * Passed to every TableField render; it stays null until upDateAdapter sets it.
     */
    private LinkedTreeMap<String, String> linkedTreeMap;

    public SubTaskAdapter(Activity activity, List<BodyList> bodyList, List<Head> head, boolean isEditTask) {
        this.bodyList = bodyList;
        this.head = head;
        this.isEditTask = isEditTask;
        this.activity = (SubTaskActivity) activity;
    }

    /**
     * Replaces the row data and the map, then redraws only the given row; other rows keep what
     * they were bound with until they are rebound.
     */
    public void upDateAdapter(Activity activity, List<BodyList> bodyList, LinkedTreeMap<String, String> linkedTreeMap, int position) {
        this.bodyList = bodyList;
        this.linkedTreeMap = linkedTreeMap;
        notifyItemChanged(position);
    }

    @Override
    public SubTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stored so onBindViewHolder can look up the button labels; it is set when the first
        // holder is created, which happens before any bind.
        context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(SubTaskAdapter.ViewHolder viewHolder, int position) {
        // Each row is a list of Body cells, one per column, read by index against head, so a row
        // must not have more cells than head has entries.
        List<Body> bodyList = this.bodyList.get(position);
        // In edit mode every cell is stamped with its row index before it is rendered.
        if (isEditTask) {
            for (int index = 0; index < bodyList.size(); index++) {
                bodyList.get(index).setPosition(position);
            }
        }
        // Removes the views this holder showed for its previous row, since the loop below adds
        // fresh ones.
        viewHolder.llTableFields.removeAllViews();

        viewHolder.btnComplete.setText(Restring.getString(context, R.string.complete));
        viewHolder.btnCancel.setText(Restring.getString(context, R.string.cancel));

        for (int index = 0; index < bodyList.size(); index++) {

            // Any column whose head type is not "status" (compared ignoring case) becomes a field
            // view; the status column only sets the visibility of the buttons and the badge.
            if (!Utils.assign(head.get(index).getType()).equalsIgnoreCase("status")) {

                View view = new TableField(activity).render(bodyList.get(index), head.get(index), isEditTask, linkedTreeMap);
                viewHolder.llTableFields.addView(view);
            } else {
                if (isEditTask) {
                    // Status "1" shows the completed badge and "2" the cancelled badge; any other
                    // value, such as "0" after an undo, shows the Complete and Cancel buttons
                    // instead.
                    switch (bodyList.get(index).getVal("")) {

                        case "1":

                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.completed));
                            break;

                        case "2":

                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));
                            break;

                        default:

                            viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                            viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                            break;

                    }
                } else {

                    // Outside edit mode, a task that is not editable shows no buttons. Only a
                    // completed task shows the badge, with Undo hidden, and a status other than
                    // "1" or "2" hides the badge again.
                    if (!activity.getCurrentTask().isEditable(activity.getCurrentTaskCustomField(), isEditTask)) {

                        viewHolder.llCompleteCancel.setVisibility(View.GONE);
                        viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                        if (activity.getCurrentTask().isCompleted()) {

                            viewHolder.rlUndo.setVisibility(View.GONE);
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);

                            switch (bodyList.get(index).getVal("")) {

                                case "1":

                                    viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                                    viewHolder.btnAction.setText(Restring.getString(activity, R.string.completed));
                                    break;

                                case "2":

                                    viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                                    viewHolder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));
                                    break;

                                default:

                                    viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                                    break;

                            }
                        }
                    } else {

                        // An editable task follows the same status rules as edit mode.
                        switch (bodyList.get(index).getVal("")) {

                            case "1":

                                viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                                viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                                viewHolder.btnAction.setText(Restring.getString(activity, R.string.completed));

                                break;

                            case "2":

                                viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                                viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                                viewHolder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));

                                break;

                            default:

                                viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                                break;

                        }
                    }
                }
            }

            // This check runs for every column, so one editable cell anywhere in the row hides
            // both the buttons and the badge, whatever the status column set.
            if (bodyList.get(index).isEditable()) {
                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bodyList.size();
    }

    /**
     * Returns the index of the first column whose head type is "status", or 0 when none matches,
     * so a table without a status column reads and writes its first cell.
     */
    private int getStatusPosition(List<Body> bodyList) {
        int position = 0;
        for (int index = 0; index < bodyList.size(); index++) {
            if (Utils.assign(head.get(index).getType()).equalsIgnoreCase("status")) {
                position = index;
                break;
            }
        }
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout llTableFields;
        private LinearLayout linearTaskCompleted;
        private LinearLayout llCompleteCancel;
        private final Button btnComplete;
        private final Button btnCancel;
        private final Button btnAction;
        private final RelativeLayout rlUndo;

        ViewHolder(View itemView) {
            super(itemView);
            llTableFields = itemView.findViewById(R.id.llTablesItems);
            linearTaskCompleted = itemView.findViewById(R.id.linearTaskCompleted);
            llCompleteCancel = itemView.findViewById(R.id.llCompleteCancel);

            btnComplete = itemView.findViewById(R.id.btnComplete);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnAction = itemView.findViewById(R.id.btnAction);
            rlUndo = itemView.findViewById(R.id.rlRevert);
            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");
            int adapterPosition = getAdapterPosition();
            // Ignores taps on a holder that is no longer bound to a position, for example while
            // its row is being removed.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Kept as the value to restore if a server save fails.
            String currentState = bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).getVal("");
            final Bundle firbaseParams = new Bundle();
            int id = v.getId();
            // Each button first sets the status in the adapter's own row, then saves it.
            if (id == R.id.btnComplete) {
                try {
                    firbaseParams.putString("action", "COMPLETED");
                    bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("1");

                    // Edit mode saves only locally. The same cell in the activity's TableData is
                    // changed and the whole table is serialized into fleet_data, then the method
                    // returns before the analytics event is logged. If that update throws, the
                    // catch lets control fall through to performSaveAction.
                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("1");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "1", currentState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.btnCancel) {
                try {
                    // Same flow as Complete, with status "2".
                    firbaseParams.putString("action", "CANCELLED");
                    bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("2");

                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("2");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "2", currentState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.rlRevert) {
                try {
                    // Undo resets the status to "0", which onBindViewHolder shows as the Complete
                    // and Cancel buttons again.
                    firbaseParams.putString("action", "INITIAL");
                    bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("0");

                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("0");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "0", currentState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only outside edit mode, or when the edit-mode update threw.
            // notifyDataSetChanged redraws every row with the new status before the server
            // answers.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status", firbaseParams);
            notifyDataSetChanged();
        }
    }

    /**
     * adapterPosition and statusPosition are the row and column of the cell, and currentState is
     * the value it held before the tap.
     */
    private void performSaveAction(int statusPosition, int adapterPosition, String updatedValue, String currentState) {

        hitCount++;
        event = Constants.ActionEvent.UPDATING;

        // When caching is required, the change is saved on the device straight away and no request
        // is sent; updateDatabase lowers hitCount again, so the count is unchanged overall.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateDatabase(updatedValue, adapterPosition, statusPosition);

            // Records the single cell change, with row and column passed as strings, in addition
            // to the full task update done in updateDatabase.
            RealmOperations.updateSubTask(activity,
                    activity.getCurrentTaskCustomField().getLabel(),
                    activity.getCurrentTask().getJob_id(),
                    updatedValue,
                    "" + adapterPosition,
                    "" + statusPosition);
            return;
        }

        // Row and column are the adapter position and the status column index, so they address the
        // same cell on the server as in bodyList.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                .add("data", updatedValue)
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("row", adapterPosition)
                .add("col", statusPosition)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();


        RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                // The adapter's row already holds the new value, so on success only the activity's
                // TableData and the field's fleet_data are brought in line.
                event = Constants.ActionEvent.SUCCESSFUL;
                try {
                    TableData tableData = activity.getSubTasks();
                    tableData.getBody().get(adapterPosition).get(statusPosition).setVal(updatedValue);
                    activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                    Log.e(TAG, "performSaveAction: " + tableData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hitCount--;
            }

            @Override
            public void failure(APIError error) {

                // A failure whose status code calls for caching is handled like offline work: the
                // change is kept and stored on the device.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    updateDatabase(updatedValue, adapterPosition, statusPosition);
                    RealmOperations.updateSubTask(activity,
                            activity.getCurrentTaskCustomField().getLabel(),
                            activity.getCurrentTask().getJob_id(),
                            updatedValue,
                            "" + adapterPosition,
                            "" + statusPosition);
                } else {
                    // Otherwise the cell goes back to the value it held before the tap and all
                    // rows are redrawn, so the screen matches the server again.
                    event = Constants.ActionEvent.FAILED;
                    bodyList.get(adapterPosition).get(statusPosition).setVal(currentState);
                    notifyDataSetChanged();
                    hitCount--;
                }
            }
        });
    }

    /**
     * Writes the cell into the activity's TableData, serializes it into the current field's
     * fleet_data, puts that field back into the task's field list by matching label, and saves the
     * task through Realm. It also ends one outstanding save by lowering hitCount.
     */
    private void updateDatabase(String updatedValue, int adapterPosition, int statusPosition) {

        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        try {
            TableData tableData = activity.getSubTasks();
            tableData.getBody().get(adapterPosition).get(statusPosition).setVal(updatedValue);
            customField.setFleet_data(new Gson().toJson(tableData));
            Log.e(TAG, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitCount--;
        ArrayList<CustomField> customFieldArrayList = activity.getCurrentTask().getFields().getCustom_field();
        for (int index = 0; index < customFieldArrayList.size(); index++) {
            CustomField field = customFieldArrayList.get(index);
            // Only the first field with the same label is replaced; if none matches, the list is
            // left as it was and the task is still saved.
            if (field.getLabel().equals(customField.getLabel())) {
                customFieldArrayList.set(index, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }

    /**
     * True while any save started by performSaveAction has not yet finished.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }
}
