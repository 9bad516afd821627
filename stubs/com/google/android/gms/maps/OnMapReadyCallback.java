// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which Maven
// Central does not serve and which needs Play services on a device. No nullness annotations, so
// Kotlin callers may take the map as GoogleMap or GoogleMap?.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
