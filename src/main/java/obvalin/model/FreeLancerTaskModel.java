package obvalin.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obvalin.appdata.Dependencies;
import obvalin.utility.DateUtils;

/**
 * The answer of getFreelancerJobForDate: the open tasks of a date, each chain as its pickups and
 * deliveries.
 */
public class FreeLancerTaskModel {

    public static class Data {
        @SerializedName("freelancer_tasks")
        private List<FreelancerTask> freelancerTasks;

        public List<FreelancerTask> getFreelancerTasks() {
            return freelancerTasks == null ? new ArrayList<>() : freelancerTasks;
        }
    }

    /** One open task chain; the screen sorts it by its first stop's time or place. */
    public static class FreelancerTask {
        private List<NewTask> pickups;
        private List<NewTask> deliveries;
        private transient String timeForSorting;
        private transient LatLng distanceOfTaskFromUser;

        public List<NewTask> getPickups() {
            return pickups == null ? new ArrayList<>() : pickups;
        }

        public List<NewTask> getDeliveries() {
            return deliveries == null ? new ArrayList<>() : deliveries;
        }

        public boolean isPickUpOnly() {
            return !getPickups().isEmpty() && getDeliveries().isEmpty();
        }

        public boolean isDeliveryOnly() {
            return getPickups().isEmpty() && !getDeliveries().isEmpty();
        }

        public boolean isPickupAndDelivery() {
            return !getPickups().isEmpty() && !getDeliveries().isEmpty();
        }

        /** @param timeForSorting the server's "yyyy-MM-dd HH:mm:ss" time of the first stop */
        public void setTimeForSorting(String timeForSorting) {
            this.timeForSorting = timeForSorting;
        }

        /** That time in the user's date-time pattern, with English names, as the screen parses it. */
        public String getTimeForSorting(Context context) {
            return timeForSorting == null ? null : DateUtils.getInstance().parseDateAs(timeForSorting,
                    Dependencies.getDateAndTimeFormat(context), Locale.ENGLISH, context);
        }

        public LatLng getDistanceOfTaskFromUser() {
            return distanceOfTaskFromUser;
        }

        public void setDistanceOfTaskFromUser(LatLng distanceOfTaskFromUser) {
            this.distanceOfTaskFromUser = distanceOfTaskFromUser;
        }
    }
}
