/*
 * Fetches a route between two points from the Jungle Maps directions endpoint and returns it
 * through callbacks, either as a styled polyline or as the first path object. Both public methods
 * go through apiDirections. It builds the request from the two points and the fleet's map
 * settings, adds provider credentials from getMapTypeParam and converts the BaseModel reply to
 * DirectionData.Data. Server, conversion and network failures all arrive as a message in
 * onFailure. The class is a lazily created singleton whose only state is that instance.
 */
package obvalin.utility.apis;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.metering.utils.MapUtils;
import obvalin.model.jungleworks.MapConfig;
import obvalin.retrofit2.RestClient;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class GAPIDirections {

    private static GAPIDirections gapiDirections;

    public static GAPIDirections getInstance() {
        if (gapiDirections == null)
            gapiDirections = new GAPIDirections();
        return gapiDirections;
    }

    // Map provider types: 1 = HERE, 2 = Google, 3 = Mapbox
    private static HashMap<String, Object> getMapTypeParam(MapConfig mapConfig) {
        HashMap<String, Object> param = new HashMap<>();
        if (mapConfig.getType() == 1) {
            param.put("app_id", mapConfig.getHereMap().getAppId());
            param.put("app_code", mapConfig.getHereMap().getAppCode());
        } else if (mapConfig.getType() == 2) {
            // The client ID and signature are sent when both are present; if either is missing,
            // the API key is sent instead.
            if (Utils.hasData(mapConfig.getGoogleMap().getClientId())
                    && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                param.put("client_id", mapConfig.getGoogleMap().getClientId());
                param.put("signature", mapConfig.getGoogleMap().getSignature());
            } else {
                param.put("api_key", mapConfig.getGoogleMap().getApiKey());
            }
        } else if (mapConfig.getType() == 3) {
            param.put("access_token", mapConfig.getMapBox().getAccessToken());
        }
        // For any other type the map stays empty, so the request carries options but no
        // credentials.
        return param;
    }

    private void apiDirections(final Context context, LatLng src, LatLng dest, final ApiCallBack<DirectionData.Data> callback) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo(context).getMapConfig();
        JSONArray points = new JSONArray();
        try {
            JSONObject object;
            object = new JSONObject();
            object.put("lat", String.valueOf(src.latitude));
            object.put("lng", String.valueOf(src.longitude));
            // Each point is an object with string lat and lng fields, and the array holds the
            // source first and the destination second.
            points.put(object);
            object = new JSONObject();
            object.put("lat", String.valueOf(dest.latitude));
            object.put("lng", String.valueOf(dest.longitude));
            points.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("points==", "Point array==" + points);

        HashMap<String, Object> param = new HashMap<>();
        param.put("points", points);
        param.put("driving_mode", "car");
        param.put("offering", 1);
        param.put("type", "android " + context.getString(R.string.app_name));
        // Without a map config, the request holds only points, driving_mode, offering and type.
        if (mapConfig != null) {
            try {
                param.put("options", mapConfig.getType());
                // An exception from getMapTypeParam is printed and the request is still sent;
                // options is already in the map by then.
                param.putAll(getMapTypeParam(mapConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RestClient.getJungleMapsApi().getJungleMapsDirectionApi(param).enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // Retrofit gives no body for non-2xx replies, so those are reported as
                // no_data_found.
                if (response.body() != null) {
                    try {
                        DirectionData.Data data = response.body().toResponseModel(DirectionData.Data.class);
                        callback.onDataObtained(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(response.body().getMessage());
                    }
                } else {
                    callback.onFailure(context.getString(R.string.no_data_found));
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                // When the call itself fails, an online device gets Utils.assign of the
                // throwable's message and the some_error_occurred string; an offline device gets
                // the no-internet message.
                if (NetworkUtils.isDeviceOnline(context)) {
                    callback.onFailure(Utils.assign(t.getMessage(), context.getString(R.string.some_error_occurred)));
                } else {
                    callback.onFailure(context.getString(R.string.not_connected_to_internet_text));
                }
            }
        });

    }

    public void getPolyLineOptionsFromDirection(final Context context, LatLng src, LatLng dest, final ApiCallBack<PolylineOptions> apiCallBack) {
        apiDirections(context, src, dest, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onDataObtained(DirectionData.Data data) {
                // Only the first path is used; its encoded points are decoded into a list of
                // coordinates.
                List<LatLng> latLngList = MapUtils.decodeDirectionsPolyline(data.getPaths().get(0).getPoints());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(8)
                        .color(ContextCompat.getColor(context, R.color.accent));
                // Adds each consecutive pair, so inner points appear twice: points A, B, C give
                // two passes and the vertices A, B, B, C. With fewer than two points the loop
                // never runs and the polyline has no vertices.
                for (int z = 0; z < latLngList.size() - 1; z++) {
                    LatLng src = latLngList.get(z);
                    LatLng dest = latLngList.get(z + 1);
                    polylineOptions.add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude));
                }
                apiCallBack.onDataObtained(polylineOptions);
            }

            @Override
            public void onFailure(String message) {
                apiCallBack.onFailure(message);
            }
        });
    }

    public void getPathFromDirection(final Context context, LatLng src, LatLng dest, final ApiCallBack<DirectionData.Path> apiCallBack) {
        apiDirections(context, src, dest, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onDataObtained(DirectionData.Data data) {
                // Passes the first path on unchanged; an empty paths list throws inside
                // onResponse's try and is reported as a failure.
                apiCallBack.onDataObtained(data.getPaths().get(0));
            }

            @Override
            public void onFailure(String message) {
                apiCallBack.onFailure(message);
            }
        });
    }
}
