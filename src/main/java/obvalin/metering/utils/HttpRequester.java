/*
 * Opens a connection to the URL, reads the whole body in 4 KB chunks and decodes it as UTF-8. Any
 * failure, such as a bad URL, a timeout or an HTTP error status, is logged and returns null. The
 * network call runs on the calling thread.
 */
package obvalin.metering.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL's body as text (used for route directions); null when the request fails.
 */
public class HttpRequester {

    public String getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 15 s for each wait on a read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getInputStream throws for 4xx and 5xx statuses, so error responses also return null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, success or failure.
                connection.disconnect();
            }
        }
    }
}
