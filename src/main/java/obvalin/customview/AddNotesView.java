/*
 * Builds and drives one note row of the task details screen, and, through kind() and remove(), the
 * barcode subclass too. render inflates the row and binds the item. The save button either unlocks
 * the field or submits it to addNote, which picks <kind>_added or <kind>_updated from whether the
 * row has an id yet. With caching required, the change is written straight into the task history
 * and Realm; otherwise a multipart request is sent and saved runs on success. delete splits the
 * same way, and both paths end by calling itemAdded on the activity.
 */
package obvalin.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.AddNoteItem;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * One note row of the task screen. A new note is typed and saved (history type text_added), a
 * saved one can be edited (text_updated) or deleted (text_deleted); with caching on, the change
 * goes into the task's history under an "offline" id for the later sync.
 */
public class AddNotesView {

    /**
     * Shared with the subclass, which calls its barcode-specific methods.
     */
    protected final TaskDetailsActivity activity;
    /**
     * The inflated row, set by render; remove() hands it back to the activity.
     */
    protected View view;
    /**
     * Protected so the barcode subclass can attach its own click listener to the field.
     */
    protected EditText etCustomFieldValue;
    private TextView tvSave;
    private ProgressBar vProgress;
    /**
     * Null until the row is first saved; after that it holds the matching TaskHistory id.
     */
    private String id;

    public AddNotesView(TaskDetailsActivity activity) {
        this.activity = activity;
    }

    /** "text" for notes, "barcode" for barcodes: the prefix of the history types. */
    protected String kind() {
        return "text";
    }

    protected void remove() {
        activity.removeNotes(view);
    }

    public View render(AddNoteItem item) {
        // Inflated without a parent; the caller adds the returned row to the screen.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_add_note, null);
        etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
        tvSave = view.findViewById(R.id.tvSave);
        vProgress = view.findViewById(R.id.vProgress);
        etCustomFieldValue.setText(item.getNote());
        id = item.getId();
        // An empty note means a new row, so the field opens editable. A saved note opens locked
        // and shows Edit. getNote() must not return null here.
        setEditing(item.getNote().isEmpty());
        // A completed task hides save and delete, so its notes can no longer change.
        boolean locked = activity.getCurrentTask().isCompleted();
        tvSave.setVisibility(locked ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tvDelete).setVisibility(locked ? View.GONE : View.VISIBLE);
        tvSave.setOnClickListener(v -> {
            // On a locked row, the first tap only unlocks the field; the next tap submits it.
            if (!etCustomFieldValue.isEnabled()) {
                setEditing(true);
            } else if (Utils.get(etCustomFieldValue).isEmpty()) {
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_note_value));
            } else {
                // The new item carries only the text. Whether this is an add or an update is
                // decided by the row's own id, not by this item.
                addNote(new AddNoteItem(Utils.get(etCustomFieldValue)));
            }
        });
        view.findViewById(R.id.tvDelete).setOnClickListener(v -> delete());
        return view;
    }

    private void setEditing(boolean editing) {
        etCustomFieldValue.setEnabled(editing);
        tvSave.setText(editing ? R.string.submit : R.string.edit_text);
    }

    /** Saves the given text as this row's note: added if the row has no id yet, else updated. */
    public void addNote(AddNoteItem item) {
        // Example: kind "barcode" with a null id gives "barcode_added"; the same kind with id "42"
        // gives "barcode_updated".
        final String type = kind() + (id == null ? "_added" : "_updated");
        final String text = item.getNote();
        if (AppManager.getInstance().isCachingRequired(activity)) {
            // In caching mode no request is made. A new note gets "offline" plus a unique id, an
            // existing one keeps its id, and the task is written to Realm at once.
            saved(type, id == null ? "offline" + Utils.getUniqueId() : id, text);
            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
            return;
        }
        // The unique id tags this request's hit count, so success and failure both remove exactly
        // this entry.
        final String uniqueId = Utils.getUniqueId();
        activity.increaseHitCount(Restring.getString(activity, R.string.notes), uniqueId, 1);
        vProgress.setVisibility(View.VISIBLE);
        MultipartParams.Builder params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", type)
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("text", text)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        // The id is sent only for an update; an add has none yet.
        if (id != null) params.add("id", id);
        (id == null ? RestClient.getApiInterface(activity).addTaskDetails(params.build().getMap())
                : RestClient.getApiInterface(activity).updateTaskDetail(params.build().getMap()))
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        activity.decreaseHitCount(uniqueId);
                        vProgress.setVisibility(View.GONE);
                        UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                        // An update keeps its id. An add takes the server's inserted id, or null
                        // if the response carried no model.
                        saved(type, id != null ? id : pojo != null ? pojo.getInsertedID() : null, text);
                        RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());
                    }

                    @Override
                    public void failure(APIError error) {
                        activity.decreaseHitCount(uniqueId);
                        vProgress.setVisibility(View.GONE);
                        UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                        // On failure the typed text stays and the field stays editable for another
                        // try. A removed job is reported to the activity.
                        if (pojo != null && pojo.isJobRemoved()) activity.onTaskDeleted(error.getMessage());
                    }
                });
    }

    /** Writes the saved note into the task's history and shows it as saved. */
    private void saved(String type, String historyId, String text) {
        // Looks up the entry by the row's old id before it is replaced, so an update changes the
        // existing entry instead of adding a second one.
        TaskHistory history = findHistory(id);
        boolean isNew = history == null;
        if (isNew) {
            history = new TaskHistory();
        }
        history.setId(historyId);
        history.setType(type);
        history.setDescription(text);
        // Stamps the entry with the current local time in this pattern.
        history.setCreation_datetime(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        // added once filled, as the history's listener reads the entry's type
        if (isNew) activity.getCurrentTask().getTask_history().add(history);
        // From now on the row points at this entry, so the next save is an update.
        id = historyId;
        etCustomFieldValue.setText(text);
        setEditing(false);
        activity.itemAdded(type);
    }

    private TaskHistory findHistory(String historyId) {
        // A row that was never saved has no id, so nothing matches.
        if (historyId == null) return null;
        for (TaskHistory history : activity.getCurrentTask().getTask_history())
            if (historyId.equals(history.getId())) return history;
        return null;
    }

    private void delete() {
        final String type = kind() + "_deleted";
        final TaskHistory history = findHistory(id);
        // Rows never saved, and any row in caching mode, skip the server. A cached entry is
        // retyped as deleted and gets the "offline" prefix once, so "42" becomes "offline42",
        // while an id that already has it stays as is.
        if (id == null || AppManager.getInstance().isCachingRequired(activity)) {
            if (history != null) {
                history.setType(type);
                if (!id.contains("offline")) history.setId("offline" + id);
                RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
            }
            removed(type);
            return;
        }
        // Only the server path shows progress; the row is removed on success and stays on failure.
        vProgress.setVisibility(View.VISIBLE);
        RestClient.getApiInterface(activity).deleteTaskDetail(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", type)
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("id", id)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The in-memory history entry is dropped only after the server confirms the
                // delete.
                activity.getCurrentTask().getTask_history().remove(history);
                RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());
                removed(type);
            }

            @Override
            public void failure(APIError error) {
                vProgress.setVisibility(View.GONE);
                UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                if (pojo != null && pojo.isJobRemoved()) activity.onTaskDeleted(error.getMessage());
            }
        });
    }

    private void removed(String type) {
        // Dispatches to the subclass, so a barcode row is removed through removeBarcode.
        remove();
        activity.itemAdded(type);
    }
}
