/*
 * Holds the host app's settings for the agent SDK as one object made through the nested Builder.
 * The Builder creates its target instance as soon as it is constructed, and each setter writes
 * straight into that instance. build checks that the device token and the template are non-empty,
 * then returns that same instance. Outside the Builder, only saveAccessToken and setTemplate
 * change a field.
 */
package obvalin.sdk;

import java.util.HashMap;

import obvalin.utility.Utils;

/**
 * Settings saved by ObvalinAgentConfig.initObvalinConfig. Instances come only from Builder.
 */
public class ObvalinConfigAttributes {

    private String environment;
    private String provider;
    private boolean showLog;
    /**
     * Starts at 3 through the Builder unless setMaxImageCount changes it.
     */
    private int imageCount;
    private String brandedCancelMessage;
    /**
     * The login chain and initObvalinConfig read location, phone, country code, name and email
     * from this, so it must be set before those calls; build does not check it.
     */
    private CaptureUserData captureUserData;
    private boolean isWhitelabel;
    /**
     * Held by reference, so later changes to the host's map show up here.
     */
    private HashMap<String, Object> customAttributes;
    private String deviceToken;
    private int colorCode;
    private boolean isBroadcastEnabled;
    private int launcherIcon;
    private String googleKey;
    /**
     * When non-empty, the login chain skips the phone lookup and logs in with this token directly.
     */
    private String accessToken;
    private int deviceType;
    private String language;
    /**
     * build requires it to be non-empty; changeObvalinTemplate later replaces it through
     * setTemplate.
     */
    private String template;

    public int getLauncherIcon() {
        return launcherIcon;
    }

    public int getColorCode() {
        return colorCode;
    }

    public boolean isBroadcastEnabled() {
        return isBroadcastEnabled;
    }

    public boolean isWhitelabel() {
        return isWhitelabel;
    }

    public HashMap<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public CaptureUserData getCaptureUserData() {
        return captureUserData;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getProvider() {
        return provider;
    }


    public String getDeviceToken() {
        return deviceToken;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Replaces the token after build without any emptiness check.
     */
    public void saveAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Called by changeObvalinTemplate, which then saves the changed settings.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getBrandedCancelMessage() {
        return brandedCancelMessage;
    }

    /**
     * Runs while the Builder is itself being constructed, so it copies only the Builder fields'
     * initial values: 3, an empty cancel message, and null, 0 or false elsewhere.
     */
    private ObvalinConfigAttributes(final Builder builder) {
        environment = builder.environment;
        provider = builder.provider;
        showLog = builder.showLog;
        imageCount = builder.imageCount;
        brandedCancelMessage = builder.brandedCancelMessage;
        captureUserData = builder.captureUserData;
        isWhitelabel = builder.isWhitelabel;
        customAttributes = builder.customAttributes;
        deviceToken = builder.deviceToken;
        colorCode = builder.colorCode;
        isBroadcastEnabled = builder.isBroadcastEnabled;
        launcherIcon = builder.launcherIcon;
        googleKey = builder.googleKey;
        accessToken = builder.accessToken;
        deviceType = builder.deviceType;
        language = builder.language;
        template = builder.template;
    }

    /**
     * Each Builder owns exactly one result object. Using a Builder after build changes the
     * instance already returned, and calling build twice returns the same object.
     */
    public static class Builder {
        private String environment;
        private String provider;
        private boolean showLog;
        /**
         * This default and the empty cancel message reach the result only because they are
         * declared above attributes. Field initializers run in source order, so moving attributes
         * higher would leave imageCount 0 and the message null.
         */
        private int imageCount = 3;
        private String brandedCancelMessage = "";
        private CaptureUserData captureUserData;
        private boolean isWhitelabel;
        private HashMap<String, Object> customAttributes;
        private String deviceToken;
        private int colorCode;
        private boolean isBroadcastEnabled;
        private int launcherIcon;
        private String googleKey;
        private String accessToken;
        private int deviceType;
        private String language;
        private String template;

        /**
         * Created together with the Builder from the half-built Builder. From then on the setters
         * write to this object, not to the Builder's own fields.
         */
        private ObvalinConfigAttributes attributes = new ObvalinConfigAttributes(this);


        public Builder setLauncherIcon(int launcherIcon) {
            attributes.launcherIcon = launcherIcon;
            return this;
        }

        public Builder setBroadcastEnabled(boolean isBroadcastEnabled) {
            attributes.isBroadcastEnabled = isBroadcastEnabled;
            return this;
        }

        public Builder isWhiteLabel(boolean isWhiteLabel) {
            attributes.isWhitelabel = isWhiteLabel;
            return this;
        }

        public Builder setCustomAttributes(HashMap<String, Object> customAttributes) {
            attributes.customAttributes = customAttributes;
            return this;
        }

        public Builder setEnvironment(String environment) {
            attributes.environment = environment;
            return this;
        }

        public Builder setProvider(String provider) {
            attributes.provider = provider;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            attributes.showLog = showLog;
            return this;
        }

        /**
         * No range check, so zero or negative counts are stored as given.
         */
        public Builder setMaxImageCount(int imageCount) {
            attributes.imageCount = imageCount;
            return this;
        }

        public Builder setBrandedCancelMessage(String brandedCancelMessage) {
            attributes.brandedCancelMessage = brandedCancelMessage;
            return this;
        }

        public Builder setCaptureUserData(CaptureUserData captureUserData) {
            attributes.captureUserData = captureUserData;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            attributes.deviceToken = deviceToken;
            return this;
        }

        public Builder setColorCode(int colorCode) {
            attributes.colorCode = colorCode;
            return this;
        }

        public Builder setGoogleKey(String googleKey) {
            attributes.googleKey = googleKey;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            attributes.accessToken = accessToken;
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            attributes.deviceType = deviceType;
            return this;
        }

        public Builder setLanguage(String language) {
            attributes.language = language;
            return this;
        }

        public Builder setTemplate(String template) {
            attributes.template = template;
            return this;
        }

        /**
         * Only the device token and the template are validated, and Utils.isEmpty decides what
         * counts as empty.
         */
        public ObvalinConfigAttributes build() {

            if (Utils.isEmpty(attributes.deviceToken)) {
                throw new IllegalArgumentException("Device token can not be empty!");
            }

            if (Utils.isEmpty(attributes.template)) {
                throw new IllegalArgumentException("Template can not be empty!");
            }
            // Returns the same object the setters have been changing, not a copy.
            return attributes;
        }

    }

}
