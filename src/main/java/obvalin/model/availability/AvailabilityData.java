package obvalin.model.availability;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's schedule: its days and whether the agent may edit it.
 */
public class AvailabilityData {

    private int is_edit;
    private ArrayList<Day> days = new ArrayList<>();

    public boolean isEdit() {
        return is_edit == 1;
    }

    public List<Day> getDays() {
        return days;
    }
}
