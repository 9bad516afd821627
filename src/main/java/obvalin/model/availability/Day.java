package obvalin.model.availability;

import java.io.Serializable;

/**
 * One day of the agent's schedule, handed to the day editor: its date and, as a cell of the
 * schedule grid, its status and hour slots.
 */
public class Day extends AvailabilityCustomData implements Serializable {

    private String date;

    public String getDate() {
        return date;
    }
}
