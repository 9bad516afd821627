/*
 * Renders one text-like custom field of a task as an inflated row with a label, a value editor and
 * an edit/save toggle, and keeps the CustomField model in step with the user's typing. render
 * binds the field, loads its stored value into the EditText and sets the input type, icon and
 * locked or editable state, and the TextWatcher callbacks copy each change into the model. Tapping
 * edit or save goes through resolveEditSaveAction, which either opens editing (or a barcode scan
 * through the listener) or calls performSaveAction. A save updates only the model on the edit-task
 * screen, writes to the local database when caching is required, or sends the value to the server.
 * The result is kept in event, which getStatus reports, and lastData holds the last loaded or
 * saved value that every save compares against.
 */
package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldTextView implements TextWatcher, CustomField.Listener {

    /**
     * Status reported by getStatus: NONE for an editable empty field, SUCCESSFUL when locked,
     * filled or saved, UPDATING while a request is in flight, and FAILED after a request fails
     * without falling back to local caching.
     */
    private Constants.ActionEvent event;

    private Activity activity;
    private LinearLayout llEditSave;
    private RelativeLayout rlEdit;
    private ImageView imgLock;
    private View view;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private EditText etCustomFieldValue;
    private TextView tvCustomFieldValue;
    private ImageView vCustomFieldIcon;

    private View vSave;
    private View vEdit;
    private ProgressBar vProgress;
    /**
     * True when the host is EditTaskActivity; performSaveAction then keeps the value in memory and
     * makes no API call.
     */
    private boolean isEditTask;

    private Task task;
    private CustomField customField;
    private CustomViewListener customViewListener;
    //Last value of the field that was loaded or saved
    private String lastData;
    /**
     * These two positions are set by getConditionalItemPosition only when this field sits inside a
     * parent field's child item list, and are passed to the listener before a barcode scan.
     */
    private int parentItemPosition;
    private int childItemposition;
    private String dataType;

    /**
     * The listener must also be the hosting Activity, because it is cast to one; a null listener
     * leaves every view unset, and any later call will fail.
     */
    public CustomFieldTextView(CustomViewListener customViewListener) {
        activity = (Activity) customViewListener;
        if (activity == null) return;

        task = customViewListener.getCurrentTask();
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_text, null);
        this.customViewListener = customViewListener;
        isEditTask = customViewListener instanceof EditTaskActivity;

        imgLock = view.findViewById(R.id.imgLock);
        rlEdit = view.findViewById(R.id.rlEdit);
        llEditSave = view.findViewById(R.id.llEditSave);
        vEdit = view.findViewById(R.id.vEdit);
        vSave = view.findViewById(R.id.vSave);
        vProgress = view.findViewById(R.id.vProgress);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
        etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldsIcon);
        // Runs after all findViewById calls because it writes into tvRequired and
        // etCustomFieldValue.
        setStrings();
    }

    private void setStrings() {
        tvRequired.setText(Restring.getString(activity, R.string.required));
        etCustomFieldValue.setHint(Restring.getString(activity, R.string.add_text_here_text));
    }

    @Override
    public View render(CustomField instance) {
        customField = instance;
        instance.setListener(this);
        tvCustomFieldLabel.setText(instance.getLabelName(activity));

        // Clear any text watchers already attached to the EditText
        try {
            // Clears TextView's private watcher list through reflection, so a repeated render does
            // not stack another copy of this watcher; if the field cannot be reached, the
            // exception is only printed and the old watchers stay attached.
            Field f_mListeners = TextView.class.getDeclaredField("mListeners");
            f_mListeners.setAccessible(true);
            f_mListeners.set(etCustomFieldValue, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Only the exact strings Number, Email, URL, Telephone and Barcode select special input,
        // icons or click handling below; any other value keeps the layout defaults.
        dataType = Utils.assign(customField.getData_type(), "", "text");
        String hintAdd = Restring.getString(activity, R.string.add_text) + " " + dataType + " " + Restring.getString(activity, R.string.here_text);
        if (dataType.equals("Barcode")) {
            hintAdd = Restring.getString(activity, R.string.enter_manually_here);
        }
        String fleetData = customField.getFleet_data();
        String Data = customField.getData();
        String updatedValue = customField.getUpdatedValue();

        Log.i("Fleet data", "=" + fleetData);
        Log.i(" data", "=" + Data);
        Log.i("Updated Value", "=" + updatedValue);

        // The baseline value is chosen from fleet data, then data, then the updated value through
        // Utils.assign; onTextChanged and performSaveAction both compare against it.
        lastData = Utils.assign(fleetData, Data);
        lastData = Utils.assign(lastData, updatedValue);

        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // This setText runs before the watcher is attached at the end of render, so loading the
        // stored value does not mark the field as needing an update.
        etCustomFieldValue.setText(lastData);
        etCustomFieldValue.setHint(Restring.getString(activity, R.string.add_text_here_text));
        tvCustomFieldValue.setHint(Restring.getString(activity, R.string.add_text_here_text));

        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);

        switch (dataType) {
            case "Number":
                // URL and Barcode fields set no input type here and keep whatever the layout or an
                // earlier render set.
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "URL":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                break;

        }

        // In display mode the read-only text opens a browser, mail app or dialer with lastData,
        // not with the text on screen; an empty value does nothing, and launch errors are caught
        // and printed.
        tvCustomFieldValue.setOnClickListener(v -> {
            try {
                if (lastData.isEmpty()) return;
                switch (dataType) {
                    case "URL":
                        Utils.redirectUserToUrl(activity, lastData);
                        break;
                    case "Email":
                        Utils.openEmailApp(activity, "", lastData, "");
                        break;
                    case "Telephone":
                        Utils.openCallDialer(activity, lastData);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        llEditSave.setOnClickListener(v -> resolveEditSaveAction());

        boolean disableListeners = !task.isEditable(customField, isEditTask);
        // Puts the row into display mode first; this reads dataType, so it must run after the type
        // is resolved above.
        enableControls(false);
        if (disableListeners) {
            event = Constants.ActionEvent.SUCCESSFUL;
            imgLock.setVisibility(View.VISIBLE);
            llEditSave.setVisibility(View.GONE);
            // The dash placeholder for a locked empty field is set while no watcher is attached,
            // so it is never copied into the model.
            if (lastData.trim().isEmpty()) {
                etCustomFieldValue.setText("-");
                tvCustomFieldValue.setHint("-");
            }
        } else {
            imgLock.setVisibility(View.GONE);
            event = lastData.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        }
        // Attached only after every programmatic setText above, so only later edits, scans or the
        // Vehicle_No rewrite reach the watcher methods.
        etCustomFieldValue.addTextChangedListener(this);

        if (task.isEditable(customField, isEditTask)) {
            rlEdit.setEnabled(true);
            rlEdit.setOnClickListener(view -> {
                Log.i("Click", "Click");
                resolveEditSaveAction();
            });
        } else {
            rlEdit.setEnabled(false);
        }

        etCustomFieldValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        });

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence userInput, int start, int before, int count) {
        // Showing the save view is what resolveEditSaveAction later reads to choose save over
        // edit. needsUpdate stays true only while the text differs from lastData, and the text is
        // written into all three stored values on every keystroke.
        vSave.setVisibility(View.VISIBLE);
        String data = userInput.toString();

        boolean needsUpdating = !data.equals(lastData);
        customField.setNeedsUpdate(needsUpdating);

        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
    }

    @Override
    public void afterTextChanged(final Editable et) {
        // Every change stamps the update time. For a Vehicle_No field, spaces are stripped and the
        // text is upper-cased, so "ab 12" becomes "AB12". The resulting setText calls the watcher
        // again, but the text is then already clean, so the condition is false and the loop ends.
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));

        if (customField.getLabel().equalsIgnoreCase("Vehicle_No")) {
            if (et != null) {
                String str = et.toString().replace(" ", "");
                if (!str.equals(str.toUpperCase()) || et.toString().contains(" ")) {
                    str = str.toUpperCase();
                    etCustomFieldValue.setText(str);
                    etCustomFieldValue.setSelection(etCustomFieldValue.length());
                }

            }
        }
    }

    /*
     * This functin resolve the edit save of custom field task.
     * */
    private void resolveEditSaveAction() {
        // Taps are ignored while a save request is in flight, which prevents duplicate requests.
        if (vProgress.getVisibility() == View.VISIBLE) return;
        boolean isSave = vSave.getVisibility() == View.VISIBLE;
        if (isSave) {
            /*
            When we save the changes of our custom field then this function is execute
             */
            performSaveAction();
        } else {
            /*
            When we click on edit button then this function is execute it can display the editext of it.
             */
            enableControls(true);

            // For link-type fields, enableControls shows the EditText but does not hide the
            // clickable TextView, so the two are swapped here. A Barcode field opens the scanner
            // instead of the keyboard.
            switch (dataType) {
                case "Email":
                case "Telephone":
                case "URL":
                    etCustomFieldValue.setVisibility(View.VISIBLE);
                    tvCustomFieldValue.setVisibility(View.GONE);
                    break;
                case "Barcode":
                    customViewListener.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE);

                    // Uses the conditional child position when one is found; otherwise it uses the
                    // index in the task's top-level list, which is -1 if the field is not there.
                    int tempPosition = getConditionalItemPosition();
                    if (tempPosition == -1) {
                        tempPosition = task.getFields().getCustom_field().indexOf(customField);
                        customViewListener.setCustomFieldPosition(tempPosition);
                    } else {
                        customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
                    }

                    customViewListener.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));

                    // Typing stays blocked until a scan result arrives through addBarcode or
                    // addBarcodeManually enables manual entry.
                    etCustomFieldValue.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * true switches to edit mode with the keyboard open and the cursor at the end; false returns
     * to display mode and always hides the progress bar.
     */
    private void enableControls(boolean isEnabled) {
        etCustomFieldValue.setEnabled(isEnabled);
        vProgress.setVisibility(View.GONE);
        if (isEnabled) {
            etCustomFieldValue.setVisibility(View.VISIBLE);
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());

            vEdit.setVisibility(View.GONE);
            vSave.setVisibility(View.VISIBLE);
            rlEdit.setVisibility(View.GONE);
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
        } else {
            switch (dataType) {
                case "Email":
                case "Telephone":
                case "URL":
                    etCustomFieldValue.setVisibility(View.GONE);
                    tvCustomFieldValue.setText(etCustomFieldValue.getText().toString());
                    tvCustomFieldValue.setVisibility(View.VISIBLE);

                    // A filled link field shows only its clickable text, and the rlEdit button
                    // appears only when the field is editable and empty.
                    if (task.isEditable(customField, isEditTask) && etCustomFieldValue.getText().toString().isEmpty())
                        rlEdit.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (task.isEditable(customField, isEditTask)) rlEdit.setVisibility(View.VISIBLE);
                    break;
            }
            vSave.setVisibility(View.GONE);
            vEdit.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        }
    }

    private void performSaveAction() {
        String data = Utils.get(etCustomFieldValue);
        // An unchanged value only leaves edit mode. An invalid value returns with the editor still
        // open, and isValid has already shown a message.
        if (data.equals(lastData)) {
            enableControls(false);
            return;
        }
        if (!isValid(data)) return;

        // If we are on Editing task,
        // No need to call API
        if (isEditTask) {
            // updatedValue is not written here because onTextChanged has already set it to the
            // same text.
            lastData = data;
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setNeedsUpdate(false);

            enableControls(false);
            return;
        }

        // When caching is required, the value is saved to the local database straight away and no
        // request is made.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateCustomFieldAndDb(data);
            return;
        }

        // The progress view stays visible and the editor disabled until success or failure calls
        // enableControls(false).
        vSave.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        etCustomFieldValue.setEnabled(false);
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

        // Both callbacks capture data from this call, so lastData becomes the value that was sent,
        // even if the text changed meanwhile.
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;
                lastData = data;
                customField.setFleet_data(data);
                customField.setData(data);
                customField.setNeedsUpdate(false);
                customField.setNeedsSync(false);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                enableControls(false);
                // Update data locally
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                // A failure first marks the save FAILED. If caching applies to this status code,
                // the status becomes SUCCESSFUL and the value is stored locally. After that, an
                // error body that reports the job as removed notifies the listener.
                event = Constants.ActionEvent.FAILED;
                enableControls(false);
                // If error is due to no network,
                // Update data locally
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndDb(data);
                }

                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo == null || activity == null)
                    return;
                if (universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    /**
     * needsSync is computed before lastData is overwritten, which gives the order its meaning:
     * with lastData "A" and data "B" it is true; saving "B" again gives false.
     */
    private void updateCustomFieldAndDb(String data) {
        enableControls(false);
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));

        lastData = data;

        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }

    private boolean isValid(String data) {
        // An empty value always passes, so a field can be cleared whatever its data type.
        if (data.isEmpty()) return true;
        boolean isValid = true;
        String message = null;
        // This uses "Text" as its fallback while render uses "text"; neither matches a case, so
        // both skip validation.
        switch (Utils.assign(customField.getData_type(), "Text")) {
            case "Number":
                isValid = Utils.isNumeric(data);
                message = !isValid ? Restring.getString(activity, R.string.enter_numeric_values_only) : message;
                break;
            case "Email":
                isValid = Utils.isEmailValid(data);
                message = !isValid ? Restring.getString(activity, R.string.please_enter_valid_email_text) : message;
                break;
            case "URL":
                isValid = Utils.isUrlValid(data);
                message = !isValid ? Restring.getString(activity, R.string.url_is_not_valid) : message;
                break;
            case "Telephone":
                isValid = Utils.isValidPhoneNumber(data);
                message = !isValid ? Restring.getString(activity, R.string.invalid_phone_number) : message;
                break;
        }
        // Only a failed check shows the snackbar, and the message matches the case that failed.
        if (!isValid) Utils.snackBar(activity, message, 0);
        return isValid;
    }

    @Override
    public Object getView() {
        // Returns this row object, not a View; getItemView returns the inflated row.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the model reference; nothing is re-rendered or re-read into the views.
        this.customField = customField;
    }

    public void addBarcode(String barcode) {
        // Setting the text runs the watcher, so the model holds the barcode before the save
        // compares it with lastData.
        etCustomFieldValue.setText(barcode);
        etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());

        performSaveAction();
    }

    /**
     * Reopens typing after the scanner disabled it, and shows the save view so the next tap saves.
     */
    public void addBarcodeManually() {
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.requestFocus();
        vEdit.setVisibility(View.GONE);
        vSave.setVisibility(View.VISIBLE);
        Utils.showSoftKeyboard(activity, etCustomFieldValue);
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Searches top-level fields that have child items for one whose label matches this field's
     * parent label, ignoring case, and then for the child item whose value matches this field's
     * child label. It returns this field's index in that child's items, or -1. For example, a
     * parent at index 2, a child at index 1 and this field as the third item give 2, with
     * parentItemPosition 2 and childItemposition 1. The last match wins, and parentItemPosition is
     * set even when no child matches.
     */
    private int getConditionalItemPosition() {
        int tempPosition = -1;

        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
            CustomField tempCustomField = task.getFields().getCustom_field().get(i);
            if (Utils.hasData(tempCustomField.getChildItemList())) {
                if (customField.getParentLabel() != null) {
                    if (tempCustomField.getLabel().equalsIgnoreCase(customField.getParentLabel())) {
                        parentItemPosition = i;
                        for (int j = 0; j < tempCustomField.getChildItemList().size(); j++) {
                            if (!Utils.isEmpty(customField.getChildLabel()) &&
                                    tempCustomField.getChildItemList().get(j).getValue().equalsIgnoreCase(customField.getChildLabel())) {
                                childItemposition = j;
                                tempPosition = tempCustomField.getChildItemList().get(j).getItems().indexOf(customField);
                            }
                        }
                    }
                }
            }
        }
        return tempPosition;
    }
}
