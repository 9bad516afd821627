/*
 * A Realm-stored row for one table cell changed offline. It records the task's jobId, the label,
 * the row and column as strings, the new value and a timestamp. jobId has a setter only, so it is
 * never read back through this class.
 */
package obvalin.model.subtask;

import io.realm.RealmObject;

/**
 * A table-field cell changed offline.
 */
public class RealmSubTasks extends RealmObject {

    private String jobId;
    private String label;
    private String value;
    /**
     * Row and column are kept as strings, not numbers; this class does not parse or range-check
     * them.
     */
    private String row;
    private String col;
    private String timestamp;

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
