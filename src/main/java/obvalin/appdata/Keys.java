package obvalin.appdata;

import obvalin.agent.sdk.R;

/**
 * Preference keys of the user's settings, each with its default value.
 */
public interface Keys {

    enum Setting {
        TRAFFIC_ON_MAP("obvalin_traffic_on_map", false),
        LANGUAGE("obvalin_language", "en"),
        /** 0 = light map style. */
        MAP_STYLE("obvalin_map_style", 0),
        NAVIGATION_APP("obvalin_navigation_app", 0),
        NOTIFICATIONS("obvalin_notifications", true),
        REPEAT_NOTIFICATIONS("obvalin_repeat_notifications", false),
        NOTIFICATIONS_TONE("obvalin_notifications_tone", null),
        /** The default is a string resource id, read through Restring. */
        NOTIFICATIONS_TONE_NAME("obvalin_notifications_tone_name", R.string.default_tone),
        NOTIFICATIONS_VIBRATION_LEVEL("obvalin_notifications_vibration_level", 1);

        private final String key;
        private final Object defaultValue;

        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }
}
