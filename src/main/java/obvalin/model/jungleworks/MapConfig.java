/*
 * Names the directions provider and holds one nested credential group for each provider kind. The
 * three group getters never return null: a missing group yields a fresh instance whose fields are
 * all null, so calls such as getHereMap().getAppId() can be chained safely from the null point of
 * view. Callers must still check the credential values themselves. A new empty instance is made on
 * every call while the group is missing.
 */
package obvalin.model.jungleworks;

/**
 * The fleet's map provider for directions (1 = HERE, 2 = Google, 3 = Mapbox) and its credentials.
 */
public class MapConfig {

    /**
     * Provider code; the model only stores it and does not check it against the groups present.
     */
    private int type;
    private HereMap here_map;
    private GoogleMap google_map;
    private MapBox map_box;

    public int getType() {
        return type;
    }

    public HereMap getHereMap() {
        return here_map == null ? new HereMap() : here_map;
    }

    public GoogleMap getGoogleMap() {
        return google_map == null ? new GoogleMap() : google_map;
    }

    public MapBox getMapBox() {
        return map_box == null ? new MapBox() : map_box;
    }

    public static class HereMap {
        private String app_id;
        private String app_code;

        public String getAppId() {
            return app_id;
        }

        public String getAppCode() {
            return app_code;
        }
    }

    public static class GoogleMap {
        private String client_id;
        private String signature;
        private String api_key;

        public String getClientId() {
            return client_id;
        }

        public String getSignature() {
            return signature;
        }

        public String getApiKey() {
            return api_key;
        }
    }

    public static class MapBox {
        private String access_token;

        public String getAccessToken() {
            return access_token;
        }
    }
}
