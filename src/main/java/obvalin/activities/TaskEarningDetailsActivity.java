/*
 * Shows the summary screen after a task is completed: distance, duration, an optional customer
 * rating bar and links to the earning and pricing breakdowns. onCreate reads the report, fleet
 * info and flags from the intent extras, or takes only the fleet info from AppManager when there
 * are no extras. It then shows the report it was given, or fetches one by job id, and
 * checkMoneyDetails reveals the detail links once a report exists. Continue either uploads the
 * rating (when a rating change is allowed) or refreshes home data. Both paths end in
 * performBackAction, which returns the rating and a next-task flag as the activity result, while
 * isRefreshing blocks a second upload during one in flight.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Displays the Task's Earning report details
 */
public final class TaskEarningDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its label switches to the please-wait text during a rating upload and back to the continue
     * text if the upload fails.
     */
    private Button btnContinue;

    /**
     * View ids are kept in fields so onClick compares view.getId() against the same constants used
     * to look the views up.
     */
    private final int iBack = R.id.llBack;
    private final int iContinue = R.id.btnContinue;
    private final int iShowEarningDetails = R.id.tvShowEarningDetails;
    private final int iShowPricingDetails = R.id.tvShowPricingDetails;

    private TextView tvTotalDistance, tvTotalDuration;
    private RatingBar rbUserRating;
    private TextView tvShowEarningDetails;
    private TextView tvShowPricingDetails;
    private TextView tvRateCustomer;
    /**
     * Taken from the extras; it is appended to the completed-task text, sent with both requests
     * and passed on to the detail screens. It stays null when the activity is started without
     * extras.
     */
    private String jobId;
    private boolean isRatingAndCommentEnable;
    private float customerRating;

    /**
     * Set true just before uploadUserRating and cleared on success, on failure or when the rating
     * is zero; while true, Continue shows a wait message instead of uploading again.
     */
    private Boolean isRefreshing = false;
    /**
     * When true, leaving this screen goes to HomeActivity instead of only finishing.
     */
    private boolean isTaxiTask = false;


    private JobEarningsReport jobEarningsReport;
    private FleetInfo fleetInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_task_earnigs_details);
        // With extras, the caller supplies the report, the flags and the job id; without them only
        // fleet info is loaded, and the report must be fetched or stays absent.
        if (getIntent().getExtras() != null) {
            jobEarningsReport = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
            fleetInfo = getIntent().getExtras().getParcelable(FleetInfo.class.getName());
            isTaxiTask = getIntent().getExtras().getBoolean("is_taxi_task");
            jobId = getIntent().getExtras().getString("job_id");
            isRatingAndCommentEnable = getIntent().getExtras().getBoolean("is_rating_and_comment_enable");
            customerRating = getIntent().getExtras().getFloat("customer_rating");
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }

        ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_DOWN);

        btnContinue = (Button) findViewById(iContinue);
        rbUserRating = (RatingBar) findViewById(R.id.rbUserRating);
        tvTotalDistance = (TextView) findViewById(R.id.tvTotalDistance);
        tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
        tvShowEarningDetails = (TextView) findViewById(iShowEarningDetails);
        tvShowPricingDetails = (TextView) findViewById(iShowPricingDetails);
        tvRateCustomer = (TextView) findViewById(R.id.tvRateCustomer);

        TextView tvTaskId = (TextView) findViewById(R.id.tvTaskId);
        TextView tvTasksCompleted = (TextView) findViewById(R.id.tvTasksCompleted);
        String s;
        // English builds the text from the configurable task term plus the completed string, while
        // other languages use one translated string.
        if (getAppManager().isEnglishLanguage(this)) {
            s = getAppManager().callTaskas(this) + " " + Restring.getString(this, R.string.completed);
        } else {
            s = Restring.getString(this, R.string.task_completed);
        }
        tvTasksCompleted.setText(s);

        // A report passed in is shown at once. Otherwise it is fetched only when the fleet has
        // earnings enabled; if not, checkMoneyDetails sees a null report and leaves both detail
        // links hidden.
        if (jobEarningsReport != null) {
            tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
            tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
            checkMoneyDetails();
        } else {
            if (fleetInfo != null && fleetInfo.isEarningsEnable()) {
                fetchJobReport();
            } else {
                checkMoneyDetails();
            }
        }

        Utils.setOnClickListener(this, findViewById(iBack), btnContinue, tvShowEarningDetails, tvShowPricingDetails);

        if (getAppManager().isEnglishLanguage(this)) {
            s = Restring.getString(this, R.string.you_have_completed) + " " +
                    getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)));
        } else {
            s = Restring.getString(this, R.string.you_have_completed_task);
        }
        tvTaskId.setText(s);

        // The job id is appended to the text; for example, job id 1234 in English gives the
        // you_have_completed string, the task term, then 1234.
        if (getAppManager().isEnglishLanguage(this)) {
            s = Restring.getString(this, R.string.you_have_completed) + " " + getAppManager().callTaskas(this) + " " + jobId;
        } else {
            s = Restring.getString(this, R.string.you_have_completed_task) + " " + jobId;
        }
        tvTaskId.setText(s);

        // The bar is shown only when rating is enabled and is preset to the customer_rating extra
        // (0 when that extra is absent).
        if (isRatingAndCommentEnable) {
            rbUserRating.setVisibility(View.VISIBLE);
            rbUserRating.setRating(customerRating);
            tvRateCustomer.setVisibility(View.VISIBLE);
        }

        // The change_rating extra decides whether the bar can be edited; when it is false the bar
        // is read-only and the rate prompt is hidden again even if it was just shown above.
        if (!getIntent().getBooleanExtra("change_rating", false)) {
            rbUserRating.setIsIndicator(true);
            tvRateCustomer.setVisibility(View.GONE);
        } else {
            rbUserRating.setIsIndicator(false);
        }

        setStrings();
    }

    private void setStrings() {
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));
        ((TextView) findViewById(R.id.tvDurationLabel)).setText(Restring.getString(this, R.string.duration));
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));

        tvRateCustomer.setText(Restring.getString(this, R.string.rate_the_customer));
        btnContinue.setText(Restring.getString(this, R.string.continue_text));
        tvShowEarningDetails.setText(Restring.getString(this, R.string.earning_details));
        tvShowPricingDetails.setText(Restring.getString(this, R.string.pricing_details));
    }

    /**
     * The two links are checked separately, and this method only ever makes them visible, never
     * hides them, so a null report leaves both as they were.
     */
    private void checkMoneyDetails() {
        if (jobEarningsReport != null) {
            if (jobEarningsReport.hasFormulaFields()) {
                tvShowEarningDetails.setVisibility(View.VISIBLE);
            }
            if (jobEarningsReport.hasCustomerFormulaFields()) {
                tvShowPricingDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction(false);
    }

    /**
     * Builds the result for the caller. For example, Continue with is_next_task_available true
     * returns that flag true and calls Transition.exit with false; a back press returns false and
     * calls exit with true. A taxi task goes to HomeActivity in both cases.
     */
    private void performBackAction(boolean isContinueBtnClicked) {
        Bundle b = new Bundle();
        Intent intent = new Intent();
        boolean isNextTaskAvailable = false;
        if (getIntent().getExtras() != null) {
            isNextTaskAvailable = getIntent().getExtras().getBoolean("is_next_task_available");
        }
        // The current bar value is returned even when the bar is read-only, so the caller always
        // gets the rating that was on screen.
        b.putFloat("customer_rating", rbUserRating.getRating());
        b.putBoolean("is_next_task_available", isContinueBtnClicked && isNextTaskAvailable);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        if (isTaxiTask) {
            Transition.transit(this, HomeActivity.class, true);
        } else {
            Transition.exit(this, !(isContinueBtnClicked && isNextTaskAvailable));
        }
    }

    /**
     * A zero rating means nothing was chosen, so the user is asked to rate and isRefreshing is
     * cleared to allow another tap.
     */
    private void uploadUserRating() {
        if (rbUserRating.getRating() == 0) {
            Utils.snackBar(this, R.string.please_rate_to_continue);
            isRefreshing = false;
        } else {
            btnContinue.setText(Restring.getString(this, R.string.please_wait_text));
            // The bar is locked during the request so the sent rating matches the one on screen;
            // the failure path unlocks it again.
            rbUserRating.setIsIndicator(true);
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("rating", rbUserRating.getRating())
                    .add("comment", "")
                    .add("job_id", jobId)
                    .build();

            // On success the screen closes through performBackAction(true), so the next-task flag
            // is honoured just as it is for a plain Continue.
            RestClient.getApiInterface(this).uploadUserRating(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    Log.e("user rating", "success: ");
                    performBackAction(true);
                    isRefreshing = false;
                }

                @Override
                public void failure(APIError error) {
                    isRefreshing = false;
                    btnContinue.setText(Restring.getString(TaskEarningDetailsActivity.this, R.string.continue_text));
                    rbUserRating.setIsIndicator(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == iContinue) {
            onContinueBtnClicked();
        } else if (id == iBack) {
            performBackAction(false);
        } else if (id == iShowEarningDetails) {
            openEarningDetails();
        } else if (id == iShowPricingDetails) {
            openPricingDetails();
        }
    }

    private void onContinueBtnClicked() {
        // An upload happens only when rating is enabled and the change_rating extra is true;
        // otherwise home data is refreshed and the screen closes at once.
        if (isRatingAndCommentEnable && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("change_rating")) {
            if (!isRefreshing) {
                isRefreshing = true;
                uploadUserRating();
            } else {
                Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_updating_data_text), btnContinue, 0);
            }
        } else {
            getAppManager().refreshHomeData(this, "home_refresh_task_earning_btn_continue");
            performBackAction(true);
        }
    }

    /**
     * Request code OPEN_PRICING_DETAILS_ACTIVITY keeps this launch apart from the earning details
     * launch (OPEN_EARNINGS_DETAILS_ACTIVITY);
     * "show_details" picks the section to show.
     */
    private void openPricingDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "pricing");
        Transition.transitForResult(this, EarningDetailsActivity.class, Codes.Request.OPEN_PRICING_DETAILS_ACTIVITY, bundle);
    }

    /**
     * Request code OPEN_EARNINGS_DETAILS_ACTIVITY keeps this launch apart from the pricing details
     * launch (OPEN_PRICING_DETAILS_ACTIVITY).
     */
    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "earning");
        Transition.transitForResult(this, EarningDetailsActivity.class, Codes.Request.OPEN_EARNINGS_DETAILS_ACTIVITY, bundle);
    }

    /**
     * Requests the report by jobId. Success replaces the report and fills in distance and
     * duration; failure still calls checkMoneyDetails, which with a null report reveals neither
     * link.
     */
    private void fetchJobReport() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                jobEarningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
                tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
                tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
                checkMoneyDetails();
            }

            @Override
            public void failure(APIError error) {
                checkMoneyDetails();
            }
        });
    }
}
