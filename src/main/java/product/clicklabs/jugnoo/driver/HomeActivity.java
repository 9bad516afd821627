/*
 * Runs the driver's main screen and acts as the live link that pushes use to reach it. onCreate
 * restores the saved screen mode, matches it to the server's availability, wires the request lists
 * and buttons, and publishes itself in the static appInterruptHandler. GCMIntentService uses that
 * handle to refresh the lists instead of opening the lock screen. A ride request is accepted or
 * rejected through an API call that updates Data.assignedCustomerInfos, and onRideRequestsChanged
 * then redraws the list and stops the ring when nothing is pending. Scheduled-ride and car-rental
 * answers go through their services and come back as broadcasts. onDestroy clears the static
 * handles only if they still point to this instance.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;

import obvalin.sdk.CaptureUserData;
import obvalin.sdk.ObvalinAgentConfig;
import obvalin.sdk.ObvalinConfigAttributes;
import product.clicklabs.jugnoo.driver.adapters.BannerAdapter;
import product.clicklabs.jugnoo.driver.home.HomeBannerAction;
import product.clicklabs.jugnoo.driver.home.branding.BrandingAndReferralActivity;
import product.clicklabs.jugnoo.driver.home.branding.viewmodel.BrandingViewModel;
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletCardsActivity;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.retrofit.model.Tile;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode;
import product.clicklabs.jugnoo.driver.dialogs.RingtoneSelectionDialog;
import product.clicklabs.jugnoo.driver.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.driver.dialogs.MLMJULDialog;
import product.clicklabs.jugnoo.driver.dialogs.ReferDriverDialog;
import product.clicklabs.jugnoo.driver.datastructure.CancelOption;
import product.clicklabs.jugnoo.driver.home.CancelRideOptionsDialog;
import product.clicklabs.jugnoo.driver.home.HippoCallDialog;
import product.clicklabs.jugnoo.driver.adapters.SafetyInfoListAdapter;
import product.clicklabs.jugnoo.driver.home.PartnerVideoDialog;
import product.clicklabs.jugnoo.driver.home.PollDialog;
import product.clicklabs.jugnoo.driver.home.PushClickAction;
import product.clicklabs.jugnoo.driver.retrofit.model.BannerData;
import product.clicklabs.jugnoo.driver.home.adapters.NewRequestAdapter;
import product.clicklabs.jugnoo.driver.home.plans.PlansActivity;
import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.p2prental.adapter.CRPickupDeliveryRequestsAdapter;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduleRideIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.adapter.ScheduleRideRequestsAdapter;
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest;
import product.clicklabs.jugnoo.driver.retrofit.model.TourResponseModel;
import product.clicklabs.jugnoo.driver.utils.AutoStartHelper;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.SwipeCallbackRideRequest;
import product.clicklabs.jugnoo.driver.utils.Utils;
import product.clicklabs.jugnoo.driver.widgets.DriverOfflineSlider;

/**
 * The driver home: who is logged in, whether he is online, the ride requests, and the way into
 * each driver screen.
 */
public class HomeActivity extends BaseFragmentActivity implements AppInterruptHandler,
		ScheduleRideRequestsAdapter.Callback, CRPickupDeliveryRequestsAdapter.Callback {

	/** The kinds of ride a request can be; the number is the server's ride_type. */
	public enum RideType {
		NORMAL,
		RENTAL,
		OUTSTATION,
		AIRPORT;

		/**
		 * Both getters return the position in declaration order: NORMAL 0, RENTAL 1, OUTSTATION 2,
		 * AIRPORT 3. Reordering the constants therefore changes the numbers.
		 */
		public int getOrdinal() {
			return ordinal();
		}

		public int getKOrdinal() {
			return ordinal();
		}
	}

	/** The driver home while it is open, else null. */
	public static AppInterruptHandler appInterruptHandler;
	/**
	 * Holds the open home, or null once it is destroyed.
	 */
	public static Activity activity;
	/**
	 * Static, so the mode outlives the screen. A copy is also saved in prefs as its ordinal.
	 */
	public static DriverScreenMode driverScreenMode = DriverScreenMode.D_OFFLINE;
	/**
	 * Holds the latest location known to the app. It is seeded from the saved coordinates when
	 * there is no fix yet, and then overwritten by each location broadcast.
	 */
	public static Location myLocation;

	/**
	 * This prefix serves both for the class names of screens opened by name and for the answer
	 * broadcasts' actions.
	 */
	private static final String PACKAGE = "product.clicklabs.jugnoo.driver.";
	/** BannerData.type of a banner that plays a video. */
	private static final int BANNER_TYPE_VIDEO = 4;

	public TextView textViewAutosOn;
	public RecyclerView driverRideRequestsList;
	public View containerRequestBidNew;
	public DecimalFormat decimalFormat = Utils.getDecimalFormat();
	private BannerAdapter bannerAdapter;
	public SwipeCallbackRideRequest swipeCallback;
	private NewRequestAdapter requestAdapter;
	/** The guided tour's practice request while the tour runs, else null. */
	public TourResponseModel tourResponseModel;
	private ScheduleRideRequestsAdapter scheduleRideRequestsAdapter;
	private CRPickupDeliveryRequestsAdapter crPickupDeliveryRequestsAdapter;
	/** The answer services' broadcasts: the request leaves its list (unless the call failed) and the server's message shows. */
	private final BroadcastReceiver requestAnswerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payload = intent.getStringExtra("payload");
			// An action containing SCHEDULE_RIDE refers to the scheduled-ride list, and any other
			// registered action refers to the car-rental list. The entry removed is one rebuilt
			// from the payload, so equals decides which one leaves. With an "error" extra, both
			// lists stay unchanged.
			if (!intent.hasExtra("error") && intent.getAction().contains("SCHEDULE_RIDE")) {
				Data.scheduleRideRequests.remove(ScheduleRideRequest.Companion.newInstance(payload, new Gson()));
				onScheduleRideRequestsChanged();
			} else if (!intent.hasExtra("error")) {
				Data.crPickupDeliveryRequests.remove(CRPickupDeliveryRequest.Companion.newInstance(payload, new Gson()));
				onCRPickupDeliveryRequestsChanged();
			}
			// The error text is shown unless a "response" extra exists. In that case the
			// response's "message" replaces it, and a response that is not JSON shows nothing. For
			// example, error "timeout" with no response shows "timeout".
			String message = intent.getStringExtra("error");
			if (intent.hasExtra("response")) {
				try {
					message = new JSONObject(intent.getStringExtra("response")).optString("message");
				} catch (JSONException e) {
					message = null;
				}
			}
			if (!TextUtils.isEmpty(message)) {
				DialogPopup.alertPopup(HomeActivity.this, "", message);
			}
		}
	};
	private DriverOfflineSlider driverOfflineSlider;
	/** The latest fix, as FusedLocationBroadcastReceiver hands it on in the app. */
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This replaces the shared myLocation with the last location in the batch.
			myLocation = LocationResult.extractResult(intent).getLastLocation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		activity = this;
		// While this is set, pushes refresh this screen rather than opening the lock-screen list.
		appInterruptHandler = this;
		textViewAutosOn = findViewById(R.id.textViewAutosOn);
		driverRideRequestsList = findViewById(R.id.driverRideRequestsList);
		containerRequestBidNew = findViewById(R.id.containerRequestBidNew);

		int mode = Prefs.with(this).getInt("driverScreenMode", DriverScreenMode.D_OFFLINE.getOrdinal());
		// The saved number must be a valid DriverScreenMode ordinal, because it indexes values()
		// directly.
		driverScreenMode = DriverScreenMode.values()[mode];
		if (Data.userData != null) {
			// The restored mode is corrected to match the server's availability before the online
			// label and slider read it.
			saveAvailability();
			((TextView) findViewById(R.id.textViewDriverName))
					.setText(getString(R.string.home_screen_tv_welcome_format, Data.userData.userName));
		}
		textViewAutosOn.setText(checkIfDriverOnline() ? R.string.home_screen_tv_online : R.string.home_screen_tv_offline);
		driverOfflineSlider = new DriverOfflineSlider(findViewById(R.id.layoutDriverOfflineSlider)) {
			@Override
			protected void onOnlineClick() {
				goOnline();
			}
		};
		driverOfflineSlider.setVisibility(checkIfDriverOnline() ? View.GONE : View.VISIBLE);
		// metering, else the online driver's location service, runs again
		sendBroadcast(new Intent(this, MeteringServiceReceiver.class));
		// The location is seeded from saved coordinates so that readers of myLocation get a value
		// before the first fix arrives.
		if (myLocation == null) {
			myLocation = new Location(LocationManager.GPS_PROVIDER);
			myLocation.setLatitude(LocationFetcher.getSavedLatFromSP(this));
			myLocation.setLongitude(LocationFetcher.getSavedLngFromSP(this));
		}
		// This is the in-app copy of fused locations. It is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
				new IntentFilter(FusedLocationBroadcastReceiver.ACTION_LOCATION_UPDATES_INTERNAL));
		driverRideRequestsList.setLayoutManager(new LinearLayoutManager(this));
		requestAdapter = new NewRequestAdapter(this);
		driverRideRequestsList.setAdapter(requestAdapter);
		swipeCallback = new SwipeCallbackRideRequest();
		new ItemTouchHelper(swipeCallback).attachToRecyclerView(driverRideRequestsList);
		// Only unanswered requests (status 0) are shown.
		requestAdapter.setResults(Data.getAssignedCustomerInfosListForStatus(0));
		initIncomingRequests();

		// These screens open by class name under PACKAGE, as built in openOnClick.
		openOnClick(R.id.buttonShuttleRoutes, "fixedroutes.RoutesActivity", null);
		openOnClick(R.id.buttonScheduledRides, "scheduleride.activity.ScheduledRidesActivity", null);
		openOnClick(R.id.buttonOutstationRides, "outstationscheduleride.activity.OutStationScheduledRideActivity",
				new Intent().putExtra("screen_title", getString(R.string.home_screen_btn_outstation_rides)));
		findViewById(R.id.buttonTrips).setOnClickListener(v -> openLastTrip());
		findViewById(R.id.buttonPlans).setOnClickListener(v -> startActivity(PlansActivity.Companion.callingIntent(this)));
		findViewById(R.id.buttonWallet).setOnClickListener(v -> startActivity(new Intent(this, WalletCardsActivity.class)));
		findViewById(R.id.buttonEarnMore).setOnClickListener(v -> startActivity(BrandingAndReferralActivity.callingIntent(this)));
		openOnClick(R.id.buttonSuperDriver, "superdriver.SuperDriverWebviewActivity",
				new Intent().putExtra("link", Data.userData == null ? null : Data.userData.superDriverLink));
		findViewById(R.id.buttonProfile).setOnClickListener(v -> startActivity(new Intent(this, DriverProfileActivity.class)));
		findViewById(R.id.buttonRingtone).setOnClickListener(v -> RingtoneSelectionDialog.INSTANCE.show(this));
		findViewById(R.id.buttonCallCustomer).setOnClickListener(v -> {
			CustomerInfo customer = Data.getCurrentCustomerInfo();
			// Without a current ride the button does nothing.
			if (customer != null) {
				HippoCallDialog.INSTANCE.showCallDialog(this, Data.userData, customer.name, customer.phoneNo,
						customer.image, customer.userIdentifier);
			}
		});
		findViewById(R.id.buttonCancelRide).setOnClickListener(v -> {
			// The cancel reasons are filled once from resources into the shared list, which later
			// taps reuse.
			if (Data.cancelOptionsList == null) {
				Data.cancelOptionsList = new ArrayList<>();
				for (String reason : getResources().getStringArray(R.array.cancel_ride_reasons)) {
					Data.cancelOptionsList.add(new CancelOption(reason));
				}
			}
			CancelRideOptionsDialog.newInstance(Data.getCurrentEngagementId())
					.show(getSupportFragmentManager(), CancelRideOptionsDialog.class.getSimpleName());
		});
		findViewById(R.id.buttonReferDriver).setOnClickListener(v -> new ReferDriverDialog(this).show());
		// These dialogs show only on a fresh start, not when the activity is recreated after a
		// rotation.
		if (Prefs.with(this).getInt("referee_mlm_jul_enabled", 0) == 1 && savedInstanceState == null) {
			MLMJULDialog.newInstance(Prefs.with(this).getString("mlm_jul_display_image", ""),
					Prefs.with(this).getString("mlm_jul_display_text", ""))
					.show(getSupportFragmentManager(), MLMJULDialog.class.getSimpleName());
		}
		if (Data.userData != null && Data.userData.pollData != null && savedInstanceState == null) {
			PollDialog.newInstance(Data.userData.pollData).show(getSupportFragmentManager(), PollDialog.class.getSimpleName());
		}
		RecyclerView safetyList = findViewById(R.id.rvSafetyInfo);
		if (Data.userData != null && !Data.userData.safetyPoints.isEmpty()) {
			safetyList.setLayoutManager(new LinearLayoutManager(this));
			safetyList.setAdapter(new SafetyInfoListAdapter(safetyList, Data.userData.safetyPoints));
			safetyList.setVisibility(View.VISIBLE);
		}
		// A recreated activity keeps its old intent, so handling it again would answer the same
		// request twice. Intents that arrive later come through onNewIntent.
		if (savedInstanceState == null) {
			handleRequestIntent(getIntent());
		}
		// Both the task SDK and the banners need the logged-in driver's data.
		if (Data.userData != null) {
			initTaskSdk();
			// The banner response is observed for as long as this activity lives. Each delivery
			// rebuilds the carousel.
			new ViewModelProvider(this).get(BrandingViewModel.class).infoTilesAsync(this)
					.observe(this, response -> showBanners(response.getBanners()));
		}
		findViewById(R.id.buttonTutorials).setOnClickListener(v -> TutorialInfoDialog.show(this,
				new LatLng(LocationFetcher.getSavedLatFromSP(this), LocationFetcher.getSavedLngFromSP(this))));
	}

	/**
	 * The task SDK (earn-more's branding tasks) acts for this driver: his name and phone, this
	 * device, the branding template and his last location. It logs in again at its next trigger.
	 */
	private void initTaskSdk() {
		// The device's ANDROID_ID serves as the SDK's device token. Without one, the SDK is not
		// set up at all.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(deviceId)) {
			return;
		}
		// The phone number is the country code followed directly by the number, with no separator.
		ObvalinAgentConfig.initObvalinConfig(this, new ObvalinConfigAttributes.Builder()
				.setDeviceToken(deviceId)
				.setTemplate(getString(R.string.branding_task_template))
				.setCaptureUserData(new CaptureUserData(Data.userData.userName, "",
						Data.userData.countryCode + Data.userData.phoneNo, Data.userData.countryCode,
						LocationFetcher.getSavedLatFromSP(this), LocationFetcher.getSavedLngFromSP(this)))
				.build());
	}

	/** The banner carousel; a tap plays a video banner's video, else opens what the banner links to. */
	private void showBanners(ArrayList<BannerData> banners) {
		RecyclerView rvBanner = findViewById(R.id.rvBanner);
		// The old adapter's auto-scroll is stopped before a new delivery replaces it.
		if (bannerAdapter != null) {
			bannerAdapter.stopAutoScroll();
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		rvBanner.setLayoutManager(layoutManager);
		bannerAdapter = new BannerAdapter(this, banners, layoutManager, rvBanner, (deepIndex, type, videoUrl) -> {
			// A banner plays a video only if it is of the video type and has a URL. Every other
			// banner goes to its deep index.
			if (type == BANNER_TYPE_VIDEO && !TextUtils.isEmpty(videoUrl)) {
				new PartnerVideoDialog(this, false, "", videoUrl, false, "").show(index -> { });
			} else {
				HomeBannerAction.performBannerClick(this, deepIndex);
			}
		}, getResources().getDisplayMetrics().widthPixels);
		rvBanner.setAdapter(bannerAdapter);
		// An empty banner list hides the carousel.
		rvBanner.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** The lists of scheduled-ride and car-rental requests, with their countdowns, and their answers' receiver. */
	private void initIncomingRequests() {
		RecyclerView rvScheduleRideRequests = findViewById(R.id.rvScheduleRideRequests);
		rvScheduleRideRequests.setLayoutManager(new LinearLayoutManager(this));
		scheduleRideRequestsAdapter = new ScheduleRideRequestsAdapter(rvScheduleRideRequests, this);
		rvScheduleRideRequests.setAdapter(scheduleRideRequestsAdapter);
		RecyclerView rvCRPickupDeliveryRequests = findViewById(R.id.rvCRPickupDeliveryRequests);
		rvCRPickupDeliveryRequests.setLayoutManager(new LinearLayoutManager(this));
		crPickupDeliveryRequestsAdapter = new CRPickupDeliveryRequestsAdapter(rvCRPickupDeliveryRequests, this);
		rvCRPickupDeliveryRequests.setAdapter(crPickupDeliveryRequestsAdapter);
		// an empty list given to the schedule adapter stops the ring, which may be a ride request's
		if (!Data.scheduleRideRequests.isEmpty()) {
			onScheduleRideRequestsChanged();
		}
		// Unlike the schedule list, the car-rental list is refreshed even when empty.
		onCRPickupDeliveryRequestsChanged();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PACKAGE + "INTENT_ACTION_SCHEDULE_RIDE_ACCEPT_RESPONSE");
		filter.addAction(PACKAGE + "INTENT_ACTION_SCHEDULE_RIDE_CANCEL_RESPONSE");
		filter.addAction(PACKAGE + "INTENT_ACTION_CR_PICKUP_DELIVERY_ACCEPT_RESPONSE");
		filter.addAction(PACKAGE + "INTENT_ACTION_CR_PICKUP_DELIVERY_CANCEL_RESPONSE");
		// From Android 13 the receiver is registered as not exported, so broadcasts sent by other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(requestAnswerReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(requestAnswerReceiver, filter);
		}
	}

	@Override
	public void onScheduleRideRequestsChanged() {
		// Pushes also call this through appInterruptHandler. Without user data the currency is "".
		scheduleRideRequestsAdapter.setList(Data.scheduleRideRequests, Data.userData == null ? "" : Data.userData.currency);
	}

	@Override
	public void onCRPickupDeliveryRequestsChanged() {
		crPickupDeliveryRequestsAdapter.setList(Data.crPickupDeliveryRequests);
	}

	@Override
	public void onScheduleRideRequestAcceptClick(Integer position, ScheduleRideRequest request) {
		// Code 1 asks the service to accept and code 0 to cancel, matching the notification
		// actions. The request goes as Gson JSON, and the answer broadcast later returns that same
		// text as its payload.
		startService(ScheduleRideIntentHandlerService.Companion.createIntent(this, 1, new Gson().toJson(request)));
	}

	@Override
	public void onScheduleRideRequestCancelClick(Integer position, ScheduleRideRequest request) {
		startService(ScheduleRideIntentHandlerService.Companion.createIntent(this, 0, new Gson().toJson(request)));
	}

	@Override
	public void onCRPickupDeliveryRequestAcceptClick(Integer position, CRPickupDeliveryRequest request) {
		startService(CRPickupDeliveryRequestIntentHandlerService.Companion.createIntent(this, 1, new Gson().toJson(request)));
	}

	@Override
	public void onCRPickupDeliveryRequestCancelClick(Integer position, CRPickupDeliveryRequest request) {
		startService(CRPickupDeliveryRequestIntentHandlerService.Companion.createIntent(this, 0, new Gson().toJson(request)));
	}

	/** The button opens the driver screen (named under this package), with the extras given. */
	private void openOnClick(int buttonId, final String screen, final Intent extras) {
		findViewById(buttonId).setOnClickListener(v -> {
			// Each click copies the template intent so that the template itself is never changed.
			Intent intent = extras == null ? new Intent() : new Intent(extras);
			// The class name is built from the prefix. For example, "fixedroutes.RoutesActivity"
			// becomes product.clicklabs.jugnoo.driver.fixedroutes.RoutesActivity. A name with no
			// matching activity fails when startActivity is called.
			startActivity(intent.setClassName(this, PACKAGE + screen));
		});
	}

	/**
	 * The driver goes online: the server marks him available, then the home shows him online, his
	 * location service starts, and the home asks (once) to let the app run in the background. A
	 * refused or lost call puts the slider back.
	 */
	private void goOnline() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("autos_available", "1");
		new ApiCommon<FeedCommonResponse>(this).execute(params, ApiName.UPDATE_DRIVER_PROPERTY, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public void onSuccess(FeedCommonResponse response, String message, int flag) {
				// autosAvailable must be set first, because saveAvailability reads it.
				Data.userData.autosAvailable = 1;
				saveAvailability();
				Utils.startForegroundService(HomeActivity.this, DriverLocationUpdateService.class);
				textViewAutosOn.setText(R.string.home_screen_tv_online);
				driverOfflineSlider.setVisibility(View.GONE);
				AutoStartHelper.getAutoStartPermission(HomeActivity.this);
			}

			@Override
			public boolean onError(FeedCommonResponse response, String message, int flag) {
				// Both the refused path and the lost path slide the slider back to its start.
				driverOfflineSlider.setSlideInitial();
				return false;
			}

			@Override
			public boolean onFailure(RetrofitError error) {
				driverOfflineSlider.setSlideInitial();
				return false;
			}
		});
	}

	/** The saved state (screen mode, is_offline) follows the server's word: available, online (a ride's mode stays); else offline. */
	private void saveAvailability() {
		// For example: with autosAvailable 0 the mode becomes D_OFFLINE and is_offline 1. With 1
		// and D_OFFLINE the mode becomes D_INITIAL. With 1 and a ride's mode, that mode is kept.
		if (Data.userData.autosAvailable != 1) {
			driverScreenMode = DriverScreenMode.D_OFFLINE;
		} else if (driverScreenMode == DriverScreenMode.D_OFFLINE) {
			driverScreenMode = DriverScreenMode.D_INITIAL;
		}
		Prefs.with(this).save("driverScreenMode", driverScreenMode.getOrdinal());
		Prefs.with(this).save("is_offline", Data.userData.autosAvailable == 1 ? 0 : 1);
	}

	/** The driver's latest trip from the server, opened in the trip details. */
	private void openLastTrip() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		new ApiCommon<Tile>(this).execute(params, ApiName.GET_LAST_TRIP, new APICommonCallback<Tile>() {
			@Override
			public void onSuccess(Tile tile, String message, int flag) {
				// The trip's extras are passed on as JSON text.
				startActivity(new Intent(HomeActivity.this, TripDetailsActivity.class)
						.putExtra("extras", new Gson().toJson(tile.getExtras())));
			}

			@Override
			public boolean onError(Tile tile, String message, int flag) {
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs any action a push left pending, such as the open_chat flag saved for a chat
		// message.
		PushClickAction.INSTANCE.performAction(this);
		// A video pushed while the home was away (the dialog clears it once read).
		String video = Prefs.with(this).getString("youtube_video_content", "");
		if (!video.isEmpty()) {
			new PartnerVideoDialog(this, true, video, "", false, "").show(deepIndex -> { });
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent instead of the one the
		// activity started with.
		setIntent(intent);
		handleRequestIntent(intent);
	}

	/** An answer to a ride request given elsewhere (the lock-screen list): type accept or cancel; the engagement id as a String or, for a perfect ride's accept, an Int. */
	private void handleRequestIntent(Intent intent) {
		// The extra is read as Object so that both String and Int ids work. String.valueOf turns
		// both 42 and "42" into "42". A missing id becomes "null", which matches no request.
		Object engagementId = intent.getExtras() == null ? null : intent.getExtras().get("engagement_id");
		CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(engagementId));
		String type = intent.getStringExtra("type");
		if (customerInfo == null || type == null) {
			return;
		}
		if ("accept".equals(type)) {
			// An answer given elsewhere always accepts with no bid.
			acceptRideClick(customerInfo, "");
		} else if ("cancel".equals(type) || "cancelReverseBidRequest".equals(type)) {
			rejectRequestFuncCall(customerInfo);
		}
	}

	/** Accepts the request; on success it becomes the current ride. A reverse bid is placed at the bid given and waits for the customer. */
	public void acceptRideClick(final CustomerInfo customerInfo, final String bid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.engagementId));
		params.put("customer_id", String.valueOf(customerInfo.getUserId()));
		params.put("reference_id", String.valueOf(customerInfo.getReferenceId()));
		// The bid is sent only when it is non-empty.
		if (bid != null && !bid.isEmpty()) {
			params.put("bid_value", bid);
		}
		new ApiCommon<FeedCommonResponse>(this).execute(params, ApiName.ACCEPT_RIDE, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public void onSuccess(FeedCommonResponse response, String message, int flag) {
				// A reverse bid keeps status 0, so it stays in the pending list and the ring is
				// not stopped. Only a plain accept turns the request into the current ride.
				if (customerInfo.isReverseBid()) {
					// the bid now waits for the customer's choice
					customerInfo.isBidPlaced = true;
					if (bid != null && !bid.isEmpty()) {
						// The bid must be numeric text. For example, "120.5" is stored as 120.5.
						customerInfo.bidValue = Double.parseDouble(bid);
					}
				} else {
					customerInfo.status = 1;
					Data.setCurrentEngagementId(String.valueOf(customerInfo.engagementId));
				}
				onRideRequestsChanged();
			}

			@Override
			public boolean onError(FeedCommonResponse response, String message, int flag) {
				// A failed accept drops the request, for example one that another driver has
				// already taken.
				Data.assignedCustomerInfos.remove(customerInfo);
				onRideRequestsChanged();
				return false;
			}
		});
	}

	/** Turns the request down; it leaves the list. */
	public void rejectRequestFuncCall(final CustomerInfo customerInfo) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.engagementId));
		params.put("customer_id", String.valueOf(customerInfo.getUserId()));
		new ApiCommon<FeedCommonResponse>(this).execute(params, ApiName.REJECT_A_REQUEST, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public void onSuccess(FeedCommonResponse response, String message, int flag) {
				// The request leaves the list only on success. After an error it stays so that it
				// can be answered again.
				Data.assignedCustomerInfos.remove(customerInfo);
				onRideRequestsChanged();
			}

			@Override
			public boolean onError(FeedCommonResponse response, String message, int flag) {
				return false;
			}
		});
	}

	@Override
	public void onRideRequestsChanged() {
		ArrayList<CustomerInfo> requests = Data.getAssignedCustomerInfosListForStatus(0);
		// When nothing is left to answer, the ring stops and the request notification clears.
		if (requests.isEmpty()) {
			GCMIntentService.stopRing(true, this);
		}
		requestAdapter.setResults(requests);
		// The call and cancel buttons show only while there is a current ride.
		int ride = Data.getCurrentCustomerInfo() == null ? View.GONE : View.VISIBLE;
		findViewById(R.id.buttonCallCustomer).setVisibility(ride);
		findViewById(R.id.buttonCancelRide).setVisibility(ride);
	}

	/** The request list shows while there are requests to answer. */
	public void requestListVisibility(ArrayList<CustomerInfo> requests) {
		driverRideRequestsList.setVisibility(requests == null || requests.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** A reverse-bid request opens the bid panel: the request list, with its bid controls, moves into it. */
	public void addBidRequests() {
		ViewGroup panel = (ViewGroup) containerRequestBidNew;
		// The parent check makes repeated calls do nothing once the list is already inside the
		// panel.
		if (driverRideRequestsList.getParent() != panel) {
			((ViewGroup) driverRideRequestsList.getParent()).removeView(driverRideRequestsList);
			panel.addView(driverRideRequestsList);
		}
	}

	/** The pickup time of a request booked for later; none shows for a ride now. */
	public void setPickupTime(CustomerInfo customerInfo, TextView textView) {
		if (textView == null) {
			return;
		}
		// A request with no pickup_time is a ride for now, so its pickup line is hidden and left
		// empty.
		boolean scheduled = customerInfo.pickupTime != null && !customerInfo.pickupTime.isEmpty();
		textView.setVisibility(scheduled ? View.VISIBLE : View.GONE);
		textView.setText(scheduled ? getString(R.string.home_screen_tv_pickup_time_format,
				DateOperations.convertDateSmallViaFormat(DateOperations.utcToLocalWithTZFallback(customerInfo.pickupTime))) : "");
	}

	public boolean getIsTourFlag() {
		// The tour is running exactly while a practice request is held.
		return tourResponseModel != null;
	}

	/** Tells the server how the tour's practice request ended (type, its engagement, status); the tour is then over. */
	public void tourCompleteApi(String type, String engagementId, int status) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("type", type);
		params.put("engagement_id", engagementId);
		params.put("status", String.valueOf(status));
		new ApiCommon<FeedCommonResponse>(this).execute(params, ApiName.TOUR_COMPLETE, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public void onSuccess(FeedCommonResponse response, String message, int flag) {
				// Only a confirmed report ends the tour. After an error the practice request
				// stays.
				tourResponseModel = null;
				onRideRequestsChanged();
			}

			@Override
			public boolean onError(FeedCommonResponse response, String message, int flag) {
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (bannerAdapter != null) {
			bannerAdapter.stopAutoScroll();
		}
		requestAdapter.clearHandler();
		unregisterReceiver(requestAnswerReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		// A newer home instance may already have replaced these handles before this one is
		// destroyed. They are cleared only if they still point to this instance.
		if (appInterruptHandler == this) {
			appInterruptHandler = null;
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public boolean checkIfDriverOnline() {
		// Any mode other than D_OFFLINE, ride modes included, counts as online.
		return driverScreenMode != DriverScreenMode.D_OFFLINE;
	}

	@Override
	public void handleCancelRideSuccess(String engagementId, String message) {
		// The cancelled ride leaves the list and the current engagement is cleared before the list
		// is redrawn, so the call and cancel buttons hide.
		Data.assignedCustomerInfos.remove(Data.getCustomerInfo(engagementId));
		Data.setCurrentEngagementId(null);
		onRideRequestsChanged();
		DialogPopup.alertPopup(this, "", message);
	}

	@Override
	public void handleCancelRideFailure(String message) {
		DialogPopup.alertPopup(this, "", message);
	}
}
