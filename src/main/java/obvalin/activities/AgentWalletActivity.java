package obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.agent.sdk.R;

/**
 * The agent's wallet, opened from the home side menu.
 */
public class AgentWalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.wallet);
        setContentView(tvTitle);
    }
}
