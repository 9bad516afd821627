package obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * The agent's schedule, opened from the home side menu for request 529.
 */
public class ScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.schedule_text);
        setContentView(tvTitle);
        setResult(RESULT_OK);
    }
}
