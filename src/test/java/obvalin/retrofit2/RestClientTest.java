/*
 * Calls RestClient's API interface against a local BackendServer, chosen by saving MANUAL mode and
 * its URL in Prefs. Each request is enqueued with the ResponseResolver from resolver, whose
 * success and failure both write into answer. The test polls until answer is set, then casts it to
 * CommonResponse or APIError depending on the outcome it expects.
 */
package obvalin.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.appdata.Dependencies;
import obvalin.model.LoginData;
import obvalin.sdk.models.Data;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The SDK's network layer against the backend stand-in, reached through the MANUAL app mode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RestClientTest {

    private BackendServer server;
    private Activity activity;
    /**
     * Holds either a CommonResponse or an APIError. A test that makes a second request must reset
     * it to null first, or the await would return at once with the old answer.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        Prefs.with(activity).save("obvalin_app_mode", "MANUAL");
        Prefs.with(activity).save("obvalin_app_manual_mode", server.url() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseResolver<CommonResponse> resolver() {
        // Built with the activity and two true flags; only success and failure are overridden.
        return new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            protected void success(CommonResponse response) {
                answer.set(response);
            }

            @Override
            protected void failure(APIError error) {
                answer.set(error);
            }
        };
    }

    @Test
    public void accessTokenLoginAnswersTheAgentsFleet() {
        // The builder is given a null store_version alongside the other values, and the login
        // still succeeds.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", "token-asha")
                .add("device_token", "device-1")
                .add("latitude", 12.97)
                .add("longitude", 77.59)
                .add("store_version", null)
                .build();
        RestClient.getApiInterface(activity).fleetAccessTokenLogin(params.getMap()).enqueue(resolver());
        Backend.await(() -> answer.get() != null);

        // The generic response is mapped to LoginData. Its first fleet entry has id "101" and is
        // called "Driver", and the popup carries no title.
        LoginData login = ((CommonResponse) answer.get()).toResponseModel(LoginData.class);
        assertEquals("101", login.getFleetInfo().get(0).getFleet_id());
        assertEquals("Driver", login.getFleetInfo().get(0).getCallFleetAs(activity));
        assertNull(login.getPopup().getTitle());
    }

    @Test
    public void unknownTokenFailsWithSessionExpiry() {
        CommonParams params = new CommonParams.Builder().add("access_token", "nobody").build();
        RestClient.getApiInterface(activity).fleetAccessTokenLogin(params.getMap()).enqueue(resolver());
        Backend.await(() -> answer.get() != null);

        // A token the backend does not know ends in failure with status 101.
        assertEquals(101, ((APIError) answer.get()).getStatusCode());
    }

    @Test
    public void phoneLookupFindsTheAgentOrRefusesWith201() {
        CommonParams known = new CommonParams.Builder()
                .add("api_key", Dependencies.getDashboardKey()).add("phone_number", "+911234567890").build();
        RestClient.getApiInterface(activity).checkFleetDetails(known.getMap()).enqueue(resolver());
        Backend.await(() -> answer.get() != null);
        // The phone lookup answers a known number with the fleet's details, including its access
        // token. An unknown number fails with code 201.
        Data data = ((CommonResponse) answer.get()).toResponseModel(Data.class);
        assertEquals("token-asha", data.getFleetDetails().getaccess_token());

        answer.set(null);
        CommonParams unknown = new CommonParams.Builder()
                .add("api_key", Dependencies.getDashboardKey()).add("phone_number", "+910000000000").build();
        RestClient.getApiInterface(activity).checkFleetDetails(unknown.getMap()).enqueue(resolver());
        Backend.await(() -> answer.get() != null);
        assertEquals(201, ((APIError) answer.get()).getStatusCode());
    }

    @Test
    public void unreachableServerFailsWithNetworkError() {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection fails
        // and the resolver reports status 411.
        Prefs.with(activity).save("obvalin_app_manual_mode", "http://127.0.0.1:1/");
        CommonParams params = new CommonParams.Builder().add("access_token", "token-asha").build();
        RestClient.getApiInterface(activity).fleetLogout(params.getMap()).enqueue(resolver());
        Backend.await(() -> answer.get() != null);

        assertEquals(411, ((APIError) answer.get()).getStatusCode());
    }
}
