/*
 * Records microphone audio to <audio dir>/<id>.mp3, keeping at most one MediaRecorder at a time.
 * startRecording releases any earlier recorder, then configures the new one in the order
 * MediaRecorder demands; if any step fails it logs, releases and shows a toast. stopRecording
 * stops and then always releases, and ignores its id. The container written is MPEG-4 with AAC
 * audio, whatever the extension says.
 */
package obvalin.plugin;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.utility.Utils;

/**
 * Records a custom field's audio from the microphone into the audio directory, one file per
 * id: <audio dir>/<id>.mp3.
 */
public class AudioRecorder {

    private final Activity activity;
    private MediaRecorder mediaRecorder;

    public AudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public void startRecording(String id) {
        releaseMediaRecorder();
        File file = new File(Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + id + ".mp3");
        // Creates the audio directory when it is missing; the result is not checked, and
        // setOutputFile or prepare fails later if the directory cannot be made.
        file.getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder throws IllegalStateException if these calls come out of order: source
            // before format, encoder after format, file before prepare, prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e("AudioRecorder", "Could not start recording", e);
            releaseMediaRecorder();
            Toast.makeText(activity, R.string.could_not_start_recording, Toast.LENGTH_SHORT).show();
        }
    }

    public void stopRecording(String id) {
        if (mediaRecorder != null) {
            try {
                // stop throws a RuntimeException when no data was captured, for example on a very
                // short press; release below still runs.
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any audio was captured
            }
        }
        releaseMediaRecorder();
    }

    public void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
