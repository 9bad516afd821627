/*
 * Checks that the auto-start prompt shows once, and that pressing its positive button opens this
 * app's details settings screen and records in prefs that the question was asked. A second call
 * after that shows no dialog at all.
 */
package product.clicklabs.jugnoo.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AutoStartHelperTest {

    @Test
    public void asksOnceAndAllowOpensTheAppSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AutoStartHelper.getAutoStartPermission(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(Prefs.with(activity).getBoolean(AutoStartHelper.SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED, false));

        // Counting every shown dialog before and after the second call proves that the saved pref
        // stops a second prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        AutoStartHelper.getAutoStartPermission(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
