/*
 * A base class for Retrofit callbacks: subclasses implement success and failure, and the two
 * Retrofit callbacks decide which one runs. A body whose status is ACTION_COMPLETE's, or a body
 * that is not a BaseModel, succeeds. A non-2xx response, another status, a network failure or an
 * unreadable answer all become an APIError passed to failure. The loading dialog opens in the
 * constructor and closes first thing in either callback. The activity is held weakly, so a pending
 * request does not keep a closed screen alive; messages then come out empty and no snackbar is
 * shown.
 */
package obvalin.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.utility.Utils;
import obvalin.utility.apis.BaseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a server answer into success (status 200) or failure (any other status, an HTTP error, no
 * network, an unreadable answer). Optionally shows the loading dialog while the request runs and
 * the failure's message in a snackbar.
 *
 * @param <T> the answer's type, normally CommonResponse
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final WeakReference<Activity> activity;
    private final boolean showLoading;
    private final boolean showError;

    /**
     * No loading dialog and no snackbar.
     */
    public ResponseResolver(Activity activity) {
        this(activity, false, false);
    }

    /**
     * Turns the error snackbar on whenever the loading dialog is chosen.
     */
    public ResponseResolver(Activity activity, boolean showLoading) {
        this(activity, showLoading, true);
    }

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = new WeakReference<>(activity);
        this.showLoading = showLoading;
        this.showError = showError;
        // The dialog opens when the resolver is created, not when the call is enqueued, so create
        // it right at the enqueue.
        if (showLoading && activity != null) {
            ProgressDialog.show(activity);
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        T body = response.body();
        // Retrofit leaves the body null for a non-2xx response, so the error body is read instead.
        if (body == null) {
            fail(readError(response));
        } else if (body instanceof BaseModel && ((BaseModel) body).getStatus() != Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
            // A parsed envelope with any other status fails with the server's own status, message,
            // data and app_id; for example, status 401 with message "x" becomes APIError(401,
            // "x").
            BaseModel model = (BaseModel) body;
            fail(new APIError(model.getStatus(), model.getMessage(), model.data,
                    body instanceof CommonResponse ? ((CommonResponse) body).getAppId() : null));
        } else {
            success(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoading();
        // Gson throws JsonParseException or IllegalStateException when the JSON does not fit the
        // type, and these map to PARSING_ERROR. Anything else, such as an IOException from no
        // connectivity, a timeout or a cancelled call, maps to NETWORK_ERROR.
        boolean parsing = t instanceof com.google.gson.JsonParseException
                || t instanceof IllegalStateException;
        fail(new APIError(parsing ? Codes.StatusCode.PARSING_ERROR.getStatusCode()
                : Codes.StatusCode.NETWORK_ERROR.getStatusCode(),
                message(parsing ? R.string.failed_to_parse_response : R.string.internet_connectivity_issue_text)));
    }

    private APIError readError(Response<T> response) {
        try {
            // An HTTP 500 whose error body is {"message":"x"} with no status becomes APIError(500,
            // "x"), because a missing status reads as 0. An empty body makes fromJson return null,
            // and a non-JSON body throws; both fall through to the generic message.
            CommonResponse error = new Gson().fromJson(response.errorBody().charStream(), CommonResponse.class);
            if (error != null) {
                return new APIError(error.getStatus() == 0 ? response.code() : error.getStatus(),
                        error.getMessage(), error.data, error.getAppId());
            }
        } catch (Exception ignored) {
            // not an envelope: report the HTTP status alone
        }
        return new APIError(response.code(), message(R.string.some_error_occurred));
    }

    private void fail(APIError error) {
        Activity current = activity.get();
        // The snackbar appears only while the activity is alive and not finishing, but failure is
        // called in every case.
        if (showError && current != null && !current.isFinishing()) {
            Utils.snackBar(current, error.getMessage());
        }
        failure(error);
    }

    private String message(int resId) {
        Activity current = activity.get();
        // After the activity has been collected, the failure message is empty.
        return current == null ? "" : Restring.getString(current, resId);
    }

    private void dismissLoading() {
        if (showLoading) {
            // ProgressDialog is dismissed through a static call, so this closes whichever loading
            // dialog is showing, even one opened by another request.
            ProgressDialog.dismiss();
        }
    }
}
