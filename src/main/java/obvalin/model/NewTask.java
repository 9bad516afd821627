/*
 * Holds one offered task and derives what the offer screen shows and sends: which name, address,
 * place and time fit the task type, and which status the positive and negative buttons send,
 * chosen by accept_button. Pickups read the job_pickup_* fields and other types read the job_*
 * ones. The timer and group fields (seconds left, group timer, push time, expired and dummy flags,
 * link status, parent id) can be set through setters, and they travel with the task when it is
 * parcelled.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.TaskStatus;
import obvalin.appdata.Constants.TaskType;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * A task offered to the agent, from the new-task list or a push. Besides the server's fields
 * it carries the answer timer (seconds left, the group's timer, when the push came) and where
 * its row sits in its linked group.
 */
public class NewTask implements Parcelable {

    /**
     * Public, so callers may read or change these directly; they are parcelled like the private
     * fields.
     */
    public String job_pickup_datetime;
    public String job_delivery_datetime;
    public String job_address;
    public String name;
    public String pickup_delivery_relationship;

    private String job_id;
    /**
     * Numeric task type; getTaskType turns it into a TaskType through TaskType.getTaskByValue, and
     * that result picks the pickup or delivery fields below.
     */
    private int job_type;
    private String customer_username;
    private String job_pickup_name;
    private String job_pickup_address;
    private String job_latitude;
    private String job_longitude;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private int just_now;
    private long time_left_in_seconds;
    private long parent_job_timer;
    private int accept_button;
    private int vertical;
    private String m;
    private long push_time;
    private boolean timerExpired;
    private boolean dummyTask;
    private int linkedStatus;
    private int parentJobID;

    public NewTask() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it, ending with
     * pickup_delivery_relationship; a field inserted on one side only shifts every later read and
     * mixes values up.
     */
    protected NewTask(Parcel in) {
        job_pickup_datetime = in.readString();
        job_delivery_datetime = in.readString();
        job_address = in.readString();
        name = in.readString();
        job_id = in.readString();
        job_type = in.readInt();
        customer_username = in.readString();
        job_pickup_name = in.readString();
        job_pickup_address = in.readString();
        job_latitude = in.readString();
        job_longitude = in.readString();
        job_pickup_latitude = in.readString();
        job_pickup_longitude = in.readString();
        just_now = in.readInt();
        time_left_in_seconds = in.readLong();
        parent_job_timer = in.readLong();
        accept_button = in.readInt();
        vertical = in.readInt();
        m = in.readString();
        push_time = in.readLong();
        // Booleans travel as one byte each: they are written as 1 or 0, and any non-zero byte
        // reads back as true.
        timerExpired = in.readByte() != 0;
        dummyTask = in.readByte() != 0;
        linkedStatus = in.readInt();
        parentJobID = in.readInt();
        pickup_delivery_relationship = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_address);
        dest.writeString(name);
        dest.writeString(job_id);
        dest.writeInt(job_type);
        dest.writeString(customer_username);
        dest.writeString(job_pickup_name);
        dest.writeString(job_pickup_address);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeInt(just_now);
        dest.writeLong(time_left_in_seconds);
        dest.writeLong(parent_job_timer);
        dest.writeInt(accept_button);
        dest.writeInt(vertical);
        dest.writeString(m);
        dest.writeLong(push_time);
        dest.writeByte((byte) (timerExpired ? 1 : 0));
        dest.writeByte((byte) (dummyTask ? 1 : 0));
        dest.writeInt(linkedStatus);
        dest.writeInt(parentJobID);
        dest.writeString(pickup_delivery_relationship);
    }

    public String getJob_id() {
        return job_id;
    }

    /**
     * Takes an int but stores its text, so setJob_id(42) makes getJob_id return "42".
     */
    public void setJob_id(int job_id) {
        this.job_id = String.valueOf(job_id);
    }

    public TaskType getTaskType() {
        return TaskType.getTaskByValue(job_type);
    }

    public boolean isTaxiTask() {
        return vertical == 1;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    /** As in Task: pickups show the pickup name, others the customer's, name as fallback. */
    public String getCustomerName() {
        // For a pickup, job_pickup_name is the first choice, and when Utils.assign finds it empty
        // the result falls back to name, so a pickup never shows customer_username.
        String customer = getTaskType() == TaskType.PICK_UP ? job_pickup_name : customer_username;
        return Utils.assign(customer, Utils.assign(name));
    }

    public String getJobAddress() {
        return Utils.assign(getTaskType() == TaskType.PICK_UP ? job_pickup_address : job_address);
    }

    /** The task's place, or null when it has none (0,0). */
    public LatLng getLatLng() {
        // getTaskType is evaluated once here, so both coordinates come from the same pair of
        // fields.
        boolean pickup = getTaskType() == TaskType.PICK_UP;
        double lat = Utils.toDouble(pickup ? job_pickup_latitude : job_latitude);
        double lng = Utils.toDouble(pickup ? job_pickup_longitude : job_longitude);
        // Only an exact 0.0 for both counts as no place: lat 0.0 with lng 31.2 still gives a
        // LatLng.
        return lat == 0.0 && lng == 0.0 ? null : new LatLng(lat, lng);
    }

    public String getTaskTypeText(Context context) {
        // A taxi task (vertical 1) shows the taxi label whatever its job_type; otherwise the label
        // comes from the TaskType's resourceId.
        return Restring.getString(context, isTaxiTask() ? R.string.taxi : getTaskType().resourceId);
    }

    /** Date and time of the task: the delivery time for deliveries, else the pickup time. */
    public String getTimeAndDateOfTask(Context context) {
        // Only DELIVERY reads job_delivery_datetime; pickups and every other type use
        // job_pickup_datetime, and a missing time is passed on as "N/A" to the formatter with the
        // user's pattern and locale.
        String time = getTaskType() == TaskType.DELIVERY ? job_delivery_datetime : job_pickup_datetime;
        return DateUtils.getInstance().parseDateAs(Utils.assign(time, "N/A"), Dependencies.getDateAndTimeFormat(context),
                Dependencies.getLocale(context), context);
    }

    /**
     * The status sent when the agent takes the offer; it follows the positive button
     * (accept_button 1 accept, 2 OK, otherwise acknowledge).
     */
    public int getNextPositiveStatusNotification() {
        // For example, accept_button 0 or 3 falls to the default and sends ACKNOWLEDGED.
        switch (accept_button) {
            case 1:
                return TaskStatus.ACCEPTED.value;
            case 2:
                return TaskStatus.OK.value;
            default:
                return TaskStatus.ACKNOWLEDGED.value;
        }
    }

    /** The status sent when the agent turns the offer down: decline when it may be accepted. */
    public int getNextNegativeStatusNotification() {
        // With accept_button 2 (the OK button), turning the offer down sends CANCELED, as does any
        // value other than 1.
        return accept_button == 1 ? TaskStatus.DECLINED.value : TaskStatus.CANCELED.value;
    }

    public int getAccept_button() {
        return accept_button;
    }

    public void setAccept_button(int accept_button) {
        this.accept_button = accept_button;
    }

    public int getJust_now() {
        return just_now;
    }

    public void setJust_now(int just_now) {
        this.just_now = just_now;
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long time_left_in_seconds) {
        this.time_left_in_seconds = time_left_in_seconds;
    }

    public long getParentJobTimer() {
        return parent_job_timer;
    }

    public void setParentJobTimer(long parentJobTimer) {
        this.parent_job_timer = parentJobTimer;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    /**
     * The expired flag holds only what callers set here; nothing in this class compares push_time
     * or the seconds left to decide it.
     */
    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }

    public boolean isDummyTask() {
        return dummyTask;
    }

    public void setDummyTask(boolean dummyTask) {
        this.dummyTask = dummyTask;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    /**
     * Stores into linkedStatus, the value getLinkedStatus returns, although the setter and getter
     * names differ.
     */
    public void setLinkedLineStatus(int status) {
        this.linkedStatus = status;
    }

    public int getParentJobID() {
        return parentJobID;
    }

    public void setParentJobID(int parentJobID) {
        this.parentJobID = parentJobID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a NewTask through the Parcel constructor, so every field that writeToParcel wrote
     * comes back.
     */
    public static final Creator<NewTask> CREATOR = new Creator<NewTask>() {
        @Override
        public NewTask createFromParcel(Parcel source) {
            return new NewTask(source);
        }

        @Override
        public NewTask[] newArray(int size) {
            return new NewTask[size];
        }
    };
}
