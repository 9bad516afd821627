package obvalin.model;

import android.content.Context;

/**
 * A note of the task screen: its text and, once the server (or the offline cache) holds it,
 * the id of its task-history entry.
 */
public class AddNoteItem {

    private final String note;
    private final String id;

    public AddNoteItem(String note) {
        this.note = note;
        this.id = null;
    }

    public AddNoteItem(TaskHistory history, Context context) {
        this.note = history.getDescription() == null ? "" : history.getDescription();
        this.id = history.getId();
    }

    public String getNote() {
        return note;
    }

    public String getId() {
        return id;
    }
}
