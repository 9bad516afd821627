/*
 * Renders one schedule cell per AvailabilityCustomData, colouring up to four status dots from that
 * cell's hour entries, and opens the day editor when a cell is tapped. Each bind first restores
 * the dots' layout backgrounds, captured once per ViewHolder, then recolours one dot per hour
 * entry according to its status code. A tap maps the cell position onto ScheduleActivity's list of
 * days, checks edit permission and starts EditScheduleActivity for a result. updateList swaps the
 * backing list and redraws every cell.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

public final class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {

    /**
     * Must be a ScheduleActivity: the click handler casts it, so any other Activity throws
     * ClassCastException when a cell is tapped.
     */
    private Activity activity;
    private ArrayList<AvailabilityCustomData> availabilityList;

    public AvailabilityAdapter(final Activity activity, final ArrayList<AvailabilityCustomData> availabilityList) {
        this.activity = activity;
        this.availabilityList = availabilityList;
    }

    @Override
    public AvailabilityAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_availability_item, parent, false);
        // setMinimumWidth takes pixels, so the 600 minimum does not scale with screen density.
        taskItem.setMinimumWidth(600);
        return new AvailabilityAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final AvailabilityAdapter.ViewHolder viewHolder, final int position) {

        //HourData
        AvailabilityCustomData availabilityCustomData = availabilityList.get(position);
        ArrayList<AvailabilityCustomData> arrayListHourData = availabilityCustomData.getAvailabilityCustomDatas();
        View view = null;
        // Recycled holders still carry colours from an earlier cell; restoring the saved defaults
        // first keeps a cell with, for example, two hour entries from showing stale colours on its
        // third and fourth dots.
        View[] dots = {viewHolder.vStatus, viewHolder.vStatus2, viewHolder.vStatus3, viewHolder.vStatus4};
        for (int d = 0; d < dots.length; d++) {
            dots[d].setBackgroundDrawable(viewHolder.defaultBackgrounds[d]);
        }
        // Indexes 0 to 3 pick the four dots in order: vStatus, vStatus2, vStatus3, vStatus4.
        for (int i = 0; i < arrayListHourData.size(); i++) {
            switch (i) {
                case 0:
                    view = viewHolder.vStatus;
                    break;
                case 1:
                    view = viewHolder.vStatus2;
                    break;
                case 2:
                    view = viewHolder.vStatus3;
                    break;
                case 3:
                    view = viewHolder.vStatus4;
                    break;
            }

            // A status outside these three cases leaves the dot's background at its layout default.
            switch (Constants.AvailableStatus.getStatusByCode(arrayListHourData.get(i).getAvailableStatus())) {
                case AVAILABLE:
                    view.setBackgroundResource(R.drawable.available_oval);
                    break;
                case BUSY:
                    view.setBackgroundResource(R.drawable.busy_oval);
                    break;
                case UNAVAILABLE:
                    view.setBackgroundResource(R.drawable.unavailable_oval);
                    break;
            }
        }

        viewHolder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity scheduleActivity = (ScheduleActivity) activity;
                // A tap does nothing unless AccessControl allows schedule updates for the
                // availability data's edit flag.
                if (AccessControl.isUpdateSchedule(activity, scheduleActivity.getAvailabilityData().isEdit())) {
                    AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                    Bundle extras = new Bundle();
                    int pos = position;
                    // Cells past the first NO_OF_DAYS wrap onto the days list; with NO_OF_DAYS of
                    // 7, position 9 gives 9 % 7 = 2 and opens the day at index 2.
                    if (position >= scheduleActivity.NO_OF_DAYS) {
                        pos = position % scheduleActivity.NO_OF_DAYS;
                    }
                    Day day = scheduleActivity.getAvailabilityData().getDays().get(pos);
                    // The cast requires the Day instance to implement Serializable; it throws
                    // ClassCastException otherwise.
                    extras.putSerializable(Day.class.getName(), (Serializable) day);
                    // The edited day comes back to the activity's result handler under request
                    // code OPEN_EDIT_AVAILABILITY_ACTIVITY.
                    Transition.transitForResult(activity, EditScheduleActivity.class, Codes.Request.OPEN_EDIT_AVAILABILITY_ACTIVITY, extras);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return availabilityList.size();
    }


    /**
     * Stores the new list by reference, and notifyDataSetChanged rebinds every visible cell
     * because no finer-grained change is reported.
     */
    public void updateList(ArrayList<AvailabilityCustomData> newList) {
        availabilityList = newList;
        AvailabilityAdapter.this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout llParent;
        View vStatus;
        View vStatus4;
        View vStatus2;
        View vStatus3;
        /**
         * Captured right after inflation, before any binding changes them, so they hold the
         * layout's original drawables in the same order as the dots array in onBindViewHolder.
         */
        Drawable[] defaultBackgrounds;

        ViewHolder(final View itemView) {
            super(itemView);
            llParent = (RelativeLayout) itemView.findViewById(R.id.llParent);
            vStatus = itemView.findViewById(R.id.vStatus);
            vStatus4 = itemView.findViewById(R.id.vStatus4);
            vStatus2 = itemView.findViewById(R.id.vStatus2);
            vStatus3 = itemView.findViewById(R.id.vStatus3);
            defaultBackgrounds = new Drawable[]{vStatus.getBackground(), vStatus2.getBackground(),
                    vStatus3.getBackground(), vStatus4.getBackground()};
        }
    }
}
