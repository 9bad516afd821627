/*
 * Shows a checklist or table custom field as a tappable row that opens a separate screen for
 * editing. The constructor inflates the row; the three-argument constructor also records a parent
 * label and a child value for fields nested inside a conditional parent. render binds the field
 * and sets the required marker. onClick packs the field, the task and the edit flag into a Bundle
 * and reports the field's position to the listener. It then starts SubTaskActivity for "Table"
 * fields or CheckListActivity otherwise, in both cases for a result.
 */
package obvalin.customview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.CheckListActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class CustomFieldCheckList implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private Task task;
    private Activity activity;
    private CustomField customField;
    private Constants.ActionEvent event;
    private View view;
    private boolean isEditTask = false;
    private TextView tvCustomFieldLabel;
    private RelativeLayout rlCheckList;
    private CustomViewListener customViewListener;
    private TextView tvRequired;
    private String customFieldLabel, childLabel;
    private int parentItemPosition;
    private int childItemposition;

    /**
     * The listener is cast to Activity; a null listener returns early and leaves the views unset.
     */
    public CustomFieldCheckList(CustomViewListener customViewListener) {
        this.activity = (Activity) customViewListener;
        if (activity == null) return;
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        task = customViewListener.getCurrentTask();
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checklist, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlCheckList = view.findViewById(R.id.rlCheckList);
    }

    /**
     * The two labels are read only by getConditionalItemPosition, to find this field inside a
     * parent's child items.
     */
    public CustomFieldCheckList(CustomViewListener customViewListener, String customFieldlabel, String childLabel) {
        this(customViewListener);
        this.customFieldLabel = customFieldlabel;
        this.childLabel = childLabel;
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        setRequiredField();
        rlCheckList.setOnClickListener(this);
        return view;

    }

    /**
     * Rebinds the field and refreshes the required marker, without registering a listener or
     * resetting the label.
     */
    public void updateCustomField(CustomField customField) {
        this.customField = customField;
        setRequiredField();
    }

    private void setRequiredField() {
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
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
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CustomField.class.getName(), customField);
        bundle.putBoolean("is_edit_task", isEditTask);
        bundle.putParcelable(Task.class.getName(), task);
        // A result of -1 reports the index in the task's top-level field list; otherwise the
        // parent index, child index and item index found by the scan are reported.
        int tempPosition = getConditionalItemPosition();
        if (tempPosition == -1) {
            tempPosition = task.getFields().getCustom_field().indexOf(customField);
            customViewListener.setCustomFieldPosition(tempPosition);
        } else {
            customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
        }
        // The data type is compared case-sensitively with "Table".
        if (customField.getData_type().equals("Table")) {
            Transition.transitForResult(activity, SubTaskActivity.class, Codes.Request.OPEN_SUBTASK_ACTIVITY, bundle);
        } else {
            Transition.transitForResult(activity, CheckListActivity.class, Codes.Request.OPEN_CHECKLIST_ACTIVITY, bundle);
        }
    }

    @Override
    public View getItemView() {
        return view;
    }

    // Position of this field inside a conditional parent's child item, or -1 if it is not nested
    private int getConditionalItemPosition() {
        // Every top-level field is scanned. A parent matches when it has child items and its label
        // equals this field's parent label, ignoring case, and a child matches when its value
        // equals childLabel. A later match overwrites an earlier one, and the item index can still
        // be -1 after a parent matched. For example, parent at index 3, child at index 1 and this
        // field first among its items gives 0, with parentItemPosition 3 and childItemposition 1.
        int templatePosition = -1;
        for (int position = 0; position < task.getFields().getCustom_field().size(); position++) {
            CustomField templateField = task.getFields().getCustom_field().get(position);
            if (Utils.hasData(templateField.getChildItemList()) && customField.getParentLabel() != null && templateField.getLabel().equalsIgnoreCase(customField.getParentLabel())) {
                parentItemPosition = position;
                for (int i = 0; i < templateField.getChildItemList().size(); i++) {
                    if (!Utils.isEmpty(childLabel) && templateField.getChildItemList().get(i).getValue().equalsIgnoreCase(childLabel)) {
                        childItemposition = i;
                        templatePosition = templateField.getChildItemList().get(i).getItems().indexOf(customField);
                    }
                }
            }
        }
        return templatePosition;
    }

}
