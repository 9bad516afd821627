package obvalin.model.offlinedatabase;

import io.realm.RealmObject;

/**
 * A task's offline status rows, cleared with the task.
 */
public class RealmTaskStatuses extends RealmObject {

    private String taskId;
}
