/*
 * Fetches the server's extras for task 5001 through the app's own REST client, passes them to
 * InvoiceWebView in an intent, and checks both the loaded invoice and the result on leaving. The
 * sign-in helper returns the server; the test stops it afterwards. The fetch must finish before
 * the screen is built, because the screen reads the extras from its intent.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.Extras;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import testsupport.Backend;

/** The invoice of a finished task, as the task screen opens it (request 533) with the server's Extras. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InvoiceWebViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInAgent.signIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersInvoiceAndReturnsOk() {
        // A plain Activity serves as the context for the REST client and the response resolver.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled inside the callback and polled by the wait below.
        AtomicReference<Extras> extras = new AtomicReference<>();
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context)).add("job_id", "5001").build();
        RestClient.getApiInterface(caller).getExtras(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(caller, false, false) {
            @Override
            protected void success(CommonResponse response) {
                extras.set(response.toResponseModel(Extras.class));
            }

            @Override
            protected void failure(APIError error) {
            }
        });
        Backend.await(() -> extras.get() != null);

        // The extras travel under their class name, which is the key the screen reads.
        Intent intent = new Intent(context, InvoiceWebView.class).putExtra(Extras.class.getName(), extras.get());
        InvoiceWebView activity = Robolectric.buildActivity(InvoiceWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewInvoice);
        // The invoice HTML is loaded as data with a base URL, and the last such load must contain
        // the task's invoice number.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Invoice #5001"));

        activity.onBackPressed();
        // Back sets RESULT_OK before finishing, which the task screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
