package com.sydedex.retrofit;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydedex.R;
import com.sydedex.databinding.HippoLoadingDialogBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a server answer into success (a 2xx answer with a body) or failure (any other answer, or
 * no answer). It can show the loading dialog while the request runs and log each failure.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private static final String TAG = "ResponseResolver";

    private final Activity activity;
    private final boolean logError;
    private Dialog loading;

    public ResponseResolver(Activity activity, boolean showLoading, boolean logError) {
        this.activity = activity;
        this.logError = logError;
        if (showLoading && activity != null && !activity.isFinishing()) {
            loading = new Dialog(activity);
            loading.setContentView(HippoLoadingDialogBinding.inflate(activity.getLayoutInflater()).getRoot());
            loading.setCancelable(false);
            loading.show();
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
        } else {
            fail(new APIError(response.code(), errorMessage(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoading();
        fail(new APIError(0, activity != null
                ? activity.getString(R.string.hippo_server_unreachable) : String.valueOf(t.getMessage())));
    }

    private void fail(APIError error) {
        if (logError) {
            Log.e(TAG, error.getStatusCode() + ": " + error.getMessage());
        }
        failure(error);
    }

    /** The "message" of the answer's JSON body, else the HTTP status line. */
    private String errorMessage(Response<T> response) {
        try {
            JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            if (body.has("message")) {
                return body.get("message").getAsString();
            }
        } catch (Exception ignored) {
            // not JSON: fall back to the status line
        }
        return response.code() + " " + response.message();
    }

    private void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is already gone
            }
        }
        loading = null;
    }
}
