package obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * A chronometer that keeps the time already run (eclipsedTime, in ms) across stop and start, shown
 * as hh:mm:ss, and tells its listener on every tick.
 */
public class PausableChronometer extends Chronometer {

    /** The time counted so far, in ms; a start goes on from here. */
    public long eclipsedTime;
    private Listener listener;

    public PausableChronometer(Context context) {
        this(context, null);
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChronometerTickListener(chronometer -> {
            long elapsed = SystemClock.elapsedRealtime() - getBase();
            setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    elapsed / 3600000, elapsed / 60000 % 60, elapsed / 1000 % 60));
            if (listener != null) {
                listener.updateFare();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        setBase(SystemClock.elapsedRealtime() - eclipsedTime);
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        eclipsedTime = SystemClock.elapsedRealtime() - getBase();
    }

    public interface Listener {
        void updateFare();
    }
}
