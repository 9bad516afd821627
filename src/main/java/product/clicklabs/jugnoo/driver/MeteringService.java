package product.clicklabs.jugnoo.driver;

import com.google.android.gms.location.LocationRequest;

/** Runs in the foreground while a ride is metered (Database2 metering state "on"), at GPS accuracy. */
public class MeteringService extends DriverLocationUpdateService {

	@Override
	protected int priority() {
		return LocationRequest.PRIORITY_HIGH_ACCURACY;
	}

	@Override
	protected int notificationId() {
		return 102;
	}
}
