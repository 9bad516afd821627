// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which Maven
// Central does not serve and which needs Play services on a device: the map's controls and
// gestures, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, myLocationButton = true, zoomControls = true;
    private boolean zoomGestures = true, tiltGestures = true, otherGestures = true;

    UiSettings() {
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    /** True while every gesture is on. */
    public boolean isAllGesturesEnabled() {
        return zoomGestures && tiltGestures && otherGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = tiltGestures = otherGestures = enabled;
    }
}
