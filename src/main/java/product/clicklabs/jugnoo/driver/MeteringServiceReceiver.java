/*
 * Reacts to any broadcast it is registered for by logging the call and queuing a single background
 * job of MeteringServiceWorker, which decides which service to start.
 */
package product.clicklabs.jugnoo.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import product.clicklabs.jugnoo.driver.utils.Log;

public class MeteringServiceReceiver extends BroadcastReceiver {
    private String TAG = "MeteringServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive called");
        Log.writeLogToFile(TAG, "onReceive called");
        WorkManager workManager = WorkManager.getInstance(context);
        // No constraints or input data are set, so the job can run as soon as WorkManager
        // schedules it.
        OneTimeWorkRequest startServiceRequest = new OneTimeWorkRequest.Builder(MeteringServiceWorker.class).build();
        workManager.enqueue(startServiceRequest);
    }
}
