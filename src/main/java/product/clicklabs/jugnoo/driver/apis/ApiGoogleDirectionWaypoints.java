/*
 * Asks the directions service for a road route from the first waypoint to the last, passing
 * through the ones in between, and turns the reply into a map line and a total distance. execute
 * fires onPre on the calling thread, runs fetch on a new thread, and posts the parsed reply, or
 * null, to the main looper, where deliver reads the first route's legs and steps. Every failure,
 * from too few points to an unreadable reply, ends as a log line followed by a bare onFinish.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.utils.Log;

/**
 * The road route through all the waypoints, in order, from the directions service (Google's
 * directions API form, on the app's server link). Runs off the main thread; the callback is told
 * on the main thread: onPre, then (when there is a route) polylineOptionGenerated and
 * distanceOfPath, then onFinish.
 */
public class ApiGoogleDirectionWaypoints {

	/**
	 * Listener for one request. showPath is asked only at delivery time, and it gates only the
	 * line, never the distance.
	 */
	public interface Callback {
		boolean showPath();

		void polylineOptionGenerated(PolylineOptions polylineOptions);

		void distanceOfPath(double distance, String text);

		void onPre();

		void onFinish();
	}

	private static final String TAG = "ApiGoogleDirectionWaypoints";

	/**
	 * engagementId and tag are used only in error log lines, to tell requests apart.
	 */
	private final long engagementId;
	private final ArrayList<LatLng> waypoints;
	private final int color;
	private final String tag;
	private final Callback callback;

	public ApiGoogleDirectionWaypoints(long engagementId, ArrayList<LatLng> waypoints, int color, String tag,
									   Callback callback) {
		this.engagementId = engagementId;
		this.waypoints = waypoints;
		this.color = color;
		this.tag = tag;
		this.callback = callback;
	}

	public void execute() {
		// onPre runs on whichever thread calls execute, before any network work starts; each call
		// to execute starts its own thread and its own request.
		callback.onPre();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final JSONObject answer = fetch();
			// Posting to the main looper makes deliver, and so every later callback, run on the UI
			// thread, even when fetch returned null.
			main.post(() -> deliver(answer));
		}).start();
	}

	private String param(LatLng latLng) {
		// Concatenating a double does not depend on the locale, so the decimal mark stays a dot,
		// e.g. "28.5,77.2".
		return latLng.latitude + "," + latLng.longitude;
	}

	private JSONObject fetch() {
		// Fewer than two points give no origin and destination, so no request is made and deliver
		// receives null.
		if (waypoints == null || waypoints.size() < 2) {
			return null;
		}
		try {
			StringBuilder via = new StringBuilder();
			// Only the inner points go into the waypoints list, joined by pipes; with exactly two
			// waypoints the list stays empty. The whole list is URL-encoded, so its pipes and
			// commas are escaped.
			for (int i = 1; i < waypoints.size() - 1; i++) {
				via.append(via.length() == 0 ? "" : "|").append(param(waypoints.get(i)));
			}
			String url = Data.SERVER_URL + "/maps/api/directions/json?origin=" + param(waypoints.get(0))
					+ "&destination=" + param(waypoints.get(waypoints.size() - 1))
					+ "&waypoints=" + URLEncoder.encode(via.toString(), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream; this loop also stops on a zero-byte
				// read.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return new JSONObject(out.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// A connection error, a timeout, an error status that makes getInputStream throw, or
			// unparsable JSON all end here: each is logged and yields null.
			Log.e(TAG, tag + " " + engagementId + ": " + e);
			return null;
		}
	}

	/** The route's points (each step's start, and the last step's end) and its length in metres. */
	private void deliver(JSONObject answer) {
		try {
			// A null reply, or one with no routes, skips straight to onFinish with neither a path
			// nor a distance.
			JSONArray routes = answer == null ? null : answer.optJSONArray("routes");
			if (routes != null && routes.length() > 0) {
				JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
				List<LatLng> points = new ArrayList<>();
				double distance = 0;
				JSONObject end = null;
				for (int i = 0; i < legs.length(); i++) {
					JSONObject leg = legs.getJSONObject(i);
					// Leg distances are summed, so two legs of 1200 and 3400 give a total of 4600
					// metres.
					distance += leg.getJSONObject("distance").getDouble("value");
					JSONArray steps = leg.getJSONArray("steps");
					for (int j = 0; j < steps.length(); j++) {
						// Each step adds its start point; the last step's end is kept so the line
						// reaches the destination.
						points.add(latLng(steps.getJSONObject(j).getJSONObject("start_location")));
						end = steps.getJSONObject(j).getJSONObject("end_location");
					}
				}
				if (end != null) {
					points.add(latLng(end));
				}
				// One point cannot draw a line, so a polyline is built only from two or more
				// points.
				if (callback.showPath() && points.size() > 1) {
					callback.polylineOptionGenerated(new PolylineOptions().addAll(points).color(color).width(10f));
				}
				// Locale.ENGLISH keeps a dot as the decimal mark; 12345 metres becomes "12.3 km".
				callback.distanceOfPath(distance, String.format(Locale.ENGLISH, "%.1f km", distance / 1000));
			}
		} catch (Exception e) {
			Log.e(TAG, tag + " " + engagementId + ": " + e);
		}
		// Reached after success, after an empty reply and after parse errors alike, so onFinish
		// follows every onPre.
		callback.onFinish();
	}

	private static LatLng latLng(JSONObject location) throws Exception {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}
}
