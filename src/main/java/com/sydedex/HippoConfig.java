package com.sydedex;

import android.app.Activity;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.HippoCallStub;

/**
 * The chat SDK's settings, one per app: the app's secret key that every request carries and the
 * server the SDK talks to. An app sets them once with {@link #init(String, String)}.
 */
public class HippoConfig {

    /** The server used until an app names its own. */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    private static HippoConfig instance;

    private String appKey = "";
    private String serverUrl = DEFAULT_SERVER_URL;

    private HippoConfig() {
    }

    public static synchronized HippoConfig getInstance() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    /** Sets the app's secret key and the server; an empty server keeps the current one. */
    public static HippoConfig init(String appKey, String serverUrl) {
        HippoConfig config = getInstance();
        config.appKey = appKey == null ? "" : appKey;
        if (serverUrl != null && !serverUrl.trim().isEmpty()) {
            config.serverUrl = serverUrl.trim();
        }
        return config;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Starts an in-app call of callType ("audio" or "video") on the channel channelKey, from the
     * user myId (myName, myImage) to the users otherIds (shown as name, image), through the calling
     * service.
     */
    public void startCall(Activity activity, String callType, String channelKey, String myId, String name,
                          ArrayList<String> otherIds, String image, String myName, String myImage) {
        HippoCallStub.placeCall(activity, callType, channelKey, myId, myName, myImage, otherIds, name, image);
    }
}
