/*
 * Gson reads and writes the fields by their names, so those names are the JSON keys both for the
 * server's message and for the copy saved in preferences. Instances also travel between components
 * as Parcelables. The preference methods keep at most one pending push under one key: saving
 * overwrites it, reset empties it and fromSharedPreferences reads it back. saveToDatabase hands
 * the object to NotificationOperations for the inbox.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import obvalin.appdata.Constants;
import obvalin.database.NotificationOperations;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * A push message from the server (the JSON in the push's "message"). flag tells what it is
 * about: 1 new jobs, 7 duty status, 8 a refresh, ... A push that arrives while no screen is
 * shown is kept in the preferences until the next screen resumes.
 */
public class AppNotification implements Parcelable {

    private static final String PREFS_KEY = "obvalin_app_notification";

    /**
     * Renaming a field changes its JSON key and stops both incoming pushes and already saved
     * pushes from filling it.
     */
    private int flag;
    private String message;
    private int job_id;
    private ArrayList<Long> job_ids;
    private int job_type;
    private int accept_button;
    private long timer;
    private int vertical;
    private String m;
    private String timestamp;
    private String start_time;
    private String end_time;
    private String end_address;
    private String cust_name;
    private int is_available;
    private int battery_usage;
    private String arrived_at;
    private List<NewTask> jobs;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one method
     * must be mirrored in the other.
     */
    protected AppNotification(Parcel in) {
        flag = in.readInt();
        message = in.readString();
        job_id = in.readInt();
        // job_ids travels as a Serializable ArrayList, and the unchecked cast takes it back as
        // that type.
        job_ids = (ArrayList<Long>) in.readSerializable();
        job_type = in.readInt();
        accept_button = in.readInt();
        timer = in.readLong();
        vertical = in.readInt();
        m = in.readString();
        timestamp = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        end_address = in.readString();
        cust_name = in.readString();
        is_available = in.readInt();
        battery_usage = in.readInt();
        arrived_at = in.readString();
        // jobs are rebuilt with NewTask's CREATOR, which matches the writeTypedList call.
        jobs = in.createTypedArrayList(NewTask.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeString(message);
        dest.writeInt(job_id);
        dest.writeSerializable(job_ids);
        dest.writeInt(job_type);
        dest.writeInt(accept_button);
        dest.writeLong(timer);
        dest.writeInt(vertical);
        dest.writeString(m);
        dest.writeString(timestamp);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(end_address);
        dest.writeString(cust_name);
        dest.writeInt(is_available);
        dest.writeInt(battery_usage);
        dest.writeString(arrived_at);
        dest.writeTypedList(jobs);
    }

    public static boolean isAvailableInPrefs(Context context) {
        return Utils.hasData(Prefs.with(context).getString(PREFS_KEY, ""));
    }

    /**
     * The kept push, or null when none is kept or it can't be read.
     */
    public static AppNotification fromSharedPreferences(Context context) {
        try {
            // Malformed JSON makes Gson throw, and that ends in null. Keys missing from the JSON
            // leave their fields at 0 or null.
            return new Gson().fromJson(Prefs.with(context).getString(PREFS_KEY, ""), AppNotification.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void resetNotification(Context context) {
        // Overwrites the key rather than removing it.
        Prefs.with(context).save(PREFS_KEY, "");
    }

    public void saveToSharedPreferences(Context context) {
        // Overwrites any push already waiting, so only the latest one is kept.
        Prefs.with(context).save(PREFS_KEY, new Gson().toJson(this));
    }

    /** Keeps this notification in the inbox. */
    public void saveToDatabase(Context context) {
        new NotificationOperations(context).addNotification(this);
    }

    public int getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public int getJob_id() {
        return job_id;
    }

    public ArrayList<Long> getJob_ids() {
        return job_ids;
    }

    public Constants.TaskType getJob_type() {
        // The raw int is mapped through TaskType on every call.
        return Constants.TaskType.getTaskByValue(job_type);
    }

    public int getAccept_button() {
        return accept_button;
    }

    /** Seconds the agent has to answer the offered jobs. */
    public long getTimer() {
        return timer;
    }

    public boolean isTaxiTask() {
        // Only vertical 1 means a taxi task; 0, including a missing key, gives false.
        return vertical == 1;
    }

    public String getM() {
        return m;
    }

    /** When the push was sent, "yyyy-MM-dd HH:mm:ss". */
    public String getTimeStamp() {
        return timestamp;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getCust_name() {
        return cust_name;
    }

    public int getIs_available() {
        return is_available;
    }

    public int getBattery_usage() {
        return battery_usage;
    }

    /**
     * The only setter. It changes what a later save to preferences or the database writes.
     */
    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    public List<NewTask> getJobs() {
        return jobs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel source) {
            return new AppNotification(source);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
}
