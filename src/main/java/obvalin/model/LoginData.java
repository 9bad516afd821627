package obvalin.model;

import java.util.List;

/**
 * The answer to a login: the agent's fleet profiles and an optional message to show.
 */
public class LoginData {

    private List<FleetInfo> fleet_info;
    private Popup popup;

    public List<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public Popup getPopup() {
        return popup == null ? new Popup() : popup;
    }
}
