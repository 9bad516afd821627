/*
 * Builds its layout in code: a vertical LinearLayout padded 16dp, filled through addLine with one
 * TextView per line. The heading depends on the show_details extra and the task id follows. The
 * three report lines are added only when a JobEarningsReport parcel is present under its class
 * name.
 */
package obvalin.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.JobEarningsReport;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * The earning or pricing details of a finished task ("show_details" = "earning" or "pricing"):
 * its id and the report's distance, duration and total. Back returns RESULT_OK.
 */
public final class EarningDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty Bundle, so the getParcelable and getString calls below
        // return null instead of throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        JobEarningsReport report = extras.getParcelable(JobEarningsReport.class.getName());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dpToPx(this, 16);
        content.setPadding(pad, pad, pad, pad);
        // Any show_details value other than exactly "pricing", including null, shows the earning
        // heading; calling equals on the literal keeps a null value from throwing.
        addLine(content, Restring.getString(this, "pricing".equals(extras.getString("show_details"))
                ? R.string.pricing_details : R.string.earning_details));
        addLine(content, Utils.assign(extras.getString("task_id")));
        if (report != null) {
            addLine(content, Restring.getString(this, R.string.distance_text) + ": " + Utils.assign(report.getTotal_distance()));
            addLine(content, Restring.getString(this, R.string.duration) + ": " + Utils.assign(report.getTotal_duration()));
            // The total-fields line carries no label, unlike the distance and duration lines above
            // it.
            addLine(content, Utils.assign(report.getTotal_fields()));
        }
        setContentView(content);
    }

    private void addLine(LinearLayout content, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        content.addView(textView);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }
}
