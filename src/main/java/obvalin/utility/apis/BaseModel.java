/*
 * Gson envelope for API replies, holding status, message, ip and two untyped payloads, data and
 * metaInfo. The toResponseModel methods turn a payload into a concrete class by writing it back to
 * JSON and parsing that JSON as the requested type.
 */
package obvalin.utility.apis;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
@SuppressWarnings("unused")
public class BaseModel {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("ip")
    private String ip;

    @Expose
    @SerializedName("data")
    public Object data;


    @Expose
    @SerializedName("metaInfo")
    public Object metaInfo;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getIp() {
        return ip;
    }

    public <T> T toResponseModel(Class<T> typeOfT) {
        // Gson leaves an untyped Object field as maps and lists, so this round trip re-reads them
        // into typed fields; a null payload serializes to "null" and yields null.
        return new Gson().fromJson(new Gson().toJson(data), typeOfT);
    }

    public <T> T toResponseModelMetaInfo(Class<T> typeOfT) {
        return new Gson().fromJson(new Gson().toJson(metaInfo), typeOfT);
    }
}
