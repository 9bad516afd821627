package product.clicklabs.jugnoo.driver;

/** What other screens and dialogs tell the driver home while it is open (HomeActivity.appInterruptHandler). */
public interface AppInterruptHandler {

	void handleCancelRideSuccess(String engagementId, String message);

	void handleCancelRideFailure(String message);

	/** A ride request came or went (Data's requests changed). */
	void onRideRequestsChanged();

	/** A scheduled-ride request came (Data.scheduleRideRequests changed). */
	void onScheduleRideRequestsChanged();

	/** A car-rental pickup/delivery request came (Data.crPickupDeliveryRequests changed). */
	void onCRPickupDeliveryRequestsChanged();
}
