package obvalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks offered to the agent, as groups of linked tasks (a pickup with its deliveries).
 */
public class NewTaskData {

    private List<List<NewTask>> new_tasks = new ArrayList<>();

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        this.new_tasks = newTasks;
    }
}
