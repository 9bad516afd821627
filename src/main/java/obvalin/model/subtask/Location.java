package obvalin.model.subtask;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location value of a table cell: address and coordinates.
 */
public class Location {

    private String add;
    private double lat;
    private double lng;

    public String getAdd() {
        return add;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
