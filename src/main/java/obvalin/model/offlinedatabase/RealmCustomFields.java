/*
 * A Realm-stored row for one pending media or field change, tied to its task by jobId. The row is
 * written and read entirely through setters and getters. Every field is a String with no initial
 * value, so any field that was not set reads back as null. Setter calls on a row managed by Realm
 * must run inside a write transaction.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;

/**
 * A queued offline media or field change of a task (image, document, audio, signature, deletion).
 */
public class RealmCustomFields extends RealmObject {

    private String jobId;
    private String type;
    /**
     * The content of the change as a single string; the class stores whatever the caller gives and
     * neither encodes nor checks it.
     */
    private String data;
    /**
     * Two separate id fields; neither setter fills the other, so each one must be set on its own.
     */
    private String insertId;
    private String serverInsertId;
    private String caption;
    /**
     * Three label fields that are set independently; the class keeps no link between label,
     * parentLabel and childLabel.
     */
    private String label;
    private String parentLabel;
    private String childLabel;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getInsertId() {
        return insertId;
    }

    public void setInsertId(String insertId) {
        this.insertId = insertId;
    }

    public String getServerInsertId() {
        return serverInsertId;
    }

    public void setServerInsertId(String serverInsertId) {
        this.serverInsertId = serverInsertId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
}
