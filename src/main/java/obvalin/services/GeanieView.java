/*
 * Keeps a floating widget on screen in a system overlay window for as long as the service runs.
 * onCreate inflates the layout, places it 88dp wide at the left edge, halfway down the display,
 * and attaches a touch listener. Dragging moves the window, releasing snaps it back to x = 0, and
 * a single tap stops the service and starts the activity AppManager is tracking, or
 * LauncherActivity if there is none. The listener edits the same params object that was passed to
 * addView, and onDestroy removes the view.
 */
package obvalin.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;

public class GeanieView extends Service {
    private View convertView;
    private WindowManager windowManager;

    public GeanieView() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.layout_floating_widget, null);

        final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 88dp to pixels with rounding: at density 2.0 this is 88 * 2 + 0.5 = 176.5,
        // which the cast makes 176.
        int pixels = (int) (88 * scale + 0.5f);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(pixels,
                WindowManager.LayoutParams.WRAP_CONTENT,
                (Config.DEVICE_API_LEVEL >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = display.getHeight() / 2;

        convertView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees every event first. When it reports a single tap on the
                // UP event, the switch below is skipped, so a tap neither snaps nor moves the
                // widget.
                if (gestureDetector.onTouchEvent(event)) {
                    try {
                        stopSelf();
                        Activity activity = AppManager.getInstance().getActivity();
                        Class clazz = activity != null ? activity.getClass() : LauncherActivity.class;
                        Intent intent = new Intent(GeanieView.this, clazz);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        AppManager.getInstance().logFirebaseEvent("back_using_floating_widget");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing after a drag keeps the vertical position but pulls the widget
                        // back against the left edge.
                        params.x = 0;
                        windowManager.updateViewLayout(convertView, params);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured from the DOWN event: starting at x 0 with the
                        // finger at raw x 100, a finger at raw x 160 puts the window at x 60.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(convertView, params);
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(convertView, params);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        windowManager.removeViewImmediate(convertView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
