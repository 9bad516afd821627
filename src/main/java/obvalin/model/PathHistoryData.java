package obvalin.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * The travel summary of a day: distance driven (in distance_unit, "KM" or "MILE"), hours on
 * the road, tasks completed and the route.
 */
public class PathHistoryData {

    private float distance;
    private String distance_unit;
    private float time_in_hour;
    private int completed_tasks;
    private List<PathHistory> path_history = new ArrayList<>();

    public float getDistance() {
        return distance;
    }

    public float getTimeInHour() {
        return time_in_hour;
    }

    public int getCompletedTasks() {
        return completed_tasks;
    }

    public List<PathHistory> getPathHistory() {
        return path_history == null ? new ArrayList<PathHistory>() : path_history;
    }

    /**
     * The label under the distance: miles or kilometres covered.
     */
    public String getDistanceUnit(Context context) {
        boolean miles = distance_unit != null && distance_unit.toUpperCase().startsWith("MILE");
        return Restring.getString(context, miles ? R.string.miles_covered_text : R.string.km_covered_text);
    }
}
