/*
 * Renders one dropdown custom field and saves each new choice. The constructor inflates the row
 * once; the listener passed in must also be an Activity. render fills the spinner with a prompt
 * followed by the field's dropdown values and preselects the value matching the stored data.
 * onItemSelected ignores the prompt and the current choice, then performSaveAction takes one of
 * three routes: on the edit screen the value is only set on the field, with caching required it
 * goes to Realm flagged for sync, and otherwise it is posted to the server. lastPosition holds the
 * last saved position, and getStatus reports the save state.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * One dropdown-type custom field row. Spinner position 0 is the "select" prompt; a chosen item is
 * saved right away: kept in memory on the edit screen, cached locally, or sent to the server.
 */
public class CustomFieldDropDownView implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private Activity activity;
    private CustomViewListener customViewListener;
    private Task task;
    private CustomField customField;
    private boolean isEditTask;
    /**
     * UPDATING while a request is pending, FAILED after an error that was not cached, and
     * SUCCESSFUL otherwise.
     */
    private Constants.ActionEvent event;
    /**
     * Spinner index of the saved value, where 0 is the prompt or no match. It is used to skip a
     * repeated pick and to revert after a failure.
     */
    private int lastPosition = 0;
    private final View item;
    private final Spinner spnCustomFieldValues;
    private final TextView tvCustomFieldLabel, tvRequired, tvDropDownValue;
    private final RelativeLayout rlDropDownParent;
    private final ProgressBar vProgress;
    private final ImageView imgLock;

    public CustomFieldDropDownView(CustomViewListener customViewListener) {
        // Throws ClassCastException unless the listener is an Activity.
        activity = (Activity) customViewListener;
        this.customViewListener = customViewListener;
        // On the edit-task screen, choices stay on the field in memory and are never sent from
        // this view.
        isEditTask = customViewListener instanceof EditTaskActivity;
        task = customViewListener.getCurrentTask();
        item = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_dropdown, null);
        spnCustomFieldValues = item.findViewById(R.id.spnCustomFieldValues);
        tvCustomFieldLabel = item.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = item.findViewById(R.id.tvRequired);
        tvDropDownValue = item.findViewById(R.id.tvDropDownValue);
        rlDropDownParent = item.findViewById(R.id.rlDropDownParent);
        vProgress = item.findViewById(R.id.vProgress);
        imgLock = item.findViewById(R.id.imgLock);
    }

    @Override
    public View render(CustomField field) {
        customField = field;
        field.setListener(this);
        tvCustomFieldLabel.setText(field.getLabelName(activity));
        tvRequired.setText(Restring.getString(activity, R.string.required));
        // The current value is the one Utils.assign picks from fleet_data and data; it is matched
        // against the dropdown below.
        String data = Utils.assign(field.getFleet_data(), field.getData());
        ArrayList<CustomFieldDropDownItem> items = field.getDropdown() != null ? field.getDropdown() : new ArrayList<>();
        // One extra slot for the prompt: 3 dropdown items give 4 entries, with item i at index i +
        // 1.
        String[] values = new String[items.size() + 1];
        values[0] = Restring.getString(activity, R.string.select_text);
        for (int i = 0; i < items.size(); i++) {
            values[i + 1] = items.get(i).getValue();
            // The match ignores case and surrounding spaces. A later duplicate overwrites an
            // earlier one, and with no match lastPosition keeps its prior value (0 on a new view).
            if (data.trim().equalsIgnoreCase(values[i + 1].trim())) lastPosition = i + 1;
        }
        spnCustomFieldValues.setAdapter(new ArrayAdapter<>(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, values));
        // Because position equals lastPosition, onItemSelected treats any callback for this
        // initial selection as a no-op.
        spnCustomFieldValues.setSelection(lastPosition, false);
        spnCustomFieldValues.setOnItemSelectedListener(this);
        tvDropDownValue.setText(values[lastPosition]);
        boolean editable = task.isEditable(field, isEditTask);
        rlDropDownParent.setEnabled(editable);
        imgLock.setVisibility(editable ? View.GONE : View.VISIBLE);
        // Tapping the row opens the spinner; while the row is disabled, the tap is not delivered.
        rlDropDownParent.setOnClickListener(v -> spnCustomFieldValues.performClick());
        event = Constants.ActionEvent.SUCCESSFUL;
        tvRequired.setVisibility(task.isShowRequired(field, isEditTask) ? View.VISIBLE : View.GONE);
        return item;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The prompt or the already saved choice does nothing.
        if (position == 0 || position == lastPosition) return;
        // Subtracting one maps the spinner index back to the dropdown list, e.g. position 2 gives
        // item 1.
        String data = customField.getDropdown().get(position - 1).getValue();
        tvDropDownValue.setText(data);
        customField.setUpdatedValue(data);
        // The flag stays true until saved() clears it.
        customField.setNeedsUpdate(true);
        performSaveAction(data, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void performSaveAction(String data, int position) {
        if (isEditTask) {
            // The edit screen saves on its own submit, so the value is only applied to the field
            // here.
            saved(data, position);
            return;
        }
        if (AppManager.getInstance().isCachingRequired(activity)) {
            saveLocally(data, position);
            return;
        }
        // The row is disabled while the request is pending, so no second choice can be made until
        // it ends.
        rlDropDownParent.setEnabled(false);
        vProgress.setVisibility(View.VISIBLE);
        event = Constants.ActionEvent.UPDATING;
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("data", data)
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;
                saved(data, position);
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                rlDropDownParent.setEnabled(true);
                vProgress.setVisibility(View.GONE);
                // If the error's status code calls for caching, the choice is kept locally and
                // counted as a success.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    saveLocally(data, position);
                    return;
                }
                event = Constants.ActionEvent.FAILED;
                // Otherwise the spinner and label go back to the last saved choice.
                spnCustomFieldValues.setSelection(lastPosition, false);
                // Reads the label back from the adapter, which holds the String array built in
                // render.
                tvDropDownValue.setText((String) spnCustomFieldValues.getItemAtPosition(lastPosition));
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    private void saved(String data, int position) {
        // Both fields get the value, so the next render matches the new choice.
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        // The only place lastPosition changes, so it always points at a saved choice.
        lastPosition = position;
        rlDropDownParent.setEnabled(true);
        vProgress.setVisibility(View.GONE);
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    private void saveLocally(String data, int position) {
        saved(data, position);
        // The sync flag and timestamp mark the field for the later upload before the task is
        // written to Realm.
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        // Returns this controller, while getItemView returns the inflated row.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField item) {
        // Swaps in the field object without rebinding any view.
        this.customField = item;
    }

    @Override
    public View getItemView() {
        return item;
    }
}
