package obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import obvalin.appdata.Dependencies;

/**
 * Receives the activity transitions AppManager.initActivityRecognition asks for, and keeps
 * whether the device is still (Dependencies.getActivityStillStatus): entering STILL sets it,
 * leaving STILL or starting to move clears it.
 */
public class UserActivityRecognitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ActivityTransitionResult.hasResult(intent)) {
            return;
        }
        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
            boolean still = event.getActivityType() == DetectedActivity.STILL
                    && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER;
            Dependencies.setActivityStillStatus(context, still);
        }
    }
}
