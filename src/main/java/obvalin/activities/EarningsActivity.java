package obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * The agent's earnings, opened from the home side menu for request 534.
 */
public class EarningsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.earnings);
        setContentView(tvTitle);
        setResult(RESULT_OK);
    }
}
