// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device: one detected transition
// (which activity, entered or left).
package com.google.android.gms.location;

public class ActivityTransitionEvent {
    private final int activityType;
    private final int transitionType;

    public ActivityTransitionEvent(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
