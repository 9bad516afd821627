/*
 * Holds one stop that the task creation screen fills in field by field through setters and keeps
 * until the batch is sent; the class does no validation of its own. The task type is stored as a
 * raw int and turned into a Constants.TaskType only when it is read. Both dates are kept non-null,
 * so callers can compare them with "" without a null check.
 */
package obvalin.model;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.Constants;

/**
 * A stop entered on the task creation screen, kept until the whole batch is sent.
 */
public class TaskCreated {

    private String address;
    private String name;
    /**
     * Coordinates of the stop; null until setLatlng is called, since the field has no initial
     * value.
     */
    private LatLng latlng;
    private String phone;
    private String template_name;
    private String description;
    /**
     * Raw type code, 0 until setTaskType is called; any int is accepted here and only mapped on
     * read.
     */
    private int taskType;
    /**
     * Both dates start as "" rather than null, and setDate and setEndDate keep that rule by
     * turning a null argument into "".
     */
    private String date = "";
    private String endDate = "";
    private String email;
    private int linkedStatus;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Constants.TaskType getTaskType() {
        // Converts on every call, so the result is whatever getTaskByValue gives for the stored
        // int, including 0 when no type was set.
        return Constants.TaskType.getTaskByValue(taskType);
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /** Start time, "yyyy-MM-dd HH:mm:ss", or "" when none was picked. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date == null ? "" : date;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate == null ? "" : endDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    /**
     * The setter's name differs from the getter's, but both use the same linkedStatus field.
     */
    public void setLinkedLineStatus(int status) {
        this.linkedStatus = status;
    }
}
