/*
 * Task counts for one date: a date string with incomplete, total and completed numbers, the first
 * two exposed as strings, passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor keep the same order of date followed by the three counts.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused, WeakerAccess"})
public final class DateTasks implements Parcelable {
    private String date;
    private int incomplete_tasks;
    private int total_tasks;
    private int completed_tasks;

    public String getDate() {
        return date;
    }

    // Counts are stored as int and turned into text with + "", so 0 becomes "0", never an empty
    // string.
    public String getIncomplete_tasks() {
        return incomplete_tasks + "";
    }

    public String getTotal_tasks() {
        return total_tasks + "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.incomplete_tasks);
        dest.writeInt(this.total_tasks);
        // completed_tasks is parceled and printed nowhere else here; it has no getter.
        dest.writeInt(this.completed_tasks);
    }

    DateTasks(Parcel in) {
        this.date = in.readString();
        this.incomplete_tasks = in.readInt();
        this.total_tasks = in.readInt();
        this.completed_tasks = in.readInt();
    }

    public static final Creator<DateTasks> CREATOR = new Creator<DateTasks>() {
        @Override
        public DateTasks createFromParcel(Parcel source) {
            return new DateTasks(source);
        }

        @Override
        public DateTasks[] newArray(int size) {
            return new DateTasks[size];
        }
    };

    public DateTasks() {
    }

    @Override
    public String toString() {
        // Prints the date, the incomplete count and the total in brackets, for example "<date>:
        // 3(10)".
        return date + ": " + incomplete_tasks + "(" + total_tasks + ")";
    }
}
