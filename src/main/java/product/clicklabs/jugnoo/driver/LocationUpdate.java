package product.clicklabs.jugnoo.driver;

import android.location.Location;

/** Gets each location a {@link LocationFetcher} receives, with the priority it was asked for. */
public interface LocationUpdate {

	void onLocationChanged(Location location, int priority);
}
