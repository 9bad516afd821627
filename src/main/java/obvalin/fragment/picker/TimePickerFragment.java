package obvalin.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Time picker dialog in 12- or 24-hour style: opens on the preset time (now if none was set)
 * and reports the choice to its listener.
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    private boolean is24Format;
    private int hour = -1, minute = -1;

    public void setIs24Format(boolean is24Format) {
        this.is24Format = is24Format;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(requireActivity(), listener,
                hour >= 0 ? hour : calendar.get(Calendar.HOUR_OF_DAY),
                minute >= 0 ? minute : calendar.get(Calendar.MINUTE), is24Format);
    }
}
