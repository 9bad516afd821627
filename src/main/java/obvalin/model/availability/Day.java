package obvalin.model.availability;

import java.io.Serializable;

/**
 * One day of the agent's schedule, handed to the day editor.
 */
public class Day implements Serializable {

    private String date;
}
