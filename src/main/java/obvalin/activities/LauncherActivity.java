package obvalin.activities;

import android.os.Bundle;

import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;

/**
 * Where a tap on an SDK notification lands. A logged-in agent goes on to the home screen with
 * the notification's extras; otherwise the screen closes, as the host app signs the agent in
 * through ObvalinAgentConfig. A failed login (session ended) closes it too.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getAppManager().isLoggedIn(this)) {
            Transition.transit(this, HomeActivity.class, true, getIntent().getExtras());
        } else {
            finish();
        }
    }

    public void onLoginFailed(int statusCode) {
        finish();
    }
}
