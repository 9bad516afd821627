package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * The agent's profile, opened from the home side menu for request 530. It hands back the
 * FleetInfo it was given, which HomeActivity reads on return.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.profile_obvalin_home);
        setContentView(tvTitle);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
    }
}
