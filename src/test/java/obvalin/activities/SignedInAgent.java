/*
 * Signs the first seeded agent in against a local BackendServer the way the SDK's token login
 * does, and leaves stored and in-memory state as that login would. signIn starts the server,
 * points manual mode at it, runs fleetAccessTokenLogin through a ResponseResolver on a throwaway
 * AppCompatActivity, and waits for the answer. It then saves the login data, access token, fleet
 * id and fleet info, and registers the activity with AppManager. It returns the server, which the
 * caller must stop. task looks a seeded task up by job id in the server's own data.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The seed's first agent signed in against the backend stand-in, as the SDK's token login leaves it. */
final class SignedInAgent {

    /**
     * Only static helpers; no instances.
     */
    private SignedInAgent() {
    }

    static BackendServer signIn(Context context) throws Exception {
        BackendServer server = Backend.start();
        Prefs.with(context).save("obvalin_app_mode", "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.url() + "/");
        // RestClient and ResponseResolver take an Activity, so a bare AppCompatActivity is built
        // and resumed for them.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The callback sets the login here and the polling lambda below reads it.
        AtomicReference<LoginData> login = new AtomicReference<>();
        CommonParams params = new CommonParams.Builder().add("access_token", "token-asha").build();
        RestClient.getApiInterface(activity).fleetAccessTokenLogin(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
                    @Override
                    protected void success(CommonResponse response) {
                        login.set(response.toResponseModel(LoginData.class));
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });
        Backend.await(() -> login.get() != null);
        // The first fleet entry of the login is used; an empty list would throw
        // IndexOutOfBoundsException.
        FleetInfo fleetInfo = login.get().getFleetInfo().get(0);
        Dependencies.saveLoginData(context, login.get());
        // The token saved is the one the server returned in the fleet info, not the one sent with
        // the login.
        Dependencies.saveAccessToken(context, fleetInfo.getAccess_token());
        Dependencies.saveFleetId(context, fleetInfo.getFleet_id());
        Dependencies.saveFleetInfo(context, fleetInfo);
        // AppManager keeps its own in-memory copy of the fleet info next to the saved one.
        AppManager.getInstance().setFleetInfo(fleetInfo);
        // an SDK screen in front, as BaseActivity.onResume leaves it
        AppManager.getInstance().resume(activity);
        return server;
    }

    /** The stand-in's task with this job id, as the task list hands it on. */
    static Task task(BackendServer server, long jobId) {
        // A linear scan over the seeded tasks, comparing job_id as a long.
        for (JsonElement e : server.area("obvalin").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsLong() == jobId) {
                return new Gson().fromJson(e, Task.class);
            }
        }
        // Reached only when no seeded task has that id.
        return null;
    }
}
