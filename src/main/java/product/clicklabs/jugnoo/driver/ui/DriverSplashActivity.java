package product.clicklabs.jugnoo.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.fixedroutes.FixedRouteHomeActivity;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;

/**
 * Where the app's paths meet: a driver with a saved session goes on to the driver home once the
 * server has confirmed it, any other driver to the login.
 */
public class DriverSplashActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_splash);
		if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.flSplashContainer) != null) {
			return;
		}
		final String accessToken = JSONParser.getAccessTokenPair(this).first;
		if (accessToken.isEmpty()) {
			openLogin();
			return;
		}
		new Thread(() -> {
			String status = new JSONParser().getUserStatus(DriverSplashActivity.this, accessToken);
			runOnUiThread(() -> {
				if (isFinishing() || isDestroyed()) {
					return;
				}
				if ("SUCCESS".equals(status) && Data.userData != null) {
					openHome();
				} else {
					if (!"SERVER_TIMEOUT".equals(status)) {
						JSONParser.clearSession(DriverSplashActivity.this);
					}
					openLogin();
				}
			});
		}).start();
	}

	void openLogin() {
		findViewById(R.id.tvSplashAppName).setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flSplashContainer, new LoginFragment(), LoginFragment.class.getSimpleName())
				.commitAllowingStateLoss();
	}

	void openDriverSetup() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flSplashContainer, new DriverSetupFragment(), DriverSetupFragment.class.getSimpleName())
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/** The driver home, handed whatever this screen was started with (a push's ride, for one). */
	void openHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		Intent shuttle = shuttleJourney();
		if (shuttle == null) {
			startActivity(intent);
		} else {
			startActivities(new Intent[]{intent, shuttle});
		}
		finish();
	}

	/**
	 * The shuttle journey the driver goes on to, over the home: the request accepted from its
	 * notification (the screen's extras, which BlankActivity hands on with its "action"), else the
	 * started journey the server has him on (user data routes), else none.
	 */
	private Intent shuttleJourney() {
		if (getIntent().hasExtra("action")) {
			return new Intent(this, FixedRouteHomeActivity.class).putExtras(getIntent());
		}
		if (Data.userData.routes != null && !Data.userData.routes.isEmpty()) {
			return FixedRouteHomeActivity.callingIntent(this, Data.userData.routes.get(0),
					ShuttleRideStatus.STARTED.getType(), false);
		}
		return null;
	}
}
