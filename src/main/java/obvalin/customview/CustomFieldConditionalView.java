/*
 * Shows one conditional custom field of a task, either as a dropdown or as a checkbox, saves
 * changes to its value, and shows the nested child fields tied to the chosen value. The
 * constructor inflates one template and looks up its widgets. render picks the dropdown layout
 * when the field has a dropdown list and the checkbox layout otherwise, then attaches the spinner
 * or click listener. A change goes through performSaveActionForDropDown or
 * performSaveActionForCheckbox, which store the value locally (edit screen or caching mode) or
 * post it to the server, then persist the task and rebuild the child views through setView. render
 * must run before any selection or tap, since it sets customField, which every save path reads.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldConditionalView implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private final String TAG = CustomFieldConditionalView.class.getSimpleName();
    /**
     * Spinner position of the stored value. Position 0 is the placeholder, so the matching
     * dropdown list index is lastPosition - 1. render does not reset it, so a value with no match
     * keeps whatever position was set earlier.
     */
    private int lastPosition = 0;
    /**
     * Last saved checkbox value as a string, compared with new values to decide needsSync. Only
     * the checkbox paths assign it.
     */
    private String lastData;
    /**
     * True when the host is the edit-task screen. There, changes are kept on the field in memory
     * and no request is sent.
     */
    private boolean isEditTask = false;
    private CustomViewListener customViewListener;
    private CustomField customField;
    /**
     * Root of the inflated template, returned by both render and getItemView.
     */
    private View view;
    private ProgressBar vConditionalDropDownProgress, vConditionalCheckboxProgress;
    private ImageView imgLock;
    private TextView tvConditionalDropDownLabel, tvConditionalCheckBoxLabel;
    private Spinner spnCustomFieldValues;
    private RelativeLayout rlDropDownParent;
    private LinearLayout llDropDown;
    private TextView tvDropDownValue;
    private TextView tvConditionalDropdownRequired;
    private TextView tvConditionalCheckboxRequired;
    private View vDownArrow;
    private Task task;
    private LinearLayout llConditionalFields;
    private Activity activity;
    /**
     * Progress of the latest save: UPDATING while a request is in flight, then SUCCESSFUL or
     * FAILED. It stays null until a network save sets it, and the edit-mode and direct caching
     * paths leave it untouched.
     */
    private ActionEvent event;
    private RelativeLayout rlConditionalCheckboxParent;
    /**
     * Its tag holds the drawable id currently shown, and the click and failure handlers read that
     * tag to tell checked from unchecked.
     */
    private ImageView ivConditionalCheckbox;
    private RelativeLayout rlConditionalCustomFieldHeader;


    public CustomFieldConditionalView(CustomViewListener customViewListener) {
        // The listener must also be an Activity, otherwise this cast throws ClassCastException.
        // With a null listener the constructor returns before inflating, so every widget field
        // stays null.
        activity = (Activity) customViewListener;
        if (activity == null) {
            return;
        }
        task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        // Inflated with a null parent, so the caller attaches the returned view to its own
        // container.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_template, null);
        vConditionalDropDownProgress = view.findViewById(R.id.vDropDownProgress);
        vConditionalCheckboxProgress = view.findViewById(R.id.vConditionalCheckboxProgress);
        imgLock = view.findViewById(R.id.imgLock);
        tvConditionalDropDownLabel = view.findViewById(R.id.tvConditionalDropDownLabel);
        tvConditionalCheckBoxLabel = view.findViewById(R.id.tvConditionalCheckBoxLabel);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        // Taps on the whole row are forwarded to the spinner so that it opens its list.
        rlDropDownParent.setOnClickListener(view -> spnCustomFieldValues.performClick());
        llDropDown = view.findViewById(R.id.llDropDown);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        tvConditionalDropdownRequired = view.findViewById(R.id.tvConditionalDropDownRequired);
        tvConditionalCheckboxRequired = view.findViewById(R.id.tvConditionalCheckBoxRequired);
        tvConditionalDropdownRequired.setText(Restring.getString(activity, R.string.required));
        tvConditionalCheckboxRequired.setText(Restring.getString(activity, R.string.required));
        vDownArrow = view.findViewById(R.id.vDownArrow);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);
        rlConditionalCheckboxParent = view.findViewById(R.id.rlConditionalCheckboxParent);
        ivConditionalCheckbox = view.findViewById(R.id.ivConditionalCheckbox);
        rlConditionalCustomFieldHeader = view.findViewById(R.id.rlConditionalCustomFieldHeader);
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        // A stored value that contains a comma is cleared before display. For example, "A,B" is
        // treated as no selection and falls into the empty-value handling below.
        if (customField.getFleet_data() != null && customField.getFleet_data().contains(",")) {
            customField.setFleet_data("");
        }
        // The task decides the lock. A locked field shows the lock icon, hides the dropdown arrow
        // row and disables both tappable rows.
        boolean isAlreadyLocked = !task.isEditable(customField, isEditTask);
        rlDropDownParent.setEnabled(!isAlreadyLocked);
        rlConditionalCheckboxParent.setEnabled(!isAlreadyLocked);
        imgLock.setVisibility(isAlreadyLocked ? View.VISIBLE : View.GONE);
        llDropDown.setVisibility(isAlreadyLocked ? View.GONE : View.VISIBLE);
        String data = Utils.assign(this.customField.getFleet_data());
        tvConditionalDropDownLabel.setText(customField.getLabelName(activity));
        tvConditionalCheckBoxLabel.setText(customField.getLabelName(activity));
        Log.e(TAG, "render: data=" + data);
        // A non-null dropdown list selects the dropdown layout, and a null list selects the
        // checkbox layout in the else branch.
        ArrayList<CustomFieldDropDownItem> list = customField.getDropdown();
        if (list != null) {
            int listSize = list.size();
            // One extra slot holds the placeholder at index 0, which shifts every option by one.
            // With options Red and Blue, the array is placeholder, Red, Blue.
            String[] dropDownItems = new String[listSize + 1];
            dropDownItems[0] = Restring.getString(activity, R.string.select_text);
            for (int i = 0; i < listSize; i++) {
                String dropDownItem = list.get(i).getValue();
                dropDownItems[i + 1] = dropDownItem;
                // Matching trims and ignores case, so a stored " blue" selects Blue at position 2.
                // If several options match, the last one wins.
                if (data.trim().equalsIgnoreCase(dropDownItem.trim())) {
                    lastPosition = i + 1;
                }
            }
            // An empty value on a mandatory field is flagged as needing an update, with an empty
            // updated value.
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            tvDropDownValue.setText(data.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : data);
            // Child fields for an existing value are drawn right away, without waiting for a
            // spinner callback.
            if (!data.isEmpty()) {
                setDropDownChildAdapter(data);
            }

            ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, dropDownItems);
            // On the edit screen the spinner gets no adapter and no listener, so no dropdown
            // choice can start a save from here.
            if (isEditTask) {
                llDropDown.setVisibility(View.GONE);
                spnCustomFieldValues.setVisibility(View.GONE);
            } else {
                spnCustomFieldValues.setAdapter(spnAdapter);
                // The stored position is selected before the listener is attached. If the spinner
                // later reports that same position, onItemSelected only refreshes the text and
                // sends no request.
                spnCustomFieldValues.setSelection(lastPosition);
                spnCustomFieldValues.setVisibility(View.VISIBLE);
                spnCustomFieldValues.setOnItemSelectedListener(this);
            }
        } else {
            // Checkbox layout: the dropdown header and row are hidden and the checkbox row is
            // shown.
            rlConditionalCustomFieldHeader.setVisibility(View.GONE);
            rlConditionalCheckboxParent.setVisibility(View.VISIBLE);
            rlDropDownParent.setVisibility(View.GONE);
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            // lastData takes the fleet value, falling back to data as Utils.assign decides, and is
            // the baseline for later change checks.
            lastData = Utils.assign(this.customField.getFleet_data(), this.customField.getData());
            // Only a case-insensitive "true" counts as checked. Any other value, including empty,
            // shows unchecked and writes "false" into fleet data, data and updated value.
            if (lastData.equalsIgnoreCase("true")) {
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                setCheckBoxChildAdapter("true");
            } else {
                setCheckBoxChildAdapter("false");
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                this.customField.setFleet_data("false");
                this.customField.setData("false");
                this.customField.setUpdatedValue("false");
            }

            if (!isEditTask) {
                // Each tap flips the icon and its tag, then saves the new state. The tag, not the
                // image, is what later checks read.
                rlConditionalCheckboxParent.setOnClickListener(view -> {
                    boolean isChecked = false;
                    if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        isChecked = true;
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                    }
                    // needsUpdate becomes true only when the new state equals lastData. For
                    // example, lastData "false" and a tap to true give false.
                    this.customField.setNeedsUpdate(lastData.equals("" + isChecked));
                    this.customField.setUpdatedValue("" + isChecked);
                    performSaveActionForCheckbox(isChecked);
                });
            }
        }
        // Required markers are refreshed after the value may have been changed above.
        tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);


        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Saves a dropdown choice by one of three routes: in memory on the edit screen, to the local
     * database when caching is required, or through the update request otherwise. position is the
     * spinner position, stored in lastPosition once the value is accepted.
     */
    private void performSaveActionForDropDown(String data, int position) {
        Log.e(TAG, "performSaveAction: " + data);
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            // needsUpdate stays true only for an empty value.
            customField.setNeedsUpdate(data.isEmpty());
            vConditionalDropDownProgress.setVisibility(View.GONE);
            vDownArrow.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(true);
            lastPosition = position;
            return;
        } else if (AppManager.getInstance().isCachingRequired(activity)) {
            updateCfAndDb(data);
            lastPosition = position;
        } else {
            // While the request runs, the arrow is swapped for a progress bar and the row is
            // disabled, so a second choice cannot start another request.
            vDownArrow.setVisibility(View.GONE);
            vConditionalDropDownProgress.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(false);
            event = ActionEvent.UPDATING;
            // The label identifies the field and job_id identifies the task. The current
            // coordinates are sent with each update.
            MultipartParams params = new MultipartParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", data)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = ActionEvent.SUCCESSFUL;
                    // On success the value is copied into fleet data, data and updated value. The
                    // task is then written to the database if it exists there, and the child
                    // fields for the new value are rebuilt.
                    customField.setFleet_data(data);
                    customField.setData(data);
                    customField.setUpdatedValue(data);
                    customField.setNeedsUpdate(data.isEmpty());
                    vConditionalDropDownProgress.setVisibility(View.GONE);
                    vDownArrow.setVisibility(View.VISIBLE);
                    rlDropDownParent.setEnabled(true);
                    lastPosition = position;
                    RealmOperations.updateTaskIfExist(activity, task);
                    tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    setDropDownChildAdapter(data);

                }

                @Override
                public void failure(APIError error) {
                    event = ActionEvent.FAILED;
                    // If caching applies for this status code, the value is saved locally and the
                    // save is reported as successful.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        updateCfAndDb(data);
                        lastPosition = position;
                        event = ActionEvent.SUCCESSFUL;
                    } else {
                        // Otherwise the text rolls back to the previous choice, so lastPosition 3
                        // shows dropdown entry 2. With lastPosition 0, meaning nothing had been
                        // chosen, the first option's value is shown rather than the placeholder.
                        if (lastPosition != 0) {
                            tvDropDownValue.setText(customField.getDropdown().get(lastPosition - 1).getValue());
                        } else {
                            tvDropDownValue.setText(customField.getDropdown().get(0).getValue());
                        }
                    }
                    vConditionalDropDownProgress.setVisibility(View.GONE);
                    vDownArrow.setVisibility(View.VISIBLE);
                    rlDropDownParent.setEnabled(true);
                    // The error body is parsed to detect a job removed on the server, and such a
                    // removal is passed to the listener.
                    UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                    if (pojo != null && activity != null) {
                        if (pojo.isJobRemoved()) {
                            customViewListener.onTaskDeleted(error.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like the dropdown save for the checkbox. The state is kept as the string "true" or
     * "false" in the local paths and sent as a boolean in the request. The click handler has
     * already flipped the icon before this runs.
     */
    private void performSaveActionForCheckbox(boolean isChecked) {
        String data = "" + isChecked;
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(false);
            lastData = data;
        } else if (AppManager.getInstance().isCachingRequired(activity)) {
            updateCustomFieldAndUpdateDb(isChecked);
        } else {
            // Both rows are disabled, and the icon is replaced by a progress bar until a response
            // arrives.
            enableControls(false);
            vConditionalCheckboxProgress.setVisibility(View.VISIBLE);
            ivConditionalCheckbox.setVisibility(View.GONE);
            event = ActionEvent.UPDATING;
            MultipartParams params = new MultipartParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", isChecked)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = ActionEvent.SUCCESSFUL;
                    customField.setFleet_data(data);
                    customField.setData(data);
                    customField.setUpdatedValue(data);
                    customField.setNeedsUpdate(false);
                    vConditionalCheckboxProgress.setVisibility(View.GONE);
                    ivConditionalCheckbox.setVisibility(View.VISIBLE);
                    // lastData becomes the saved value so that later taps compare against it, and
                    // the child fields are redrawn for that value.
                    lastData = data;
                    enableControls(true);
                    tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    RealmOperations.updateTaskIfExist(activity, task);
                    setCheckBoxChildAdapter(lastData);
                }

                @Override
                public void failure(APIError error) {
                    // Controls are re-enabled on both outcomes.
                    enableControls(true);
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        event = ActionEvent.SUCCESSFUL;
                        updateCustomFieldAndUpdateDb(isChecked);
                    } else {
                        event = ActionEvent.FAILED;
                        // Without caching, the tap is undone: the icon flips back and updatedValue
                        // is set to the opposite of the attempted state.
                        if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                            ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                            ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                        } else {
                            ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                            ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                        }
                        customField.setUpdatedValue("" + !isChecked);
                    }
                    vConditionalCheckboxProgress.setVisibility(View.GONE);
                    ivConditionalCheckbox.setVisibility(View.VISIBLE);
                    UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                    if (pojo != null && activity != null) {
                        if (pojo.isJobRemoved()) {
                            customViewListener.onTaskDeleted(error.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the child item whose value equals input, ignoring case, with the last match winning,
     * and renders its fields. With no match the container is emptied. When Utils.hasData reports
     * no child items, nothing changes, so any children drawn earlier remain.
     */
    private void setDropDownChildAdapter(String input) {
        if (Utils.hasData(customField.getChildItemList())) {
            ChildItem childItem = null;
            for (ChildItem child : customField.getChildItemList()) {
                if (child.getValue().equalsIgnoreCase(input)) {
                    childItem = child;
                }
            }
            if (childItem != null) {
                setView(childItem.getItems(), customField.getLabel(), input);
            } else {
                llConditionalFields.removeAllViews();
            }
        }
    }

    /**
     * Uses the first child item when its value matches input, ignoring case, and the second one
     * otherwise. The list therefore needs a second entry whenever the first does not match. For
     * example, with entries "true" then "false", input "false" renders index 1.
     */
    private void setCheckBoxChildAdapter(String input) {
        if (Utils.hasData(customField.getChildItemList())) {
            if (customField.getChildItemList().get(0).getValue().equalsIgnoreCase(input)) {
                setView(customField.getChildItemList().get(0).getItems(), customField.getLabel(), input);
            } else {
                setView(customField.getChildItemList().get(1).getItems(), customField.getLabel(), input);

            }
        }
    }

    /**
     * Stores a dropdown value locally: it updates the field, marks it for sync when it differs
     * from lastData, stamps the update time and writes the task to the database. render never
     * assigns lastData for a dropdown, so unless a checkbox path set it, it is null, equals
     * returns false, and needsSync is set true.
     */
    private void updateCfAndDb(String data) {
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
        tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        setDropDownChildAdapter(data);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onFleetRightSelected: position=" + position + ", last_position=" + lastPosition);
        if (position == 0) {
            return;
        }
        // Reselecting the stored position only updates the text. This also covers the callback the
        // spinner fires for the initial setSelection.
        if (position == lastPosition) {
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
        } else {
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
            performSaveActionForDropDown(customField.getDropdown().get(position - 1).getValue(), position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Replaces the nested container's contents with one view per visible child field, each built
     * by a new renderer chosen by its data type. Every child, visible or not, is tagged with the
     * parent label and the selected value before rendering.
     */
    public void setView(ArrayList<CustomField> customFieldList, String labelName, String value) {
        llConditionalFields.removeAllViews();
        for (CustomField customField : customFieldList) {
            Log.e(TAG, customField.toString());
            customField.setParentLabel(labelName);
            customField.setChildLabel(value);
            if (customField.isShow()) {
                View view = null;
                switch (customField.getData_type()) {
                    case "Dropdown": {
                        view = new CustomFieldDropDownView(customViewListener).render(customField);
                        break;
                    }
                    case "Image": {
                        view = new CustomFieldImageView(customViewListener).render(customField);
                        break;
                    }
                    case "Checkbox": {
                        view = new CustomFieldCheckBox(customViewListener).render(customField);
                        break;
                    }
                    case "Text":
                    case "Number":
                    case "Email":
                    case "URL":
                    case "Telephone":
                    case "Barcode": {
                        view = new CustomFieldTextView(customViewListener).render(customField);
                        break;
                    }
                    case "Date":
                    case "Date-Today":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                        view = new CustomFieldCalendarView(customViewListener).render(customField);
                        break;
                    case "BarcodeVerification": {
                        view = new CustomFieldVerifyBarcodeView(customViewListener).render(customField);
                        break;
                    }
                    case "Audio": {
                        view = new CustomFieldAudioView(customViewListener).render(customField);
                        break;
                    }
                    case "Document":
                        view = new CustomFieldDocumentView(customViewListener).render(customField);
                        break;
                    // An unrecognised type produces no view, and its required flag is cleared
                    // instead.
                    default: {
                        customField.setRequired("0");
                    }
                }
                if (view != null) {
                    llConditionalFields.addView(view);
                }

            }
        }
    }

    /**
     * Local checkbox save, with the same steps as updateCfAndDb. It also records the new state in
     * lastData after the sync check, so needsSync compares against the previous state. For
     * example, lastData "false" and a save of true give needsSync true.
     */
    private void updateCustomFieldAndUpdateDb(boolean isChecked) {
        String data = isChecked + "";
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = "" + isChecked;
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
        setCheckBoxChildAdapter("" + isChecked);
    }

    /**
     * Used by the checkbox save to block taps on both rows during a request and to allow them
     * again afterwards.
     */
    private void enableControls(boolean value) {
        rlConditionalCheckboxParent.setEnabled(value);
        rlDropDownParent.setEnabled(value);
    }
}
