/*
 * Base class for activities. onCreate calls init and then render, which subclasses override to set
 * a layout and build the screen, and onResume and onPause report each activity to AppManager.
 * dispatchTouchEvent drops touches when the fleet settings turn on overlay blocking and the
 * event's tool type is unknown, and shows a single reused snackbar in their place. A pending
 * Firebase push flag lets the next touch through and clears itself.
 */
package obvalin.structure;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    private final String TAG = BaseActivity.class.getName();
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 means the base init sets no content view; a subclass override of init decides
        // the layout.
        init(0);
        render(savedInstanceState);
    }

    protected void render(Bundle savedInstanceState) {
    }

    protected void init(int layoutId) {
        if (layoutId > 0)
            setContentView(layoutId);
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAppManager().pause(this);
    }

    void onFragmentInitialized() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (AppManager.getInstance().isFirebasePush()) {
            AppManager.getInstance().setFirebasePush(false);
            return super.dispatchTouchEvent(event);
        } else if (null != getAppManager().getFleetInfo() && getAppManager().getFleetInfo().isBlockOverlay() && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            Log.e(TAG, "Overlay Touch");
            if (snackbar == null) {
                // The snackbar is built once and then reused. The message replaces each occurrence
                // of the agent_en string with the fleet's own term, and replaceAll reads that
                // string as a regular expression.
                snackbar = Snackbar.make(getWindow().getDecorView(),
                        Restring.getString(this, R.string.please_disable_external_overlay_apps).replaceAll(getString(R.string.agent_en), getAppManager().getFleetInfo().getCallFleetAs(this)),
                        Snackbar.LENGTH_LONG);
                // Overrides LENGTH_LONG with a fixed 2000 ms.
                snackbar.setDuration(2000);
                View snackBarView = snackbar.getView();
                TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setMaxLines(3);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextAppearance(this, R.style.CustomTextAppearance_Light);
                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color_error));
            }
            if (!snackbar.isShown())
                snackbar.show();
            // Returning false without calling super keeps the event from reaching any view.
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public boolean checkInternet() {
        if (NetworkUtils.isDeviceOnline(this)) {
            return true;
        } else {
            Utils.snackBar(this, R.string.not_connected_to_internet_text);
            return false;
        }
    }
}
