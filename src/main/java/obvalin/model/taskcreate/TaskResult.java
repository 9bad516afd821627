package obvalin.model.taskcreate;

import java.util.List;

import obvalin.model.Task;

/**
 * The answer to createTask: the tasks made, by kind.
 */
public class TaskResult {

    /**
     * There are no setters and no defaults, so a list that is missing from the answer reads as
     * null, not as an empty list.
     */
    private List<Task> pickups;
    private List<Task> deliveries;
    private List<Task> appointments;

    public List<Task> getPickups() {
        return pickups;
    }

    public List<Task> getDeliveries() {
        return deliveries;
    }

    public List<Task> getAppointments() {
        return appointments;
    }
}
