/*
 * Sends the path rows that DatabaseMM returns for upload to updateFleetLocation in one request,
 * then reports the outcome. Each row becomes one JSON point built from its d coordinates and
 * sensor fields, and the row ids are collected alongside. A response with status ACTION_COMPLETE
 * marks the rows acknowledged, clears the path table and saves the time. Any other outcome leaves
 * the rows for a later call. Every branch, including an empty queue, ends in onUploaded.
 */
package obvalin.metering;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Prefs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the metered path segments that the server has not acknowledged (updateFleetLocation),
 * marks them acknowledged and remembers when that happened. When a task screen asked for the
 * upload before a status change, the change runs once the upload has ended, telling whether it
 * failed.
 */
public final class PathUploadReceiver {

    private static final String LAST_LOCATION_UPDATED = "last_location_updated";

    private PathUploadReceiver() {
    }

    /**
     * Epoch milliseconds of the last successful upload, or 0 if none has happened yet.
     */
    public static long getLastLocationUpdated(Context context) {
        return Prefs.with(context).getLong(LAST_LOCATION_UPDATED, 0);
    }

    public static void retrievePaths(final Context context, final boolean isPositive, final String reason) {
        final ArrayList<CurrentPathItem> items = DatabaseMM.getInstance(context).getCurrentPathItemsToUpload();
        // An empty queue counts as success, so a waiting status change still runs.
        if (items.isEmpty()) {
            onUploaded(context, isPositive, reason, false);
            return;
        }
        JSONArray locations = new JSONArray();
        // ids hold exactly the rows that were sent, so only those rows get marked acknowledged.
        final ArrayList<Long> ids = new ArrayList<>();
        try {
            for (CurrentPathItem item : items) {
                JSONObject location = new JSONObject();
                // Coordinates are sent as strings; for example, 12.5 becomes "12.5".
                location.put("lat", Double.toString(item.dLat));
                location.put("lng", Double.toString(item.dLng));
                location.put("tm_stmp", item.timestamp);
                location.put("acc", item.accuracy);
                location.put("spd", item.speed);
                location.put("alt", item.altitude);
                location.put("bear", item.bearing);
                location.put("mock", item.isMock);
                location.put("net", item.isInternet);
                location.put("bat_lvl", item.batteryLevel);
                location.put("gps", item.isHighAccuracy);
                locations.put(location);
                ids.add(item.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("fleet_id", Dependencies.getFleetId(context))
                .add("location", locations)
                .build();
        RestClient.getApiInterface(context).updateFleetLocation(params.getMap()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A missing body or any status other than ACTION_COMPLETE counts as failed.
                boolean failed = response.body() == null || response.body().getStatus() != Codes.StatusCode.ACTION_COMPLETE.getStatusCode();
                if (!failed) {
                    // The rows are acknowledged first, then the table is cleared, and only then is
                    // the upload time saved.
                    DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(ids, 1);
                    DatabaseMM.getInstance(context).deleteAllCurrentPathItems();
                    Prefs.with(context).save(LAST_LOCATION_UPDATED, System.currentTimeMillis());
                }
                onUploaded(context, isPositive, reason, failed);
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Network errors report failed, so the screen still gets its callback.
                onUploaded(context, isPositive, reason, true);
            }
        });
    }

    private static void onUploaded(Context context, boolean isPositive, String reason, boolean failed) {
        // Only these two activities get a callback. Any other context, such as the alarm
        // receiver's, ends the call quietly.
        if (context instanceof TaxiActivity) {
            ((TaxiActivity) context).performChangeTaskStatus(isPositive, reason, failed);
        } else if (context instanceof TaskDetailsActivity) {
            ((TaskDetailsActivity) context).performChangeTaskStatus(isPositive, reason, failed);
        }
    }
}
