package obvalin.listener;

/**
 * Hears how playing an audio field's recording goes: loading started, playback started, and
 * whether it could play at all.
 */
public interface OnAudioListener {
    void onStartListener();

    void onMediaPlayerStarted();

    void onStatusListener(boolean status);
}
