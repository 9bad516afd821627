/*
 * Callbacks for new GPS locations; broadcast-delivered ones are ignored unless an implementation
 * overrides them.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.location.Location;

public interface GPSLocationUpdate {
    void onGPSLocationChanged(Location location);

    void refreshLocationFetchers(Context context);

    default void onGPSLocationChangedBR(Location location) {
    }
}
