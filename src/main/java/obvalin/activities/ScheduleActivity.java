package obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;
import obvalin.model.availability.AvailabilityData;

/**
 * The agent's schedule, opened from the home side menu for request 529.
 */
public class ScheduleActivity extends AppCompatActivity {

    public final int NO_OF_DAYS = 7;
    private AvailabilityData availabilityData = new AvailabilityData();

    public AvailabilityData getAvailabilityData() {
        return availabilityData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.schedule_text);
        setContentView(tvTitle);
        setResult(RESULT_OK);
    }
}
