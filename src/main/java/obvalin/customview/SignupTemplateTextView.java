/*
 * Renders one text-style custom field as a MaterialEditText whose input type, icon and click
 * handling depend on the field's data type: text, number, email, telephone, URL, seven date or
 * date-time variants, or barcode. render fills the box from the field's stored values and then
 * attaches this object as a text watcher, so later edits are copied into the field and
 * timestamped. Date types open a DatePickerFragment bounded by the type. Date-time types go on to
 * a TimePickerFragment, and onTimeSet checks the chosen time against now before writing it.
 * Barcode fields open the activity's scanner popup, and addBarcode or addBarcodeManually take in
 * the scanned or typed result.
 */
package obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.model.CustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Implements the text watcher, both picker callbacks, click and focus listeners and
 * CustomField.Listener, so one object answers every event for the field.
 */
public class SignupTemplateTextView implements
        TextWatcher,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener,
        View.OnFocusChangeListener, CustomField.Listener {

    // Class name to get tags
    private final String TAG = getClass().getSimpleName();
    /**
     * Any Activity other than VerificationActivity makes the constructor throw ClassCastException.
     */
    private VerificationActivity activity;

    // View
    private View view;
    // define Ui
    private MaterialEditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;

    /**
     * Chooses the branch of render's switch; a value no case matches keeps the plain text setup.
     */
    private String dataType;

    // Date and time
    private int year = 0, month = 0, day = 0, hour = 0, minute = 0;
    /**
     * Last accepted date-time text, put back when onTimeSet rejects a choice; it is null until a
     * time has been accepted.
     */
    private String currentDate;

    /**
     * Locale passed to the date formatter for both date and date-time text.
     */
    private Locale mLocale;

    private CustomField customField;

    public SignupTemplateTextView(Activity activity) {

        this.activity = (VerificationActivity) activity;

        //==================================================================================
        //    Initializing View
        //==================================================================================
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; render returns it for the caller to attach.
        view = layoutInflater.inflate(R.layout.tkn_signup_template_text_item, null);
        etCustomFieldValue = (MaterialEditText) view.findViewById(R.id.etCustomFieldValue);
        vCustomFieldIcon = (ImageView) view.findViewById(R.id.vCustomFieldsIcon);

        mLocale = Dependencies.getLocale(activity);
    }

    @Override
    public View render(CustomField instance) {

        customField = instance;
        instance.setListener(this);
        // The type read here drives both the input setup below and the picker bounds in
        // getListener.
        dataType = Utils.assign(customField.getData_type(), "", "text");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(instance.getLabelName(activity));
        if (customField.isMandatory()) {
            String mandatoryText = "*";
            int start = builder.length();
            builder.append(mandatoryText);
            int end = builder.length();

            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        //==================================================================================
        //    Set Hint
        //==================================================================================
        etCustomFieldValue.setHint(builder);
        // The same spanned label, with a red asterisk when mandatory, serves as hint and floating
        // label.
        etCustomFieldValue.setFloatingLabelText(builder);

        //---------------------------------------------------------------------------
        // adjust cursor
        Utils.adjustCursor(etCustomFieldValue);


        //==================================================================================
        //    Set Focus Change Listener
        //==================================================================================
        Utils.bindFocusChangeListener(etCustomFieldValue);


        //==================================================================================
        //    Print Data
        //==================================================================================
        etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
                customField.getData()), customField.getUpdatedValue()));


        // Matching is case-sensitive, so "number" matches no case and keeps plain text input.
        switch (dataType) {
            //---------------------------------------------------------------------------
            // String : Alphanumeric
            //---------------------------------------------------------------------------
            case "text":
                break;

            //---------------------------------------------------------------------------
            // Number
            //---------------------------------------------------------------------------
            case "Number":
                // Decimal flag allows a fractional point as well as digits.
                etCustomFieldValue.setInputType(
                        InputType.TYPE_CLASS_NUMBER |
                                InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;

            //---------------------------------------------------------------------------
            // Email
            //---------------------------------------------------------------------------
            case "Email":
                etCustomFieldValue.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                );
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;

            //---------------------------------------------------------------------------
            // Telephone
            //---------------------------------------------------------------------------
            case "Telephone":
                etCustomFieldValue.setInputType(
                        InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;

            //---------------------------------------------------------------------------
            // URL
            //---------------------------------------------------------------------------
            case "URL":
                etCustomFieldValue.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;

            //---------------------------------------------------------------------------
            // Date-Today
            //---------------------------------------------------------------------------
            case "Date-Today":
                //---------------------------------------------------------------------------
                // Date-Future
                //---------------------------------------------------------------------------
            case "Date-Future":
                //---------------------------------------------------------------------------
                // Date-Past
                //---------------------------------------------------------------------------
            case "Date-Past":
                //---------------------------------------------------------------------------
                // Date-Time
                //---------------------------------------------------------------------------
            case "Date-Time":
                //---------------------------------------------------------------------------
                // Datetime-Future
                //---------------------------------------------------------------------------
            case "Datetime-Future":
                //---------------------------------------------------------------------------
                // Datetime-Past
                //---------------------------------------------------------------------------
            case "Datetime-Past":
                //---------------------------------------------------------------------------
                // Date
                //---------------------------------------------------------------------------
            case "Date":
                // All seven date labels fall through to this setup: the box cannot take focus, so
                // a tap opens the picker instead of the keyboard.
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_date_time);
                etCustomFieldValue.setFocusable(false);
                etCustomFieldValue.setFocusableInTouchMode(false);
                etCustomFieldValue.setClickable(true);
                etCustomFieldValue.setOnClickListener(getListener());
                break;

            //---------------------------------------------------------------------------
            // Barcode
            //---------------------------------------------------------------------------
            case "Barcode":

                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                // Not focusable by touch, so a tap reaches onClick and the scanner;
                // addBarcodeManually turns typing on and onFocusChange turns it off again.
                etCustomFieldValue.setFocusableInTouchMode(false);
                // Set listener
                etCustomFieldValue.setOnFocusChangeListener(this);
                etCustomFieldValue.setOnClickListener(this);

                break;
        }

        // Added after the initial setText, so filling in the stored value does not run
        // onTextChanged.
        etCustomFieldValue.addTextChangedListener(this);

        // Read-only fields lose their click listener, so neither picker nor scanner opens, and the
        // icon becomes a lock.
        if (customField.isReadOnly()) {
            etCustomFieldValue.setFocusableInTouchMode(false);
            etCustomFieldValue.setOnFocusChangeListener(this);
            etCustomFieldValue.setOnClickListener(null);
            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_lock_field);
            // The watcher is attached by now, so this setText does run onTextChanged and
            // afterTextChanged.
            etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue()));
        }

        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each change marks the field as needing update and copies the text into fleet data and
     * updated value.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String text = s.toString();
        customField.setNeedsUpdate(true);
        customField.setFleet_data(text);
        customField.setUpdatedValue(text);
        Log.e(TAG, "Custom Field: " + customField.getLabel() + ": " + text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Timestamp pattern is "yyyy-MM-dd HH:mm:ss", taken after each change.
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    // --------------
    // Listeners
    // --------------

    public void addBarcode(String barcode) {
        // Goes through the text watcher, so the barcode is stored in the field like typed text.
        etCustomFieldValue.setText(barcode);
    }

    /**
     * Makes the box editable by touch and focuses it so the user can type a code; losing focus
     * undoes this through onFocusChange.
     */
    public void addBarcodeManually() {
        etCustomFieldValue.setFocusableInTouchMode(true);
        etCustomFieldValue.requestFocus();
        etCustomFieldValue.setSelected(true);
    }

    /**
     * Each tap removes the listener and puts a fresh one back one second later via a Handler on
     * the current thread's looper, so a quick second tap opens no second picker.
     */
    private View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
                // set on click listener to null
                etCustomFieldValue.setOnClickListener(null);
                // Handler
                final Handler handler = new Handler();

                // Runnable
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // set click listener
                        etCustomFieldValue.setOnClickListener(getListener());
                    }
                };

                //-----------------------------------
                // Handler
                //-----------------------------------

                handler.postDelayed(runnable, 1000);

                // This object receives onDateSet from the picker.
                final DatePickerFragment datePickerFragment =
                        new DatePickerFragment();
                datePickerFragment.setListener(SignupTemplateTextView.this);
                // Calendar
                //-----------------------------------
                final long taskTime = System.currentTimeMillis();
                switch (customField.getData_type()) {
                    // Date-Today sets min and max to the same moment, so only today can be chosen;
                    // Date-Past allows up to one minute past now (60000 ms); Date and Date-Time
                    // get no bounds.
                    case "Date-Today":
                        //display dateText
                        datePickerFragment.setMinDate(taskTime);
                        datePickerFragment.setMaxDate(taskTime);
                        break;
                    case "Date-Future":
                        datePickerFragment.setMinDate(taskTime);
                        break;
                    case "Date-Past":
                        datePickerFragment.setMaxDate(taskTime + 60000);
                        break;
                    case "Datetime-Future":
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;
                    case "Datetime-Past":
                        datePickerFragment.setMaxDate(taskTime + 60000);
                        break;
                }



                // The picker reopens on the earlier pick once one has been made (year and day start
                // at 0; month is 0-based, so January is 0).
                if (year > 0 && month >= 0 && day > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }

                // Shown with the class name as fragment tag.
                datePickerFragment.show(
                        activity.getSupportFragmentManager(),
                        TAG
                );

            }
        };
    }

    /**
     * On date set callback on date set in date time picker
     *
     * @param view       date picker view
     * @param year       set year
     * @param month      set month
     * @param dayOfMonth set day
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // The chosen date is kept in fields, so it seeds the next date picker and is used by
        // onTimeSet.
        Calendar calendar = Calendar.getInstance();
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        etCustomFieldValue.setEnabled(true);

        final String dataType = customField.getData_type();
        String date_format;

        if (dataType.equals("Date-Time")
                || dataType.equals("Datetime-Past")
                || dataType.equals("Datetime-Future")
                ) {
            // Date-time types format nothing here; the time picker opens only while the date
            // picker view is still shown, and onTimeSet writes the text.
            if (view.isShown())
                showTimePicker();
        } else {
            date_format = "yyyy/MM/dd";
            // day is the field just set from dayOfMonth; month is 0-based, so month 0 prints as
            // 01.
            calendar.set(year, month, day);

            etCustomFieldValue.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                    date_format, this.mLocale));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minutesOfDay) {
        // Kept in fields so showTimePicker can preset the next picker.
        this.hour = hourOfDay;
        this.minute = minutesOfDay;

        Log.i("Hour", "==" + hourOfDay);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        Log.i("Data type", "==" + customField.getData_type());

        // Reject a time on the wrong side of now for past / future date-time fields
        switch (customField.getData_type()) {
            // On today's date at 14:30, choosing 14:45 is rejected, 14:10 is accepted because its
            // minute is not greater, and 15:00 is rejected because only an equal hour gets the
            // minute check.
            case "Datetime-Past":
                boolean past = false;
                if (this.year >= Calendar.getInstance().get(Calendar.YEAR) &&
                        this.month >= Calendar.getInstance().get(Calendar.MONTH) &&
                        this.day >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) &&
                        this.hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    past = true;
                }

                if (hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY) &&
                        past) {
                    past =
                            minutesOfDay > Calendar.getInstance().get(Calendar.MINUTE);
                }

                if (past) {
                    // Puts back the last accepted text and warns; currentDate is left as it was.
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity,
                            Restring.getString(activity, R.string.please_select_past_date_time),
                            etCustomFieldValue,
                            0);
                    return;
                }
                break;

            //---------------------------------------------------------------------------
            // Datetime-Future
            //---------------------------------------------------------------------------
            case "Datetime-Future":
                // On today's date at 14:30, choosing 14:10 is rejected, 14:45 is accepted, and
                // 13:00 is rejected because only an equal hour gets the minute check.
                boolean future = false;
                if (this.year <= Calendar.getInstance().get(Calendar.YEAR) &&
                        this.month <= Calendar.getInstance().get(Calendar.MONTH) &&
                        this.day <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) &&
                        this.hour <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    future = true;
                }

                if (hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY) &&
                        future) {
                    future =
                            minutesOfDay < Calendar.getInstance().get(Calendar.MINUTE);
                }

                if (future) {
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity,
                            Restring.getString(activity, R.string.please_select_future_date_time),
                            etCustomFieldValue,
                            0);
                    return;
                }
                break;
        }

        Calendar calendar = Calendar.getInstance();
        // Combines the date from onDateSet with the chosen time.
        calendar.set(year, this.month, this.day, hourOfDay, minutesOfDay);

        // The pattern uses a 12-hour hour with an AM/PM marker, so hour 14 minute 5 reads as 02:05
        // PM.
        String dateFormat = "yyyy/MM/dd hh:mm aa";

        String s = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                dateFormat,
                this.mLocale);

        String date_format = "yyyy/MM/dd";

        DateUtils.getInstance().getFormattedDate(calendar.getTime(), date_format);

        etCustomFieldValue.setText(s);
        // Saved so a later rejected pick can restore this text.
        currentDate = s;

    }

    /**
     * Show a time picker dialog
     */
    private void showTimePicker() {

        // Time picker fragment
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The clock style comes from Dependencies for this activity.
        timePickerFragment.setIs24Format(Dependencies.is24HourFormat(activity));
        timePickerFragment.setListener(this);

        // A prior pick is preset only when hour and minute are both above zero, so a time on the
        // hour, such as 09:00, opens without it.
        if (hour > 0 && minute > 0) {
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }

        // Show time picker
        timePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only Barcode fields register this listener; date types use getListener instead.
        if (id == R.id.etCustomFieldValue) {
            // OPEN_SCANNER_CUSTOMFIELD_BARCODE: barcode request code
            activity.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE);
            // The request code and this field are set on the activity before the popup, so the
            // scan result can be matched to this field; this call passes the field itself, not an
            // index.
            activity.setCustomFieldPosition(customField);
            activity.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Losing focus makes the box non-touch-focusable again, so the next tap on a barcode field
        // reaches onClick rather than editing.
        if (!b) {
            etCustomFieldValue.setFocusableInTouchMode(false);
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Text fields report no upload status; the result is null.
        return null;
    }

    @Override
    public void reflect(CustomField customField) {
        // Swaps the backing field without re-rendering the text box.
        this.customField = customField;
    }
}
