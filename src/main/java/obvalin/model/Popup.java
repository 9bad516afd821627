package obvalin.model;

/**
 * A message the server asks the app to show after login.
 */
public class Popup {

    private String title;

    public String getTitle() {
        return title;
    }
}
