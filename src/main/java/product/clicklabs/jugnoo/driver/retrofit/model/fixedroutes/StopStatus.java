package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes;

/** Where the driver stands at a stop card: to arrive, to depart, departed or skipped. */
public enum StopStatus {
    ARRIVE(0),
    DEPARTURE(1),
    DEPARTED(2),
    SKIPPED(3);

    private final int type;

    StopStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
