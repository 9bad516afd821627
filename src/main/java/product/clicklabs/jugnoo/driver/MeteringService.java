package product.clicklabs.jugnoo.driver;

/** Runs in the foreground while a ride is metered (Database2 metering state "on"), at GPS accuracy. */
public class MeteringService extends DriverLocationUpdateService {

	@Override
	protected int priority() {
		return 2;
	}

	@Override
	protected int notificationId() {
		return 102;
	}
}
