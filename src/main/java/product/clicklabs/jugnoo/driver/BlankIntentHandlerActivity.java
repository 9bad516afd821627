package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.os.Bundle;

import product.clicklabs.jugnoo.driver.p2prental.CRPickupDeliveryRequestIntentHandlerService;
import product.clicklabs.jugnoo.driver.scheduleride.activity.ScheduledRidesActivity;

/**
 * A screen with no view that a background handler opens (from a notification action) to bring the
 * driver to what it did; "intent_source" names the handler. After a car-rental request was
 * answered, that is the car-rental tab of the scheduled rides.
 */
public class BlankIntentHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String source = getIntent().getStringExtra("intent_source");
		if (CRPickupDeliveryRequestIntentHandlerService.class.getName().equals(source)) {
			startActivity(ScheduledRidesActivity.Companion.createIntent(this, 1));
		}
		finish();
	}
}
