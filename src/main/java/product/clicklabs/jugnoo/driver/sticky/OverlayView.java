/*
 * A started service that draws a full-width bar along the bottom of the screen, over other apps,
 * showing a customer's name, distance and photo. onCreate builds and attaches the view once, and
 * only when there is an access token and the saved screen mode is not offline. onStartCommand then
 * fills the view from intent extras on each start. Tapping the close icon or the info area stops
 * the service, and onDestroy detaches the view.
 */
package product.clicklabs.jugnoo.driver.sticky;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RoundBorderTransform;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.DriverScreenMode;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;

public class OverlayView extends Service {

	private Point szWindow = new Point();
	private WindowManager windowManager;

	private View convertView;

	private TextView tvCustomerName;
	private TextView tvDistance;
	private ImageView ivCustomerImage;

	/**
	 * Empty defaults mean a start without extras shows a blank name and hides the distance.
	 */
	private String customerName = "";
	private String distance = "";
	private String customerImage = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Extras are read only when customer_name is present. A start without it, including one
		// with a null intent, reuses the previous values. Distance and image may still be null
		// here.
		if (intent != null && intent.getStringExtra("customer_name") != null) {
			customerName = intent.getStringExtra("customer_name");
			distance = intent.getStringExtra("distance");
			customerImage = intent.getStringExtra("customer_image");
		}
		// The views stay null when onCreate skipped the overlay, so every update is guarded.
		if (this.tvCustomerName != null) {
			this.tvCustomerName.setText(customerName);
		}
		// INVISIBLE rather than GONE keeps the distance slot's space, so the bar's layout does not
		// shift when the distance is missing.
		if (this.tvDistance != null && distance != null && !distance.isEmpty()) {
			this.tvDistance.setVisibility(View.VISIBLE);
			this.tvDistance.setText(distance);
		} else if (this.tvDistance != null) {
			this.tvDistance.setVisibility(View.INVISIBLE);
		}
		// Picasso loads the image asynchronously. The placeholder shows while loading and on
		// error, and the image is cropped to 200x200 before the round border is applied.
		if (customerImage != null && !customerImage.isEmpty() && ivCustomerImage != null) {
			Picasso.get()
					.load(customerImage)
					.transform(new RoundBorderTransform())
					.resize(200, 200)
					.centerCrop()
					.placeholder(R.drawable.ic_fresh_item_placeholder)
					.error(R.drawable.ic_fresh_item_placeholder)
					.into(this.ivCustomerImage);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Pair<String, String> accPair = JSONParser.getAccessTokenPair(this);
		// The overlay is shown only for a logged-in driver who is not offline
		if ("".equalsIgnoreCase(accPair.first) || Prefs.with(this)
				.getInt("driverScreenMode", DriverScreenMode.D_OFFLINE.getOrdinal()) == DriverScreenMode.D_OFFLINE.getOrdinal()) {

		} else {
			try {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				if (layoutInflater != null) {
					convertView = layoutInflater.inflate(R.layout.layout_overlay, null);
				}

				windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

				// The bar spans the full width and wraps its content in height. FLAG_NOT_FOCUSABLE
				// leaves keyboard focus with the app underneath. TYPE_APPLICATION_OVERLAY requires
				// the draw-over-other-apps permission.
				WindowManager.LayoutParams params_new = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
								WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						PixelFormat.TRANSLUCENT);

				params_new.gravity = Gravity.BOTTOM | Gravity.START;

				windowManager.addView(convertView, params_new);

				windowManager.updateViewLayout(convertView, convertView.getLayoutParams());

				windowManager.getDefaultDisplay().getSize(szWindow);

				tvCustomerName = (TextView) convertView.findViewById(product.driver.toleka.R.id.tvCustomerName);
				tvDistance = (TextView) convertView.findViewById(product.driver.toleka.R.id.tvDistance);
				ivCustomerImage = (ImageView) convertView.findViewById(R.id.ivCustomerImage);
				// Stopping the service triggers onDestroy, which removes the bar.
				convertView.findViewById(R.id.ivCloseOverlay).setOnClickListener(view -> {
					stopService(new Intent(OverlayView.this, OverlayView.class));
				});

				convertView.findViewById(R.id.llCustomerInfo).setOnClickListener(view -> {
					// A non-null interrupt handler is taken to mean HomeActivity exists, so it is
					// brought to the front instead of recreated. Otherwise the splash screen
					// starts the app. NEW_TASK is required when starting an activity from a
					// service.
					if (HomeActivity.appInterruptHandler != null) {
						Intent intent = new Intent(OverlayView.this, HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						stopSelf();
					} else {
						Intent intent = new Intent(OverlayView.this, DriverSplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						stopSelf();
					}
				});


			} catch (Exception e) {
				// Any failure, such as a missing overlay permission, is only logged, and the
				// service keeps running with no view.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		try {
			// windowManager is set only when onCreate tried to show the overlay. Removal happens
			// synchronously, and an error for a view that was never attached is caught.
			if (windowManager != null)
				windowManager.removeViewImmediate(convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
