package obvalin.retrofit2;

import obvalin.utility.apis.BaseModel;

/**
 * A failed request: the server's status and message (or a local network or parsing code), with
 * the data the server sent. Like CommonResponse, its reading members come from BaseModel.
 *
 * @param <T> unused; Kotlin callers name it with a star
 */
public class APIError<T> extends BaseModel {

    private String app_id;

    public APIError(int statusCode, String message) {
        this(statusCode, message, null, null);
    }

    public APIError(int statusCode, String message, Object data, String appId) {
        setStatus(statusCode);
        setMessage(message);
        this.data = data;
        this.app_id = appId;
    }

    public int getStatusCode() {
        return getStatus();
    }

    public String getAppId() {
        return app_id;
    }
}
