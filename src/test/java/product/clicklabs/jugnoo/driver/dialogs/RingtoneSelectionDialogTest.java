/*
 * Drives the ringtone picker opened from the home's ringtone button. Tapping a tone plays it on a
 * looping MediaPlayer held by RingtoneSelectionDialog.INSTANCE. OK closes the picker, clears that
 * player and saves the choice under the ring_type pref. Cancel leaves the saved value unchanged.
 * The media info provider is set first so playback can start under Robolectric.
 */
package product.clicklabs.jugnoo.driver.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.home.RingtoneTypes;
import product.clicklabs.jugnoo.driver.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RingtoneSelectionDialogTest {

    @Test
    public void aTappedToneLoopsUntilOkSavesIt() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonRingtone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvRingtones);
        // Pending main-thread work runs before the list is measured and laid out to create its
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The picker lists five tones, and the first row shows the ringtone1 string.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.ringtone1), ((TextView) list.getChildAt(0)).getText().toString());

        // Row 2, the third tone, corresponds to RING_TYPE_3.
        list.getChildAt(2).performClick();
        assertTrue(RingtoneSelectionDialog.INSTANCE.getMediaPlayer().isLooping());
        assertTrue(RingtoneSelectionDialog.INSTANCE.getMediaPlayer().isPlaying());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The player reference is null only after idling, once the main-thread work queued by OK
        // has run.
        assertNull(RingtoneSelectionDialog.INSTANCE.getMediaPlayer());
        assertEquals(RingtoneTypes.RING_TYPE_3, Prefs.with(home).getInt("ring_type", 0));

        home.findViewById(R.id.buttonRingtone).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Cancel on the reopened picker must leave the saved RING_TYPE_3 as it was.
        again.findViewById(R.id.btnCancel).performClick();
        assertEquals(RingtoneTypes.RING_TYPE_3, Prefs.with(home).getInt("ring_type", 0));
    }
}
