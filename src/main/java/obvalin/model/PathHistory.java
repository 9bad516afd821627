package obvalin.model;

/**
 * A point of the route the agent drove on a day.
 */
public class PathHistory {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
