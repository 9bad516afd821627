/*
 * Holds the task list filter settings: a sort mode, status lists for home and history, selected
 * templates and a search keyword. They are parceled in a fixed order of sorting, home statuses,
 * templates, history statuses and keyword, which writeToParcel and the Parcel constructor must
 * share. The getters shield callers from null status lists and normalize the keyword.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.utility.Utils;

@SuppressWarnings("unused")
public final class Filters implements Parcelable {
    /**
     * A plain int; its meaning is set by the code that stores it.
     */
    private int taskSorting;
    private ArrayList<String> homeTaskStatusList, historyTaskStatusList;
    private ArrayList<Template> templateList;
    private String keyword;

    public Filters() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; a change to either side needs
     * the other.
     */
    protected Filters(final Parcel in) {
        this.taskSorting = in.readInt();
        this.homeTaskStatusList = in.createStringArrayList();
        this.templateList = in.createTypedArrayList(Template.CREATOR);
        this.historyTaskStatusList = in.createStringArrayList();
        this.keyword = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.taskSorting);
        dest.writeStringList(this.homeTaskStatusList);
        dest.writeTypedList(this.templateList);
        dest.writeStringList(this.historyTaskStatusList);
        dest.writeString(this.keyword);
    }

    public int getTaskSorting() {
        return taskSorting;
    }

    public void setTaskSorting(final int taskSorting) {
        this.taskSorting = taskSorting;
    }

    /**
     * A null list yields a new empty list on each call, so items added to that returned list are
     * not kept; use the setter to store a list.
     */
    public ArrayList<String> getHomeTaskStatusList() {
        return (homeTaskStatusList == null) ? new ArrayList<String>() : homeTaskStatusList;
    }

    public void setHomeTaskStatusList(final ArrayList<String> taskStatusList) {
        this.homeTaskStatusList = taskStatusList;
    }

    /**
     * Same null handling as the home list: the fresh empty list returned is not stored.
     */
    public ArrayList<String> getHistoryTaskStatusList() {
        return (historyTaskStatusList == null) ? new ArrayList<String>() : historyTaskStatusList;
    }

    public void setHistoryTaskStatusList(final ArrayList<String> historyTaskStatusList) {
        this.historyTaskStatusList = historyTaskStatusList;
    }

    /**
     * Unlike the status lists, this returns null when no templates are set.
     */
    public ArrayList<Template> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(final ArrayList<Template> templateList) {
        this.templateList = templateList;
    }

    /**
     * The result of Utils.assign is trimmed and lowercased in the default locale, so the returned
     * keyword has no surrounding whitespace or capitals.
     */
    public String getKeyword() {
        return Utils.assign(keyword).trim().toLowerCase();
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public static final Parcelable.Creator<Filters> CREATOR = new Parcelable.Creator<Filters>() {
        @Override
        public Filters createFromParcel(final Parcel source) {
            return new Filters(source);
        }

        @Override
        public Filters[] newArray(final int size) {
            return new Filters[size];
        }
    };
}
