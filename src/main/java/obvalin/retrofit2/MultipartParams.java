package obvalin.retrofit2;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import obvalin.utility.Utils;

/**
 * The parts of one multipart request: text fields and files. A null value is left out.
 */
public class MultipartParams {

    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        this.map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, RequestBody.create(String.valueOf(value), MediaType.parse("text/plain")));
            }
            return this;
        }

        /** The file goes under the key with its own name as the part's file name. */
        public Builder addFile(String key, File file) {
            if (file != null) {
                String type = Utils.getMimeType(file.getName());
                map.put(key + "\"; filename=\"" + file.getName(),
                        RequestBody.create(file, MediaType.parse(type == null ? "application/octet-stream" : type)));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
