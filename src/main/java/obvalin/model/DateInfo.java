package obvalin.model;

/**
 * A calendar cell: its day, whether it belongs to a neighbouring month, and that day's task counts.
 */
public class DateInfo {

    private DateItem dateItem;
    private boolean isExtra;
    private DateTasks dateTasks;

    public DateItem getDateItem() {
        return dateItem;
    }

    public void setDateItem(DateItem dateItem) {
        this.dateItem = dateItem;
    }

    public boolean isExtra() {
        return isExtra;
    }

    public void setIsExtra(boolean isExtra) {
        this.isExtra = isExtra;
    }

    public DateTasks getDateTasks() {
        return dateTasks;
    }

    public void setDateTasks(DateTasks dateTasks) {
        this.dateTasks = dateTasks;
    }
}
