package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A ride-history entry; its extras name the ride. */
public class Tile {

    public static class Extras implements Serializable {
        @SerializedName("session_id")
        private Integer sessionId;

        public Integer getSessionId() {
            return sessionId;
        }

        public void setSessionId(Integer sessionId) {
            this.sessionId = sessionId;
        }
    }
}
