package obvalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of one day as viewTaskForDate sends them: the agent's tasks (data), those in a
 * planned route (routed_tasks), each as groups of linked tasks, the offered new tasks and the
 * encoded route polylines.
 */
public class FullDayTaskData {

    private List<List<Task>> data = new ArrayList<>();
    private List<List<Task>> routed_tasks = new ArrayList<>();
    private List<List<NewTask>> new_tasks = new ArrayList<>();
    private int new_task_count;
    private ArrayList<String> polylines = new ArrayList<>();

    public List<List<Task>> getData() {
        return data;
    }

    public List<List<Task>> getRouted_tasks() {
        return routed_tasks;
    }

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public int getNewTaskCount() {
        return new_task_count;
    }

    public ArrayList<String> getPolylines() {
        return polylines;
    }
}
