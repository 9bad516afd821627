/*
 * Sets up two horizontal recycler views without adapters and requests availability with the access
 * token. On success both adapters are built from the same list of days: the date strip gets one
 * DateData per day in order, and the availability strip gets the days themselves. The decoded
 * AvailabilityData replaces the field that getAvailabilityData returns. Callers therefore see an
 * empty AvailabilityData until the response arrives, and keep seeing it after a failure.
 */
package obvalin.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.AvailabilityAdapter;
import obvalin.adapter.DateViewAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.AvailabilityData;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;

/**
 * The agent's schedule, opened from the home side menu for request 529: the dates of the days
 * the server gives, and below them each day's availability dots.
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
        setContentView(R.layout.activity_tkn_schedule);
        // RESULT_OK is set before anything loads, so leaving the screen at any point reports
        // success to the caller.
        setResult(RESULT_OK);
        final RecyclerView rvDates = findViewById(R.id.rvDates);
        rvDates.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final RecyclerView rvAvailability = findViewById(R.id.rvAvailability);
        rvAvailability.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build();
        RestClient.getApiInterface(this).getAvailability(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                availabilityData = commonResponse.toResponseModel(AvailabilityData.class);
                ArrayList<DateData> dates = new ArrayList<>();
                // Positions line up: the i-th date and the i-th availability item come from the
                // same Day, so both strips have the same length.
                for (Day day : availabilityData.getDays()) {
                    dates.add(new DateData(day.getDate()));
                }
                rvDates.setAdapter(new DateViewAdapter(ScheduleActivity.this, dates));
                // The copy is typed as AvailabilityCustomData, so Day must be a subtype of it. The
                // adapter gets its own list, separate from availabilityData.
                rvAvailability.setAdapter(new AvailabilityAdapter(ScheduleActivity.this,
                        new ArrayList<AvailabilityCustomData>(availabilityData.getDays())));
            }

            // On failure neither recycler view gets an adapter, so both stay blank.
            @Override
            public void failure(APIError error) {
            }
        });
    }
}
