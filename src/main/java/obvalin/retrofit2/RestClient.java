package obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.utility.apis.BaseModel;

/**
 * Builds the client for the SDK's server. The base URL comes from Config.getServerUrl each time,
 * so a change of app mode takes effect on the next call.
 */
public final class RestClient {

    private static Retrofit retrofit;
    private static final JsonSerializer<Object> ORG_JSON = (src, type, context) -> JsonParser.parseString(src.toString());

    private RestClient() {
    }

    public static ApiInterface getApiInterface(Context context) {
        String baseUrl = Config.getServerUrl(context);
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    // Answers are handled on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            // org.json values in a JSON body (editTask's meta_data) go as the JSON they hold
                            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON)
                            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON)
                            .create()))
                    .build();
        }
        return retrofit.create(ApiInterface.class);
    }

    /** The maps proxy (directions), served beside the SDK's endpoints. */
    public interface JungleMapsApi {
        @FormUrlEncoded
        @POST("directions")
        Call<BaseModel> getJungleMapsDirectionApi(@FieldMap HashMap<String, Object> map);
    }

    public static JungleMapsApi getJungleMapsApi() {
        if (retrofit == null) {
            getApiInterface(AppManager.getInstance().getActivity());
        }
        return retrofit.create(JungleMapsApi.class);
    }
}
