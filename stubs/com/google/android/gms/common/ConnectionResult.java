// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve and which needs Play services on a device.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
