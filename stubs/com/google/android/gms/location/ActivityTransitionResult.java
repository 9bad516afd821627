// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device: the transitions handed to
// a registered PendingIntent, carried in its intent as parallel int arrays.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionResult {
    private static final String TYPES = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPES";
    private static final String TRANSITIONS = "com.google.android.location.internal.EXTRA_TRANSITIONS";

    private final List<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(TYPES) && intent.hasExtra(TRANSITIONS);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        int[] types = intent.getIntArrayExtra(TYPES);
        int[] transitions = intent.getIntArrayExtra(TRANSITIONS);
        List<ActivityTransitionEvent> events = new ArrayList<>();
        for (int i = 0; i < Math.min(types.length, transitions.length); i++) {
            events.add(new ActivityTransitionEvent(types[i], transitions[i]));
        }
        return new ActivityTransitionResult(events);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return events;
    }
}
