/*
 * Holds a single view inflated from the checklist layout for the task open in TaskDetailsActivity;
 * render ignores its argument and returns that prepared view, and getCurrentCustomFields returns
 * the stored field.
 */
package obvalin.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.model.CustomField;
import obvalin.model.Task;

@SuppressWarnings({ "unused", "MismatchedReadAndWriteOfArray" })
class CustomFieldStripe {

  private final String TAG = getClass().getSimpleName();
  private View view;
  private TaskDetailsActivity activity;
  private RelativeLayout rlCheckList;
  private CustomField customField;
  private Task task;
  private Constants.ActionEvent event;
  private TextView tvCustomFieldLabel, tvRequired;

  // The context must be a TaskDetailsActivity, or the cast throws ClassCastException; the task is
  // read once here.
  public CustomFieldStripe(Context context) {
    this.activity = (TaskDetailsActivity) context;
    if (this.activity == null)
      return;
    task = this.activity.getCurrentTask();
    view = LayoutInflater.from(context).inflate(R.layout.layout_tkn_custom_field_checklist, null);
  }

  public View render(CustomField customField) {
    return view;
  }

  private void enableControls(boolean status) {
    rlCheckList.setEnabled(status);
  }

  public CustomField getCurrentCustomFields() {
    return customField;
  }
}
