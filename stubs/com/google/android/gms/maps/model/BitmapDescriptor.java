// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which Maven
// Central does not serve and which needs Play services on a device: a marker image, kept as the
// resource id or bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Objects;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId
                && Objects.equals(((BitmapDescriptor) o).bitmap, bitmap);
    }

    @Override
    public int hashCode() {
        return resourceId * 31 + Objects.hashCode(bitmap);
    }
}
