package obvalin.model;

/**
 * The fleet's map settings.
 */
public class Map {

    private String google_key;

    public String getGoogleKey() {
        return google_key;
    }
}
