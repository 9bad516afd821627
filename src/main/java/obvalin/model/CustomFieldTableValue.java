package obvalin.model;

/**
 * The value of a table cell of type "location": its address and coordinates.
 */
public class CustomFieldTableValue {

    private final String add;
    private final Object lat;
    private final Object lng;

    public CustomFieldTableValue(String add, Object lat, Object lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAdd() {
        return add;
    }

    public Object getLat() {
        return lat;
    }

    public Object getLng() {
        return lng;
    }
}
