package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Ways into the system screens where the user grants the app its permissions. */
public class PermissionCommon {

    /** Opens the app's own info screen in the system settings. */
    public static void openSettingsScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
