/*
 * One row of the meter's path table, held as public fields with no checks. The constructor takes
 * every column in the order the fields are declared, so callers must pass arguments in that order.
 */
package obvalin.metering.datastructure;

/**
 * One recorded path segment of the meter, as stored in DatabaseMM's table_current_path.
 * Rows with parentId -1 are segments between two fixes; the others are the polyline pieces of
 * a google-path row.
 */
public class CurrentPathItem {

    /**
     * Row id. The upload keeps these ids to mark exactly the rows it sent as acknowledged.
     */
    public long id;
    public long parentId;
    /**
     * The upload sends only the d pair as the reported point.
     */
    public double sLat, sLng, dLat, dLng;
    public double displacement;
    public int sectionIncomplete;
    public int googlePath;
    /**
     * Set to 1 by the upload once the server accepts the row.
     */
    public int acknowledged;
    public long timestamp;
    /**
     * Sent as ints under the keys mock, net, gps and bat_lvl, just as stored.
     */
    public int isMock;
    public double accuracy;
    public int isHighAccuracy;
    public double speed;
    public double altitude;
    public int isInternet;
    public int batteryLevel;
    public float bearing;

    public CurrentPathItem(long id, long parentId, double sLat, double sLng, double dLat, double dLng, double displacement,
                           int sectionIncomplete, int googlePath, int acknowledged, long timestamp, int isMock, double accuracy,
                           int isHighAccuracy, double speed, double altitude, int isInternet, int batteryLevel, float bearing) {
        this.id = id;
        this.parentId = parentId;
        this.sLat = sLat;
        this.sLng = sLng;
        this.dLat = dLat;
        this.dLng = dLng;
        this.displacement = displacement;
        this.sectionIncomplete = sectionIncomplete;
        this.googlePath = googlePath;
        this.acknowledged = acknowledged;
        this.timestamp = timestamp;
        this.isMock = isMock;
        this.accuracy = accuracy;
        this.isHighAccuracy = isHighAccuracy;
        this.speed = speed;
        this.altitude = altitude;
        this.isInternet = isInternet;
        this.batteryLevel = batteryLevel;
        this.bearing = bearing;
    }
}
