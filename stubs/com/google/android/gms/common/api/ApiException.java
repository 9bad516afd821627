// Stand-in for Google Play services base (com.google.android.gms:play-services-basement), which
// Maven Central does not serve and which needs Play services on a device: a failed call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
