package com.sydedex.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.sydedex.HippoConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the chat SDK's server client for the server that HippoConfig names. */
public class RestClient {

    private static ApiInterface apiInterface;
    private static String baseUrl;

    /** The client for HippoConfig's current server; it is built again when that server changes. */
    public static synchronized ApiInterface getApiInterface() {
        String url = HippoConfig.getInstance().getServerUrl();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (apiInterface == null || !url.equals(baseUrl)) {
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers reach their callbacks on the main thread, as the screens need
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }
}
