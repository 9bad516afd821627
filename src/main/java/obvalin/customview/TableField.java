/*
 * Shows one cell of a subtask table row. render fills the label, value, input type and action icon
 * from a Body and its Head, and the view then writes edits back into the Body: setUpdatedValue
 * while typing and setVal once each change completes. Outside edit mode, a tap on a phone cell
 * dials the number and a tap on a location cell opens navigation. In edit mode, a tap on a
 * location cell opens the GetAddress picker, whose result returns to the activity. render relies
 * on the views the constructor finds.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import obvalin.activities.SubTaskActivity;
import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.Location;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class TableField implements CustomField.Listener,  View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();
    private SubTaskActivity activity;
    private Task task;
    private View view;
    private TextView tvTableLabel;
    private LinearLayout llCustomTableField;
    private EditText tvTableValue;
    private ImageView imgTableFieldType;
    private RelativeLayout rlTableFieldParent;
    private MaterialEditText materialEditText;
    /**
     * Last known location, read once at construction. It seeds the address picker and stays null
     * when none is known.
     */
    private LatLng latlng = null;
    private Context context;
    private Body body;
    private Head bodyHead;
    private boolean isEditTask;
    private String lastData;
    private Constants.ActionEvent event;
    private View vEditableLine;
    /**
     * Raw map for the cell's location, read only as a fallback when the stored location JSON
     * cannot be parsed.
     */
    LinkedTreeMap<String, String> linkedTreeMap;


    public TableField(Context context) {
        this.context = context;
        // The cast throws ClassCastException for any other Context. A null context casts to null,
        // and the early return leaves every view unset, so render must not be called on such an
        // instance.
        this.activity = (SubTaskActivity) context;
        if (activity == null)
            return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_table_field, null);
        tvTableLabel = (TextView) view.findViewById(R.id.tvTableLabel);
        llCustomTableField = view.findViewById(R.id.llCustomTableField);
        tvTableValue = view.findViewById(R.id.tvTableValue);
        imgTableFieldType = view.findViewById(R.id.imgTableFieldType);
        rlTableFieldParent = (RelativeLayout) view.findViewById(R.id.rlTableFieldParent);
        vEditableLine = view.findViewById(R.id.vEditableLine);
        // Clicks on the inner container stay off until render enables them for editable cells in
        // edit mode.
        llCustomTableField.setClickable(false);
        rlTableFieldParent.setOnClickListener(this);
        latlng = LocationUtils.getLastLatLng(context);
    }


    /**
     * Binds the view to one cell. A mandatory head appends a red asterisk to the label. The text
     * stays enabled only when both the Body and the Head are editable; for example, an editable
     * body under a read-only head gives a disabled field with no watcher.
     */
    public View render(Body instance, Head bodyHead, boolean isEditTask, LinkedTreeMap<String, String> linkedTreeMap) {
        body = instance;
        this.bodyHead = bodyHead;
        this.isEditTask = isEditTask;
        this.linkedTreeMap = linkedTreeMap;
        String label;
        if (bodyHead.isMandatory()) {
            label = bodyHead.getLabel() + " " + "<font color=\"red\">" + "*" + "</font>";
        } else {
            label = bodyHead.getLabel();
        }
        tvTableLabel.setText(Utils.fromHtml(label));
        tvTableValue.setText(body.getVal(bodyHead.getType()));
        boolean isEditable = instance.isEditable();
        isEditable = isEditable && bodyHead.isEditable();
        // The parent starts disabled. Only the location and phone branches below enable it, and
        // that decides whether a tap on rlTableFieldParent reaches onClick.
        rlTableFieldParent.setEnabled(false);
        tvTableValue.setEnabled(isEditable);
        // The inner container takes clicks in edit mode whenever the body is editable, whatever
        // the head's flag is.
        if ((isEditTask && instance.isEditable())) {
            llCustomTableField.setOnClickListener(this);
        }
        if (isEditable) {
            tvTableValue.addTextChangedListener(this);
        }
        // Read-only heads get no hint. getHint wraps the type name, so "number" becomes the
        // add_text string, then "number", then here_text.
        if (bodyHead.isEditable())
            tvTableValue.setHint(getHint(bodyHead.getType()));
        final String fieldType = Utils.assign(bodyHead.getType());
        switch (fieldType) {
            case "location":
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.directions);

                // A location value is JSON that holds an address, and the cell shows only that
                // address text, not the raw JSON.
                if (!body.getVal("location").isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        if (isEditTask) {
                            if (instance.isEditable()) {
                                // In editable edit mode the text cannot be typed into. Focus and
                                // clicks go to the parent, whose tap opens the address picker.
                                tvTableValue.setFocusable(false);
                                tvTableValue.setClickable(false);
                                rlTableFieldParent.setEnabled(true);
                                rlTableFieldParent.setClickable(true);
                            }
                            try {
                                tvTableValue.setText(gson.fromJson(body.getVal("location"), Location.class).getAdd());
                            } catch (Exception e) {
                                // If the stored JSON does not parse, the address comes from
                                // linkedTreeMap's "add" entry. An absent entry gives an empty
                                // cell, an empty string falls back to body.getLoc(), and any other
                                // value is shown as it is.
                                if (linkedTreeMap.get("add") == null) {
                                    tvTableValue.setText("");
                                } else if (linkedTreeMap.get("add").equalsIgnoreCase("")) {
                                    tvTableValue.setText(body.getLoc());
                                } else {
                                    tvTableValue.setText(linkedTreeMap.get("add"));
                                }
                            }
                        } else {
                            tvTableValue.setText(gson.fromJson(body.getVal("location"), Location.class).getAdd());
                            rlTableFieldParent.setEnabled(true);
                        }
                    } catch (Exception e) {
                        tvTableValue.setText("");
                        e.printStackTrace();
                    }
                }
                break;
            case "number":
                // Allows decimals such as 12.5 and keeps multi-line display.
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tvTableValue.setSingleLine(false);
                break;
            case "phone":
                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.call);
                // In edit mode the parent stays disabled so a tap does not dial, and edits are
                // tracked. Outside edit mode the enabled parent turns a tap into a call.
                if (isEditTask) {
                    if (instance.isEditable()) {
                        tvTableValue.setEnabled(true);
                    }
                    tvTableValue.addTextChangedListener(this);
                    rlTableFieldParent.setEnabled(false);
                } else {
                    rlTableFieldParent.setEnabled(true);
                }
                break;
            default:
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    private void enableControls(boolean enable) {
        tvTableValue.setEnabled(enable);
    }

    /**
     * @return this field instance
     */
    @Override
    public Object getView() {
        return this;
    }

    /**
     * @return current task status
     * returns{@link Constants.ActionEvent}
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField field) {

    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public View render(CustomField instance) {
        return null;
    }

    /**
     * Handles clicks on the table row: dials the number, opens navigation
     * or opens the address picker while editing a location.
     */
    @Override
    public void onClick(View v) {
        // Both the parent row and the inner container lead here, and the action depends only on
        // the head's type; any other type does nothing.
        int id = v.getId();
        if (id == R.id.rlTableFieldParent || id == R.id.llCustomTableField) {
            switch (bodyHead.getType()) {
                case "phone":
                    if (!isEditTask) {
                        AppManager.getInstance().logFirebaseEvent("custom_field_table_call");
                        Utils.openCallDialer(activity, body.getVal(""));
                    }
                    break;
                case "location":
                    if (isEditTask) {
                        Map map = AppManager.getInstance().getFleetInfo().getMap();
                        if (map == null || Utils.isEmpty(map.getGoogleKey())) {
                            Utils.snackBar((Activity) context, Restring.getString(context,R.string.google_map_key_is_empty));
                        }
                        // The picker result returns to the activity with request code
                        // OPEN_GET_ADDRESS_ACTIVITY.
                        // position tells it which row to update.
                        Bundle bundle = new Bundle();
                        // Coordinates are sent only when a last location was known, and the
                        // current cell text goes along as the starting address.
                        if (latlng != null) {
                            bundle.putDouble("obvalin_latitude", latlng.latitude);
                            bundle.putDouble("obvalin_longitude", latlng.longitude);
                        }
                        bundle.putString("address", Utils.get(tvTableValue));
                        bundle.putBoolean("isFromHistory", true);
                        bundle.putInt("position", body.getPosition());
                        bundle.putBoolean("is_edit_task", isEditTask);
                        Transition.transitForResult((Activity) context, GetAddress.class, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle);
                    } else {
                        try {
                            AppManager.getInstance().logFirebaseEvent("custom_field_table_navigation");
                            Gson gson = new Gson();
                            // Navigation uses the coordinates inside the stored location JSON. A
                            // missing or malformed value is caught, and the tap then does nothing.
                            Location location = gson.fromJson(body.getVal("location"), Location.class);
                            Utils.openNavigationApp(activity, location.getLatLng());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called before the text in the edit text changes.
     *
     * @param s     the text as it was before the change
     * @param start the start position of the text that will be modified
     * @param count the number of characters that will be replaced
     * @param after the number of new characters replacing them
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stores the text being entered as the updated value of the cell.
     *
     * @param s      the text as it is at the time of the change
     * @param start  the start position of the modified text
     * @param before the number of characters that were replaced
     * @param count  the number of new characters
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, so the updated value follows the text as it is typed, for
        // example "1" and then "12".
        body.setUpdatedValue(s.toString());
    }

    /**
     * Stores the final text as the value of the cell.
     *
     * @param s the text the field contains when the change is complete
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Writes the complete text as the cell value after each change, alongside the updated
        // value set above.
        body.setVal(tvTableValue.getText().toString());
    }

    private String getHint(String hint) {
        return Restring.getString(activity,R.string.add_text) + " " + hint + " " + Restring.getString(activity,R.string.here_text);
    }
}
