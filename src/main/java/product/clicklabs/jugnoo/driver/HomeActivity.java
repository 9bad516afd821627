package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode;
import product.clicklabs.jugnoo.driver.dialogs.RingtoneSelectionDialog;
import product.clicklabs.jugnoo.driver.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * The driver home: who is logged in, whether he is online, the ride requests, and the way into
 * each driver screen.
 */
public class HomeActivity extends BaseFragmentActivity implements AppInterruptHandler {

	/** The kinds of ride a request can be; the number is the server's ride_type. */
	public enum RideType {
		NORMAL,
		RENTAL,
		OUTSTATION,
		AIRPORT;

		public int getOrdinal() {
			return ordinal();
		}

		public int getKOrdinal() {
			return ordinal();
		}
	}

	/** The driver home while it is open, else null. */
	public static AppInterruptHandler appInterruptHandler;
	public static Activity activity;
	public static DriverScreenMode driverScreenMode = DriverScreenMode.D_OFFLINE;
	public static Location myLocation;

	private static final String PACKAGE = "product.clicklabs.jugnoo.driver.";

	public TextView textViewAutosOn;
	public RecyclerView driverRideRequestsList;
	public View containerRequestBidNew;
	public DecimalFormat decimalFormat = Utils.getDecimalFormat();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		activity = this;
		appInterruptHandler = this;
		textViewAutosOn = findViewById(R.id.textViewAutosOn);
		driverRideRequestsList = findViewById(R.id.driverRideRequestsList);
		containerRequestBidNew = findViewById(R.id.containerRequestBidNew);

		int mode = Prefs.with(this).getInt("driverScreenMode", DriverScreenMode.D_OFFLINE.getOrdinal());
		driverScreenMode = DriverScreenMode.values()[mode];
		if (Data.userData != null) {
			((TextView) findViewById(R.id.textViewDriverName))
					.setText(getString(R.string.home_screen_tv_welcome_format, Data.userData.userName));
		}
		textViewAutosOn.setText(checkIfDriverOnline() ? R.string.home_screen_tv_online : R.string.home_screen_tv_offline);

		openOnClick(R.id.buttonShuttleRoutes, "fixedroutes.RoutesActivity", null);
		openOnClick(R.id.buttonScheduledRides, "scheduleride.activity.ScheduledRidesActivity", null);
		openOnClick(R.id.buttonOutstationRides, "outstationscheduleride.activity.OutStationScheduledRideActivity",
				new Intent().putExtra("screen_title", getString(R.string.home_screen_btn_outstation_rides)));
		openOnClick(R.id.buttonTrips, "TripDetailsActivity", null);
		openOnClick(R.id.buttonPlans, "home.plans.PlansActivity", null);
		openOnClick(R.id.buttonWallet, "stripe.wallet.WalletCardsActivity", null);
		openOnClick(R.id.buttonEarnMore, "home.branding.BrandingAndReferralActivity", null);
		openOnClick(R.id.buttonSuperDriver, "superdriver.SuperDriverWebviewActivity",
				new Intent().putExtra("link", Data.userData == null ? null : Data.userData.superDriverLink));
		findViewById(R.id.buttonProfile).setOnClickListener(v -> startActivity(new Intent(this, DriverProfileActivity.class)));
		findViewById(R.id.buttonRingtone).setOnClickListener(v -> RingtoneSelectionDialog.INSTANCE.show(this));
		findViewById(R.id.buttonTutorials).setOnClickListener(v -> TutorialInfoDialog.show(this,
				new LatLng(LocationFetcher.getSavedLatFromSP(this), LocationFetcher.getSavedLngFromSP(this))));
	}

	/** The button opens the driver screen (named under this package), with the extras given. */
	private void openOnClick(int buttonId, final String screen, final Intent extras) {
		findViewById(buttonId).setOnClickListener(v -> {
			Intent intent = extras == null ? new Intent() : new Intent(extras);
			startActivity(intent.setClassName(this, PACKAGE + screen));
		});
	}

	@Override
	protected void onDestroy() {
		if (appInterruptHandler == this) {
			appInterruptHandler = null;
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public boolean checkIfDriverOnline() {
		return driverScreenMode != DriverScreenMode.D_OFFLINE;
	}

	@Override
	public void handleCancelRideSuccess(String engagementId, String message) {
		DialogPopup.alertPopup(this, "", message);
	}

	@Override
	public void handleCancelRideFailure(String message) {
		DialogPopup.alertPopup(this, "", message);
	}
}
