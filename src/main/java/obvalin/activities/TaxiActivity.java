/*
 * Runs a taxi-style task screen. It takes the Task from the launching intent and shows its pickup,
 * destination, status and contact controls in a bottom sheet over a Google map. A three-position
 * slider moves the task to its next status. Releasing the slider goes through onSlideCompleted,
 * resolveAction, optional confirmation and reason dialogs, sendLocationAndChangeTaskStatus, an OTP
 * check in performChangeTaskStatus, and finally changeTaskStatus, whose success goes to
 * updateTask. render() redraws everything from currentTask and is reached again after most server
 * reloads. currentTask, destinationLatLng, isEditable and shouldAPiHit are shared by all of these
 * steps, and shouldAPiHit is handed back to the caller on exit.
 */
package obvalin.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.ConfirmationDialog;
import obvalin.dialog.DialogWithListAndButtons;
import obvalin.dialog.DialogWithListAndRadioButton;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.OnItemCheckedListener;
import obvalin.location.LocationUtils;
import obvalin.metering.PathUploadReceiver;
import obvalin.metering.utils.HttpRequester;
import obvalin.metering.utils.MapUtils;
import obvalin.model.AppNotification;
import obvalin.model.AppOptionalField;
import obvalin.model.CancelReason;
import obvalin.model.CustomField;
import obvalin.model.Extras;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.plugin.OnlySeekableSeekBar;
import obvalin.plugin.PausableChronometer;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.DownloadService;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.FileUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;
import obvalin.utility.apis.GAPIDirections;

/**
 * The activity is its own listener for map readiness, clicks, seek-bar movement, task
 * notifications, chronometer callbacks (updateFare) and popup-menu items, so all of those
 * callbacks arrive at the instance methods below.
 */
public final class TaxiActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TaskNotificationDialog.Listener, PausableChronometer.Listener, PopupMenu.OnMenuItemClickListener {

	/**
	 * iAddress and iSlide hold view ids that onClick compares in an if/else chain, together with
	 * ids read straight from R.
	 */
	private final int iAddress = R.id.rlAddress;
	private final int iSlide = R.id.rlSlide;
	AlertDialog alertdialog = null;
	/**
	 * Distances are shown with at most one decimal place: 2.34 prints "2.3" and 0.96 prints "1".
	 * updateDistanceFareTexts compares the printed text with "1" to decide whether to add a plural
	 * "s" to the unit.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#.#");
	private FrameLayout frameRideStarted;
	private TextView tvChangingStatus;
	private OnlySeekableSeekBar slider;
	private LinearLayout llSlider;
	private ImageView imgDestinationIcon;
	private ImageView imgPickup;
	private View vDestinationLine;
	private RelativeLayout rlCall;
	private RelativeLayout rlMessage;
	private RelativeLayout rlVideoCall;
	private GoogleMap googleMap;
	private View layoutSlider;
	private LinearLayout llBack;
	private RelativeLayout rlDestinationAddress;
	private RelativeLayout rlShimmerSlider;
	/**
	 * isEditable is true only while the task status is STARTED, meaning a ride is in progress.
	 * render sets it, and it decides which panel is shown, which point navigation targets, and
	 * whether moveMapCameraPosition does anything.
	 */
	private boolean isEditable;
	private AppManager appManager;
	private TextView tvHeader, tvAddressMinimized;
	private BottomSheetBehavior mBottomSheetBehavior;
	/**
	 * isExpanded remembers the last settled bottom-sheet state. A drag that starts from the
	 * collapsed state can then hide the minimized address bar, and a drag from the expanded state
	 * leaves it alone.
	 */
	private boolean isExpanded;
	private RelativeLayout rlAddressMinimized;
	private FloatingActionButton fabCurrentLocation;
	private FloatingActionButton fabNavigation;
	/**
	 * noZoom turns true after the first animated fit of the pickup bounds finishes. Later camera
	 * moves then jump to the target instead of animating.
	 */
	private boolean noZoom;
	private TextView tvTaskTimeAndType;
	private TextView tvTaskStatus;
	private TextView tvOrderID;
	private RelativeLayout rlOrderID;
	private TextView tvTaskAddress;
	private TextView tvDestination;
	private TextView tvName;
	private FrameLayout frameBottomSheet;
	private PausableChronometer rideTimeChronometer;
	private TextView tvDistance;
	private TextView tvDestinationAddress;
	private TextView tvTimeAndTypeMinimized;
	private TextView tvTaskStatusMinimized;
	private TextView tvNegativeSlider;
	private TextView tvPositiveSlider;
	private LinearLayout llDestinationAddress;
	private LinearLayout llEnterAddress;
	private ImageView imgGoBack;
	private Task currentTask;
	private FleetInfo fleetInfo;
	/**
	 * totalDistance is the ride distance in meters. setInRideData loads it from the task, and
	 * updateDistanceFareTexts adds one segment each time it sees a new valid location.
	 */
	private double totalDistance;
	/**
	 * distanceConversionFactor multiplies meters into the shown unit and comes from the
	 * distanceConversionFactor custom field. If that field is missing or cannot be parsed, the
	 * previous value stays, which starts at 0, so the shown distance is 0.
	 */
	private double distanceConversionFactor;
	private String distanceUnit;
	private LatLng destinationLatLng;
	/**
	 * lastLatLng is the previous valid location, where the next distance segment starts. It stays
	 * null until the first fix whose latitude and longitude are both nonzero.
	 */
	private LatLng lastLatLng;
	private OtpDialog otpDialog;
	/**
	 * minPickDistance is the largest distance, in meters, from the pickup point at which ARRIVED
	 * may be chosen. It starts at 500 and render replaces it with the minPickupDistance custom
	 * field when that field parses as a number.
	 */
	private double minPickDistance = 500.0;
	private final String TAG = TaxiActivity.class.getName();
	private JobEarningsReport jobEarningsReport;
	private AppCompatImageView ivMoreOptions;
	/**
	 * reason holds the last picked or typed reason. It is sent by apiUpdateJobStatus and passed on
	 * by the slider reason dialogs.
	 */
	private String reason = "";
	/**
	 * shouldAPiHit starts from the intent extra "should_api_hit" and turns true after any
	 * server-side change or reload. performBackAction puts it in the result so the caller knows it
	 * should refresh.
	 */
	private boolean shouldAPiHit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Activity Name", TaxiActivity.class.getName());
		setContentView(R.layout.activity_tkn_taxi);
		// init() also calls render(). That is fine before appManager and fleetInfo are set: the
		// helpers render uses fetch fleetInfo when it is null, and updateMap returns before
		// touching appManager until onMapReady has stored the map.
		init();
		appManager = getAppManager();
		fleetInfo = appManager.getFleetInfo();
		setStrings();
	}

	private void setStrings() {
		((TextView) findViewById(R.id.tvEnterDestination)).setText(Restring.getString(this, R.string.enter_destination));
		((TextView) findViewById(R.id.tvRideTime)).setText(Restring.getString(this, R.string.ride_time));
		((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));
	}

	private void init() {
		// The task is read as a parcelable keyed by the Task class name. If the extras are
		// missing, the exception closes the activity before any views are looked up or drawn.
		try {
			if (currentTask == null)
				currentTask = getIntent().getExtras().getParcelable(Task.class.getName());
			shouldAPiHit = getIntent().getBooleanExtra("should_api_hit", false);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		llBack = (LinearLayout) findViewById(R.id.llBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.google_map);
		// The map arrives later through onMapReady, so the render() call at the end of init cannot
		// draw on it yet.
		mapFragment.getMapAsync(this);
		frameBottomSheet = (FrameLayout) findViewById(R.id.frameBottomSheet);
		ImageView imgSlide = (ImageView) findViewById(R.id.imgSlide);
		// The BottomSheetBehavior belongs to the FrameLayout that contains the task-details
		// content, not to the content view itself.
		FrameLayout parentThatHasBottomSheetBehavior = (FrameLayout) findViewById(R.id.content_taxi_task_details).getParent();
		mBottomSheetBehavior = BottomSheetBehavior.from(parentThatHasBottomSheetBehavior);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
		// The sheet content is as tall as the screen minus 190dp, which is also the peek height.
		// For example, a 2000px screen at density 3 gives 2000 - 570 = 1430px.
		frameBottomSheet.getLayoutParams().height = height - Utils.dpToPx(this, 190);
		frameBottomSheet.requestLayout();

		fabNavigation = (FloatingActionButton) findViewById(R.id.fabNavigation);
		fabCurrentLocation = (FloatingActionButton) findViewById(R.id.fabCurrentLocation);
		tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
		tvTaskStatus = (TextView) findViewById(R.id.tvTaskStatus);
		rlShimmerSlider = (RelativeLayout) findViewById(R.id.rlShimmerSlider);

		rlCall = (RelativeLayout) findViewById(R.id.rlCall);
		rlMessage = (RelativeLayout) findViewById(R.id.rlMessage);
		rlVideoCall = (RelativeLayout) findViewById(R.id.rlVideoCall);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTaskAddress = (TextView) findViewById(R.id.tvAddress);
		rlDestinationAddress = (RelativeLayout) findViewById(R.id.rlDestinationAddress);
		tvDestinationAddress = (TextView) findViewById(R.id.tvDestination);
		imgPickup = (ImageView) findViewById(R.id.imgPickupIcon);
		imgDestinationIcon = (ImageView) findViewById(R.id.imgDestinationIcon);
		vDestinationLine = findViewById(R.id.vDestinationLine);
		ivMoreOptions = (AppCompatImageView) findViewById(R.id.ivMoreOptions);
		imgGoBack = (ImageView) findViewById(R.id.imgGoBack);

		mBottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 190));

		if (mBottomSheetBehavior != null) {
			mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					setUIonStateChange(newState);
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
					// The arrow rotates with the drag: an offset of 1 (expanded) gives -180
					// degrees and 0 (collapsed) gives 0.
					imgSlide.setRotationX(-slideOffset * 180);
				}
			});
		}
		// The sheet opens expanded, and the arrow is turned to match because no slide callback has
		// run yet.
		mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		imgSlide.setRotationX(180);

		rlAddressMinimized = (RelativeLayout) findViewById(R.id.rlAddressMinimized);
		tvAddressMinimized = (TextView) findViewById(R.id.tvAddressMinimized);
		tvTimeAndTypeMinimized = (TextView) findViewById(R.id.tvTimeAndTypeMinimized);
		tvTaskStatusMinimized = (TextView) findViewById(R.id.tvTaskStatusMinimized);

		layoutSlider = findViewById(R.id.layoutSlider);
		tvPositiveSlider = (TextView) findViewById(R.id.tvPositiveSlider);
		tvNegativeSlider = (TextView) findViewById(R.id.tvNegativeSlider);
		slider = (OnlySeekableSeekBar) findViewById(R.id.slider);
		slider.setOnSeekBarChangeListener(this);
		tvChangingStatus = (TextView) findViewById(R.id.tvChangingStatus);
		llSlider = (LinearLayout) findViewById(R.id.llSlider);

		frameRideStarted = (FrameLayout) findViewById(R.id.frameRideStarted);
		rideTimeChronometer = (PausableChronometer) findViewById(R.id.rideChronometer);
		rideTimeChronometer.setListener(this);
		tvDistance = (TextView) findViewById(R.id.tvDistance);

		tvDestination = (TextView) findViewById(R.id.tvDestinationAddress);

		llDestinationAddress = (LinearLayout) findViewById(R.id.llDestinationAddress);
		llEnterAddress = (LinearLayout) findViewById(R.id.llEnterAddress);

		tvOrderID = (TextView) findViewById(R.id.tv_order_id);
		rlOrderID = (RelativeLayout) findViewById(R.id.rlOrderID);

		// Every clickable control sends its clicks to onClick, which tells them apart by view id.
		Utils.setOnClickListener(this, rlCall, rlMessage, rlVideoCall, findViewById(iAddress), findViewById(iSlide), fabNavigation, fabCurrentLocation,
				llEnterAddress, llDestinationAddress, rlDestinationAddress, llBack, ivMoreOptions);
		render();
	}

	private void render() {
		// The possibly changed task is written to the local Realm store before the views are
		// filled from it.
		RealmOperations.updateTaskIfExist(this, currentTask);
		String customerName = Utils.assign(currentTask.getCustomerName());
		String taskAddress = Utils.assign(currentTask.getJobAddress());
		String orderID = Utils.assign(currentTask.getOrder_id());
		Constants.TaskType taskType = currentTask.getTaskType();

		if (!Utils.isEmpty(orderID)) {
			rlOrderID.setVisibility(View.VISIBLE);
			tvOrderID.setText(getString(R.string.order_id) + " #");
			tvOrderID.append(orderID);
		} else {
			rlOrderID.setVisibility(View.GONE);
		}
		String taskTimeAndType;
		// Only DELIVERY and PICK_UP tasks get the type text added. A time text "10:30 AM" becomes
		// "10:30 am - " followed by the task's type text.
		if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
			taskTimeAndType = currentTask.getTimeOfTask(this).toLowerCase() + " - " + currentTask.getTaskTypeText(this);
		} else {
			taskTimeAndType = currentTask.getTimeOfTask(this).toLowerCase();
		}
		tvTaskTimeAndType.setText(taskTimeAndType);
		tvTimeAndTypeMinimized.setText(taskTimeAndType);

		// Newline characters are removed so the address shows on one line in both the full and the
		// minimized views.
		tvTaskAddress.setText(taskAddress.replaceAll("\\n", ""));
		tvAddressMinimized.setText(taskAddress.replaceAll("\\n", ""));

		tvTaskStatus.setText(Restring.getString(this, currentTask.getTaskStatusDescription()));
		tvTaskStatus.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));

		tvTaskStatusMinimized.setText(Restring.getString(this, currentTask.getTaskStatusDescription()));
		tvTaskStatusMinimized.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));

		tvName.setText(customerName);
		// An empty customer name shows a placeholder here, but the header built below still uses
		// the empty name.
		if (customerName.isEmpty()) {
			tvName.setText(Restring.getString(this, R.string.no_recipient_text));
		}

		setContactDetailsVisibility();
		manageActionButtonsVisibility();
		setMoreOptionVisibility();

		// A missing field gives "", and parsing it throws, so the previous minPickDistance (at
		// first 500) is kept.
		try {
			minPickDistance = Double.parseDouble(getCustomFieldData("minPickupDistance"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvPositiveSlider.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
		tvNegativeSlider.setText(Restring.getString(this, currentTask.getNextNegativeStatus().activeResourceId));
		// The destination row appears only once the task is ARRIVED, and the pickup icon becomes a
		// dot at that point.
		rlDestinationAddress.setVisibility(currentTask.getTaskStatus() == Constants.TaskStatus.ARRIVED ? View.VISIBLE : View.GONE);
		imgPickup.setBackgroundResource(currentTask.getTaskStatus() == Constants.TaskStatus.ARRIVED ? R.drawable.dot_black : R.drawable.ic_black_pin);
		isEditable = currentTask.getTaskStatus() == Constants.TaskStatus.STARTED;
		// manageDestinationVisibility may already set destinationLatLng from custom fields, so the
		// null check further down only covers a parse failure there.
		manageDestinationVisibility();
		tvHeader.setText(Restring.getString(this, isEditable ? R.string.drop : R.string.pick)
				+ " " + customerName);

		// During a ride the task-details sheet is hidden and the ride timer and distance panel is
		// shown instead.
		frameBottomSheet.setVisibility(isEditable ? View.GONE : View.VISIBLE);
		frameRideStarted.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		// When the sheet is expanded the floating buttons are hidden, the same way
		// setUIonStateChange hides them.
		if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			fabCurrentLocation.hide();
			fabNavigation.hide();
		}

		// In-ride branch: it starts the timer and distance display, then shows the destination and
		// the navigation button if a destination point is known.
		if (isEditable) {
			setInRideData();
			Log.e("Navigation", "reach to this point :: " + destinationLatLng);
			fabNavigation.hide();
			String destinationAddress = tvDestinationAddress.getText().toString();
			// Fallback lookup: a parsed destination replaces the address text read from
			// tvDestinationAddress just above.
			if (destinationLatLng == null) {
				try {
					double lat = Double.parseDouble(getCustomFieldData("destinationLatitude"));
					double longitude = Double.parseDouble(getCustomFieldData("destinationLongitude"));
					destinationAddress = getCustomFieldData("destinationAddress");
					destinationLatLng = new LatLng(lat, longitude);
					Log.e("Navigation", "reach to this point  null :: " + destinationLatLng);
				} catch (Exception e) {
					e.printStackTrace();
					tvDestination.setText("");
				}
			}
			if (destinationLatLng != null) {
				Log.e("Navigation", "reach to this point not null :: " + destinationLatLng);

				llDestinationAddress.setVisibility(View.VISIBLE);
				llEnterAddress.setVisibility(View.GONE);
				if (!currentTask.isCompleted())
					fabNavigation.show();
				tvDestination.setText(destinationAddress);
				tvDestination.setSelected(true);
			}
			fabCurrentLocation.show();
		}
		// updateMap does nothing until the map is ready. Once it is, every render redraws markers
		// and the route.
		updateMap();
		CoordinatorLayout.LayoutParams navParams = (CoordinatorLayout.LayoutParams) fabNavigation.getLayoutParams();
		// The floating buttons sit higher during a ride because the ride panel is taller: 220dp
		// and 265dp, against 162dp and 210dp otherwise.
		navParams.setMargins(0, 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, isEditable ? 220 : 162));
		fabNavigation.setLayoutParams(navParams);
		CoordinatorLayout.LayoutParams lp1 = (CoordinatorLayout.LayoutParams) fabCurrentLocation.getLayoutParams();
		lp1.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, isEditable ? 265 : 210));
		fabCurrentLocation.setLayoutParams(lp1);
		// A completed task leaves the screen right away. The remaining view updates below still
		// run on the finishing activity.
		if (currentTask.isCompleted()) {
			performBackAction();
		}
		llBack.setVisibility(canGoBack() ? View.VISIBLE : View.GONE);
		findViewById(R.id.rlNavigation).setVisibility(!currentTask.isCompleted() ? View.VISIBLE : View.GONE);
		findViewById(iAddress).setEnabled(!currentTask.isCompleted());
	}

	/**
	 * With an empty destinationAddress field, the line and pin turn red and destinationLatLng is
	 * left unchanged. Otherwise the latitude and longitude fields are parsed into
	 * destinationLatLng. If parsing fails, the destination text is cleared but the black styling
	 * is still applied.
	 */
	private void manageDestinationVisibility() {
		tvDestinationAddress.setText(getCustomFieldData("destinationAddress"));

		if (getCustomFieldData("destinationAddress").isEmpty()) {
			vDestinationLine.setBackgroundResource(R.color.red);
			imgDestinationIcon.setBackgroundResource(R.drawable.ic_red_pin);
		} else {
			tvDestination.setText(getCustomFieldData("destinationAddress"));
			tvDestination.setSelected(true);

			try {
				double lat = Double.parseDouble(getCustomFieldData("destinationLatitude"));
				double longitude = Double.parseDouble(getCustomFieldData("destinationLongitude"));
				destinationLatLng = new LatLng(lat, longitude);
			} catch (Exception e) {
				e.printStackTrace();
				tvDestination.setText("");
			}

			vDestinationLine.setBackgroundResource(R.color.black_05);
			imgDestinationIcon.setBackgroundResource(R.drawable.ic_black_pin);
			try {
				double lat = Double.parseDouble(getCustomFieldData("destinationLatitude"));
				double longitude = Double.parseDouble(getCustomFieldData("destinationLongitude"));
				destinationLatLng = new LatLng(lat, longitude);
			} catch (Exception e) {
				e.printStackTrace();
				tvDestination.setText("");
			}
		}
	}

	/**
	 * Finds the first custom field whose label matches, ignoring case, and returns "" when there
	 * are no custom fields or no match. For destinationAddress on taxi tasks, data and fleet_data
	 * are passed to Utils.assign in the opposite order from every other case.
	 */
	private String getCustomFieldData(String label) {
		String data = "";
		if (currentTask.hasCustomFields()) {
			for (CustomField customField : currentTask.getFields().getCustom_field()) {
				if (customField.getLabel().equalsIgnoreCase(label)) {
					if (label.equalsIgnoreCase("destinationAddress")) {
						if (currentTask.isTaxiTask())
							data = Utils.assign(customField.getData(), customField.getFleet_data());
						else
							data = Utils.assign(customField.getFleet_data(), customField.getData());
					} else
						data = Utils.assign(customField.getFleet_data(), customField.getData());
					break;
				}
			}
		}
		return data;
	}

	/**
	 * Splits the elapsed ride time into hh:mm:ss. For 3,725,000 ms: hR = 1, mR = 125,000 / 60,000
	 * = 2, sR = 5,000 / 1,000 = 5, shown as "01:02:05". Values under 10 get a leading zero, and
	 * hours of 100 or more print in full.
	 */
	private void setInRideData() {
		long timeR = currentTask.getRideTimeTillArrived();
		// The chronometer is given the ride time so far, and its text is set by hand, before
		// start() is called.
		rideTimeChronometer.eclipsedTime = timeR;
		int hR = (int) (timeR / 3600000);
		int mR = (int) (timeR - hR * 3600000) / 60000;
		int sR = (int) (timeR - hR * 3600000 - mR * 60000) / 1000;
		String hhR = hR < 10 ? "0" + hR : hR + "";
		String mmR = mR < 10 ? "0" + mR : mR + "";
		String ssR = sR < 10 ? "0" + sR : sR + "";
		rideTimeChronometer.setText(hhR + ":" + mmR + ":" + ssR);

		// Each render reloads totalDistance from the task, and lastLatLng then continues adding
		// segments on top of it.
		totalDistance = currentTask.getDistance();
		distanceUnit = getCustomFieldData("distanceUnit");
		try {
			distanceConversionFactor = Double.parseDouble(getCustomFieldData("distanceConversionFactor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateDistanceFareTexts();
		rideTimeChronometer.start();
	}

	/**
	 * Called from setInRideData and from every updateFare callback, so it is synchronized. Each
	 * call also centers the camera on the last known position at zoom 13.
	 */
	synchronized private void updateDistanceFareTexts() {
		if (googleMap != null)
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
					.target(LocationUtils.getLastLatLng(this)).zoom(13).build()));

		Location currentLocation = LocationUtils.getLastGoodLocation(this);
		// A latitude or longitude of exactly 0.0 counts as no fix. No segment is added, and
		// lastLatLng keeps its previous value.
		if (Utils.compareDouble(currentLocation.getLatitude(), 0.0) != 0 &&
				Utils.compareDouble(currentLocation.getLongitude(), 0.0) != 0) {
			LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			if (lastLatLng != null) {
				totalDistance += MapUtils.distanceInMeters(lastLatLng, currentLatLng);
			}
			lastLatLng = currentLatLng;
		}

		// With factor 0.001 and unit "km": 1040 m gives 1.04, printed "1", so "1 km"; 2500 m gives
		// "2.5", so "2.5 kms". Every value other than "1", including "0", gets the "s".
		double totalDistanceInUnit = (Math.abs(totalDistance) * distanceConversionFactor);
		if (decimalFormat.format(totalDistanceInUnit).equalsIgnoreCase("1")) {
			tvDistance.setText(decimalFormat.format(totalDistanceInUnit) + " " + distanceUnit);
		} else {
			tvDistance.setText(decimalFormat.format(totalDistanceInUnit) + " " + distanceUnit + "s");
		}

	}

	/**
	 * this method is used to dynamically show/hide the call button.
	 */
	private void setContactDetailsVisibility() {
		// The call and message rows can show only for ACCEPTED, STARTED or ARRIVED tasks. If the
		// task has no phone number, the call row shows only when the task uses masking.
		if (fleetInfo == null)
			fleetInfo = getAppManager().getFleetInfo();

		boolean isVisible = currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED
				|| currentTask.getTaskStatus() == Constants.TaskStatus.STARTED
				|| currentTask.getTaskStatus() == Constants.TaskStatus.ARRIVED;

		boolean shouldCallVisible = isVisible && !currentTask.getPhoneNumber().isEmpty();
		if (isVisible && currentTask.getPhoneNumber().isEmpty()) {
			shouldCallVisible = currentTask.hasMasking();
		}

		rlCall.setVisibility(shouldCallVisible ? View.VISIBLE : View.GONE);
		// The message row shows when fugu chat is enabled and created_by is 4, or when there is an
		// unmasked number the agent can call. Both rows are enabled only when the call row is
		// visible.
		rlMessage.setVisibility((isVisible && fleetInfo != null && fleetInfo.isFuguChatEnable() && currentTask.getCreated_by() == 4) || (!currentTask.hasMasking() && shouldCallVisible) ? View.VISIBLE : View.GONE);

		rlCall.setEnabled(shouldCallVisible);
		rlMessage.setEnabled(shouldCallVisible);
	}

	/**
	 * Keeps the floating buttons, the minimized address bar and the camera in step with the sheet.
	 * Expanded centers on the pickup; collapsed fits the path and shows the buttons, with
	 * navigation only for unfinished tasks; dragging or settling hides the buttons.
	 */
	private void setUIonStateChange(int newState) {
		switch (newState) {
			case BottomSheetBehavior.STATE_EXPANDED:
				fabNavigation.hide();
				fabCurrentLocation.hide();
				moveMapCameraPosition(false);
				rlAddressMinimized.setVisibility(View.GONE);
				isExpanded = true;
				break;
			case BottomSheetBehavior.STATE_COLLAPSED:
				moveMapCameraPosition(true);
				Utils.hideSoftKeyboard(this);
				rlAddressMinimized.setVisibility(View.VISIBLE);
				if (!currentTask.isCompleted())
					fabNavigation.show();
				fabCurrentLocation.show();
				isExpanded = false;
				break;
			case BottomSheetBehavior.STATE_DRAGGING:
			case BottomSheetBehavior.STATE_SETTLING:
				fabNavigation.hide();
				fabCurrentLocation.hide();
				if (!isExpanded)
					rlAddressMinimized.setVisibility(View.GONE);
				break;
			case BottomSheetBehavior.STATE_HIDDEN:
				break;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// This is the first point where updateMap can draw; every render before it returned early.
		this.googleMap = googleMap;
		updateMap();
	}

	private void updateMap() {
		if (googleMap == null)
			return;
		// clear() removes old markers and polylines, so a redraw never stacks copies of them.
		googleMap.clear();

		// Map style 0 uses the default map with black header and icons. Any other value loads the
		// dark raw style and switches the header and icons to white.
		if (appManager.getMapStyleApp(this) == 0) {
			tvHeader.setTextColor(ContextCompat.getColor(this, R.color.black));
			ivMoreOptions.setColorFilter(ContextCompat.getColor(this, R.color.black_100), PorterDuff.Mode.MULTIPLY);
			googleMap.setMapStyle(null);
			imgGoBack.setImageResource(R.drawable.ic_go_back_black);
		} else {
			tvHeader.setTextColor(ContextCompat.getColor(this, R.color.white_100));
			googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
			imgGoBack.setImageResource(R.drawable.ic_go_back_white);
			ivMoreOptions.setColorFilter(ContextCompat.getColor(this, R.color.white_100), PorterDuff.Mode.MULTIPLY);
		}

		googleMap.getUiSettings().setCompassEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.setTrafficEnabled(AppManager.getInstance().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
		// The camera first jumps to the cached LocationUtils coordinates at zoom 13 and tilt
		// 41.25. moveMapCameraPosition and drawPath then adjust it.
		LatLng currentLocation = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(currentLocation).zoom(13).tilt(41.25f).build()));

		try {
			// checkLocationPermissions may ask the user for permission. The my-location layer is
			// turned on only when it returns true, and a SecurityException is caught anyway.
			if (checkLocationPermissions()) {
				try {
					googleMap.setMyLocationEnabled(true);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			moveMapCameraPosition(false);
			drawPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * While STARTED the route ends at the chosen destination; in any other state it ends at the
	 * pickup point. If that point is null, nothing is drawn.
	 */
	private void drawPath() {
		LatLng currentLocation = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
		LatLng destinationLocation;
		if (currentTask.getTaskStatus() == Constants.TaskStatus.STARTED) {
			destinationLocation = destinationLatLng;
		} else
			destinationLocation = currentTask.getLatLng();

		googleMap.clear();
		if (destinationLocation != null) {
			// The route is requested only when the device is online and all four coordinates are
			// nonzero. The marker and the camera fit are added even when no route is requested.
			if (NetworkUtils.isDeviceOnline(this) &&
					currentLocation.latitude != 0.0 && currentLocation.longitude != 0.0 &&
					destinationLocation.latitude != 0.0 && destinationLocation.longitude != 0.0) {
				setRouteTask(currentLocation, destinationLocation);
			}

			MarkerOptions options = new MarkerOptions()
					.position(destinationLocation).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tkn_selected));
			googleMap.addMarker(options);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(destinationLocation);
			builder.include(currentLocation);
			LatLngBounds bounds = builder.build();

			// Fits both points on screen with 70dp padding. The route callback later refits
			// through moveMapCameraPosition(true).
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 70));
			googleMap.animateCamera(cu);
		}
	}

	/**
	 * Asks AppManager about the coarse and fine location permissions with request code 1; the
	 * boolean it returns is passed straight back.
	 */
	private boolean checkLocationPermissions() {
		String[] permissionsRequired = new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		return AppManager.getInstance().askUserToGrantPermission(this, permissionsRequired,
				Restring.getString(this, R.string.please_grant_permission_location_text),
				1);
	}

	/**
	 * Does nothing during a ride, so it cannot override the ride camera set by
	 * updateDistanceFareTexts. showPath true fits the current position and the pickup; false
	 * centers on the pickup.
	 */
	private void moveMapCameraPosition(boolean showPath) {
		if (isEditable)
			return;
		if (showPath) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE));
			builder.include(currentTask.getLatLng());
			LatLngBounds bounds = builder.build();

			try {
				// The first fit animates with 100dp padding, then shifts the view 40dp vertically
				// and sets noZoom. After that the fit is applied at once, without the shift.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 100));
				if (noZoom)
					googleMap.moveCamera(cu);
				else {
					googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							CameraUpdate scrollUp = CameraUpdateFactory.scrollBy(0, Utils.dpToPx(TaxiActivity.this, 40));
							googleMap.animateCamera(scrollUp);
							noZoom = true;
						}

						@Override
						public void onCancel() {

							Log.v(TAG, "onCancel Pressed");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the first attempt throws, for example because the map has no size yet, it
				// retries with 50dp padding. The retry's finish callback shifts by 40dp but does
				// not set noZoom.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 50));
				if (noZoom)
					googleMap.moveCamera(cu);
				else {
					try {
						googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
							@Override
							public void onFinish() {
								CameraUpdate scrollUp = CameraUpdateFactory.scrollBy(0, Utils.dpToPx(TaxiActivity.this, 40));
								googleMap.animateCamera(scrollUp);
							}

							@Override
							public void onCancel() {

								Log.v(TAG, "onCancel Pressed");
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} else {
			LatLng currentLatLng = currentTask.getLatLng();
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLatLng).zoom(13).tilt(41.25f).build();
			if (noZoom) {
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				// The pickup view is shifted by half the sheet height plus 20dp. For a 1430px
				// sheet at density 3 that is 715 + 60 = 775px.
				CameraUpdate scrollUp = CameraUpdateFactory.scrollBy(0, frameBottomSheet.getHeight() / 2 + Utils.dpToPx(this, 20));
				googleMap.animateCamera(scrollUp);
			} else {
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						CameraUpdate scrollUp = CameraUpdateFactory.scrollBy(0, frameBottomSheet.getHeight() / 2 + Utils.dpToPx(TaxiActivity.this, 20));
						googleMap.animateCamera(scrollUp);

					}

					@Override
					public void onCancel() {

					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iSlide) {
			// Tapping the slide handle switches between expanded and collapsed; from any other
			// state it expands the sheet.
			mBottomSheetBehavior.setState(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
		} else if (id == iAddress || id == R.id.fabNavigation) {
			// Navigation targets the destination during a ride and the pickup point otherwise.
			Utils.openNavigationApp(this, isEditable ? destinationLatLng : currentTask.getLatLng());
		} else if (id == R.id.fabCurrentLocation) {
			moveToCurrentPosition();
		} else if (id == R.id.rlDestinationAddress || id == R.id.llDestinationAddress || id == R.id.llEnterAddress) {
			Map map = AppManager.getInstance().getFleetInfo().getMap();
			// The address picker needs a Google key. Its request code OPEN_GET_ADDRESS_ACTIVITY is
			// matched in onActivityResult.
			if (map == null || Utils.isEmpty(map.getGoogleKey())) {
				Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
				return;
			}
			// The picker gets the current destination coordinates, if any, and the current address
			// text as its starting values.
			Bundle bundle = new Bundle();
			if (destinationLatLng != null) {
				bundle.putDouble("obvalin_latitude", destinationLatLng.latitude);
				bundle.putDouble("obvalin_longitude", destinationLatLng.longitude);
			}
			bundle.putString("address", Utils.get(tvDestinationAddress));
			Transition.transitForResult(this, GetAddress.class, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle);
		} else if (id == R.id.rlCall) {
			// Masked tasks ask the server for a masked call. Other tasks open the dialer, and do
			// nothing when there is no phone number.
			if (currentTask.hasMasking()) {
				AppManager.getInstance().logFirebaseEvent("task_detail_masking_call");
				callMe();
			} else {
				if (currentTask.getPhoneNumber().isEmpty())
					return;

				Utils.openCallDialer(this, currentTask.getPhoneNumber());
				AppManager.getInstance().logFirebaseEvent("task_detail_view_call");
			}
		} else if (id == R.id.rlMessage) {
			if (fleetInfo != null && fleetInfo.isFuguChatEnable() && currentTask.getCreated_by() == 4) {
				Log.i("Open", "Fugiu");
				ArrayList<String> tags = new ArrayList<>();
				tags.add("Customer Support");
				tags.add("Obvalin");
				ArrayList<String> otherUserUniqueKeys = new ArrayList<>();
				otherUserUniqueKeys.add("cust" + currentTask.getOrder_id());
			} else {
				Log.i("Open", "Messagfe");
				// Outside the fugu-chat condition, the device messaging app opens with the task's
				// phone number.
				Utils.openMessagingApplication(this, currentTask.getPhoneNumber());
				AppManager.getInstance().logFirebaseEvent("task_defFtail_view_message");
			}
		} else if (id == R.id.llBack) {
			performBackAction();
		} else if (id == R.id.rlVideoCall) {
			if (!NetworkUtils.isDeviceOnline(this)) {
				new AlertDialog.Builder(this)
						.message(Restring.getString(this, R.string.error_no_internet_for_video_call)).build().show();

			}
		} else if (id == R.id.ivMoreOptions) {
			openTaskOptions();
		}
	}

	/**
	 * Uses the same three rules as openTaskOptions: export needs a completed task; edit and
	 * change-status need the matching permission and a task that is FAILED, CANCELED or not
	 * completed. The icon shows if any one of them holds.
	 */
	private void setMoreOptionVisibility() {
		final boolean isExportVisible = currentTask.isCompleted();
		final boolean isEditTaskVisible = AccessControl.isUpdateTask(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value ||
				currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted());
		final boolean isChangeTaskVisible = AccessControl.isChangeJobStatus(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value ||
				currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted());
		ivMoreOptions.setVisibility(isEditTaskVisible || isExportVisible || isChangeTaskVisible ? View.VISIBLE : View.GONE);
	}

	private void openTaskOptions() {
		View hiddenView = findViewById(R.id.vHiddenView);
		// The popup is anchored to a hidden view at the end edge, so it opens near the
		// more-options icon without using it as the anchor.
		PopupMenu popup = new PopupMenu(this, hiddenView, Gravity.END, 0, R.style.appPopupMenu);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.tkn_menu_task, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
		popup.getMenu().findItem(R.id.menu_related_task).setVisible(false);
		final boolean isExportVisible = currentTask.isCompleted();
		final boolean isEditTaskVisible = AccessControl.isUpdateTask(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value ||
				currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted());
		final boolean isChangeTaskVisible = AccessControl.isChangeJobStatus(this) && (currentTask.getTaskStatus().value == Constants.TaskStatus.FAILED.value ||
				currentTask.getTaskStatus().value == Constants.TaskStatus.CANCELED.value || !currentTask.isCompleted());

		// The fleet's own word for "task" replaces the task_en text in the titles. replaceAll
		// reads task_en as a regular expression.
		popup.getMenu().findItem(R.id.menu_export_task).setTitle(getString(R.string.export_task).
				replaceAll(getString(R.string.task_en), getAppManager().callTaskas(this)));

		popup.getMenu().findItem(R.id.menu_edit_task).setTitle(getString(R.string.edit_task_menu).
				replaceAll(getString(R.string.task_en), getAppManager().callTaskas(this)));

		popup.getMenu().findItem(R.id.menu_export_task).setVisible(isExportVisible);
		popup.getMenu().findItem(R.id.menu_edit_task).setVisible(isEditTaskVisible);
		popup.getMenu().findItem(R.id.menu_change_status).setVisible(isChangeTaskVisible);
		String title;
		// When related_job_type is 3 and the app language is English, the title is built from
		// go_to_related, the lowercased task word and the s_word suffix. Otherwise the task
		// supplies its own related-task text.
		if (currentTask.getRelated_job_type() == 3 && getAppManager().isEnglishLanguage(this)) {
			title = Restring.getString(this, R.string.go_to_related)
					+ " " + getAppManager().callTaskas(this).toLowerCase(new Locale(appManager.getLanguage(this))) + Restring.getString(this, R.string.s_word);
		} else {
			title = Restring.getString(this, currentTask.getRelatedTaskText());

		}
		popup.getMenu().findItem(R.id.menu_related_task).setTitle(title);
	}

	/**
	 * Centers on the cached LocationUtils coordinates at zoom 13 with the same tilt as updateMap.
	 */
	private void moveToCurrentPosition() {
		LatLng currentLocation = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(currentLocation).zoom(13).tilt(41.25f).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Requests a masked call to the customer for the current task.
	 */
	private void callMe() {
		// The alert is shown before the request is sent, and the server's answer is not used
		// either way.
		showAlert(Restring.getString(this, R.string.mask_call_message));
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", currentTask.getJob_id())
				.build();

		RestClient.getApiInterface(this).makeMaskCall(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}

	private void showAlert(String message) {
		// Any earlier alert is dismissed first, so only one of these alerts is open at a time.
		if (alertdialog != null)
			alertdialog.dismiss();
		alertdialog = new AlertDialog.Builder(this)
				.message(message)
				.button(R.string.ok_text)
				.listener(new AlertDialog.Listener() {
					@Override
					public void performPostAlertAction(int purpose, Bundle backpack) {

					}
				}).build();
		alertdialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for every progress change, including the setProgress calls in resetSliders and
		// onStopTrackingTouch, because fromUser is not checked.
		onSlide(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the thumb snaps to a stop: above 80 goes to 100, below 20 goes to 0, anything
		// else to 50. Releasing at 85 gives 100 (positive), at 15 gives 0 (negative), at 60 gives
		// 50 (reset).
		if (seekBar.getProgress() > 80)
			seekBar.setProgress(100);
		else if (seekBar.getProgress() < 20)
			seekBar.setProgress(0);
		else
			seekBar.setProgress(50);
		onSlideCompleted(seekBar.getProgress());
	}

	/**
	 * Hides the labels and fades in an overlay naming the status being moved toward. With a
	 * negative side the rest point is 50: at 75 the green overlay has alpha 0.5, at 10 the red one
	 * has alpha 0.8, and at exactly 50 nothing changes.
	 */
	private void onSlide(int progress) {
		llSlider.setVisibility(View.GONE);
		if (currentTask.isNegativeButtonEnable()) {
			if (progress > 50) {
				tvChangingStatus.setVisibility(View.VISIBLE);
				tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
				tvChangingStatus.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
				tvChangingStatus.setAlpha((progress - 50) / 100f * 2);
			} else if (progress < 50) {
				tvChangingStatus.setVisibility(View.VISIBLE);
				tvChangingStatus.setText(Restring.getString(this, currentTask.getNextNegativeStatus().activeResourceId));
				tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.FAILED.colorResourceId));
				tvChangingStatus.setAlpha(Math.abs((progress - 50) / 100f * 2));
			}
		} else {
			// With only a positive side the rest point is 5. Progress at or below 5 is pinned back
			// to 5 so the thumb cannot move left, and at 60 the alpha is 0.6.
			if (progress > 5) {
				tvChangingStatus.setVisibility(View.VISIBLE);
				tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
				tvChangingStatus.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
				tvChangingStatus.setAlpha(progress / 100f);
			} else {
				slider.setProgress(5);
			}
		}
	}

	/**
	 * this method is called when slide completed.
	 *
	 * @param progress use Slide completion progress to handle propagation of action.
	 */
	private void onSlideCompleted(int progress) {
		// Only the ends act. 0 runs the negative path when the task has a negative button and
		// otherwise resets; 100 runs the positive path; 50 resets.
		switch (progress) {
			case 0:
				if (currentTask.isNegativeButtonEnable()) {
					tvChangingStatus.setText(Restring.getString(this, R.string.changing));
					slider.setVisibility(View.GONE);
					resolveAction(false);
				} else
					resetSliders();
				break;
			case 100:
				if (currentTask.getNextPositiveStatus() == Constants.TaskStatus.ARRIVED) {
					// ARRIVED is refused when the last known location is more than minPickDistance
					// from the pickup. For example, 650 m away with the default 500 resets the
					// slider and shows an error.
					if (MapUtils.distanceInMeters(LocationUtils.getLastLatLng(this), currentTask.getLatLng()) > minPickDistance) {
						resetSliders();
						Utils.snackBar(this, Restring.getString(this, R.string.outside_pickup_radius_error), 2);
						return;
					}
					tvChangingStatus.setText(Restring.getString(this, R.string.changing));
					slider.setVisibility(View.GONE);
					resolveAction(true);
				} else {
					tvChangingStatus.setText(Restring.getString(this, R.string.changing));
					slider.setVisibility(View.GONE);
					resolveAction(true);
				}
				break;
			default:
				resetSliders();
				break;
		}
	}


	/**
	 * this method handles the basic behaviour of slide completion
	 *
	 * @param isPositive true if the slider was moved to the positive side.
	 */
	private void resolveAction(boolean isPositive) {
		// Only positive moves are checked for completeness. A "confirm" optional field that is set
		// to show adds a confirmation dialog before the status change.
		boolean isReadyToChange = true;
		if (isPositive) {
			isReadyToChange = checkTaskForCompletion();
		}
		if (isReadyToChange) {
			AppOptionalField confirmPopUp = currentTask.getAppOptionalField("confirm");
			if (confirmPopUp != null && confirmPopUp.isShow())
				askUserToChangeTaskStatus(isPositive);
			else
				performChangeTaskStatusAction(isPositive);
		}
	}

	/**
	 * this method checks whether task data is valid to mark task successful.
	 *
	 * @return if passes return true else shows a dialog listing the errors and returns false.
	 */
	private boolean checkTaskForCompletion() {
		// Only a move to SUCCESSFUL is checked. It collects incomplete fields, with the action's
		// status message appended while one is running, and validates pending Telephone, Email and
		// URL values.
		int intendedStatus = currentTask.getNextPositiveStatus().value;
		if (intendedStatus != Constants.TaskStatus.SUCCESSFUL.value)
			return true;

		boolean overall = true;
		ArrayList<String> requiredCustomFields = null;
		if (currentTask.hasCustomFields()) {
			requiredCustomFields = new ArrayList<>();
			for (CustomField customField : currentTask.getFields().getCustom_field()) {
				if (customField.isInComplete()) {
					overall = false;
					Constants.ActionEvent status = customField.getStatus();
					String message = "";
					if (status != null && status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL)
						message = " (" + status.getMessage(this) + "...)";
					requiredCustomFields.add(customField.getLabelName(this) + message);
				}

				if (customField.needsUpdate()) {
					// The value checked is the pending updated value, or, when that is empty,
					// fleet_data or data, the same source getUpdatableCustomFields sends.
					String data = Utils.assign(customField.getUpdatedValue(), "", Utils.assign(customField.getFleet_data(), customField.getData()));

					try {
						String error = null;
						switch (customField.getData_type()) {
							case "Telephone":
								// Empty values pass validation; only non-empty text that fails the
								// check is listed as an error.
								if (!data.isEmpty() && !Utils.isValidPhoneNumber(data))
									error = "Invalid phone number";
								break;
							case "Email":
								if (!data.isEmpty() && !Utils.isEmailValid(data))
									error = "Invalid email";
								break;
							case "URL":
								if (!data.isEmpty() && !Utils.isUrlValid(data))
									error = "Invalid URL";
								break;
						}
						if (error != null) {
							overall = false;
							requiredCustomFields.add(customField.getLabelName(this) + "(" + error + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// overall can only become false inside the custom-field loop, so requiredCustomFields is
		// never null here.
		if (!overall) {
			TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
			builder.message(Restring.getString(this, R.string.fields_mandatory_text));
			if (!overall)
				builder.add(Restring.getString(this, R.string.custom_fields_text), requiredCustomFields.toArray(new String[requiredCustomFields.size()]), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			// The sheet expands behind the dialog, and closing the dialog resets the slider
			// because this method returns false.
			mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			TaskMandatoryFieldsDialog taskMandatoryFieldsDialog = builder.itemBullet('*').subItemBullet('-').listener(new TaskMandatoryFieldsDialog.Listener() {
				@Override
				public void performPostAlertAction(Bundle backpack) {
					resetSliders();
				}
			}).build();
			taskMandatoryFieldsDialog.show();
		}
		return overall;
	}

	/**
	 * Confirm continues the status change with the same direction; cancel puts the slider back at
	 * its rest point.
	 */
	private void askUserToChangeTaskStatus(final boolean isPositive) {
		new ConfirmationDialog.Builder(this)
				.listener(new ConfirmationDialog.Listener() {
					@Override
					public void performPositiveAction(int purpose, Bundle backpack) {
						performChangeTaskStatusAction(isPositive);
					}

					@Override
					public void performNegativeAction(int purpose, Bundle backpack) {
						resetSliders();
					}
				}).build().show();
	}

	/**
	 * Only a negative move whose next negative status is CANCELED or FAILED asks for a reason. All
	 * other moves go straight to sending the location and the status.
	 */
	private void performChangeTaskStatusAction(boolean isPositive) {
		boolean needReason = false;
		if (!isPositive)
			needReason = checkTaskForFailure();
		if (needReason) {
			addReasonDialog();
		} else {
			sendLocationAndChangeTaskStatus(isPositive, null);
		}
	}

	/**
	 * Uses the fleet's cancel-reason list when it has entries; otherwise it asks for free text.
	 */
	private void addReasonDialog() {
		if (getFleetInfo().getCancel_reasons() != null && getFleetInfo().getCancel_reasons().length > 0) {
			addReasonForUpdatingStatusDialog(currentTask.getNextNegativeStatus().value, true);
		} else {
			final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TaxiActivity.this);
			builder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
			View viewInflated = LayoutInflater.from(TaxiActivity.this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
			final EditText input = (EditText) viewInflated.findViewById(R.id.input);
			input.setHint(Restring.getString(this, R.string.add_a_reason_text));
			builder.setView(viewInflated);
			Utils.showSoftKeyboard(this);
			builder.setPositiveButton(Restring.getString(this, R.string.submit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(Restring.getString(this, R.string.discard_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.hideSoftKeyboard(TaxiActivity.this, input);
					Bundle params = new Bundle();
					params.putString("status", Restring.getString(TaxiActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
					AppManager.getInstance().logFirebaseEvent("task_failed_reason_cancelled", params);
					dialog.cancel();
					resetSliders();
				}
			});

			// The positive button's listener is replaced after show() because getButton returns
			// null before the dialog is shown. An AlertDialog button would also close the dialog
			// on its own, and the replacement keeps it open while the text is empty.
			final androidx.appcompat.app.AlertDialog dialog = builder.create();
			dialog.show();
			// The dialog can only close through Submit or Discard. Discard logs the cancellation
			// and resets the slider.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String inputText = input.getText().toString().trim();
					if (inputText.isEmpty()) {
						input.setError(Restring.getString(TaxiActivity.this, R.string.please_add_text_to_proceed_text));
					} else {
						Utils.hideSoftKeyboard(TaxiActivity.this, input);
						Bundle params = new Bundle();
						params.putString("status", Restring.getString(TaxiActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
						AppManager.getInstance().logFirebaseEvent("task_failed_reason_submitted", params);
						sendLocationAndChangeTaskStatus(false, inputText);
						dialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * this method decides whether to upload the saved location before making a status change API call, and then hits that API.
	 *
	 * @param isPositive callback status received from caller.
	 * @param reason     status change reason.
	 */
	private void sendLocationAndChangeTaskStatus(boolean isPositive, String reason) {
		// If the last path upload was more than 5000 ms ago, saved paths are uploaded first
		// through PathUploadReceiver. For example, 8 s ago uploads first, while 3 s ago calls
		// performChangeTaskStatus at once with errorInLocationUpdate false.
		long lastTimeStamp = PathUploadReceiver.getLastLocationUpdated(this);
		if (System.currentTimeMillis() - lastTimeStamp > 5000) {
			// no recent location update, upload location data first
			showLoading(true);
			// hit_in_progress is stored as false before retrievePaths is called with the slider
			// direction and reason.
			Prefs.with(this).save("hit_in_progress", false);
			PathUploadReceiver.retrievePaths(this, isPositive, reason);
		} else {
			performChangeTaskStatus(isPositive, reason, false);
		}

	}

	/**
	 * this method manages the visibility of loading progressbar for task status change using sliders
	 *
	 * @param isLoading True to show progressbar and false to hide it.
	 */
	private void showLoading(boolean isLoading) {
		// Only false has an effect: it rebuilds the slider through manageActionButtonsVisibility,
		// which also resets it.
		if (!isLoading)
			manageActionButtonsVisibility();
	}

	/**
	 * this method checks whether the next negative status is cancel or failure, which needs a reason.
	 *
	 * @return true if a reason has to be asked for.
	 */
	private boolean checkTaskForFailure() {
		int intendedStatus = currentTask.getNextNegativeStatus().value;
		return intendedStatus == Constants.TaskStatus.CANCELED.value ||
				intendedStatus == Constants.TaskStatus.FAILED.value;
	}

	/**
	 * Opens the earnings screen with the task, fleet info and earnings report from the SUCCESSFUL
	 * response. The extras mark it as a taxi task with no next task.
	 */
	private void openEarningsActivity() {
		Bundle bundleWebData = new Bundle();
		bundleWebData.putParcelable(Task.class.getName(), currentTask);
		bundleWebData.putString("show_details", "earning");
		bundleWebData.putBoolean("change_rating", true);
		bundleWebData.putParcelable(FleetInfo.class.getName(), fleetInfo);
		bundleWebData.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
		bundleWebData.putBoolean("is_taxi_task", true);
		bundleWebData.putString("job_id", currentTask.getJob_id());
		bundleWebData.putBoolean("is_rating_and_comment_enable", currentTask.isRatingAndCommentEnable());
		bundleWebData.putFloat("customer_rating", currentTask.getCustomer_rating());
		bundleWebData.putBoolean("is_next_task_available", false);
		Transition.transit(this, TaskEarningDetailsActivity.class, bundleWebData);
	}

	/**
	 * Sends the typed OTP. On success the task gets setOtpVerified(0), the dialog hides and the
	 * same status change continues; on failure the OTP input is cleared and the dialog stays open
	 * for another try.
	 */
	private void checkOtp(String otp, final boolean isPositive, final String reason, final boolean errorInLocationUpdate) {
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", currentTask.getJob_id())
				.add("otp", otp)
				.build();

		Call<CommonResponse> call = RestClient.getApiInterface(this).verifyTaskOtp(commonParams.getMap());
		call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
			@Override
			public void success(final CommonResponse commonResponse) {
				currentTask.setOtpVerified(0);
				if (otpDialog != null)
					otpDialog.hide();
				changeTaskStatus(isPositive, reason, errorInLocationUpdate);
			}

			@Override
			public void failure(APIError error) {
				if (otpDialog != null)
					otpDialog.clearOtp();
			}
		});
	}

	/**
	 * this method does the actual task of updating the task status to server.
	 *
	 * @param isPositive True if task status has to be success else false for failure.
	 * @param reason     cause of failure.
	 */
	public void performChangeTaskStatus(final boolean isPositive, final String reason, final boolean errorInLocationUpdate) {
		// The OTP dialog appears only when the intended status equals the fleet's
		// verify_otp_before_job_status, customer OTP is enabled and this task has not been
		// verified. For example, if that status is SUCCESSFUL, sliding to SUCCESSFUL asks for the
		// OTP first.
		int intendedStatus = isPositive ? currentTask.getNextPositiveStatus().value : currentTask.getNextNegativeStatus().value;
		if (intendedStatus == fleetInfo.getVerify_otp_before_job_status()) {
			if (getFleetInfo() != null && getFleetInfo().isCustomerOtpEnabled() && currentTask.isOtpNotVerified()) {
				// The dialog work runs on the UI thread. When offline it resets the slider instead
				// of showing the OTP dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!NetworkUtils.isDeviceOnline(TaxiActivity.this)) {
							Utils.snackBar(TaxiActivity.this, Restring.getString(TaxiActivity.this, R.string.not_connected_to_internet_text));
							showLoading(false);
							resetSliders();
							return;
						}
							otpDialog = new OtpDialog.Builder(TaxiActivity.this)
									.listener(new OtpDialog.Listener() {
										@Override
										public void performPositiveAction(int purpose, Bundle backpack) {
											checkOtp(backpack.getString("message"), isPositive, reason, errorInLocationUpdate);
										}

										@Override
										public void performNegativeAction(int purpose, Bundle backpack) {
											showLoading(false);
											resetSliders();
										}
									}).build();
							otpDialog.show();
					}
				});
			} else
				changeTaskStatus(isPositive, reason, errorInLocationUpdate);
		} else {
			changeTaskStatus(isPositive, reason, errorInLocationUpdate);
		}
	}

	private FleetInfo getFleetInfo() {
		if (fleetInfo == null)
			fleetInfo = AppManager.getInstance().getFleetInfo();
		return fleetInfo;
	}

	/**
	 * errorInLocationUpdate true asks the user first: Proceed sends the status without the
	 * location, and Retry starts the location upload again. The default path posts the status with
	 * the current coordinates.
	 */
	private void changeTaskStatus(final boolean isPositive, String reason, boolean errorInLocationUpdate) {
		shouldAPiHit = true;
		if (!errorInLocationUpdate) {
			final int intendedStatus = isPositive ? currentTask.getNextPositiveStatus().value : currentTask.getNextNegativeStatus().value;
			// A value of -1 means there is no next status, so the slider is hidden.
			if (intendedStatus == -1) {
				showLoading(false);
				resetSliders();
				Utils.setVisibility(View.GONE, layoutSlider);
			}

			CommonParams commonParams = new CommonParams.Builder()
					.add("access_token", Dependencies.getAccessToken(this))
					.add("job_status", intendedStatus)
					.add("job_id", currentTask.getJob_id())
					.add("reason", reason)
					.add("custom_fields", getUpdatableCustomFields(intendedStatus))
					.add("lat", LocationUtils.getLATITUDE(this))
					.add("version", "v2")
					.add("lng", LocationUtils.getLONGITUDE(this))
					.build();


			RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this) {
				@Override
				public void success(CommonResponse commonResponse) {
					// A deleted task only shows the server message; the local task is not changed.
					if(Codes.StatusCode.get(commonResponse.getStatus())==Codes.StatusCode.TASK_DELETED) {
						Utils.snackBar(TaxiActivity.this, commonResponse.getMessage(), 0);
						return;
					}
					// The earnings report is read before updateTask, because updateTask uses it to
					// decide whether to open the earnings screen.
					if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
						jobEarningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
					}
					updateTask(intendedStatus);
					RealmOperations.updateTaskIfExist(TaxiActivity.this, currentTask);
				}

				@Override
				public void failure(APIError error) {
					// On failure the slider resets and the unchanged task is rendered again.
					Utils.snackBar(TaxiActivity.this, error.getMessage(), 0);
					resetSliders();
					render();
				}
			});
		} else {
			String callTasks = Restring.getString(this, R.string.task_without_location)
					.replace(getString(R.string.task_en), getAppManager().callTaskas(this));

			String message = callTasks;
			OptionsDialog optionsDialog = new OptionsDialog.Builder(this)
					.message(message).positiveButton(Restring.getString(this, R.string.proceed))
					.negativeButton(Restring.getString(this, R.string.retry_text))
					.listener(new OptionsDialog.Listener() {
						@Override
						public void performPositiveAction(int purpose, Bundle backpack) {
							changeTaskStatus(isPositive, reason, false);
						}

						@Override
						public void performNegativeAction(int purpose, Bundle backpack) {
							sendLocationAndChangeTaskStatus(isPositive, reason);
						}
					}).build();
			optionsDialog.show();
			Bundle params = new Bundle();
			params.putString("api", "update_fleet_location");
			AppManager.getInstance().logFirebaseEvent("api_failure", params);
		}
	}

	/**
	 * Builds [{"custom_field_label": ..., "data": ...}] entries for fields that need an update,
	 * and returns null for statuses other than SUCCESSFUL or when no entries were built. Each sent
	 * value is also written into the field's fleet_data, so the local copy matches what was sent.
	 */
	private JSONArray getUpdatableCustomFields(int intendedStatus) {
		Log.e(TAG, "getUpdatableCustomFields");

		if (intendedStatus != Constants.TaskStatus.SUCCESSFUL.value)
			return null;

		JSONArray customFieldArray = new JSONArray();
		if (currentTask.hasCustomFields()) {
			for (CustomField customField : currentTask.getFields().getCustom_field()) {
				if (customField.needsUpdate()) {
					try {
						String label = customField.getLabel();
						String data = Utils.assign(customField.getUpdatedValue(), "", Utils.assign(customField.getFleet_data(), customField.getData()));

						JSONObject customFieldObject = new JSONObject();
						customFieldObject.put("custom_field_label", label);
						customFieldObject.put("data", data);
						customField.setFleet_data(data);
						customFieldArray.put(customFieldObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.e(TAG, "getUpdatableCustomFields: Pending Custom Fields: " + customFieldArray);
		return customFieldArray.length() != 0 ? customFieldArray : null;
	}

	/**
	 * Sets the new status locally and adds a state_changed history entry with the current time
	 * converted to UTC. The next screen is then picked in this order: earnings, invoice, leave
	 * when completed without delivery, otherwise render again.
	 */
	private void updateTask(int intendedStatus) {
		currentTask.setJob_status("" + intendedStatus);
		TaskHistory historyItem = new TaskHistory();
		historyItem.setType("state_changed");
		historyItem.setDescription(Restring.getString(this, currentTask.getTaskStatusDescription()) + " " + Restring.getString(this, R.string.at_text));
		String localDate = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		historyItem.setCreation_datetime(DateUtils.getInstance().convertToUTC(localDate));
		currentTask.getTask_history().add(historyItem);

		boolean isInvoiceAvailable = currentTask.isSuccessful() && currentTask.hasInvoice(this);
		if (currentTask.isCompleted() && jobEarningsReport != null &&
				(jobEarningsReport.hasFormulaFields() || jobEarningsReport.hasCustomerFormulaFields() || currentTask.isRatingAndCommentEnable())) {
			// The driver total is replaced with the report's total fields only when the task
			// already has a total.
			if (currentTask.getDriverJobTotal() != null) {
				currentTask.setDriver_job_total(jobEarningsReport.getTotal_fields());
			}
			openEarningsActivity();
		} else if (isInvoiceAvailable) {
			showInvoice();
		} else if (currentTask.isCompleted() && !currentTask.hasDelivery()) {
			performBackAction();
		} else {
			render();
		}
	}

	/**
	 * Fetches the task extras. If they contain invoice HTML it opens the invoice view; otherwise
	 * it clears the invoice and leaves or renders, depending on hasDelivery. A failed request
	 * leaves the screen.
	 */
	private void showInvoice() {
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", currentTask.getJob_id())
				.build();

		RestClient.getApiInterface(this).getExtras(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				Extras extras = commonResponse.toResponseModel(Extras.class);
				if (extras.getInvoice_html() != null) {
					currentTask.getFields().setExtras(extras);
					Bundle bundleWebData = new Bundle();
					bundleWebData.putParcelable(Extras.class.getName(), currentTask.getFields().getExtras());
					Transition.transit(TaxiActivity.this, InvoiceWebView.class, bundleWebData);
				} else {
					currentTask.getFields().getExtras().setInvoice("");
					if (!currentTask.hasDelivery()) {
						performBackAction();
					} else {
						currentTask.getFields().getExtras().setInvoice("");
						if (!currentTask.hasDelivery())
							performBackAction();
						else
							render();
					}
				}
			}

			@Override
			public void failure(APIError error) {
				performBackAction();
			}
		});
	}

	/**
	 * this method sends the user back to the task list screen.
	 */
	private void performBackAction() {
		// RESULT_OK with fleet info and should_api_hit is set only when shouldAPiHit is true. A
		// screen launched from a notification goes to HomeActivity instead of just exiting.
		Utils.hideSoftKeyboard(this);
		Utils.hideSoftKeyboard(this);
		Bundle extras = new Bundle();
		extras.putParcelable(FleetInfo.class.getName(), Dependencies.getFleetInfo(this));
		extras.putBoolean("should_api_hit", shouldAPiHit);
		Bundle intentBundle = getIntent().getExtras();
		if (shouldAPiHit) {
			Intent data = new Intent();
			data.putExtras(extras);
			setResult(Activity.RESULT_OK, data);
		}
		if (intentBundle != null && intentBundle.getBoolean("is_from_notification")) {
			Transition.transit(this, HomeActivity.class, true, extras);
		} else {
			Transition.exit(this);
		}
	}

	/**
	 * Always returns RESULT_OK, marks the status as changed, and passes the server message under
	 * both delete_message and job_status_changed.
	 */
	private void performBackAction(String message) {
		Bundle extras = new Bundle();
		extras.putBoolean("is_task_status_changed", true);
		extras.putString("delete_message", message);
		extras.putBoolean("should_api_hit", shouldAPiHit);
		extras.putString("job_status_changed", message);
		Intent data = new Intent();
		data.putExtras(extras);
		setResult(Activity.RESULT_OK, data);
		Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null && intentBundle.getBoolean("is_from_notification")) {
			Transition.transit(this, HomeActivity.class, true, extras);
		} else {
			Transition.exit(this);
		}

	}

	/**
	 * The setProgress call inside manageNegativeButtonsVisibility runs onSlide, which hides the
	 * labels and shows the overlay. The delayed runnable undoes both 50 ms later.
	 */
	private void resetSliders() {
		if (slider == null)
			return;
		manageNegativeButtonsVisibility(tvNegativeSlider);
		slider.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tvChangingStatus.setVisibility(View.INVISIBLE);
				Utils.setVisibility(View.VISIBLE, llSlider);
			}
		}, 50);
	}

	/**
	 * this method decides whether negative button should be visible or not.
	 *
	 * @param negativeActionView handles the behaviour of visibility.
	 */
	private void manageNegativeButtonsVisibility(View negativeActionView) {
		// ASSIGNED tasks show the negative side when the accept optional field is 1, or when the
		// next status is ARRIVED and cancel is not hidden. Editable tasks follow the hide-failed
		// option, completed tasks hide it, and all others follow the hide-cancel option.
		if (currentTask.getTaskStatus() == Constants.TaskStatus.ASSIGNED) {
			boolean isVisible = currentTask.getAcceptOptionalFieldValue() == 1 ||
					(currentTask.getNextPositiveStatus() == Constants.TaskStatus.ARRIVED && !currentTask.isHideCancelOption());
			negativeActionView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			// With a negative side the slider rests at 50 with a two-sided thumb and the positive
			// label right-aligned with 40dp padding. Without one it rests at 5, with a one-sided
			// thumb, a centered label and 33dp shimmer padding.
			slider.setProgress(isVisible ? 50 : 5);
			slider.setThumb(ContextCompat.getDrawable(this, isVisible ? R.mipmap.tkn_start_ride : R.drawable.ic_only_positive_thumb));
			tvPositiveSlider.setPadding(0, 0, isVisible ? Utils.dpToPx(this, 40) : 0, 0);
			tvPositiveSlider.setGravity(isVisible ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
			rlShimmerSlider.setPadding(Utils.dpToPx(this, isVisible ? 0 : 33), 0, 0, 0);
		} else if (currentTask.isEditable()) {
			negativeActionView.setVisibility(!currentTask.isHideFailedOption() ? View.VISIBLE : View.GONE);
			slider.setProgress(!currentTask.isHideFailedOption() ? 50 : 5);
			slider.setThumb(ContextCompat.getDrawable(this, currentTask.isHideFailedOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
			tvPositiveSlider.setPadding(0, 0, currentTask.isHideFailedOption() ? 0 : Utils.dpToPx(this, 40), 0);
			tvPositiveSlider.setGravity(!currentTask.isHideFailedOption() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
			rlShimmerSlider.setPadding(Utils.dpToPx(this, !currentTask.isHideFailedOption() ? 0 : 33), 0, 0, 0);
		} else if (currentTask.isCompleted()) {
			negativeActionView.setVisibility(View.GONE);
		} else {
			rlShimmerSlider.setPadding(Utils.dpToPx(this, !currentTask.isHideCancelOption() ? 0 : 33), 0, 0, 0);
			negativeActionView.setVisibility(!currentTask.isHideCancelOption() ? View.VISIBLE : View.GONE);
			slider.setProgress(!currentTask.isHideCancelOption() ? 50 : 5);
			slider.setThumb(ContextCompat.getDrawable(this, currentTask.isHideCancelOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
			tvPositiveSlider.setPadding(0, 0, currentTask.isHideCancelOption() ? 0 : Utils.dpToPx(this, 40), 0);
			tvPositiveSlider.setGravity(!currentTask.isHideCancelOption() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
		}
	}

	/**
	 * this method manages action button visibillity.
	 */
	private void manageActionButtonsVisibility() {
		// A next positive status of -1 means there is nothing to move to, so the whole slider is
		// hidden.
		if (currentTask.getNextPositiveStatus().value == -1) {
			Utils.setVisibility(View.GONE, layoutSlider);
		} else {
			layoutSlider.setVisibility(View.VISIBLE);
			resetSliders();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is blocked while the task is STARTED or ARRIVED; a snackbar asks the agent to
		// finish the ride first.
		if (canGoBack())
			performBackAction();
		else
			Utils.snackBar(this, Restring.getString(this, R.string.complete_ride_first), findViewById(R.id.rlParent), 2);
	}

	@Override
	public void updateFare() {
		// The PausableChronometer listener calls this, so distance and camera refresh while the
		// ride timer runs.
		updateDistanceFareTexts();
	}

	private boolean canGoBack() {
		boolean isInProgress = currentTask.getTaskStatus() == Constants.TaskStatus.STARTED || currentTask.getTaskStatus() == Constants.TaskStatus.ARRIVED;
		return !isInProgress;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.hideSoftKeyboard(this);
		// Only RESULT_OK results are handled; others are dropped without reaching super. The codes
		// are OPEN_GET_ADDRESS_ACTIVITY for the address picker, OPEN_EDIT_TASK_ACTIVITY for edit
		// task, and OPEN_INVOICE_ACTIVITY to re-render.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case Codes.Request.OPEN_GET_ADDRESS_ACTIVITY:
					// The picker returns selected_latlng and selected_address, which become the
					// new destination.
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						LatLng latLng = bundle.getParcelable("selected_latlng");
						updateDestination(latLng, bundle.getString("selected_address"));
					}
					break;
				case Codes.Request.OPEN_EDIT_TASK_ACTIVITY:
					getUpdatedTaskData();
					break;
				case Codes.Request.OPEN_INVOICE_ACTIVITY:
					render();
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Reloads the task after editing and renders whether or not the list was empty. A failure
	 * keeps the current view.
	 */
	private void getUpdatedTaskData() {
		shouldAPiHit = true;
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", currentTask.getJob_id())
				.build();
		RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				Task[] taskList = commonResponse.toResponseModel(Task[].class);
				if (taskList != null && taskList.length > 0) {
					currentTask = taskList[0];
					RealmOperations.updateTaskIfExist(TaxiActivity.this, currentTask);
				}
				render();
			}

			@Override
			public void failure(APIError error) {

			}
		});
	}

	/**
	 * Updates both destination texts and the stored point, then starts the server upload chain.
	 * The route is redrawn only during a ride.
	 */
	private void updateDestination(LatLng latLng, String address) {
		tvDestination.setText(address);
		tvDestinationAddress.setText(address);
		tvDestination.setSelected(true);

		destinationLatLng = latLng;
		llEnterAddress.setVisibility(View.GONE);
		llDestinationAddress.setVisibility(View.VISIBLE);
		updateFleetData("destinationAddress", address, 0);
		vDestinationLine.setBackgroundResource(R.color.black_05);
		imgDestinationIcon.setBackgroundResource(R.drawable.ic_black_pin);
		if (isEditable && !currentTask.isCompleted())
			fabNavigation.show();
		if (isEditable)
			drawPath();
	}

	/**
	 * index marks the step in the chain: after step 0 (address) the latitude is sent, after step 1
	 * the longitude, and step 2 ends it. A failure stops the chain, and each step reads
	 * destinationLatLng when its response arrives.
	 */
	private void updateFleetData(String label, String data, final int index) {
		MultipartParams params = new MultipartParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("custom_field_label", label)
				.add("data", data)
				.add("job_id", currentTask.getJob_id())
				.add("lat", LocationUtils.getLATITUDE(this))
				.add("lng", LocationUtils.getLONGITUDE(this))
				.build();
		RestClient.getApiInterface(this).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				if (index == 0) {
					updateFleetData("destinationLatitude", destinationLatLng.latitude + "", 1);
				} else if (index == 1) {
					updateFleetData("destinationLongitude", destinationLatLng.longitude + "", 2);
				}
				RealmOperations.updateTaskIfExist(TaxiActivity.this, currentTask);
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}

	@Override
	public void onTaskStatusChanged(int purpose, Bundle backpack) {
		// Only a notification for this task's job id, compared as an int, reloads the task; any
		// other notification is ignored.
		if (backpack == null)
			return;
		AppNotification appNotification = backpack.getParcelable(AppNotification.class.getName());
		if (appNotification != null && (appNotification.getJob_id() == Utils.toInt(currentTask.getJob_id()))) {
			getTaskFromServer(currentTask.getJob_id());
		}
	}

	private void getTaskFromServer(String jobId) {
		// shouldAPiHit is set so that leaving the screen, including after a failed reload, tells
		// the caller to refresh.
		shouldAPiHit = true;
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", jobId)
				.build();
		RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
			@Override
			public void success(CommonResponse commonResponse) {
				Task[] taskList = commonResponse.toResponseModel(Task[].class);
				// An empty or null list keeps the current view; a failure leaves the screen.
				if (taskList != null && taskList.length > 0) {
					currentTask = taskList[0];
					RealmOperations.updateTaskIfExist(TaxiActivity.this, currentTask);
					render();
				}
			}

			@Override
			public void failure(APIError error) {
				performBackAction();
			}
		});
	}

	/**
	 * Asks GAPIDirections for the route. On success it adds the polyline and refits the camera
	 * around the current position and the pickup. On failure it logs an event when online and
	 * shows the error text when offline.
	 */
	private void setRouteTask(LatLng source, LatLng destination) {
		GAPIDirections.getInstance().getPolyLineOptionsFromDirection(this, source, destination, new ApiCallBack<PolylineOptions>() {
			@Override
			public void onDataObtained(PolylineOptions polylineOptions) {
				googleMap.addPolyline(polylineOptions);
				moveMapCameraPosition(true);
			}

			@Override
			public void onFailure(String result) {
				if (NetworkUtils.isDeviceOnline(TaxiActivity.this))
					AppManager.getInstance().logFirebaseEvent(TaxiActivity.this, "api_fail_junglemaps_directions");
				else
					Utils.snackBar(TaxiActivity.this, result);
			}
		});
	}

	/**
	 * Reads routes[0].overview_polyline.points and decodes them into a polyline of width 8 in the
	 * accent color. Any JSON error means no line is drawn.
	 */
	private synchronized void getPath(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			jsonObject.getString("status");

			JSONArray array = jsonObject.getJSONArray("routes");
			JSONObject routes = array.getJSONObject(0);

			JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
			String encodedString = overviewPolylines.getString("points");

			List<LatLng> list = MapUtils.decodeDirectionsPolyline(encodedString);
			PolylineOptions polylineOptions = new PolylineOptions().width(8).color(ContextCompat.getColor(this, R.color.accent));

			// Consecutive pairs are added, so inner points appear twice: A, B, C becomes A, B, B,
			// C.
			for (int z = 0; z < list.size() - 1; z++) {
				LatLng src = list.get(z);
				LatLng dest = list.get(z + 1);
				polylineOptions.add(
						new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude));
			}
			googleMap.addPolyline(polylineOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Fetches url on a background thread and passes any non-null response to getPath on the UI
	 * thread.
	 */
	@SuppressWarnings("Unused")
	private class GetRouteTask extends AsyncTask<Void, Void, String> {
		LatLng destination;
		LatLng source;
		String url;

		GetRouteTask(LatLng source, LatLng destination) {
			this.source = source;
			this.destination = destination;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpRequester directionsPolyline = new HttpRequester();
			return directionsPolyline.getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(String data) {
			if (data != null) {
				Log.e(TAG, "Directions url:" + url);
				Log.e(TAG, "Directions url:" + url);
				getPath(data);
			}
		}
	}

	/**
	 * When a download finishes with a download id, it opens <data
	 * dir><getDirectoryPath()>/<job_id>.pdf. These are the same directory and name parts
	 * apiExportJob gives to DownloadService.
	 */
	private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Log.e(TAG, "Receiver Called");
				if (id != -1) {
					FileUtils.getInstance().openFile(TaxiActivity.this, new File(AppManager.getObvalinDataDir().toString() + getDirectoryPath() + File.separator + currentTask.getJob_id() + ".pdf"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so it only hears downloads
		// while the screen is in the foreground.
		registerReceiver(mFileDownloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}


	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mFileDownloadReceiver);
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Export, edit and change-status are handled here and return true; any other item returns
		// false.
		int id = item.getItemId();
		if (id == R.id.menu_export_task) {
			apiExportJob();
			return true;
		} else if (id == R.id.menu_edit_task) {
			openEditTaskActivity();
			return true;
		} else if (id == R.id.menu_change_status) {
			openDialogWithList();
			return true;
		}
		return false;
	}

	/**
	 * Offers nine statuses in a fixed order with the current status preselected. The chosen status
	 * value goes to updateJobStatus.
	 */
	private void openDialogWithList() {
		ArrayList<Constants.TaskStatus> taskStatusArrayList = new ArrayList<>();
		taskStatusArrayList.add(Constants.TaskStatus.UNASSIGNED);
		taskStatusArrayList.add(Constants.TaskStatus.ASSIGNED);
		taskStatusArrayList.add(Constants.TaskStatus.ACKNOWLEDGED);
		taskStatusArrayList.add(Constants.TaskStatus.STARTED);
		taskStatusArrayList.add(Constants.TaskStatus.ARRIVED);
		taskStatusArrayList.add(Constants.TaskStatus.SUCCESSFUL);
		taskStatusArrayList.add(Constants.TaskStatus.FAILED);
		taskStatusArrayList.add(Constants.TaskStatus.DECLINED);
		taskStatusArrayList.add(Constants.TaskStatus.CANCELED);
		DialogWithListAndButtons.with(this).show(Restring.getString(this, R.string.change_status),
				taskStatusArrayList,
				true, (clickedPosition, selectedStatus) -> {
					updateJobStatus(selectedStatus);
				}
				, currentTask.getTaskStatus().value
		);
	}

	private void updateJobStatus(int selectedTaskStatus) {
		// FAILED and CANCELED first ask for a reason, with isSlider false. Other statuses are sent
		// at once without one.
		if (selectedTaskStatus == Constants.TaskStatus.FAILED.value || selectedTaskStatus == Constants.TaskStatus.CANCELED.value) {
			addReasonForUpdatingStatusDialog(selectedTaskStatus, false);
		} else {
			apiUpdateJobStatus(false, selectedTaskStatus);
		}
	}

	/**
	 * The task also goes to AppManager. When editing returns OK, onActivityResult reloads the task
	 * from the server.
	 */
	private void openEditTaskActivity() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(Task.class.getName(), currentTask);
		bundle.putString("job_id", currentTask.getJob_id());
		AppManager.getInstance().setCurrentTask(currentTask);
		Transition.transitForResult(this, EditTaskActivity.class, Codes.Request.OPEN_EDIT_TASK_ACTIVITY, bundle);
	}

	/**
	 * Posts through agentChangeJobStatus, a different call from the slider's changeJobStatus. The
	 * reason field is added only for failed or canceled changes.
	 */
	private void apiUpdateJobStatus(boolean isCancleOrFailed, final int selectedTaskStatus) {
		shouldAPiHit = true;
		CommonParams.Builder builder = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_status", selectedTaskStatus)
				.add("job_id", currentTask.getJob_id());
		if (isCancleOrFailed) builder.add("reason", reason);

		RestClient.getApiInterface(this).agentChangeJobStatus(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true) {
			@Override
			protected void success(CommonResponse commonResponse) {
				currentTask.setJob_status(String.valueOf(selectedTaskStatus));
				shouldAPiHit = true;
				Utils.snackBar(TaxiActivity.this, commonResponse.getMessage(), 1);
				// A completed or UNASSIGNED result leaves the screen with the server message. Any
				// other result renders again, and the local copy is stored either way.
				if (currentTask.isCompleted() || currentTask.getTaskStatus() == Constants.TaskStatus.UNASSIGNED) {
					performBackAction(commonResponse.getMessage());
				} else
					render();
				RealmOperations.updateTaskIfExist(TaxiActivity.this, currentTask);

			}

			@Override
			protected void failure(APIError error) {
				Utils.snackBar(TaxiActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * Empty reason strings are skipped: ["Late", "", "No show"] gives two choices. The chosen text
	 * goes to the slider flow when isSlider is true and to the menu API otherwise. Cancel logs the
	 * event and resets the slider.
	 */
	private void addReasonForUpdatingStatusDialog(final int selectedTaskStatus, final boolean isSlider) {
		String[] arr = AppManager.getInstance().getFleetInfo().getCancel_reasons();
		if (arr != null && arr.length > 0) {
			ArrayList<CancelReason> cancelReasonArrayList = new ArrayList<>();
			for (int i = 0; i < arr.length; i++) {
				CancelReason cancelReason = new CancelReason();
				cancelReason.setChecked(false);
				if (!arr[i].isEmpty()) {
					cancelReason.setReason(arr[i]);
					cancelReasonArrayList.add(cancelReason);
				}
			}

			DialogWithListAndRadioButton.Companion.with(TaxiActivity.this).show(Restring.getString(this, R.string.reason), cancelReasonArrayList, new OnItemCheckedListener() {
				@Override
				public void onCancel() {
					Bundle params = new Bundle();
					params.putString("status", Restring.getString(TaxiActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
					getAppManager().logFirebaseEvent("task_failed_reason_cancelled", params);
					resetSliders();
				}

				@Override
				public void onItemChecked(int checkedItemPosition, String checkedItemText) {
					reason = checkedItemText;

					if (isSlider) {
						Bundle params = new Bundle();
						params.putString("status", Restring.getString(TaxiActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
						getAppManager().logFirebaseEvent("task_failed_reason_submitted", params);
						sendLocationAndChangeTaskStatus(false, reason);
					} else {
						apiUpdateJobStatus(true, selectedTaskStatus);
					}
				}
			});
		} else {
			// Free-text fallback. The same post-show listener keeps the dialog open until
			// non-empty text is entered.
			final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TaxiActivity.this);
			builder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
			View viewInflated = LayoutInflater.from(TaxiActivity.this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
			final EditText input = (EditText) viewInflated.findViewById(R.id.input);
			input.setHint(Restring.getString(this, R.string.add_a_reason_text));
			builder.setView(viewInflated);
			Utils.showSoftKeyboard(this);
			builder.setPositiveButton(Restring.getString(this, R.string.submit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(Restring.getString(this, R.string.discard_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.hideSoftKeyboard(TaxiActivity.this, input);
					dialog.cancel();
				}
			});

			final androidx.appcompat.app.AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String inputText = input.getText().toString().trim();
					if (inputText.isEmpty()) {
						input.setError(Restring.getString(TaxiActivity.this, R.string.please_add_text_to_proceed_text));
					} else {
						Utils.hideSoftKeyboard(TaxiActivity.this, input);
						reason = input.getText().toString().trim();

						if (isSlider) {
							Bundle params = new Bundle();
							params.putString("status", Restring.getString(TaxiActivity.this, currentTask.getNextNegativeStatus().passiveResourceId));
							getAppManager().logFirebaseEvent("task_failed_reason_submitted", params);
							sendLocationAndChangeTaskStatus(false, reason);
						} else {
							apiUpdateJobStatus(true, selectedTaskStatus);
						}

						dialog.dismiss();
					}
				}
			});
		}
	}

	private void apiExportJob() {
		// Asks for storage permission with request code 10 and stops when it is not granted.
		if (!AppManager.getInstance().askUserToGrantPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
				Restring.getString(this, R.string.please_grant_permission_to_storage), 10)) {
			return;
		}

		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", currentTask.getJob_id())
				.build();

		RestClient.getApiInterface(this).exportJobPdf(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				try {
					Utils.snackBar(TaxiActivity.this, getString(R.string.file_downloading), 1);
					// Starts DownloadService with the returned URL, the directory and the job id.
					// If starting the service throws, the URL opens externally instead.
					startService(DownloadService.getDownloadService(TaxiActivity.this, commonResponse.getData(), getDirectoryPath(), currentTask.getJob_id()));
				} catch (Exception e) {
					Utils.redirectUserToUrl(TaxiActivity.this, commonResponse.getData());
					e.printStackTrace();
				}

			}

			@Override
			public void failure(APIError error) {

			}
		});
	}

	/**
	 * Returns a path like "/<app name>/<documents dir>" under the app data directory, shared by
	 * the export download and the completion receiver so both use the same path.
	 */
	private String getDirectoryPath() {
		return File.separator + getString(R.string.app_name) + File.separator + Constants.FileType.DOCUMENTS.directory;
	}
}
