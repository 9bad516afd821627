/*
 * Plays one audio clip at a time through a single MediaPlayer, taking the local file when its path
 * is given and exists, else the URL, and starting from a remembered position in ms. startPlayAudio
 * first stops any earlier player; stopPlay saves how far that player got into currentPosition
 * before releasing it, so getCurrentPosition and a later start resume from there. Results go to
 * OnAudioListener: onStartListener at once, then onMediaPlayerStarted and onStatusListener(true)
 * once the player is prepared, or onStatusListener(false) on any error. When there is no player or
 * it is in a bad state, the getters fall back to the saved position or 0.
 */
package obvalin.plugin;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.File;

import obvalin.listener.OnAudioListener;

/**
 * Plays a custom field's audio: the local recording when it is on the device, else the uploaded
 * file from its URL, starting at a given position.
 */
public class AudioPlayer {

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    /**
     * Position in ms used when no player exists and read again at prepare time; written by
     * startPlayAudio, stopPlay and setCurrentPosition.
     */
    private int currentPosition;

    public AudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public void reset() {
        // stopPlay stores the old player's position, so the zeroing must come after it.
        stopPlay();
        currentPosition = 0;
    }

    public void startPlayAudio(int position, String url, String localPath, MediaPlayer.OnCompletionListener onCompletionListener,
                               OnAudioListener onAudioListener) {
        stopPlay();
        // This overwrites the position stopPlay just saved from the old player; swapping these two
        // lines would resume the old clip's position instead of the requested one.
        currentPosition = position;
        onAudioListener.onStartListener();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(localPath != null && new File(localPath).exists() ? localPath : url);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onAudioListener.onStatusListener(false);
                return true;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                // This reads the field, not the argument, so a setCurrentPosition made while
                // preparing moves the start point.
                mp.seekTo(currentPosition);
                mp.start();
                onAudioListener.onMediaPlayerStarted();
                onAudioListener.onStatusListener(true);
            });
            // Returns at once; playback begins only in the prepared listener above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onAudioListener.onStatusListener(false);
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            try {
                // If the player is not yet prepared this throws, and the earlier currentPosition
                // is kept.
                currentPosition = mediaPlayer.getCurrentPosition();
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getCurrentPosition() {
        try {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : currentPosition;
        } catch (IllegalStateException e) {
            return currentPosition;
        }
    }

    public int getDuration() {
        try {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    public boolean isAudioPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
