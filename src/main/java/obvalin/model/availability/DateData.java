package obvalin.model.availability;

/**
 * A date heading of the schedule.
 */
public class DateData {

    private String date;

    public DateData(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
