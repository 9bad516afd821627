/*
 * Holds one job as a flat set of server fields and works out display values and workflow decisions
 * from them. It moves between Android components as a Parcelable: the Parcel constructor must read
 * values in exactly the order writeToParcel writes them. absorb overwrites an existing instance
 * with another's values. Most queries first map job_type and job_status to the TaskType and
 * TaskStatus enums and branch on them. Workflow rules, such as the next positive or negative
 * status, also read app optional fields, looked up by label inside fields. The date and time
 * getters pick the pickup or delivery timestamp and format it through DateUtils, using patterns
 * from Dependencies.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.RelatedTaskType;
import obvalin.appdata.Constants.TaskStatus;
import obvalin.appdata.Constants.TaskType;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.structure.ResponsiveList;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public final class Task implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild Tasks. createFromParcel delegates to
     * the Parcel constructor, and newArray sizes typed arrays for lists of parcelled tasks.
     */
    public static Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    private String customer_email;
    private String customer_phone;
    private String customer_username;
    private String job_address;
    private String job_delivery_datetime;
    private String job_description;
    /**
     * Kept as a long, but getJob_id and equals turn it into text by concatenation, so an unset id
     * appears as "0".
     */
    private long job_id;
    private String job_latitude;
    private String job_longitude;
    /**
     * An int flag. hasPickup treats only the value 1 as true.
     */
    private int has_pickup;
    private String job_pickup_address;
    private String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    /**
     * Status is stored as text. getTaskStatus turns it into a number with Utils.toInt and then
     * looks up the TaskStatus, so every status check depends on this text holding a status number.
     */
    private String job_status;
    private String job_time;
    /**
     * The numeric type drives the choice between pickup and delivery fields across the address,
     * phone, location and time getters.
     */
    private int job_type;
    private String session_id;
    private long delivery_job_id;
    private long pickup_job_id;
    private String pickup_delivery_relationship;
    private String has_field_input;
    private String payment_status;
    private String fare;
    private String total_distance_travelled;
    /**
     * getRideTimeTillArrived parses this as a double and multiplies it by 1000, so it must hold a
     * decimal number.
     */
    private String total_time;
    /**
     * Held as text. getVertical parses it, and the value 1 marks a taxi task, which changes the
     * status chains and the type label.
     */
    private String vertical;
    private int related_job_count;
    private int related_job_type;
    /**
     * isRoutedTask reports true only for 1.
     */
    private int is_routed;/*For Routing*/
    /**
     * Set through setLinkedLineStatus. Like the other fields, it is carried through parcels and
     * absorb.
     */
    private int linkedStatus;

    private ArrayList<AppointmentDetails> job_details_by_fleet;

    /**
     * Written with writeList and read back with readArrayList, unlike the typed lists around it.
     */
    private ArrayList<Integer> related_job_indexes;
    private ArrayList<AcknowledgedImage> acknowledged_images;
    /**
     * Holds the app optional fields and custom fields. While it is null, every optional-field
     * lookup returns null, so those flags read as off.
     */
    private Fields fields;
    /**
     * Can be null after deserialization. getTask_history replaces a null with an empty list.
     */
    private ResponsiveList<TaskHistory> task_history;
    private boolean isAnimate;
    private boolean isPaymentDone;
    private String driver_job_total;
    private String customer_job_total;
    /**
     * Defaults to 0 until the server or setCustomerRating supplies a rating.
     */
    private float customer_rating = 0;

    private int created_by;
    private String order_id;

    private String task_status_text;
    private String task_status_color;
    /**
     * isOtpNotVerified reads the value 1 as not yet verified, and setOtpVerified overwrites it.
     */
    private int is_otp_generated;
    private int other_dates_job_count;

    private String name;
    private String job_pickup_email;
    private int has_delivery;
    private String fleet_id;
    private String tags;
    private int auto_assignment;

    private ArrayList<String> connectedTask;

    /**
     * Leaves every field at its Java default (null references, zero numbers, false flags) for
     * callers to fill.
     */
    public Task() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them. Inserting, removing or
     * reordering a read without the matching write shifts every later value into the wrong field.
     */
    public Task(Parcel source) {
        customer_email = source.readString();
        customer_phone = source.readString();
        customer_username = source.readString();
        job_address = source.readString();
        job_delivery_datetime = source.readString();
        job_description = source.readString();
        job_id = source.readLong();
        job_latitude = source.readString();
        job_longitude = source.readString();
        has_pickup = source.readInt();
        job_pickup_address = source.readString();
        job_pickup_datetime = source.readString();
        job_pickup_latitude = source.readString();
        job_pickup_longitude = source.readString();
        job_pickup_name = source.readString();
        job_pickup_phone = source.readString();
        job_status = source.readString();
        job_time = source.readString();
        job_type = source.readInt();
        session_id = source.readString();
        delivery_job_id = source.readLong();
        pickup_job_id = source.readLong();
        pickup_delivery_relationship = source.readString();
        has_field_input = source.readString();
        payment_status = source.readString();
        fare = source.readString();
        total_distance_travelled = source.readString();
        total_time = source.readString();
        vertical = source.readString();
        related_job_count = source.readInt();
        related_job_type = source.readInt();
        is_routed = source.readInt();/*For Routing*/
        linkedStatus = source.readInt();
        // The typed list is created first because readTypedList fills a list the caller supplies
        // rather than returning one.
        job_details_by_fleet = new ArrayList<>();
        source.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);

        // Uses the Integer class loader so the untyped list written by writeList can unmarshal its
        // boxed values.
        related_job_indexes = source.readArrayList(Integer.class.getClassLoader());
        acknowledged_images = new ArrayList<>();
        source.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
        // Mirrors writeParcelable in writeToParcel, and the Fields class loader lets the framework
        // find Fields.CREATOR.
        fields = source.readParcelable(Fields.class.getClassLoader());
        task_history = new ResponsiveList<>();
        source.readTypedList(task_history, TaskHistory.CREATOR);
        // Booleans travel as one byte each: 1 means true and any other byte means false.
        isAnimate = source.readByte() == (byte) 1;
        isPaymentDone = source.readByte() == (byte) 1;
        driver_job_total = source.readString();

        customer_job_total = source.readString();
        customer_rating = source.readFloat();
        created_by = source.readInt();
        order_id = source.readString();

        task_status_text = source.readString();
        task_status_color = source.readString();
        is_otp_generated = source.readInt();
        name = source.readString();
        job_pickup_email = source.readString();
        has_delivery = source.readInt();
        fleet_id = source.readString();
        tags = source.readString();
        auto_assignment = source.readInt();
        // The last read, matching the final writeInt in writeToParcel. New fields belong after it
        // on both sides.
        other_dates_job_count = source.readInt();

    }

    public String getDelivery_job_id() {
        // Concatenation always yields text, so a missing id shows as "0" rather than null.
        return "" + delivery_job_id;
    }

    public String getOrder_id() {
        // String concatenation turns a null order_id into the four-character text "null" instead
        // of returning null.
        return "" + order_id;
    }

    /**
     * The int field is autoboxed, so this never returns null.
     */
    public Integer getCreated_by() {
        return created_by;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * Overwrites this instance with another task's values, keeping this object's identity for
     * holders that already reference it. Lists and the fields object are assigned by reference,
     * not copied. Later changes to, for example, task_history through either task show up in both.
     */
    public void absorb(Task task) {
        this.customer_email = task.customer_email;
        this.customer_phone = task.customer_phone;
        this.customer_username = task.customer_username;
        this.job_address = task.job_address;
        this.job_delivery_datetime = task.job_delivery_datetime;
        this.job_description = task.job_description;
        this.job_id = task.job_id;
        this.job_latitude = task.job_latitude;
        this.job_longitude = task.job_longitude;
        this.has_pickup = task.has_pickup;
        this.job_pickup_address = task.job_pickup_address;
        this.job_pickup_datetime = task.job_pickup_datetime;
        this.job_pickup_latitude = task.job_pickup_latitude;
        this.job_pickup_longitude = task.job_pickup_longitude;
        this.job_pickup_name = task.job_pickup_name;
        this.job_pickup_phone = task.job_pickup_phone;
        this.job_status = task.job_status;
        this.job_time = task.job_time;
        this.job_type = task.job_type;
        this.session_id = task.session_id;
        this.delivery_job_id = task.delivery_job_id;
        this.pickup_job_id = task.pickup_job_id;
        this.pickup_delivery_relationship = task.pickup_delivery_relationship;
        this.has_field_input = task.has_field_input;
        this.payment_status = task.payment_status;
        this.fare = task.fare;
        this.total_distance_travelled = task.total_distance_travelled;
        this.total_time = task.total_time;
        this.vertical = task.vertical;
        this.related_job_type = task.related_job_type;
        this.related_job_count = task.related_job_count;
        this.is_routed = task.is_routed;/*For routing*/
        this.linkedStatus = task.linkedStatus;
        this.job_details_by_fleet = task.job_details_by_fleet;

        this.related_job_indexes = task.related_job_indexes;
        this.acknowledged_images = task.acknowledged_images;
        this.fields = task.fields;
        this.task_history = task.task_history;
        this.isAnimate = task.isAnimate;
        this.isPaymentDone = task.isPaymentDone;
        this.driver_job_total = task.driver_job_total;

        this.customer_job_total = task.customer_job_total;
        this.customer_rating = task.customer_rating;
        this.order_id = task.order_id;
        this.created_by = task.created_by;

        this.task_status_text = task.task_status_text;
        this.task_status_color = task.task_status_color;

        this.is_otp_generated = is_otp_generated;
        this.is_otp_generated = task.is_otp_generated;
        this.connectedTask = task.connectedTask;

        this.name = task.name;
        this.job_pickup_email = task.job_pickup_email;
        this.has_delivery = task.has_delivery;
        this.fleet_id = task.fleet_id;
        this.tags = task.tags;
        this.auto_assignment = task.auto_assignment;
        this.other_dates_job_count = task.other_dates_job_count;
    }

    public String getJob_description() {
        // Never returns null; a missing description becomes an empty string.
        return job_description == null ? "" : job_description;
    }

    public String getJob_id() {
        return "" + job_id;
    }

    public String getJobStatus() {
        return job_status;
    }

    /**
     * getTaskStatus parses whatever text is stored here, so callers should pass a status number as
     * text.
     */
    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    @Override
    public String toString() {
        // Serializes the task with Gson. The static CREATOR field is left out, because Gson skips
        // static fields by default.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public ResponsiveList<TaskHistory> getTask_history() {
        // Never returns null; without history the task keeps a new empty list, so what a caller
        // adds to it stays on the task.
        if (task_history != null) {
            return task_history;
        } else {
            return task_history = new ResponsiveList<>();
        }
    }

    public String getFleet_id() {
        return fleet_id;
    }

    public String getTags() {
        return tags;
    }

    public int getAutoAssignment() {
        return auto_assignment;
    }

    public boolean isRoutedTask() {
        // Any value other than 1, including the default 0, means not routed.
        return is_routed == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customer_email);
        dest.writeString(this.customer_phone);
        dest.writeString(this.customer_username);
        dest.writeString(this.job_address);
        dest.writeString(this.job_delivery_datetime);
        dest.writeString(this.job_description);
        dest.writeLong(this.job_id);
        dest.writeString(this.job_latitude);
        dest.writeString(this.job_longitude);
        dest.writeInt(this.has_pickup);
        dest.writeString(this.job_pickup_address);
        dest.writeString(this.job_pickup_datetime);
        dest.writeString(this.job_pickup_latitude);
        dest.writeString(this.job_pickup_longitude);
        dest.writeString(this.job_pickup_name);
        dest.writeString(this.job_pickup_phone);
        dest.writeString(this.job_status);
        dest.writeString(this.job_time);
        dest.writeInt(this.job_type);
        dest.writeString(this.session_id);
        dest.writeLong(this.delivery_job_id);
        dest.writeLong(this.pickup_job_id);
        dest.writeString(this.pickup_delivery_relationship);
        dest.writeString(this.has_field_input);
        dest.writeString(this.payment_status);
        dest.writeString(this.fare);
        dest.writeString(this.total_distance_travelled);
        dest.writeString(this.total_time);
        dest.writeString(this.vertical);
        dest.writeInt(this.related_job_count);
        dest.writeInt(this.related_job_type);
        dest.writeInt(this.is_routed);/*For Routing*/
        dest.writeInt(this.linkedStatus);
        dest.writeTypedList(this.job_details_by_fleet);
        dest.writeList(this.related_job_indexes);
        dest.writeTypedList(this.acknowledged_images);
        dest.writeParcelable(this.fields, flags);
        dest.writeTypedList(this.task_history);
        // Booleans are encoded as a single byte, which the constructor compares against 1.
        dest.writeByte(this.isAnimate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPaymentDone ? (byte) 1 : (byte) 0);
        dest.writeString(this.driver_job_total);
        dest.writeString(this.customer_job_total);
        dest.writeFloat(this.customer_rating);
        dest.writeInt(this.created_by);
        dest.writeString(this.order_id);
        dest.writeString(this.task_status_text);
        dest.writeString(this.task_status_color);
        dest.writeInt(this.is_otp_generated);
        dest.writeString(this.name);
        dest.writeString(this.job_pickup_email);
        dest.writeInt(this.has_delivery);
        dest.writeString(this.fleet_id);
        dest.writeString(this.tags);
        dest.writeInt(this.auto_assignment);
        dest.writeInt(this.other_dates_job_count);
    }

    public void setJobDeliveryDatetime(String job_delivery_datetime) {
        this.job_delivery_datetime = job_delivery_datetime;
    }

    public void setJobPickupDatetime(String job_pickup_datetime) {
        this.job_pickup_datetime = job_pickup_datetime;
    }

    public String getJobPickupDatetime() {
        return job_pickup_datetime;
    }

    public String getJobDeliverDatetime() {
        return job_delivery_datetime;
    }

    /**
     * Getting task time
     *
     * @return String : Time of task
     * @context Context
     */
    public String getTimeOfTask(Context context) {
        String timeOfTask = "";
        switch (getTaskType()) {
            case PICK_UP:
                timeOfTask = job_pickup_datetime;
                break;
            case DELIVERY:
                timeOfTask = job_delivery_datetime;
                break;
            case APPOINTMENT:
                return getStartTime(context);
            case MOBILE_WORKFORCE:
                return getStartTime(context);
            default:
                break;
        }
        String input = Utils.assign(timeOfTask, "N/A");
        String output;
        // Inside RelatedTaskActivity a fixed day-month pattern is used, which gives text such as
        // 05 Mar, 02:30 PM. Everywhere else the app's configured time format applies.
        if (context instanceof RelatedTaskActivity)
            output = "dd MMM, hh:mm aa";
        else
            output = Dependencies.getTimeFormat(context);

        // Only this formatter call also passes the locale from Dependencies, so month names follow
        // the app's locale setting.
        return DateUtils.getInstance().parseDateAs(input, output, Dependencies.getLocale(context), context);
    }

    public String getTimeOfTaskForSorting(Context context) {
        // Only deliveries use the delivery timestamp. Every other type, appointments included,
        // uses the pickup timestamp, formatted with the date-and-time pattern.
        String timeOfTask = getTaskType() == TaskType.DELIVERY ? job_delivery_datetime : job_pickup_datetime;
        String input = Utils.assign(timeOfTask, "N/A");
        return DateUtils.getInstance().parseDateAs(input, Dependencies.getDateAndTimeFormat(context), context);
    }

    /**
     * Get only date of task
     *
     * @return Date
     * @context Context
     */
    public Date getOnlyDateOfTask(Context context) {
        // Takes the text before the first space of the chosen timestamp as the date part and hands
        // it to DateUtils. The timestamp must be non-null, because split on null throws a
        // NullPointerException.
        String[] elaboratedDate;
        switch (getTaskType()) {
            case DELIVERY:
                elaboratedDate = job_delivery_datetime.split(" ");
                return DateUtils.getInstance().getDate(elaboratedDate[0], context);
            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                return DateUtils.getInstance().getDate(elaboratePickupDate[0], context);
        }
    }

    public String getDateAsString() {
        // Returns the raw date part, without parsing, from the same timestamp getOnlyDateOfTask
        // would use. A value with no space is returned whole.
        String[] elaboratedDate;
        switch (getTaskType()) {
            case DELIVERY:
                elaboratedDate = job_delivery_datetime.split(" ");
                return elaboratedDate[0];
            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                return elaboratePickupDate[0];
        }
    }


    /**
     * Start time of job
     *
     * @context Current context
     */
    public String getStartTime(Context context) {
        // Start time always comes from the pickup timestamp, whatever the task type, which is why
        // appointment tasks route through here from getTimeOfTask.
        String input = Utils.assign(job_pickup_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(input, Dependencies.getTimeFormat(context), context);
    }

    /**
     * Start date and time of job
     *
     * @context Current context
     */
    public String getStartDateTime(Context context) {
        String input = Utils.assign(job_pickup_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(input, Dependencies.getDateAndTimeFormat(context), context);
    }

    /**
     * End time of job
     *
     * @context Current context
     */
    public String getEndTime(Context context) {
        // End times always come from the delivery timestamp, mirroring the start getters' use of
        // pickup.
        String input = Utils.assign(job_delivery_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(input, Dependencies.getTimeFormat(context), context);
    }

    /**
     * Get end datetime (date and time) of task
     *
     * @return String Date
     * @context Context
     */
    public String getEndDateTime(Context context) {
        String input = Utils.assign(job_delivery_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(input, Dependencies.getDateAndTimeFormat(context), context);
    }

    /**
     * @return job type
     */
    public TaskType getTaskType() {
        // Every type-based branch in this class starts here, so job_type must hold a value the
        // TaskType enum knows.
        return TaskType.getTaskByValue(job_type);
    }

    public int getJobType() {
        return job_type;
    }

    /**
     * @return job address
     */
    public String getJobAddress() {
        // Pickup tasks show the pickup address; every other type shows job_address.
        String address = (getTaskType() == TaskType.PICK_UP) ?
                job_pickup_address : job_address;
        return Utils.assign(address);
    }

    public String getCustomerName() {
        // Pickup tasks take the pickup contact name and other types the customer username. The
        // name field is passed to Utils.assign as the second argument.
        String name = getTaskType() == TaskType.PICK_UP ? job_pickup_name : customer_username;
        return Utils.assign(name, this.name);
    }

    /**
     * Check task is completed or not
     *
     * @return boolean true if completed otherwise false
     */
    public boolean isCompleted() {
        // Any of these five statuses counts as finished. isShowRequired and the field-level
        // isEditable both stop at finished tasks.
        TaskStatus taskStatus = getTaskStatus();
        return taskStatus == TaskStatus.SUCCESSFUL || taskStatus == TaskStatus.FAILED ||
                taskStatus == TaskStatus.PARTIAL || taskStatus == TaskStatus.DECLINED ||
                taskStatus == TaskStatus.CANCELED;
    }

    public boolean isEditable() {
        TaskStatus taskStatus = getTaskStatus();
        // Taxi tasks allow edits only while STARTED. For other tasks, STARTED is the editing stage
        // only when there is no arrive step; with one, editing waits for ARRIVED. For example, a
        // non-taxi task with the arrived flag at 1 is not editable at STARTED but becomes editable
        // once ARRIVED.
        if (isTaxiTask())
            return taskStatus == TaskStatus.STARTED;
        else
            return (taskStatus == TaskStatus.STARTED && !hasArriveOption()) || taskStatus == TaskStatus.ARRIVED;
    }

    /**
     * @return true if field is mandatory but value does not contain any value
     * @customField
     */
    public boolean isShowRequired(CustomField customField, boolean isEditTask) {
        // Marks a field as required only when the task is outside edit mode, not finished, and the
        // field is mandatory and writable, is editable at the current stage, and has a value that
        // counts as empty for its data type. Failing any gate returns false.
        if (!isEditTask && !isCompleted() && customField.isMandatory() && !customField.isReadOnly()) {
            boolean isEditable;
            // Before-start fields can be filled only while the next positive step would be
            // STARTED. Other fields follow the same stage rule as the task-level isEditable for
            // non-taxi tasks.
            if (customField.isBeforeStart())
                isEditable = isNextStatusIsStart();
            else {
                TaskStatus taskStatus = getTaskStatus();
                isEditable = (taskStatus == TaskStatus.STARTED && !hasArriveOption()) || taskStatus == TaskStatus.ARRIVED;
            }

            if (!isEditable)
                return false;

            String dataType = customField.getData_type();

            // A switch on a String throws a NullPointerException for null, so every custom field
            // needs a data type.
            switch (dataType) {
                case "Dropdown":
                case "Conditional-Checkbox":
                    // When fleet_data holds the text "true" in any letter case, the result is
                    // Utils.isEmpty of that text. Any other value, including "false", falls
                    // through to Utils.isEmpty(null).
                    return (Utils.hasData(customField.getFleet_data()) && customField.getFleet_data().equalsIgnoreCase("true")
                            ? Utils.isEmpty(customField.getFleet_data())
                            : Utils.isEmpty(null));
                case "Conditional-Dropdown":
                    return Utils.isEmpty(Utils.assign(customField.getFleet_data()));
                case "Image":
                case "Document":
                case "DocumentWithExpiry":
                    // fleet_data and data go through Utils.assign together. An empty JSON array,
                    // "[]", also counts as nothing uploaded.
                    String docImages = Utils.assign(customField.getFleet_data(), customField.getData());
                    return Utils.isEmpty(docImages) || docImages.equalsIgnoreCase("[]");
                case "Checklist": {
                    // A checklist stays required until at least one item is checked. Saved
                    // fleet_data is preferred over the default data. If the value is empty, Gson
                    // yields null and iterating it throws into the catch, so the field shows as
                    // required.
                    boolean isCheckListCompleted = false;
                    try {
                        ArrayList<CustomFieldCheckListItem> checkListItems;
                        if (!Utils.isEmpty(customField.getFleet_data()))
                            checkListItems = new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                            }.getType());
                        else
                            checkListItems = new Gson().fromJson(customField.getData() != null ? customField.getData() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                            }.getType());

                        // The flag is overwritten per item, and the loop breaks on the first
                        // checked one. So the result is true exactly when some item is checked:
                        // unchecked then checked gives true and the field is not required.
                        for (CustomFieldCheckListItem checkListItem : checkListItems) {
                            isCheckListCompleted = checkListItem.getCheck();
                            if (isCheckListCompleted) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return !isCheckListCompleted;
                }
                case "Table": {
                    // statusPosition is the column index. Each column is checked against every
                    // row, where each row is a list of cells in column order. For example, with an
                    // app-side status column and a mandatory editable note column, the rows
                    // ["1","x"] and ["0","y"] fail on the second row's status.
                    boolean isAllSubTaskCompleted = true;
                    try {
                        TableData table;
                        int statusPosition = 0;
                        if (!Utils.isEmpty(customField.getFleet_data()))
                            table = new Gson().fromJson(customField.getFleet_data(), TableData.class);
                        else
                            table = new Gson().fromJson(customField.getData(), TableData.class);
                        for (Head head : table.getHead()) {
                            boolean requireFilled = head.isMandatory() && head.isEditable();
                            for (List<Body> body : table.getBody()) {
                                // An app-side status column needs every row to be non-empty and
                                // other than "0". Any other column needs a non-empty value only
                                // when it is both mandatory and editable.
                                if (head.getApp_side() == Utils.toInt("1") && head.getType().equalsIgnoreCase("status")) {
                                    if (body.get(statusPosition).getVal("").equalsIgnoreCase("0") || body.get(statusPosition).getVal("").equalsIgnoreCase("")) {
                                        isAllSubTaskCompleted = false;
                                        break;
                                    }
                                } else if (requireFilled && body.get(statusPosition).getVal("").isEmpty()) {
                                    isAllSubTaskCompleted = false;
                                }
                                // Once the flag turns false it never goes back to true, so a
                                // single unfinished cell decides the result.
                                if (!isAllSubTaskCompleted)
                                    break;
                            }
                            ++statusPosition;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return !isAllSubTaskCompleted;
                }
                case "BarcodeVerification":
                    // The list starts empty, so when neither value parses, the loop finds nothing
                    // unverified and the field is not required. A non-empty fleet_data that is not
                    // valid JSON stops data from being consulted at all.
                    ArrayList<Datum> multiBarcodeList = new ArrayList<>();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Datum>>() {
                    }.getType();
                    boolean isAllVerified = true;
                    if (!Utils.isEmpty(customField.getFleet_data())) {
                        if (Utils.isJSONValid(customField.getFleet_data())) {
                            multiBarcodeList = gson.fromJson(customField.getFleet_data(), listType);
                        }
                    } else if (!Utils.isEmpty(customField.getData()) && Utils.isJSONValid(customField.getData())) {
                        multiBarcodeList = gson.fromJson(customField.getData(), listType);
                    }
                    for (Datum datum : multiBarcodeList) {
                        // An isVerified value of 0 marks an unverified barcode, and one such entry
                        // among many makes the field required.
                        if (datum.getIsVerified() == 0) {
                            isAllVerified = false;
                            break;
                        }
                    }
                    return !isAllVerified;
                default:
                    // Any other data type is missing when Utils.assign of fleet_data and data
                    // gives an empty value.
                    return Utils.isEmpty(Utils.assign(customField.getFleet_data(), customField.getData()));
            }
        } else return false;
    }

    /**
     * All fields except multiple types are editable in edit mode
     *
     * @return true if editable otherwise false
     * @customField CustomField
     * @isEditTask boolean
     */
    public boolean isEditable(CustomField customField, boolean isEditTask) {
        // In edit mode the listed media, table, barcode and conditional types are locked, while
        // the rest stay editable even on finished tasks, and read-only is not checked there.
        // Outside edit mode, finished tasks lock everything. Otherwise the stage rule from
        // isShowRequired applies, and read-only fields stay locked.
        boolean isEditable;
        if (isEditTask) {
            switch (customField.getData_type()) {
                case "Table":
                case "Audio":
                case "Image":
                case "Document":
                case "DocumentWithExpiry":
                case "BarcodeVerification":
                case "Conditional-Dropdown":
                case "Conditional-Checkbox":
                    isEditable = false;
                    break;
                default:
                    isEditable = true;
            }
            return isEditable;
        } else if(!isCompleted()){
            if (customField.isBeforeStart())
                isEditable = isNextStatusIsStart();
            else {
                TaskStatus taskStatus = getTaskStatus();
                isEditable = (taskStatus == TaskStatus.STARTED && !hasArriveOption()) || taskStatus == TaskStatus.ARRIVED;
            }
            return isEditable && !customField.isReadOnly();
        }
        return false;
    }

    public boolean isNextStatusIsStart() {
        // True when the task sits one step before starting. Examples: a non-taxi ASSIGNED task
        // whose accept value is neither 0 nor 1, an ACKNOWLEDGED or ACCEPTED non-taxi task, or a
        // taxi task that has ARRIVED.
        return getNextPositiveStatus() == TaskStatus.STARTED;
    }

    /**
     * Is task in progress
     *
     * @return boolean true if inprogress otherwise false
     */
    public boolean isInProgress() {
        TaskStatus taskStatus = getTaskStatus();
        // These four statuses are the active ones between assignment and a finishing status.
        return taskStatus == TaskStatus.ACCEPTED || taskStatus == TaskStatus.STARTED || taskStatus == TaskStatus.ARRIVED || taskStatus == TaskStatus.ACKNOWLEDGED;
    }

    public boolean isSuccessful() {
        return getTaskStatus() == TaskStatus.SUCCESSFUL;
    }

    /**
     * Is task in assigned state
     *
     * @return boolean true if assigned otherwise false
     */
    public boolean isAssigned() {
        return getTaskStatus() == TaskStatus.ASSIGNED;
    }

    /**
     * Getting task status
     *
     * @return TaskStatus
     */
    public TaskStatus getTaskStatus() {
        // Unparsable status text goes through Utils.toInt before the enum lookup, so the status
        // enum decides what an unknown number maps to.
        return TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    /**
     * Get task status text
     *
     * @return integer
     */
    public int getTaskStatusDescription() {
        TaskStatus taskStatus = getTaskStatus();
        // An ACCEPTED task shows the ACKNOWLEDGED wording unless the accept option is 1, the
        // setting under which accepting is a real choice. The method returns a string resource id,
        // not text.
        if (taskStatus == TaskStatus.ACCEPTED && !isDecline()) {
            taskStatus = TaskStatus.ACKNOWLEDGED;
        }
        return taskStatus.passiveResourceId;
    }

    public int getAcceptOptionalFieldValue() {
        AppOptionalField appOptionalField = getAppOptionalField("accept");
        // With no accept option configured this gives 0, which makes assigned tasks step to
        // ACKNOWLEDGED.
        return appOptionalField == null ? 0 : Utils.toInt(appOptionalField.getValue());
    }

    public Constants.TaskStatus getNextPositiveStatus() {
        // Taxi chain: ASSIGNED, then ACKNOWLEDGED, ACCEPTED or straight to ARRIVED depending on
        // the accept value; then STARTED, then SUCCESSFUL. The arrive step always comes before
        // starting.
        if (isTaxiTask()) {
            switch (getTaskStatus()) {
                case ASSIGNED:
                    switch (getAcceptOptionalFieldValue()) {
                        case 0:
                            return TaskStatus.ACKNOWLEDGED;
                        case 1:
                            return TaskStatus.ACCEPTED;
                        default:
                            return TaskStatus.ARRIVED;
                    }
                case ACKNOWLEDGED:
                case ACCEPTED:
                    return TaskStatus.ARRIVED;
                case ARRIVED:
                    return TaskStatus.STARTED;
                case STARTED:
                    return TaskStatus.SUCCESSFUL;
            }
        } else {
            // Non-taxi chain: ASSIGNED, then ACKNOWLEDGED, ACCEPTED or STARTED; after STARTED,
            // ARRIVED only when the arrived flag is 1, otherwise SUCCESSFUL. For example, with
            // accept 1 and arrived 1 the task goes through ACCEPTED, STARTED and ARRIVED to
            // SUCCESSFUL.
            switch (getTaskStatus()) {
                case ASSIGNED:
                    switch (getAcceptOptionalFieldValue()) {
                        case 0:
                            return TaskStatus.ACKNOWLEDGED;
                        case 1:
                            return TaskStatus.ACCEPTED;
                        default:
                            return TaskStatus.STARTED;
                    }
                case ACKNOWLEDGED:
                case ACCEPTED:
                    return TaskStatus.STARTED;
                case STARTED:
                    return hasArriveOption() ? Constants.TaskStatus.ARRIVED : Constants.TaskStatus.SUCCESSFUL;
                case ARRIVED:
                    return TaskStatus.SUCCESSFUL;
            }
        }
        // Statuses not listed, including every finishing status, have no next step and give NONE.
        return TaskStatus.NONE;
    }

    public Constants.TaskStatus getNextNegativeStatus() {
        // Gives the status behind the negative button, or NONE when there is none. Assigned tasks
        // can be declined only when the accept value is 1, or canceled when it is 2 and cancel is
        // not hidden. Any other value breaks out to NONE.
        switch (getTaskStatus()) {
            case ASSIGNED:
                switch (getAcceptOptionalFieldValue()) {
                    case 1:
                        return TaskStatus.DECLINED;
                    case 2: {
                        if (!isHideCancelOption())
                            return TaskStatus.CANCELED;
                    }

                }
                break;
            case ACCEPTED:
                return isHideCancelOption() ? TaskStatus.NONE : TaskStatus.CANCELED;
            case STARTED:
                // Taxi tasks that have started can only fail, subject to the hide-failed option.
                if (getVertical() == 1) {
                    return isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED;
                } else {
                    // Uses the same "arrived" flag as hasArriveOption. With an arrival step, a
                    // started task offers cancel, and failing is offered after ARRIVED. Without
                    // one, it offers fail directly.
                    AppOptionalField failedOptionalField = getAppOptionalField("arrived");
                    int failedOptionalFieldValue = failedOptionalField == null ? 0 : Utils.toInt(failedOptionalField.getValue());
                    if (failedOptionalFieldValue == 1)
                        return isHideCancelOption() ? TaskStatus.NONE : Constants.TaskStatus.CANCELED;
                    else
                        return isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED;
                }
            case ARRIVED:
                // At ARRIVED, taxi tasks offer cancel and other tasks offer fail, each unless
                // hidden.
                if (isTaxiTask())
                    return isHideCancelOption() ? TaskStatus.NONE : TaskStatus.CANCELED;
                else
                    return isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED;
        }
        return TaskStatus.NONE;
    }

    public boolean isTaxiTask() {
        // Vertical 1 is the only value treated as taxi. A missing vertical reads as 0.
        return getVertical() == 1;
    }

    /**
     * Check delivery option disable or not
     *
     * @return boolean true if delivery is disabled
     */
    public boolean isDeliveryDisable() {

        // Disabled only when the option's value is exactly 1; a missing option means enabled.
        AppOptionalField deliveryDisable = getAppOptionalField("is_delivery_disabled");
        if (deliveryDisable != null) {
            int value = Utils.toInt(deliveryDisable.getValue());
            return value == 1;
        }
        return false;
    }

    public int getSuccessFulRadius() {
        AppOptionalField distanceEnabled = getAppOptionalField("successful_radius");
        // Returns 0 when no radius option is configured.
        return distanceEnabled != null ? Utils.toInt(distanceEnabled.getValue()) : 0;
    }

    public String getPhoneNumber() {
        // Pickup tasks prefer the pickup phone, with the customer phone passed as the second
        // argument. Other types use only the customer phone.
        return (getTaskType() == TaskType.PICK_UP) ? Utils.assign(job_pickup_phone, customer_phone) : Utils.assign(customer_phone);
    }

    public LatLng getLatLng() {
        // Reads the coordinate pair that belongs to the task type, the pickup pair for pickups and
        // the job pair otherwise.
        String latString;
        String lngString;

        switch (getTaskType()) {
            case PICK_UP:
                latString = job_pickup_latitude;
                lngString = job_pickup_longitude;
                break;
            default:
                latString = job_latitude;
                lngString = job_longitude;
                break;
        }
        double lat = Utils.toDouble(latString);
        double lng = Utils.toDouble(lngString);
        // The point (0, 0) is treated as no location, so callers must handle a null result. For
        // example, "0" and "0" give null, while "12.5" and "0" give a point.
        if (lat == 0.0 && lng == 0.0) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    public void setLatLng(LatLng latLng) {

        // latLng must be non-null. The coordinates are stored as decimal text in the same pair
        // getLatLng reads, so a point other than (0, 0) reads back as the same value.
        String latitude = String.valueOf(latLng.latitude);
        String longitude = String.valueOf(latLng.longitude);

        switch (getTaskType()) {
            case PICK_UP:
                job_pickup_latitude = latitude;
                job_pickup_longitude = longitude;
                break;
            default:
                job_latitude = latitude;
                job_longitude = longitude;
                break;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;

        if (other instanceof Task) {
            Task task = (Task) other;
            // Compares only these identity and address fields, each passed through Utils.assign
            // first. Tasks that differ only in fields, history, totals or flags are equal.
            return Utils.assign(customer_email).equals(Utils.assign(task.customer_email)) &&
                    Utils.assign(customer_phone).equals(Utils.assign(task.customer_phone)) &&
                    Utils.assign(customer_username).equals(Utils.assign(task.customer_username)) &&
                    Utils.assign(job_address).equals(Utils.assign(task.job_address)) &&
                    Utils.assign(job_delivery_datetime).equals(Utils.assign(task.job_delivery_datetime)) &&
                    Utils.assign(job_description).equals(Utils.assign(task.job_description)) &&
                    Utils.assign("" + job_id).equals(Utils.assign("" + task.job_id)) &&
                    Utils.assign(job_latitude).equals(Utils.assign(task.job_latitude)) &&
                    Utils.assign(job_longitude).equals(Utils.assign(task.job_longitude)) &&
                    has_pickup == task.has_pickup &&
                    Utils.assign(job_pickup_address).equals(Utils.assign(task.job_pickup_address)) &&
                    Utils.assign(job_pickup_datetime).equals(Utils.assign(task.job_pickup_datetime)) &&
                    Utils.assign(job_pickup_latitude).equals(Utils.assign(task.job_pickup_latitude)) &&
                    Utils.assign(job_pickup_longitude).equals(Utils.assign(task.job_pickup_longitude)) &&
                    Utils.assign(job_pickup_name).equals(Utils.assign(task.job_pickup_name)) &&
                    Utils.assign(job_pickup_phone).equals(Utils.assign(task.job_pickup_phone)) &&
                    Utils.assign(job_status).equals(Utils.assign(task.job_status)) &&
                    Utils.assign(job_time).equals(Utils.assign(task.job_time)) &&
                    Utils.assign(String.valueOf(job_id)).equals(Utils.assign(String.valueOf(task.job_id)));
        }
        return false;
    }

    public String getTaskTypeText(Context context) {
        // Taxi tasks always show the taxi label, whatever their task type. Other tasks take the
        // label resource from their TaskType.
        int resourceId = getVertical() == 1 ? R.string.taxi : getTaskType().resourceId;
        return Restring.getString(context, resourceId);
    }

    public int getSelectedMarkerIcon() {
        // Both marker getters return drawable resource ids chosen by the current status.
        return getTaskStatus().selectedMarkerResourceId;
    }

    public int getMarkerIcon() {
        return getTaskStatus().markerResourceId;
    }

    public boolean isDecline() {

        // True when the accept option equals 1. That same value sends ASSIGNED tasks to ACCEPTED
        // and lets them be declined.
        AppOptionalField decline = getAppOptionalField("accept");
        if (decline != null) {
            int value = Utils.toInt(decline.getValue());
            return value == 1;
        }
        return false;
    }

    public boolean isHideFailedOption() {

        // A value of 1 hides the fail button, which makes getNextNegativeStatus return NONE where
        // it would otherwise offer FAILED.
        AppOptionalField isFailedRequired = getAppOptionalField("failed_btn");
        if (isFailedRequired != null) {
            int value = Utils.toInt(isFailedRequired.getValue());
            return value == 1;
        }
        return false;
    }

    public boolean isHideCancelOption() {

        // A value of 1 hides cancel everywhere getNextNegativeStatus would offer CANCELED.
        AppOptionalField isCancelRequired = getAppOptionalField("cancel_btn");
        if (isCancelRequired != null) {
            int value = Utils.toInt(isCancelRequired.getValue());
            return value == 1;
        }
        return false;
    }

    public boolean hasReferenceImages() {
        // Checks each level in turn so a missing fields object or image list reads as no reference
        // images.
        return fields != null && fields.getRef_images() != null && !fields.getRef_images().isEmpty();
    }

    public boolean hasNotes() {
        return hasAppOptionalField("notes");
    }

    public boolean hasBarcode() {
        return hasAppOptionalField("barcode");
    }

    public boolean hasImages() {
        return hasAppOptionalField("images");
    }

    public boolean hasSignature() {
        return hasAppOptionalField("signature");
    }

    public boolean hasImagesCaption() {
        return hasAppOptionalField("images_caption");
    }

    public boolean hasAppOptionalField(String fieldName) {
        // Shared switch for the optional-field flags: only the value 1 means on, and a missing
        // field means off.
        AppOptionalField appOptionalField = getAppOptionalField(fieldName);
        if (appOptionalField != null) {
            int value = Utils.toInt(appOptionalField.getValue());
            return value == 1;
        }
        return false;
    }

    public AppOptionalField getAppOptionalField(String fieldName) {
        // Linear search by exact, case-sensitive label; with duplicate labels the first one wins.
        // It returns null for a null name, missing fields, a missing list or no match.
        if (fieldName != null && fields != null) {
            ArrayList<AppOptionalField> appOptionalFields = fields.getApp_optional_fields();
            if (appOptionalFields == null) return null;
            AppOptionalField fieldFound = null;
            for (AppOptionalField field : appOptionalFields) {
                if (field.getLabel().equals(fieldName)) {
                    fieldFound = field;
                    break;
                }
            }
            return fieldFound;
        } else return null;
    }

    public boolean hasCustomFields() {
        // A null fields object, a null list or an empty list all mean no custom fields.
        if (this.fields == null) return false;
        ArrayList<CustomField> custom_fields = fields.getCustom_field();
        return !(custom_fields == null || custom_fields.isEmpty());
    }

    public boolean hasDelivery() {
        return has_delivery == 1;
    }

    public boolean hasPickup() {
        return has_pickup == 1;
    }

    public String getPickupJobId() {
        // The long is turned into text first, so an unset id becomes "0".
        return Utils.assign("" + pickup_job_id);
    }

    public boolean hasArriveOption() {
        AppOptionalField arrive = getAppOptionalField("arrived");
        // This flag adds the ARRIVED step to the non-taxi status chain and shifts editing from
        // STARTED to ARRIVED.
        int arriveValue = arrive == null ? 0 : Utils.toInt(arrive.getValue());
        return arriveValue == 1;
    }

    public boolean hasSliders() {
        AppOptionalField slidersValue = getAppOptionalField("slider");
        // Both the slider and masking flags are on only for the value 1.
        return slidersValue != null && Utils.toInt(slidersValue.getValue()) == 1;
    }

    public boolean hasMasking() {
        AppOptionalField maskingValue = getAppOptionalField("masking");
        int masking = maskingValue == null ? 0 : Utils.toInt(maskingValue.getValue());
        return masking == 1;
    }

    public double getDistance() {
        try {
            // Null gives 0, and so does a value that fails to parse as a double.
            return total_distance_travelled == null ? 0D : Double.parseDouble(total_distance_travelled);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0D;
        }
    }

    public long getRideTimeTillArrived() {
        try {
            // Scales the stored value by 1000 and truncates it to a long, so "2.5" becomes 2500.
            // Null or unparsable text gives 0.
            return total_time == null ? 0 : (long) (Double.parseDouble(total_time) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getVertical() {
        // A null vertical skips parsing and reads as 0, which is not taxi.
        return vertical == null ? 0 : Utils.toInt(vertical);
    }

    public void setLinkedLineStatus(int status) {
        linkedStatus = status;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public String getPickupDeliveryRelationship() {
        return pickup_delivery_relationship;
    }

    public int getRelated_job_type() {
        return related_job_type;
    }

    public int getRelated_job_count() {
        return related_job_count;
    }

    public int getRelatedTaskText() {
        // Maps the stored related-job type to its enum entry and returns that entry's string
        // resource id.
        return RelatedTaskType.RelatedTaskType(related_job_type).resourceId;
    }

    public boolean isNegativeButtonEnable() {
        // The negative button is shown whenever getNextNegativeStatus offers anything other than
        // NONE.
        return getNextNegativeStatus() != TaskStatus.NONE;
    }

    public String getDriverJobTotal() {
        return driver_job_total;
    }

    public void setDriver_job_total(String driver_job_total) {
        this.driver_job_total = driver_job_total;
    }

    public String getCustomerJobTotal() {
        return customer_job_total;
    }

    public Float getCustomer_rating() {
        // The primitive field is autoboxed, so the result is never null.
        return customer_rating;
    }

    public void setCustomerRating(Float rating) {
        this.customer_rating = rating;
    }

    public boolean isRatingAndCommentEnable() {
        // Both the task's own flag (value 1) and the fleet-wide setting must be on. Missing fleet
        // info means disabled.
        return fields != null && fields.get_is_rating_comment_enabled() == 1
                && AppManager.getInstance().getFleetInfo() != null
                && AppManager.getInstance().getFleetInfo().isRatingAndCommentEnable();
    }

    public boolean hasInvoice(Context context) {
            // The null checks come first so that getExtras is never called on a missing fields
            // object, and hasInvoice never runs without extras.
            return AppManager.getInstance().isInVoicingModuleEnabled(context) && fields != null &&
                    fields.hasExtras() && fields.getExtras().hasInvoice();
    }

    public int getAutoArrivalDistance() {
        AppOptionalField autoArrivalDistance = getAppOptionalField("auto_arrival_distance");
        // Returns -1 when the option is absent, so callers can tell "not configured" apart from a
        // configured distance of 0.
        if (autoArrivalDistance != null) return Utils.toInt(autoArrivalDistance.getValue());
        return -1;
    }

    public void setOtpVerified(int is_otp_generated) {
        // Stores the given flag unchanged. isOtpNotVerified reports true while it is 1.
        this.is_otp_generated = is_otp_generated;
    }

    public boolean isOtpNotVerified() {
        return is_otp_generated == 1;
    }

    public String getCustomer_email() {
        // For every task type the pickup email goes first and the customer email second, unlike
        // the phone getter, which depends on the type.
        return Utils.assign(job_pickup_email, customer_email);
    }

    public int getMoreTaskCount() {
        // Returns the other-dates job count as received from the server or a parcel.
        return other_dates_job_count;
    }
}
