/*
 * Lists availability dates as tappable text rows. Each row is enabled only while the hosting
 * ScheduleActivity's availability data is in edit mode. A tap logs an analytics event and opens
 * EditScheduleActivity for a result, passing the Day at the same index in that data.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

/**
 * The adapter class for the RecyclerView, contains the different date layout.
 */
public class DateViewAdapter extends RecyclerView.Adapter<DateViewAdapter.ViewHolder> {

    /**
     * Must be a ScheduleActivity, because binding casts it to read the availability data.
     */
    private Activity activity;
    private ArrayList<DateData> arrayListDates;
    private Locale mLocale;

    public DateViewAdapter(Activity activity, ArrayList<DateData> arrayListDates) {
        this.activity = activity;
        this.arrayListDates = arrayListDates;
        mLocale = Dependencies.getLocale(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_date_view_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(taskItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        DateData dateData = arrayListDates.get(position);
        viewHolder.tvDate.setText(dateData.getDate());

        // The cast throws ClassCastException if the adapter is hosted by any other activity.
        ScheduleActivity scheduleActivity = (ScheduleActivity) activity;
        // Disabled rows ignore taps, so the editor opens only in edit mode.
        viewHolder.tvDate.setEnabled(scheduleActivity.getAvailabilityData().isEdit());

        viewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                Bundle bundle = new Bundle();

                // The Day is taken from getDays() at the row's position, so the dates list and the
                // days list must be in the same order and of the same length. The Day is added to
                // the bundle under its class name as a key.
                bundle.putSerializable(Day.class.getName(), (Serializable) scheduleActivity.getAvailabilityData().getDays().get(position));
                // Started for a result with the OPEN_EDIT_AVAILABILITY_ACTIVITY request code, so
                // ScheduleActivity gets the edited result back under that code.
                Transition.transitForResult(scheduleActivity, EditScheduleActivity.class, Codes.Request.OPEN_EDIT_AVAILABILITY_ACTIVITY, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListDates.size();
    }


    // View Holder initialised
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
