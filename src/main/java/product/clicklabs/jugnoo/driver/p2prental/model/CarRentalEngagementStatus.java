package product.clicklabs.jugnoo.driver.p2prental.model;

/** Where a car-rental engagement stands; the number is the server's engagement_status. */
public enum CarRentalEngagementStatus {
	PAID(1),
	PICKUP_STARTED(2),
	RIDE_STARTED(3),
	DROP_PENDING(4),
	DROP_STARTED(5);

	private final int pEngagementStatus;

	CarRentalEngagementStatus(int pEngagementStatus) {
		this.pEngagementStatus = pEngagementStatus;
	}

	public int getPEngagementStatus() {
		return pEngagementStatus;
	}
}
