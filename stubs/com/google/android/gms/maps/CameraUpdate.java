// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which Maven
// Central does not serve and which needs Play services on a device: a camera move, worked out
// from the camera it starts at and the size of the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
