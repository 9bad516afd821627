package obvalin.retrofit2;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import obvalin.appdata.Config;

/**
 * Builds the client for the SDK's server. The base URL comes from Config.getServerUrl each time,
 * so a change of app mode takes effect on the next call.
 */
public final class RestClient {

    private static Retrofit retrofit;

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
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(ApiInterface.class);
    }
}
