/*
 * Backs a grid with a list of DateInfo cells and draws each as a centred TextView of at least two
 * lines. Until a cell is tapped, the selection shown comes from the listener's isDateSelected.
 * After a tap, the adapter tracks the selection by position itself and redraws all cells. It then
 * passes the tapped day's tasks to updateCalender, followed by a midnight timestamp to
 * onDateSelected.
 */
package obvalin.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.listener.CalenderListener;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;

/**
 * The cells of a month grid: each day with its pending task count. Days of the neighbouring months
 * are greyed out and can't be picked; a tapped day becomes the selected one and is reported to the
 * listener.
 */
public class CalendarAdapter extends BaseAdapter {

    private final CalenderListener listener;
    private final ArrayList<DateInfo> dateInfoList;
    // -1 until a day is tapped: the listener then says which day is selected.
    private int selectedPosition = -1;

    public CalendarAdapter(CalenderListener listener, ArrayList<DateInfo> dateInfoList) {
        this.listener = listener;
        this.dateInfoList = dateInfoList;
    }

    @Override
    public int getCount() {
        return dateInfoList.size();
    }

    @Override
    public DateInfo getItem(int position) {
        return dateInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Its text, background, colour and
        // click handling are all set again below, so nothing carries over from the day it showed
        // before.
        TextView tvDay = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        tvDay.setGravity(Gravity.CENTER);
        tvDay.setMinLines(2);
        final DateInfo dateInfo = dateInfoList.get(position);
        final DateItem dateItem = dateInfo.getDateItem();
        DateTasks dateTasks = dateInfo.getDateTasks();
        String text = String.valueOf(dateItem.getDay());
        // The count line is skipped for out-of-month cells, for a missing DateTasks and for a
        // count of exactly "0". For example, day 14 with "3" pending reads "14\n3".
        if (!dateInfo.isExtra() && dateTasks != null && !"0".equals(dateTasks.getIncomplete_tasks())) {
            text += "\n" + dateTasks.getIncomplete_tasks();
        }
        tvDay.setText(text);

        // Extra cells are never drawn as selected, even when their position matches.
        boolean selected = !dateInfo.isExtra() && (selectedPosition == -1
                ? listener.isDateSelected(dateItem) : selectedPosition == position);
        tvDay.setBackgroundResource(selected ? R.drawable.switcher_filled : 0);
        tvDay.setTextColor(ContextCompat.getColor(parent.getContext(), dateInfo.isExtra()
                ? R.color.reset_button_normal_color : selected ? R.color.white : R.color.black));

        if (dateInfo.isExtra()) {
            // The listener is cleared because a recycled view may still hold one from an in-month
            // day; clickable is turned off after it.
            tvDay.setOnClickListener(null);
            tvDay.setClickable(false);
        } else {
            tvDay.setOnClickListener(v -> {
                selectedPosition = position;
                notifyDataSetChanged();
                listener.updateCalender(dateInfo.getDateTasks());
                // The month is stored zero-based, hence the +1: a month value of 0 prints as "01".
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                listener.onDateSelected(String.format(Locale.ENGLISH, "%04d-%02d-%02d 00:00:00",
                        dateItem.getYear(), dateItem.getMonth() + 1, dateItem.getDay()));
            });
        }
        return tvDay;
    }
}
