package obvalin.mapfiles;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Reports the map's touch and camera state: touched/released as the finger goes down and up, and
 * settled once the camera has stopped moving with no finger on it (unsettled when it moves
 * again). The camera is looked at every SETTLE_CHECK_MS while the activity lives.
 */
public abstract class MapStateListener {

    private static final long SETTLE_CHECK_MS = 300;

    private final GoogleMap map;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean touched;
    private boolean settled;
    private CameraPosition lastPosition;

    public MapStateListener(GoogleMap map, TouchableMapFragment fragment, Activity activity) {
        this.map = map;
        this.activity = activity;
        fragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouchDown() {
                touched = true;
                onMapTouched();
                unsettle();
            }

            @Override
            public void onTouchUp() {
                touched = false;
                onMapReleased();
            }
        });
        handler.postDelayed(checkCamera, SETTLE_CHECK_MS);
    }

    private final Runnable checkCamera = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            CameraPosition position = map.getCameraPosition();
            if (lastPosition != null && !lastPosition.equals(position)) {
                unsettle();
            } else if (!touched && !settled) {
                settled = true;
                onMapSettled();
            }
            lastPosition = position;
            handler.postDelayed(this, SETTLE_CHECK_MS);
        }
    };

    private void unsettle() {
        if (settled) {
            settled = false;
            onMapUnsettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
