// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device: the start or end of a kind
// of user activity.
package com.google.android.gms.location;

public final class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    final int activityType;
    final int transitionType;

    private ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public static final class Builder {
        private int activityType = -1;
        private int transitionType = -1;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public ActivityTransition build() {
            if (activityType < 0 || transitionType < 0) throw new IllegalStateException("activity type and transition must be set");
            return new ActivityTransition(activityType, transitionType);
        }
    }
}
