// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which Maven
// Central does not serve and which needs Play services on a device. Moves are worked out on the
// Web Mercator plane, where the whole world is 256 dp wide at zoom 0 and doubles with each level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((from, w, h, d) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h, d) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h, d) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((from, w, h, d) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    /** Moves the camera by the given pixels at the current zoom. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((from, w, h, d) -> {
            double world = worldSize(from.zoom, d);
            LatLng target = fromPlane(x(from.target) + xPixel / world, y(from.target) + yPixel / world);
            return new CameraPosition(target, from.zoom, from.tilt, from.bearing);
        });
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, w, h, d) -> fit(bounds, w, h, padding, d));
    }

    /** The same for an area of the given size in pixels instead of the map's. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((from, w, h, d) -> fit(bounds, width, height, padding, d));
    }

    private static CameraPosition fit(LatLngBounds bounds, int w, int h, int padding, float d) {
        double west = x(bounds.southwest), east = x(bounds.northeast);
        double north = y(bounds.northeast), south = y(bounds.southwest);
        double zoom = MAX_ZOOM;
        if (east > west) zoom = Math.min(zoom, log2(Math.max(1, w - 2 * padding) / (256 * d * (east - west))));
        if (south > north) zoom = Math.min(zoom, log2(Math.max(1, h - 2 * padding) / (256 * d * (south - north))));
        LatLng target = fromPlane((west + east) / 2, (north + south) / 2);
        return new CameraPosition(target, (float) Math.max(0, zoom), 0f, 0f);
    }

    private static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** Longitude to 0..1 from west to east. */
    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    /** Latitude to 0..1 from north to south (the plane ends at about 85 degrees). */
    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromPlane(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        double lng = x * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(lat, lng);
    }
}
