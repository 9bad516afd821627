/*
 * Holds one configurable form field read from JSON by Gson and passed between Android components
 * as a Parcelable. Display helpers work out the label and the shown and read-only states from
 * display_name, label and app_side. A transient Listener links the field to the view that renders
 * it. isInComplete combines the listener's status, pending edits and the stored data, fleet data
 * or updated value, parsed according to data_type, to decide whether a field still blocks
 * completion. writeToParcel and the Parcel constructor must keep the same field order.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.utility.Utils;

@SuppressWarnings("unused")
public class CustomField implements Parcelable {
    private String label;
    private String display_name;
    private String value;
    private String required;
    private String data_type;
    private String app_side;
    private String template_id;
    private String updatedTimestamp;
    private int attribute;
    private String before_start;
    private ArrayList<Caption> caption;
    private String expiry_date;

    /**
     * input, data, fleet_data and appCheck are typed Object so they can hold a plain string or a
     * parsed JSON structure; getInput, getData and getFleet_data turn them back into strings.
     */
    private Object input;
    private boolean isReadableFromProfile;
    private Object data;
    private Object fleet_data;
    private ArrayList<CustomFieldDropDownItem> dropdown;

    private String parentLabel;
    private String childLabel;
    private Object appCheck;
    /**
     * Maps the JSON key child_items onto childItemList.
     */
    @SerializedName("child_items")
    private ArrayList<ChildItem> childItemList;
    /**
     * Transient, so Gson skips it by default, and writeToParcel does not write it either, so an
     * edit held here is lost once the field is parceled.
     */
    private transient String updatedValue;
    private boolean needsUpdate;
    private boolean needsSync;
    private ArrayList<ImageListItem> imageListItems;

    public String getRequired() {
        return required;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    /**
     * Also transient and not parceled; after parceling, getView and getStatus return null and
     * render does nothing until setListener is called again.
     */
    private transient Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(final String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(final boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(final boolean needsSync) {
        this.needsSync = needsSync;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(final String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setUpdatedTimestamp(final String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    /**
     * Falls back to label only when display_name is null or empty.
     */
    public String getDisplayName() {
        if (this.display_name != null && !this.display_name.isEmpty()) {
            return display_name;
        } else {
            return Utils.assign(label);
        }
    }

    /**
     * Picks display_name, then label with underscores turned into spaces (for example
     * "seal_number" becomes "seal number"), and only when both are empty the localized default
     * text.
     */
    public String getLabelName(Context _context) {
        if (!Utils.isEmpty(this.display_name)) {
            return display_name;
        } else if (!Utils.isEmpty(this.label)) {
            return this.label.replace('_', ' ');
        }
        return Restring.getString(_context, R.string.custom_field_text);
    }

    public void setRequired(final String required) {
        this.required = required;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData(final String data) {
        this.data = data;
    }

    /**
     * before_start and required hold numeric strings; only a value that Utils.toInt turns into 1
     * counts as set.
     */
    public boolean isBeforeStart() {
        return Utils.toInt(before_start) == 1;
    }

    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    public String getValue() {
        return value;
    }

    /**
     * Read-only when app_side is exactly "Read Only" or "0", or when the field is flagged as
     * readable from the profile.
     */
    public boolean isReadOnly() {
        final String readOnly = Utils.assign(app_side);
        return readOnly.equals("Read Only") || readOnly.equals("0") || isReadableFromProfile;
    }

    public String getTemplateName() {
        return template_id;
    }

    public void setFleet_data(final String fleet_data) {
        this.fleet_data = fleet_data;
    }

    /**
     * Only an app_side that Utils.toInt reads as 2 hides the field.
     */
    public boolean isShow() {
        return Utils.toInt(app_side) != 2;
    }

    /**
     * getView, render and getStatus forward to the listener and return null, or do nothing, when
     * none is set.
     */
    public Object getView() {
        if (listener != null) {
            return listener.getView();
        }
        return null;
    }

    public void render(CustomField field) {
        if (listener != null) {
            listener.render(field);
        }
    }

    public Constants.ActionEvent getStatus() {
        if (listener != null) {
            return listener.getStatus();
        }
        return null;
    }

    @Override
    public String toString() {
        return "label: " + label + ", value: " + value + ", required: " + required + ", data_type: " + data_type + ", data: " + data + ", fleet_data: " + fleet_data + ", app_side: " + app_side + ", dropdown: " + (dropdown == null ? null : dropdown.toString()) + ", updatedValue: " + updatedValue + ", needsUpdate: " + needsUpdate;
    }

    /**
     * Returns true when the field blocks completion. A processing status from the listener, or a
     * mandatory field marked needsUpdate with an empty updated value, counts as incomplete before
     * any shown or read-only check; after that, each data_type branch can report incomplete only
     * for a field that is shown, mandatory and editable.
     */
    public boolean isInComplete() {
        Constants.ActionEvent actionEvent = getStatus();
        if (actionEvent != null && actionEvent.isProcessing()) {
            return true;
        }

        if (isMandatory() && needsUpdate && Utils.assign(updatedValue).isEmpty()) {
            return true;
        }

        final boolean isShow = isShow();
        final boolean isMandatory = isMandatory();
        final boolean isEditable = !isReadOnly();
        final boolean isFieldFilled, fleetData, updatedData;
        boolean isCheckListCompleted = false, isAllSubTaskCompleted = true;

        switch (data_type) {
            case "Checklist":
                try {
                    ArrayList<CustomFieldCheckListItem> checklist;
                    // Fleet data takes precedence over data whenever it is non-empty, here and in
                    // the Table and BarcodeVerification branches.
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        checklist = new Gson().fromJson(getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    } else {
                        checklist = new Gson().fromJson((data != null) ? data.toString() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    }

                    // One checked item is enough to complete the checklist
                    for (CustomFieldCheckListItem item : checklist) {
                        // The assignment inside the condition keeps the flag equal to the item
                        // just read, so it stays false when the list is empty or nothing is
                        // checked.
                        if (isCheckListCompleted = item.getCheck()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or walking the list is printed and leaves
                    // isCheckListCompleted false, so the checklist then reports incomplete when
                    // shown, mandatory and editable.
                    e.printStackTrace();
                }

                return isShow && isMandatory && isEditable && !isCheckListCompleted;

            case "Table":
                // index is the column position of the current head; each body row is read at that
                // same position.
                int index = 0;
                try {
                    TableData tableData;

                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        tableData = new Gson().fromJson(getFleet_data(), TableData.class);
                    } else {
                        tableData = new Gson().fromJson(getData(), TableData.class);
                    }
                    // For each column every row is checked: in a column with app_side 1 and type
                    // "status", a cell of "0" or empty marks the table incomplete whatever the
                    // head's flags; in any other column an empty cell counts only when the head is
                    // mandatory and editable. For example, one blank row under a mandatory
                    // editable text column makes the table incomplete.
                    for (Head head : tableData.getHead()) {
                        boolean show;
                        if (head.isMandatory() && head.isEditable())
                            show = true;
                        else show = false;
                        for (List<Body> value : tableData.getBody()) {
                            if (head.getApp_side() == Utils.toInt("1")) {
                                if (head.getType().equalsIgnoreCase("status")) {
                                    if (value.get(index).getVal("").equalsIgnoreCase("0") || value.get(index).getVal("").equalsIgnoreCase("")) {
                                        isAllSubTaskCompleted = false;
                                        break;
                                    }
                                } else if (show && value.get(index).getVal("").isEmpty())
                                    isAllSubTaskCompleted = false;
                            } else if (show && value.get(index).getVal("").isEmpty())
                                isAllSubTaskCompleted = false;
                            // Ends the row scan once a gap is found; the outer loop keeps going,
                            // but nothing sets the flag back to true.
                            if (!isAllSubTaskCompleted)
                                break;
                        }
                        index++;
                    }

                } catch (Exception e) {
                    // A parse or lookup error is printed and leaves isAllSubTaskCompleted true, so
                    // the table then counts as complete.
                    e.printStackTrace();
                }
                return isShow && isMandatory && isEditable && !isAllSubTaskCompleted;
            case "BarcodeVerification":
                boolean isBarcodeDataCompleted = true;
                String finalData = "";
                // Uses whichever of fleet data and data is valid JSON, fleet data first; if
                // neither is, finalData stays empty.
                if (Utils.isJSONValid(getFleet_data())) {
                    finalData = getFleet_data();
                } else if (Utils.isJSONValid(getData())) {
                    finalData = getData();
                }

                // An empty string or an empty JSON array skips the check and leaves the barcode
                // data complete; otherwise every entry must have isVerified above 0.
                if (!Utils.isEmpty(finalData) && !finalData.equalsIgnoreCase("[]")) {
                    List<Datum> barcodeDataList = new Gson().fromJson(finalData, new TypeToken<List<Datum>>() {
                    }.getType());
                    if (Utils.isEmpty(barcodeDataList)) {
                        isBarcodeDataCompleted = false;
                    }
                    for (int i = 0; i < barcodeDataList.size(); i++) {
                        if (barcodeDataList.get(i).getIsVerified() <= 0) {
                            isBarcodeDataCompleted = false;
                            break;
                        }
                    }
                }
                return isShow && isMandatory && isEditable && !isBarcodeDataCompleted;
            default:
                // Each of these three flags is true when its source is empty; spaces are removed
                // from data first, so a value of only spaces counts as empty.
                isFieldFilled = Utils.assign((data != null) ? data.toString().replace(" ", "") : "").isEmpty();
                fleetData = Utils.assign(getFleet_data()).isEmpty();
                updatedData = Utils.assign(updatedValue).isEmpty();

                // A field of any other type is incomplete only when data, fleet data and the
                // updated value are all empty.
                return isShow && isMandatory && isEditable && isFieldFilled && fleetData && updatedData;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.display_name);
        dest.writeString(this.value);
        dest.writeString(this.required);
        dest.writeString(this.data_type);
        dest.writeString(this.app_side);
        dest.writeString(this.template_id);
        dest.writeString(this.updatedTimestamp);
        dest.writeInt(this.attribute);
        // Booleans travel as a byte of 1 or 0 and are read back as true for any non-zero byte.
        dest.writeByte((byte) (this.isReadableFromProfile ? 1 : 0));
        dest.writeTypedList(this.dropdown);
        dest.writeTypedList(this.caption);
        dest.writeByte((byte) (this.needsUpdate ? 1 : 0));
        dest.writeByte((byte) (this.needsSync ? 1 : 0));
        dest.writeString(this.before_start);
        // writeValue records the runtime type of each Object field so readValue can rebuild it
        // with this class's class loader.
        dest.writeValue(this.input);
        dest.writeValue(this.data);
        dest.writeValue(this.fleet_data);
        dest.writeValue(this.appCheck);
        dest.writeString(this.expiry_date);
        dest.writeTypedList(this.childItemList);
        dest.writeString(this.parentLabel);
        dest.writeString(this.childLabel);
        dest.writeTypedList(this.imageListItems);
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    public CustomField() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected CustomField(Parcel in) {
        this.label = in.readString();
        this.display_name = in.readString();
        this.value = in.readString();
        this.required = in.readString();
        this.data_type = in.readString();
        this.app_side = in.readString();
        this.template_id = in.readString();
        this.updatedTimestamp = in.readString();
        this.attribute = in.readInt();
        this.isReadableFromProfile = in.readByte() != 0;
        this.dropdown = in.createTypedArrayList(CustomFieldDropDownItem.CREATOR);
        this.caption = in.createTypedArrayList(Caption.CREATOR);
        this.needsUpdate = in.readByte() != 0;
        this.needsSync = in.readByte() != 0;
        this.before_start = in.readString();
        this.input = in.readValue(getClass().getClassLoader());
        this.data = in.readValue(getClass().getClassLoader());
        this.fleet_data = in.readValue(getClass().getClassLoader());
        this.appCheck = in.readValue(getClass().getClassLoader());
        this.expiry_date = in.readString();
        this.childItemList = in.createTypedArrayList(ChildItem.CREATOR);
        this.parentLabel = in.readString();
        this.childLabel = in.readString();
        this.imageListItems = in.createTypedArrayList(ImageListItem.CREATOR);
    }

    public ArrayList<ChildItem> getChildItemList() {
        return childItemList;
    }

    public ArrayList<ImageListItem> getImageListItems() {
        return imageListItems;
    }

    /**
     * Numeric form of app_side through Utils.toInt; getApp_sideString returns the raw text.
     */
    public int getApp_side() {
        return Utils.toInt(app_side);
    }

    public String getApp_sideString() {
        return app_side;
    }

    public void setApp_side(String appSide) {
        this.app_side = appSide;
    }

    public ArrayList<Caption> getCaption() {
        return caption;
    }

    public int getAttribute() {
        return attribute;
    }

    public boolean isReadableFromProfile() {
        return isReadableFromProfile;
    }

    public void setReadableFromProfile(boolean readableFromProfile) {
        isReadableFromProfile = readableFromProfile;
    }

    /**
     * A Table field's input is serialized to JSON by Gson, any other type goes through
     * String.valueOf, and null becomes "" either way.
     */
    public String getInput() {

        if (getData_type().equalsIgnoreCase("Table")) {
            return (this.input != null) ? new Gson().toJson(this.input) : "";
        } else {
            return (this.input != null) ? String.valueOf(this.input) : "";
        }
    }

    public void setInput(final Object input) {
        this.input = input;
    }

    /**
     * For Table and BarcodeVerification, a String is returned as stored and any other object is
     * serialized to JSON, with null giving ""; for other types the value goes through
     * String.valueOf and null stays null.
     */
    public String getFleet_data() {
        if (getData_type().equalsIgnoreCase("Table") || getData_type().equalsIgnoreCase("BarcodeVerification")) {
            if (this.fleet_data instanceof String) {
                return (String) this.fleet_data;
            } else {
                return this.fleet_data != null ? new Gson().toJson(this.fleet_data) : "";
            }
        } else {
            return (this.fleet_data != null) ? String.valueOf(this.fleet_data) : null;
        }
    }

    /**
     * Same conversion as getFleet_data, except that null becomes "" for every data_type.
     */
    public String getData() {
        if (getData_type().equalsIgnoreCase("Table") || getData_type().equalsIgnoreCase("BarcodeVerification")) {
            if (this.data instanceof String) {
                return (String) this.data;
            } else {
                return (this.data != null) ? new Gson().toJson(this.data) : "";
            }
        } else {
            return (this.data != null) ? String.valueOf(this.data) : "";
        }
    }

    public Object getAppCheck() {
        return this.appCheck;
    }

    public String getParentLabel() {
        return parentLabel;
    }

    public void setParentLabel(String parentLabel) {
        this.parentLabel = parentLabel;
    }

    public String getChildLabel() {
        return childLabel;
    }

    public void setChildLabel(String childLabel) {
        this.childLabel = childLabel;
    }

    public void setImageListItems(ArrayList<ImageListItem> imageListItems) {
        this.imageListItems = imageListItems;
    }

    /**
     * Implemented by whatever renders the field; within this class only getView, render and
     * getStatus are called.
     */
    public interface Listener {
        Object getView();

        View render(CustomField field);

        Constants.ActionEvent getStatus();

        void reflect(CustomField item);

        View getItemView();
    }
}
