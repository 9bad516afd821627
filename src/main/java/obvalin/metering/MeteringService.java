package obvalin.metering;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps distance metering running in the background: each start (re)connects the calculator to
 * the location updates.
 */
public class MeteringService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GpsDistanceCalculator.getInstance(this).start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
