// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device. Off a device no
// sensor tells what the user is doing, so no transition is ever detected: the client only keeps
// the registrations, by their PendingIntent, until they are removed.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    private static final Map<PendingIntent, ActivityTransitionRequest> REGISTERED = new HashMap<>();

    ActivityRecognitionClient() {
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.put(pendingIntent, request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }
}
