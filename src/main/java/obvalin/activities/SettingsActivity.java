package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * The agent's settings, opened from the home side menu for request 508. It hands back the FleetInfo
 * it was given and map_style_changed, 0 while the map style is left as it is.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.settings);
        setContentView(tvTitle);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("map_style_changed", 0));
    }
}
