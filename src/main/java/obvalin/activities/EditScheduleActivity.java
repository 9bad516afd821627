package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;
import obvalin.model.availability.Day;

/**
 * Edits one day of the schedule (opened for request 528 with the Day under its class name) and
 * hands the day back as the result.
 */
public class EditScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.schedule_text);
        setContentView(tvTitle);
        Day day = (Day) getIntent().getSerializableExtra(Day.class.getName());
        setResult(RESULT_OK, new Intent().putExtra(Day.class.getName(), day));
    }
}
