package obvalin.metering.datastructure;

/**
 * A 2-D vector (east, north) used by the meter for velocities and accelerations.
 */
public class VectorData {

    private final double x;
    private final double y;

    public VectorData(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getMagnitude() {
        return Math.sqrt(x * x + y * y);
    }

    public VectorData sub(VectorData other) {
        return new VectorData(x - other.x, y - other.y);
    }

    public VectorData devideBy(double divisor) {
        return new VectorData(x / divisor, y / divisor);
    }
}
