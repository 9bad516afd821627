package product.clicklabs.jugnoo.driver.retrofit;

import java.io.IOException;
import java.io.InputStream;

import retrofit.RestAdapter;
import retrofit.client.Response;

/** The Retrofit 1 clients of the driver server, made again whenever the server link changes. */
public class RestClient {

	private static ApiServices apiServices;
	private static StringApiServices stringApiServices;

	public static void setupAllClients(String serverUrl) {
		// FULL logging reads each answer's body into a TypedByteArray, which the screens that read a
		// typed answer's raw body (getRoutes, the Paytm add-money page) cast it to.
		apiServices = new RestAdapter.Builder().setEndpoint(serverUrl).setLogLevel(RestAdapter.LogLevel.FULL).build()
				.create(ApiServices.class);
		stringApiServices = new RestAdapter.Builder().setEndpoint(serverUrl).setConverter(new StringConverter())
				.setLogLevel(RestAdapter.LogLevel.FULL).build().create(StringApiServices.class);
	}

	public static ApiServices getApiServices() {
		return apiServices;
	}

	public static StringApiServices getStringRestClient() {
		return stringApiServices;
	}

	/** The answer's body as text. */
	public static String bodyOf(Response response) {
		if (response == null || response.getBody() == null) {
			return "";
		}
		try (InputStream in = response.getBody().in()) {
			return StringConverter.Companion.fromStream(in);
		} catch (IOException e) {
			return "";
		}
	}
}
