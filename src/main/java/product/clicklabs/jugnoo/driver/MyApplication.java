package product.clicklabs.jugnoo.driver;

import android.app.Application;

import androidx.work.Configuration;
import android.content.Context;
import android.os.Bundle;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.RestClient2;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** The driver app: sets the server clients up when it starts. */
public class MyApplication extends Application implements Configuration.Provider {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initializeServerURLAndRestClient(this);
	}

	/** Points every client at the saved server link (Prefs "customServer"), else at the default one. */
	public void initializeServerURLAndRestClient(Context context) {
		String link = Prefs.with(context).getString("customServer", "").trim();
		while (link.endsWith("/")) {
			link = link.substring(0, link.length() - 1);
		}
		Data.SERVER_URL = link.isEmpty() ? Data.DEFAULT_SERVER_URL : link;
		RestClient.setupAllClients(Data.SERVER_URL);
		try {
			RestClient2.setupAllClients();
		} catch (IllegalArgumentException e) {
			Log.e("MyApplication", "Retrofit 2 clients need a server link ending in a host or '/': " + e);
		}
	}

	/** Records an analytics event (to the log; no analytics service is part of this build). */
	public void logEvent(String event, Bundle bundle) {
		Log.i("event", bundle == null ? event : event + " " + bundle);
	}

	/** WorkManager starts on its first use with this setup (the manifest has no start-up provider). */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
