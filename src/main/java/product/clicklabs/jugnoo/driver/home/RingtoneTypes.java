package product.clicklabs.jugnoo.driver.home;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import product.clicklabs.jugnoo.driver.utils.Log;

/**
 * The tones a ride request can ring with (Prefs "ring_type"; 0 means none was picked). The app
 * ships no sound files, so each type plays one of the device's own ringtones.
 */
public class RingtoneTypes {

	public static final int RING_TYPE_1 = 1;
	public static final int RING_TYPE_2 = 2;
	public static final int RING_TYPE_3 = 3;
	public static final int RING_TYPE_4 = 4;
	public static final int RING_TYPE_5 = 5;

	/** A player for the type's tone, on the alarm stream when {@code asAlarm}, else as a ringtone. */
	public static MediaPlayer getMediaPlayerFromRingtone(android.content.Context activity, int ringType, boolean asAlarm) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(asAlarm ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
		try {
			mediaPlayer.setDataSource(activity, toneUri(activity, ringType));
			mediaPlayer.prepare();
		} catch (Exception e) {
			Log.e("RingtoneTypes", "tone " + ringType + " can't be played: " + e);
		}
		return mediaPlayer;
	}

	/** The device's ringtone at the type's place in its list, else its default ringtone. */
	static Uri toneUri(android.content.Context activity, int ringType) {
		Uri uri = null;
		try {
			RingtoneManager manager = new RingtoneManager(activity);
			manager.setType(RingtoneManager.TYPE_RINGTONE);
			if (manager.getCursor().getCount() >= ringType) {
				uri = manager.getRingtoneUri(ringType - 1);
			}
		} catch (Exception e) {
			Log.e("RingtoneTypes", "no ringtone list: " + e);
		}
		return uri != null ? uri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	}
}
