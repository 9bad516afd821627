package com.sydedex.retrofit;

/** Why a request failed: the HTTP status (0 when the server wasn't reached) and a message to show. */
public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
