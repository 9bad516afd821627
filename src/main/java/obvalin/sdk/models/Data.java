package obvalin.sdk.models;

/**
 * The answer to an agent lookup by phone number.
 */
public class Data {

    private FleetDetails fleet_details;

    public FleetDetails getFleetDetails() {
        return fleet_details;
    }

    /** The agent found. */
    public static class FleetDetails {
        private String access_token;

        public String getaccess_token() {
            return access_token;
        }
    }
}
