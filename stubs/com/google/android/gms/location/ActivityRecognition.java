// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central does not serve and which needs Play services on a device.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {
    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
