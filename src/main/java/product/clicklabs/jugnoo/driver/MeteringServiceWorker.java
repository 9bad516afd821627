/*
 * Runs as a one-off background job queued by MeteringServiceReceiver. It reads the metering state
 * from the database and the offline flag from preferences, then starts at most one foreground
 * service.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * Starts the metering service if metering is on, otherwise the location update service if the driver is online
 */
public class MeteringServiceWorker extends Worker {
    private String TAG = "MeteringServiceWorker";
    private final Context context;

    /**
     * The context is kept so doWork can reach the database and preferences and start services.
     */
    public MeteringServiceWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork called for: " + getId());
        Log.writeLogToFile(TAG, "doWork called for: " + getId());
        String meteringState = Database2.getInstance(context).getMetringState();
        Log.d(TAG, "meteringState: " + meteringState);
        Log.writeLogToFile(TAG, "meteringState: " + meteringState);
        // A missing key reads as 1, so a driver with no stored flag counts as offline and no
        // location service starts.
        int isOffline = Prefs.with(context).getInt("is_offline", 1);
        Log.d(TAG, "isOffline: " + isOffline);
        Log.writeLogToFile(TAG, "isOffline: " + isOffline);
        // Calling equalsIgnoreCase on the literal keeps a null state from throwing; it falls
        // through to the offline check. Metering takes priority over location updates.
        if ("on".equalsIgnoreCase(meteringState)) {
            Log.d(TAG, "starting service from doWork");
            Log.writeLogToFile(TAG, "starting service from doWork");
            Utils.startForegroundService(context, MeteringService.class);
        } else if (isOffline == 0) {
            Utils.startForegroundService(context, DriverLocationUpdateService.class);

        }
        // Success is returned whether or not a service was started, so WorkManager never retries
        // this job.
        return Result.success();
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped called for: " + getId());
        Log.writeLogToFile(TAG, "onStopped called for: " + getId());
        super.onStopped();
    }
}
