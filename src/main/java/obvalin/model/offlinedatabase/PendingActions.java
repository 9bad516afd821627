/*
 * A Realm-stored record of one status change made without a connection, filled through setters and
 * read back through getters. Time and position are kept as strings, so the class does no parsing
 * or range checks. Like any managed RealmObject, a setter call on an object held by Realm must
 * happen inside a write transaction.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;

/**
 * A task status change made offline, with when and where it was made.
 */
public class PendingActions extends RealmObject {

    private String jobId;
    /**
     * Target status as an int code; 0 if setIntendedStatus is never called.
     */
    private int intendedStatus;
    /**
     * Text of the reason for the change; null unless it is set.
     */
    private String reason;
    private String timeStamp;
    private String latitude;
    private String longitude;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getIntendedStatus() {
        return intendedStatus;
    }

    public void setIntendedStatus(int intendedStatus) {
        this.intendedStatus = intendedStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
