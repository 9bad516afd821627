package obvalin.retrofit2;

import com.google.gson.Gson;

import obvalin.utility.apis.BaseModel;

/**
 * The server's answer envelope: status, message and data. Its reading members live in the
 * non-generic BaseModel, so Java callers that use the raw type get toResponseModel's own type
 * without a cast, while Kotlin callers write CommonResponse&lt;*&gt;.
 *
 * @param <T> unused by the envelope itself; Kotlin callers name it with a star
 */
public class CommonResponse<T> extends BaseModel {

    /** The app_id the request carried, echoed back. */
    private String app_id;

    /** data as text: a string as it is, anything else as JSON. */
    public String getData() {
        if (data == null || data instanceof String) {
            return (String) data;
        }
        return new Gson().toJson(data);
    }

    public Object getDataObject() {
        return data;
    }

    public String getAppId() {
        return app_id;
    }
}
