/*
 * Shows one date or date-time custom field of a task as a tappable row and saves what the user
 * picks. render parses the stored value into the year, month, day, hour and minute fields and a
 * locale display string, and attaches the click listener when the field is editable. A tap opens a
 * date picker bounded by the field's data type. onDateSet either saves a date or opens a time
 * picker, and onTimeSet then saves the date-time. performSaveAction updates only the model on the
 * edit screen, caches to Realm when caching is required, or posts to the server and caches instead
 * on qualifying errors.
 */
package obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.EditTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldCalendarView implements CustomField.Listener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private final String TAG = CustomFieldCalendarView.class.getSimpleName();
    private RelativeLayout rootCustomFieldCalendar;
    private ProgressBar vProgress;
    private TextView tvCustomFieldLabel, tvCustomFieldValue,
             tvRequired;
    private ImageView imgLock;
    /**
     * Locale-formatted text of the last saved or rendered value; the pick handlers compare against
     * it to skip unchanged saves, and failed saves restore the row to it.
     */
    private String currentDate = "";
    private View view;
    private Activity activity;
    private CustomViewListener customViewListener;
    private CustomField customField;
    /**
     * Last parsed or picked values, with month zero-based as in Calendar; all are reset to 0 when
     * parsing fails, and 0 is read as "not set" when presetting the pickers.
     */
    private int year = 0, month = 0, day = 0, hour = 0, minute = 0;
    /**
     * Stays null until a server save starts; edit-screen saves and direct cache saves never set
     * it.
     */
    private Constants.ActionEvent event;
    private boolean isEditTask = false;
    private TaskDetailsActivity taskDetailsActivity;
    private EditTaskActivity editTaskActivity;
    private Task task;
    private Locale mLocale;

    /**
     * The listener must be an Activity, because the cast throws for any other type; a null
     * listener returns early and leaves every view field null.
     */
    public CustomFieldCalendarView(final CustomViewListener customViewListener) {

        this.activity = (Activity) customViewListener;
        if (this.activity == null) {
            return;
        }

        if (customViewListener instanceof TaskDetailsActivity) {
            this.taskDetailsActivity = (TaskDetailsActivity) customViewListener;
        }

        if (customViewListener instanceof EditTaskActivity) {
            this.editTaskActivity = (EditTaskActivity) customViewListener;
        }

        this.customViewListener = customViewListener;

        // isEditTask is true exactly when the host is the edit screen, which switches
        // performSaveAction to model-only saves.
        if (customViewListener instanceof EditTaskActivity) {
            this.isEditTask = true;
        }

        this.task = customViewListener.getCurrentTask();
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.layout_tkn_custom_field_calendar, null);

        this.imgLock = (ImageView) view.findViewById(R.id.imgLock);
        this.vProgress = (ProgressBar) view.findViewById(R.id.vProgress);
        this.rootCustomFieldCalendar = (RelativeLayout) view.findViewById(R.id.rootCustomFieldCalendar);
        this.tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        this.tvCustomFieldValue = (TextView) view.findViewById(R.id.tvCustomFieldValue);
        this.tvRequired = (TextView) view.findViewById(R.id.tvRequired);

        tvRequired.setText(Restring.getString(activity, R.string.required));
        this.tvCustomFieldValue.setHint(Restring.getString(activity, R.string.tap_to_insert_date_text));

        mLocale = Dependencies.getLocale(activity);
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Each call builds a new listener, so the delayed re-attach below installs a fresh one that
     * will again disable itself on its next tap.
     */
    private View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                rootCustomFieldCalendar.setOnClickListener(null);

                // Re-enable clicks after a short delay to prevent opening the picker twice
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootCustomFieldCalendar.setOnClickListener(getListener());
                    }
                }, 1000);


                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(CustomFieldCalendarView.this);

                // Millisecond value of the task's date; the date-only limits below are measured
                // from it.
                long taskTime = customViewListener.getCurrentTask().getOnlyDateOfTask(activity).getTime();

                switch (customField.getData_type()) {
                    case "Date-Past":
                        // Last minute of the task's day
                        datePickerFragment.setMaxDate(taskTime + (3600000 * 24) - 60000);
                        break;

                    case "Date-Today":
                        datePickerFragment.setMinDate(taskTime);
                        datePickerFragment.setMaxDate(taskTime);
                        break;

                    case "Date-Future":
                        datePickerFragment.setMinDate(taskTime);
                        break;

                    case "Datetime-Future":
                        // Datetime types are bounded by the current clock instead of the task
                        // date.
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;

                    case "Datetime-Past":
                        // The maximum is one minute past now.
                        datePickerFragment.setMaxDate(System.currentTimeMillis() + 60000);
                        break;

                }

                // month may be 0 for January, so only year and day must be positive; after a
                // failed parse or with no value, the fragment keeps its own default date.
                if (year > 0 && month >= 0 && day > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }

                // The picker is shown through the host's own fragment manager; if the host is
                // neither screen, nothing opens.
                if (customViewListener instanceof TaskDetailsActivity) {
                    datePickerFragment.show(taskDetailsActivity.getSupportFragmentManager(), TAG);
                }

                if (isEditTask) {
                    datePickerFragment.show(editTaskActivity.getSupportFragmentManager(), TAG);
                }
            }
        };
    }

    @Override
    public View render(CustomField instance) {
        // customField must be set here before any tap, because the click and pick handlers all
        // read its data type.
        this.customField = instance;
        instance.setListener(this);

        Calendar calendar = Calendar.getInstance();

        // Only these three data types get a time part; every other type is parsed and saved as a
        // date only.
        String datatype = customField.getData_type();
        boolean isDateTime = datatype.equals("Date-Time") ||
                datatype.equals("Datetime-Future") ||
                datatype.equals("Datetime-Past");

        this.tvCustomFieldLabel.setText(instance.getLabelName(activity));
        String data = Utils.assign(customField.getFleet_data(), customField.getData());

        this.tvRequired.setVisibility((task.isShowRequired(customField, isEditTask)) ? View.VISIBLE : View.GONE);

        // Null, empty and the literal "Invalid date" are all treated as no value, which leaves the
        // row showing its hint.
        if ((data == null) || (data.isEmpty()) || (data.equalsIgnoreCase("Invalid date"))) {
            this.currentDate = "";
        } else {
            this.currentDate = data;
        }

        if (!currentDate.isEmpty()) {
            try {
                if (isDateTime) {
                    // Date-time values are expected as date, time and AM/PM separated by spaces,
                    // matching the "yyyy/MM/dd hh:mm aa" form onTimeSet saves; fewer parts throw
                    // and fall into the reset below.
                    String[] elaboratedDate = currentDate.split(" ");
                    // hour and minute come from the 24-hour time, e.g. "07:30 PM" stores 19,
                    // as the time picker and the calendar below expect.
                    String[] elaboratedTime = elaboratedDate[1].split(":");
                    String time = elaboratedDate[1] + " "+elaboratedDate[2];
                    String time24 = DateUtils.getInstance().parseDateAs(time,"hh:mm aa","HH:mm");
                    String[] elaboratedTime24 = time24.split(":");
                    // The date part is split on "/" when the value contains one, otherwise on "-",
                    // and read as year, month, day in that order.
                    String[] elaboratedDate1 = elaboratedDate[0]
                            .split(currentDate.contains("/") ? "/" : "-");
                    year = Utils.toInt(elaboratedDate1[0]);
                    // Calendar months are zero-based, so a stored month of 1 becomes 0.
                    month = Utils.toInt(elaboratedDate1[1]) - 1;
                    day = Utils.toInt(elaboratedDate1[2]);
                    hour = Utils.toInt(elaboratedTime24[0]);
                    minute = Utils.toInt(elaboratedTime[1]);

                    // Rebuilding a Calendar lets the value be re-shown in the user's date-and-time
                    // format and locale rather than in the stored form.
                    calendar.set(year, month, day, Utils.toInt(elaboratedTime24[0]), Utils.toInt(elaboratedTime24[1]));

                    currentDate = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                            Dependencies.getDateAndTimeFormat(activity),mLocale);

                } else {
                    String[] elaboratedDate = currentDate
                            .split(currentDate.contains("/") ? "/" : "-");
                    year = Utils.toInt(elaboratedDate[0]);
                    month = Utils.toInt(elaboratedDate[1]) - 1;
                    day = Utils.toInt(elaboratedDate[2]);

                    // set(year, month, day) keeps the current time of day, which the date-only
                    // format below does not show.
                    calendar.set(year, month, day);

                    currentDate = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                            Dependencies.getDateFormat(activity),mLocale);
                }

            } catch (Exception e) {
                // Any parse failure clears the text and every part, so the pickers open without a
                // preset.
                this.currentDate = "";
                this.year = 0;
                this.month = 0;
                this.day = 0;
                this.hour = 0;
                this.minute = 0;

            }
        }
        this.setEditableStatus();
        this.tvCustomFieldValue.setText(currentDate);
        return view;
    }

    private void setEditableStatus() {
        // A locked field shows the lock icon and gets no click listener, so the row cannot open a
        // picker.
        boolean disableListener = !task.isEditable(customField, (activity instanceof EditTaskActivity));
        if (disableListener) {
            String data = Utils.assign(customField.getFleet_data(), customField.getData());
            // Uses the same Utils.assign choice as render to decide whether a dash replaces an
            // empty value.
            if (data.trim().isEmpty()) {
                this.tvCustomFieldValue.setText("-");
            }
            imgLock.setVisibility(View.VISIBLE);
            this.rootCustomFieldCalendar.setEnabled(false);
        } else {
            imgLock.setVisibility(View.GONE);
            this.rootCustomFieldCalendar.setEnabled(true);
            this.rootCustomFieldCalendar.setOnClickListener(getListener());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // The picked day is stored before branching, so onTimeSet combines it with the chosen
        // time.
        rootCustomFieldCalendar.setEnabled(true);


        String dataType = customField.getData_type();
        if (dataType.equals("Date-Time") ||
                dataType.equals("Datetime-Past") ||
                dataType.equals("Datetime-Future")) {
            // The time picker opens only while the date picker view is still shown.
            if (view.isShown())
                showTimePicker();

        } else {

            // The fixed "yyyy/MM/dd" form is what is saved and sent; the locale form is only for
            // display.
            final String dateInEnglish = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                    "yyyy/MM/dd");
            String dateInLocale = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                    Dependencies.getDateFormat(activity), mLocale);

            // On API 21 and 22 the locale string is replaced by the manual check, which returns
            // currentDate on an invalid pick so the equality test below skips saving.
            if (Config.DEVICE_API_LEVEL == 21 || Config.DEVICE_API_LEVEL == 22) {
                dateInLocale = getSelectedDateInLollipopDevices();
            }

            this.tvCustomFieldValue.setText(dateInLocale);

            // An unchanged value, including an empty currentDate matched by an empty result, makes
            // no save.
            if (dateInLocale.equals(currentDate))
                return;

            // Clicks stay off while saving; every branch of performSaveAction attaches a new
            // listener again.
            rootCustomFieldCalendar.setOnClickListener(null);
            performSaveAction(dateInEnglish,dateInLocale);
        }
    }

    // Validates the selected date manually, since the picker's min/max limits are not reliable on API 21-22
    private String getSelectedDateInLollipopDevices() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(customViewListener.getCurrentTask().getOnlyDateOfTask(activity));
        Calendar userCalendar = Calendar.getInstance();
        userCalendar.set(year, month, day);
        // Accepted picks are shown as month/day/year with the month made one-based, so month 0,
        // day 5 reads "1/5/" followed by the year.
        String dateInLocale = (month + 1) + "/" + day + "/" + year;

        switch (customField.getData_type()) {
            case "Date-Past":
                // Dates are packed as year*10000 + month*100 + day so a single integer comparison
                // orders them; because month and day stay below 100, December 31 (month 11) gives
                // year*10000 + 1131, which is less than (year+1)*10000 + 1 for January 1 of the
                // next year.
                if (year * 10000 + month * 100 + day > calendar.get(Calendar.YEAR) * 10000 +
                        calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
                    dateInLocale = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_past_date),
                            tvCustomFieldLabel, 0);
                } 
                break;
            case "Date-Future":
                if (year * 10000 + month * 100 + day < calendar.get(Calendar.YEAR) * 10000 +
                        calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
                    dateInLocale = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_future_date),
                            tvCustomFieldLabel, 0);
                } 
                break;

            // Date-Today needs an exact match of year, month and day with the task's date.
            case "Date-Today":
                if (!(year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) &&
                        day == calendar.get(Calendar.DAY_OF_MONTH))) {
                    dateInLocale = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_today_date),
                            tvCustomFieldLabel, 0);
                }
                break;
        }
        return dateInLocale;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        Log.i("Hour", "==" + hour);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Log.i("Data type", "==" + customField.getData_type());

        // Only the past and future date-time types are checked; Date-Time saves any pick.
        switch (customField.getData_type()) {
            case "Datetime-Past":
                // The picked year, month, day and hour are each compared with now, and the minute
                // is compared too when the hours match; if the flag ends up true, the row is
                // restored and a past-date-time message is shown. For example, at 14:20 a pick of
                // 14:25 on today's date sets the flag and nothing is saved, while 14:10 does not
                // set it.
                boolean isValidDateTime = year >= Calendar.getInstance().get(Calendar.YEAR) &&
                        month >= Calendar.getInstance().get(Calendar.MONTH) &&
                        day >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) &&
                        hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = isValidDateTime && minute > Calendar.getInstance().get(Calendar.MINUTE);
                }

                if (isValidDateTime) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_past_date_time),
                            tvCustomFieldLabel, 0);
                    return;
                }
                break;

            case "Datetime-Future":
                // This mirrors the past check with the comparisons reversed: at 14:20 a pick of
                // 14:10 today sets the flag and is refused with a future-date-time message, while
                // 14:25 passes.
                isValidDateTime = year <= Calendar.getInstance().get(Calendar.YEAR) &&
                        month <= Calendar.getInstance().get(Calendar.MONTH) &&
                        day <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) &&
                        hour <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = isValidDateTime && minute < Calendar.getInstance().get(Calendar.MINUTE);
                }

                if (isValidDateTime) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_future_date_time),
                            tvCustomFieldLabel, 0);
                    return;
                }

                break;
        }

        Calendar calendar = Calendar.getInstance();
        // The date from onDateSet and the time just picked are joined into one instant for both
        // formats.
        calendar.set(year, month, day, hour, minute);

        final String dateInEnglish = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                "yyyy/MM/dd hh:mm aa");
        String dateInLocale = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                Dependencies.getDateAndTimeFormat(activity),mLocale);

        this.tvCustomFieldValue.setText(dateInLocale);
        // As in onDateSet, an unchanged display value skips the save.
        if (dateInLocale.equals(currentDate))
            return;

        rootCustomFieldCalendar.setOnClickListener(null);
        performSaveAction(dateInEnglish,dateInLocale);
    }

    private void performSaveAction(final String dateInEnglish, final String dateInLocale) {
        // On the edit screen, only the model changes and no server call or cache write happens.
        if (this.isEditTask) {
            this.customField.setFleet_data(dateInEnglish);
            this.customField.setNeedsUpdate(false);
            this.vProgress.setVisibility(View.INVISIBLE);
            currentDate = dateInLocale;
            rootCustomFieldCalendar.setOnClickListener(getListener());
            return;
        }

        // When caching is required, the value goes straight to the local store without any network
        // call.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateCfAndDb(dateInEnglish);
            return;
        }

        vProgress.setVisibility(View.VISIBLE);
        event = Constants.ActionEvent.UPDATING;
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(),
                        customField.getLabel()))
                .add("data", dateInEnglish)
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();

        RestClient.getApiInterface(activity).updateCustomFields(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        event = Constants.ActionEvent.SUCCESSFUL;
                        customField.setFleet_data(dateInEnglish);
                        customField.setNeedsUpdate(false);
                        vProgress.setVisibility(View.INVISIBLE);
                        rootCustomFieldCalendar.setOnClickListener(getListener());
                        // The task is written back locally only after the server accepts, and
                        // currentDate then moves to the new display value.
                        RealmOperations.updateTaskIfExist(activity, task);
                        currentDate = dateInLocale;
                        tvRequired.setVisibility((task.isShowRequired(customField,  isEditTask)) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                        // Status codes that call for caching are treated as a successful save
                        // stored locally; other failures restore the previous text from
                        // currentDate, which was left unchanged.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            event = Constants.ActionEvent.SUCCESSFUL;
                            updateCfAndDb(dateInEnglish);
                        } else {
                            event = Constants.ActionEvent.FAILED;
                            tvCustomFieldValue.setText(currentDate);
                        }
                        rootCustomFieldCalendar.setOnClickListener(getListener());
                        vProgress.setVisibility(View.INVISIBLE);
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        // If the error body marks the job as removed, the host is told the task
                        // was deleted.
                        if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                            customViewListener.onTaskDeleted(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Marks the field as needing sync, with a timestamp, so the cached value can be sent later,
     * then persists the whole task.
     */
    private void updateCfAndDb(String dateInEnglish) {
        this.customField.setFleet_data(dateInEnglish);
        this.customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));

        rootCustomFieldCalendar.setOnClickListener(getListener());
        tvRequired.setVisibility((task.isShowRequired(customField,  isEditTask)) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }


    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    private void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setIs24Format(Dependencies.is24HourFormat(activity));
        timePickerFragment.setListener(CustomFieldCalendarView.this);
        // The time is preset only when hour and minute are both positive, so a saved 19:00 (minute
        // 0) opens at the picker's default.
        if (hour > 0 && minute > 0) {
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }

        // The same host check as the date picker decides which fragment manager shows the time
        // picker.
        if (customViewListener instanceof TaskDetailsActivity) {
            timePickerFragment.show(taskDetailsActivity.getSupportFragmentManager(), TAG);
        }

        if (customViewListener instanceof EditTaskActivity) {
            timePickerFragment.show(editTaskActivity.getSupportFragmentManager(), TAG);
        }
    }

}
