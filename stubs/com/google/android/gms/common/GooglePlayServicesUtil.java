// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve and which needs Play services on a device. The stand-ins under
// com.google.android.gms are what serves the app here, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
