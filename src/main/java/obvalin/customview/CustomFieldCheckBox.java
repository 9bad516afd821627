/*
 * Renders one boolean custom field of a task as a tappable checkbox image and saves each toggle.
 * The constructor inflates the layout from the activity passed in as listener, and render binds a
 * CustomField, registers this object as its listener and draws the stored state. A click flips the
 * image, whose tag records the current state, then hands the new value to performSaveAction. That
 * method either only updates the field object (edit-task screen), writes it to the local database
 * for later sync, or posts it to the server and rolls the image back on failure. getStatus exposes
 * whether that save is updating, succeeded or failed.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class CustomFieldCheckBox implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private View item;
    private Task task;
    private CustomField customField;
    private String lastData;
    private Constants.ActionEvent event;
    private boolean isEditTask;
    private ProgressBar vProgress;
    private RelativeLayout rlCheckbox;
    private ImageView vCheckbox;
    private TextView tvCustomFieldLabel, tvRequired;
    private CustomViewListener customViewListener;

    /**
     * The listener is cast to Activity, so it must be one. A null listener returns early and
     * leaves every view field null, after which render would fail.
     */
    public CustomFieldCheckBox(CustomViewListener customViewListener) {
        activity = (Activity) customViewListener;
        if (activity == null)
            return;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        item = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checkbox, null);
        vProgress = item.findViewById(R.id.vProgress);
        rlCheckbox = item.findViewById(R.id.rlCheckbox);
        vCheckbox = item.findViewById(R.id.vCheckbox);
        tvCustomFieldLabel = item.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = item.findViewById(R.id.tvRequired);
    }

    @Override
    public View render(final CustomField instance) {
        this.customField = instance;
        instance.setListener(this);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        // lastData holds the text of the last saved value and is what onClick compares a new value
        // against.
        lastData = Utils.assign(instance.getFleet_data(), instance.getData());
        // Only the text "true", in any case, counts as checked. Anything else, such as "false" or
        // "", draws the box unchecked and clears all three stored values, so an unchecked field is
        // kept as "" rather than "false".
        if (lastData.equalsIgnoreCase("true")) {
            vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
            // The tag mirrors the drawable so that onClick and the failure path can read the
            // current state from the image instead of a separate flag.
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
        } else {
            vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            instance.setFleet_data("");
            instance.setData("");
            instance.setUpdatedValue("");
        }
        // A freshly rendered field reports SUCCESSFUL, so it never shows as a pending save before
        // the first click.
        event = Constants.ActionEvent.SUCCESSFUL;
        updateEditableStatus();
        rlCheckbox.setOnClickListener(this);
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        return item;
    }

    private void updateEditableStatus() {
        enableControls(task.isEditable(customField, activity instanceof EditTaskActivity));
    }

    private void enableControls(boolean enable) {
        rlCheckbox.setEnabled(enable);
    }

    /**
     * isChecked is already reflected in the image by onClick; this method only persists it, and
     * data is its text form, "true" or "false".
     */
    private void performSaveAction(final boolean isChecked) {
        final String data = isChecked + "";
        // On the edit-task screen nothing is sent or written to the database here; the value is
        // only stored on the field object and lastData.
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(false);
            lastData = data;
            return;
        }
        // When caching is required, the value goes straight to the local database without any
        // request.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateCustomFieldAndUpdateDb(isChecked);
            return;
        }
        // The row is disabled and the spinner replaces the image while the request is in flight,
        // so a second tap cannot start a parallel request. Every branch of the callback re-enables
        // it.
        enableControls(false);
        vProgress.setVisibility(View.VISIBLE);
        vCheckbox.setVisibility(View.GONE);
        event = Constants.ActionEvent.UPDATING;
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("data", isChecked)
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
                // Mirrors render's convention: checked is stored as "true", while unchecked clears
                // the values to "".
                if (isChecked) {
                    customField.setFleet_data(data);
                } else {
                    customField.setFleet_data("");
                    customField.setData("");
                    customField.setUpdatedValue("");
                }
                customField.setNeedsUpdate(false);
                vProgress.setVisibility(View.GONE);
                vCheckbox.setVisibility(View.VISIBLE);
                lastData = data;
                enableControls(true);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                enableControls(true);
                // Failures whose status code calls for caching are treated like offline saves: the
                // value is stored locally and the status stays SUCCESSFUL.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndUpdateDb(isChecked);
                } else {
                    event = Constants.ActionEvent.FAILED;
                    // Revert the checkbox to its previous state
                    if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        vCheckbox.setTag(R.drawable.custom_field_check_icon);
                        vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                    }
                    // updatedValue goes back to the previous value. For example, a failed attempt
                    // to check the box leaves "false".
                    customField.setUpdatedValue(!isChecked + "");
                }
                vProgress.setVisibility(View.GONE);
                vCheckbox.setVisibility(View.VISIBLE);
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                // If the error body marks the job as removed, the listener is told the task was
                // deleted, using the error message.
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    /**
     * Stores the value locally, marks the field needsSync and stamps it with the current time,
     * formatted for example as 2000-01-31 14:05:09, so the pending change can be sent later.
     */
    private void updateCustomFieldAndUpdateDb(boolean isChecked) {
        if (isChecked) {
            customField.setFleet_data(isChecked + "");
        } else {
            customField.setFleet_data("");
            customField.setData("");
            customField.setUpdatedValue("");
        }
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = isChecked + "";
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onClick(View v) {
        // checkData ends true only when the box goes from unchecked to checked.
        boolean checkData = false;
        // The image tag holds the current checked state
        if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
        } else {
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
            vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
            checkData = true;
        }
        // needsUpdate becomes true only when the new value's text equals lastData. For example,
        // with lastData "true", checking gives true and unchecking gives false.
        customField.setNeedsUpdate(lastData.equals(checkData + ""));
        customField.setUpdatedValue(checkData + "");
        performSaveAction(checkData);
    }

    /**
     * Only the bound field is replaced; the image is not redrawn from it.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public View getItemView() {
        return item;
    }
}
