package obvalin.model;

/**
 * One day in the calendar grid; month is 0-based as Calendar.MONTH.
 */
public class DateItem {

    private final int day;
    private final int month;
    private final int year;

    public DateItem(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /** A padding cell of a neighbouring month: only its day number is shown. */
    public static DateItem create(int day) {
        return new DateItem(day, -1, -1);
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
