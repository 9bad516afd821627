/*
 * Keeps pushed notifications in a single SQLite table, one Gson JSON row each with an
 * autoincrement id, and reads them back in id order. DbHelper creates the table the first time the
 * database opens.
 */
package obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.model.AppNotification;

/**
 * The notification inbox: the pushes kept on the device (as JSON, in arrival order) until the
 * agent clears them or logs out.
 */
public class NotificationOperations {

    private static final String TABLE = "notifications";
    private final DbHelper dbHelper;

    public NotificationOperations(Context context) {
        // The helper is built on the application context, so it never holds the calling activity.
        dbHelper = new DbHelper(context.getApplicationContext());
    }

    public void addNotification(AppNotification notification) {
        ContentValues values = new ContentValues();
        values.put("json", new Gson().toJson(notification));
        dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Every kept notification, oldest first. */
    public ArrayList<AppNotification> getAllNotifications() {
        ArrayList<AppNotification> notifications = new ArrayList<>();
        // The try-with-resources block closes the cursor, and "id ASC" returns rows in insertion
        // order.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"json"}, null, null, null, null, "id ASC")) {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                notifications.add(gson.fromJson(cursor.getString(0), AppNotification.class));
            }
        }
        return notifications;
    }

    public void deleteAllNotifications() {
        // A null where clause deletes every row. AUTOINCREMENT never reuses ids, so new rows keep
        // counting up.
        dbHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; onUpgrade has no steps.
            super(context, "obvalin_notifications.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
