package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the driver screens: each one is shown in the language the driver picked. */
public class BaseFragmentActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase, LocaleHelper.getLanguage(newBase)));
	}

	/**
	 * Opens the driver's floating return button (the "jeanie", sticky.OverlayView) over the
	 * navigation app, showing the extras given (customer_name, distance, customer_image), when the
	 * app may draw over other apps; otherwise, when askPermission, opens the system screen that
	 * grants it.
	 */
	public static void checkOverlayPermissionOpenJeanie(Activity activity, boolean askPermission, boolean openJeanie, Intent extras) {
		if (Settings.canDrawOverlays(activity)) {
			if (openJeanie) {
				activity.startService(new Intent(extras).setClassName(activity,
						"product.clicklabs.jugnoo.driver.sticky.OverlayView"));
			}
		} else if (askPermission) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())));
		}
	}
}
