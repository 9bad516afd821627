package obvalin.listener;

import obvalin.model.DateItem;
import obvalin.model.DateTasks;

/**
 * A calendar grid's screen: fills in a day's counts, says which day is selected, hears a pick.
 */
public interface CalenderListener {
    void updateCalender(DateTasks dateTasks);

    boolean isDateSelected(DateItem dateItem);

    void onDateSelected(String date);
}
