/*
 * A Realm-stored cache row for one task. Setters fill the id, the task string, the pending flag,
 * the relationship string and the date. Only task and isPending have getters, so the other fields
 * are never read back through this class.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;

/**
 * A cached task: its JSON and whether it holds changes not yet synced ("isPending").
 */
public class RealmTask extends RealmObject {

    private String taskId;
    private String task;
    /**
     * False by default, so a new row counts as synced until setPending(true) is called.
     */
    private boolean isPending;
    private String pickupDeliveryRelationship;
    private String date;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    public void setPickupDeliveryRelationship(String pickupDeliveryRelationship) {
        this.pickupDeliveryRelationship = pickupDeliveryRelationship;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
