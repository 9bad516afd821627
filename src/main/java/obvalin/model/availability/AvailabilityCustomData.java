package obvalin.model.availability;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One cell of the schedule grid: a day's slot with its availability status code
 * (Constants.AvailableStatus) and the hour slots inside it.
 */
public class AvailabilityCustomData implements Serializable {

    private int available_status;
    private ArrayList<AvailabilityCustomData> hours = new ArrayList<>();

    public int getAvailableStatus() {
        return available_status;
    }

    public ArrayList<AvailabilityCustomData> getAvailabilityCustomDatas() {
        return hours;
    }
}
