package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

/** A shuttle journey's or rider's status, as the server sends and takes it. */
public enum ShuttleRideStatus {
    REQUESTED(0),
    ACCEPTED(1),
    STARTED(2),
    ENDED(3),
    REJECTED_BY_DRIVER(4);

    private final int type;

    ShuttleRideStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
