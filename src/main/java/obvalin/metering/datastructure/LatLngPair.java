package obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * A metered segment: its two ends and its length. Two pairs with the same ends are the same
 * segment, so the meter counts it once.
 */
public class LatLngPair {

    private final LatLng source;
    private final LatLng destination;
    private final double deltaDistance;

    public LatLngPair(LatLng source, LatLng destination, double deltaDistance) {
        this.source = source;
        this.destination = destination;
        this.deltaDistance = deltaDistance;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngPair)) {
            return false;
        }
        LatLngPair other = (LatLngPair) o;
        return source.equals(other.source) && destination.equals(other.destination);
    }

    @Override
    public int hashCode() {
        return 31 * source.hashCode() + destination.hashCode();
    }
}
