package obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * Payment history, opened from the home side menu for request 548 with the FleetInfo and
 * is_from_side_menu.
 */
public class StripeHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.payment_details_obvalin_home);
        setContentView(tvTitle);
        setResult(RESULT_OK);
    }
}
