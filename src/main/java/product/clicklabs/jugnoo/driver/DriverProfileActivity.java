/*
 * Shows the driver's name, UPI id, badges and feedback from Data.userData, then asks the server
 * for the current profile and shows it again on success. fetchProfile runs on creation and again
 * whenever the UPI dialog reports an update through onUpDateUpi; its success path saves the new
 * user data as the session before redrawing. Data.userData must be set before this screen opens,
 * as every step reads it.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.driver.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.driver.adapters.FeedBackAdapter;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.home.DriverUpiDialog;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.DriverLoginResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;

/** The driver's profile: his UPI id (editable), the badges customers gave him and their reviews. */
public class DriverProfileActivity extends BaseFragmentActivity implements DriverUpiDialog.UpdateUPICallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_profile);
		((RecyclerView) findViewById(R.id.rvBadges)).setLayoutManager(
				new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		((RecyclerView) findViewById(R.id.rvFeedback)).setLayoutManager(new LinearLayoutManager(this));
		findViewById(R.id.ivBack).setOnClickListener(v -> finish());
		// The dialog gets an empty string when no UPI id is saved yet.
		findViewById(R.id.buttonEditUpi).setOnClickListener(v -> DriverUpiDialog
				.newInstance(Data.userData.driverUpi == null ? "" : Data.userData.driverUpi)
				.show(getSupportFragmentManager(), DriverUpiDialog.class.getSimpleName()));
		findViewById(R.id.buttonEditProfile).setOnClickListener(v ->
				startActivity(new Intent(this, EditDriverProfile.class)));
		// The cached profile is drawn at once, so the screen is filled while the request is under
		// way.
		showProfile();
		fetchProfile();
	}

	private void showProfile() {
		UserData userData = Data.userData;
		((TextView) findViewById(R.id.tvDriverName)).setText(userData.userName);
		((TextView) findViewById(R.id.tvUpi)).setText(userData.driverUpi);
		((RecyclerView) findViewById(R.id.rvBadges)).setAdapter(new BadgesAdapter(this, userData.badges));
		((RecyclerView) findViewById(R.id.rvFeedback)).setAdapter(new FeedBackAdapter(this, userData.feedBacks));
	}

	/** The profile as the server has it now. */
	private void fetchProfile() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// No loader is shown, since the cached profile is already on screen.
		new ApiCommon<DriverLoginResponse>(this).showLoader(false).execute(params, ApiName.DRIVER_PROFILE,
				new APICommonCallback<DriverLoginResponse>() {
					@Override
					public void onSuccess(DriverLoginResponse response, String message, int flag) {
						if (response.getUserData() != null) {
							// The token already held is passed along with the new user data;
							// showProfile then redraws from Data.userData.
							JSONParser.saveSession(DriverProfileActivity.this, Data.userData.accessToken,
									response.getUserData());
							showProfile();
						}
					}

					@Override
					public boolean onError(DriverLoginResponse response, String message, int flag) {
						return false;
					}
				});
	}

	@Override
	public void onUpDateUpi() {
		// The dialog's callback re-fetches rather than editing the view, so the UPI shown is the
		// one the server returns.
		fetchProfile();
	}

	/** Whole days from the UTC time given until now. */
	public static long dateDiffFromToday(String createdAt) {
		// Days are truncated toward zero: created 36 hours ago gives 1, 23 hours ago gives 0, and
		// a time in the future gives zero or a negative count.
		Date created = DateOperations.getUTCDateTime(createdAt, false);
		return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - created.getTime());
	}
}
