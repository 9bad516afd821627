// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device: the transitions a client
// wants to hear of.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTransitionRequest {
    final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = new ArrayList<>(transitions);
    }
}
