/*
 * Shows a platform DatePickerDialog from a DialogFragment. The setters must be called before the
 * fragment creates its dialog, because onCreateDialog reads the fields only then. A value of -1 in
 * any field means it was not set. Unset date parts fall back to the current date, and unset bounds
 * are left off.
 */
package obvalin.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog: opens on the preset day (today if none was set), bounded by the optional
 * min/max dates, and reports the choice to its listener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Bounds are in epoch milliseconds, as DatePicker expects. -1 means no bound.
     */
    private long minDate = -1, maxDate = -1;
    /**
     * -1 marks a part as unset. Month is zero-based, matching Calendar.MONTH and DatePickerDialog,
     * so January is 0.
     */
    private int day = -1, month = -1, year = -1;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Each part falls back on its own. For example, if only the day is set to 15, the picker
        // opens on the 15th of the current month and year.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), listener,
                year >= 0 ? year : calendar.get(Calendar.YEAR),
                month >= 0 ? month : calendar.get(Calendar.MONTH),
                day >= 0 ? day : calendar.get(Calendar.DAY_OF_MONTH));
        // The bounds can only be applied to the DatePicker inside the dialog, so they are set
        // after it is created. Each bound is applied only when it was set.
        if (minDate != -1) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != -1) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }
}
