/*
 * Keeps metering data in a local SQLite database behind one shared instance: a one-row table
 * holding the total distance as text, a one-row table holding the metering state, and a table of
 * path sections with start and end coordinates, displacement and per-fix device details.
 * getInstance opens the database through the nested helper and makes sure all three tables exist.
 * Writers insert rows or update them by id. Both path readers query rows and hand the cursor to
 * one shared walker that builds the CurrentPathItem list. New path rows start unacknowledged until
 * callers mark them, and deleteAllCurrentPathItems wipes the path table only when the pending list
 * is empty or large.
 */
package obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.utility.Log;

public class DatabaseMM {
    private static final String DATABASE_NAME = "metermap_database";
    /**
     * Passed to the helper; raising it makes SQLite call onUpgrade on an existing database, which
     * here only creates tables that are missing.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Shared instance handed out by getInstance; it is replaced when its database has been closed.
     */
    private static DatabaseMM dbInstance;

    private DbHelper dbHelper;
    private SQLiteDatabase database;


    private static final String TABLE_TOTAL_DISTANCE = "table_total_distance";
    private static final String TOTAL_DISTANCE = "total_distance";

    private static final String TABLE_METERING_STATE = "table_metering_state";
    private static final String METERING_STATE = "metering_state";
    /**
     * Values stored in the metering state table; getMetringState falls back to OFF when no row
     * exists.
     */
    public static final String ON = "on";
    public static final String OFF = "off";

    /**
     * Each row is a path section; PARENT_ID is -1 for a top-level section or the id of the google
     * path section it belongs to, as getCurrentPathItemsFromCursor reads it back.
     */
    private static final String TABLE_CURRENT_PATH = "table_current_path";
    private static final String ID = "id";
    private static final String PARENT_ID = "parent_id";
    private static final String SLAT = "slat";
    private static final String SLNG = "slng";
    private static final String DLAT = "dlat";
    private static final String DLNG = "dlng";
    private static final String DISP = "disp";
    private static final String SECTION_INCOMPLETE = "section_incomplete";
    private static final String GOOGLE_PATH = "google_path";
    private static final String ACKNOWLEDGED = "acknowledged";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_IS_MOCK = "is_mock";
    private static final String COL_ACCURACY = "accuracy";
    private static final String COL_IS_HIGH_ACCURACY = "is_high_accuracy";
    private static final String COL_SPEED = "speed";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_INTERNET_AVAILABLE = "is_internet_available";
    private static final String COL_BATTERY_LEVEL = "battery_level";
    private static final String COL_BEARING = "bearing";

    private DatabaseMM(final Context context) {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        // Runs even when the helper's onCreate did not, so the tables also exist on a database
        // that was already created; IF NOT EXISTS makes repeat calls do nothing.
        createAllTables(database);
    }

    /**
     * Called by the constructor, the helper and deleteAllCurrentPathItems; every statement uses IF
     * NOT EXISTS, so existing tables keep their rows and columns and no column is added to them.
     */
    private static void createAllTables(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_TOTAL_DISTANCE + " (" + TOTAL_DISTANCE + " TEXT);");
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_METERING_STATE + " (" + METERING_STATE + " TEXT);");
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_CURRENT_PATH + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PARENT_ID + " INTEGER, " + SLAT + " REAL, " + SLNG + " REAL, " + DLAT + " REAL, " + DLNG + " REAL, " + DISP + " REAL, " + SECTION_INCOMPLETE + " INTEGER, " + GOOGLE_PATH + " INTEGER, " + ACKNOWLEDGED + " INTEGER, " + COL_TIMESTAMP + " INT8, " + COL_IS_MOCK + " INTEGER, " + COL_ACCURACY + " REAL," + COL_IS_HIGH_ACCURACY + " INTEGER," + COL_SPEED + " REAL," + COL_ALTITUDE + " REAL," + COL_INTERNET_AVAILABLE + " INTEGER," + COL_BATTERY_LEVEL + " INTEGER," + COL_BEARING + " REAL);");
    }

    public static DatabaseMM getInstance(Context context) {

        if (dbInstance == null) {
            dbInstance = new DatabaseMM(context);
        } else if (!dbInstance.database.isOpen()) {
            dbInstance = null;
            dbInstance = new DatabaseMM(context);
        }
        return dbInstance;
    }

    /**
     * Closes the shared connection but leaves the instance in dbInstance; the next getInstance
     * sees the closed database and builds a fresh instance.
     */
    public void close() {
        database.close();
        dbHelper.close();
        System.gc();
    }

    /**
     * Reads the single stored distance. The column is TEXT, so the value is parsed back with
     * Double.parseDouble, and an empty table, a null or unparsable value, or any query failure all
     * yield 0.
     */
    public double getTotalDistance() {
        double totaldistance = 0;
        try {

            Cursor cursor;

            String table = TABLE_TOTAL_DISTANCE;

            String[] columns = new String[]{TOTAL_DISTANCE};

            String selection = null;

            String[] selectionArgs = null;

            String groupBy = null;

            String having = null;

            String orderBy = null;

            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    totaldistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex(TOTAL_DISTANCE)));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totaldistance;
    }

    public void updateTotalDistance(final double totalDistance) {
        try {
            // Deleting before inserting keeps the table at one row; the TEXT column stores the
            // double as text, which getTotalDistance parses back.
            deleteTotalDistance();

            ContentValues cv = new ContentValues();
            cv.put(TOTAL_DISTANCE, totalDistance);
            database.insert(TABLE_TOTAL_DISTANCE, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int deleteTotalDistance() {
        try {
            return database.delete(TABLE_TOTAL_DISTANCE, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns the stored state string, or OFF when the table is empty; unlike the other readers it
     * has no catch, so a query failure reaches the caller.
     */
    public String getMetringState() {
        Cursor cursor;
        String table = TABLE_METERING_STATE;
        String[] columns = new String[]{METERING_STATE};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(METERING_STATE));
            }
            return OFF;
        } finally {
            cursor.close();
        }
    }

    /**
     * Upserts the single state row: the update has no WHERE clause and rewrites every row, and a
     * row is inserted only when none existed. Returns the number of rows updated, 1 after an
     * insert whatever the insert returned, or 0 on an exception.
     */
    public int updateMetringState(String state) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(METERING_STATE, state);
            int updatedRow = database.update(TABLE_METERING_STATE, cv, null, null);
            if (updatedRow == 0) {
                database.insert(TABLE_METERING_STATE, null, cv);
                return 1;
            } else {
                return updatedRow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds one path section and returns its new row id, or -1 if the insert fails or throws. The
     * caller supplies parentId, so -1 makes a top-level section; the walker treats googlePath 1
     * and any non-zero sectionIncomplete specially.
     */
    public long insertCurrentPathItem(long parentId, double slat, double slng, double dlat, double dlng, double disp, int sectionIncomplete, int googlePath, long timeStamp, int isMock, double accuracy, int isHighAccuracy, double speed, double altitude, int isInternet, int batteryLevel, float bearing) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(PARENT_ID, parentId);
            cv.put(SLAT, slat);
            cv.put(SLNG, slng);
            cv.put(DLAT, dlat);
            cv.put(DLNG, dlng);
            cv.put(DISP, disp);
            cv.put(SECTION_INCOMPLETE, sectionIncomplete);
            cv.put(GOOGLE_PATH, googlePath);
            // Every new row starts unacknowledged, so getCurrentPathItemsToUpload keeps returning
            // it until its id is marked acknowledged.
            cv.put(ACKNOWLEDGED, 0);
            cv.put(COL_TIMESTAMP, timeStamp);
            cv.put(COL_IS_MOCK, isMock);
            cv.put(COL_ACCURACY, accuracy);
            cv.put(COL_IS_HIGH_ACCURACY, isHighAccuracy);
            cv.put(COL_SPEED, speed);
            cv.put(COL_ALTITUDE, altitude);
            cv.put(COL_INTERNET_AVAILABLE, isInternet);
            cv.put(COL_BATTERY_LEVEL, batteryLevel);
            cv.put(COL_BEARING, bearing);
            return database.insert(TABLE_CURRENT_PATH, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The long id is concatenated into the WHERE clause; returns the number of rows changed, which
     * is 0 when no row has that id or on an exception.
     */
    public int updateCurrentPathItemSectionIncomplete(long id, int sectionIncomplete) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(SECTION_INCOMPLETE, sectionIncomplete);
            return database.update(TABLE_CURRENT_PATH, cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets both flags on one row in a single update, with the same return rules as
     * updateCurrentPathItemSectionIncomplete.
     */
    public int updateCurrentPathItemSectionIncompleteAndGooglePath(long id, int sectionIncomplete, int googlePath) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(SECTION_INCOMPLETE, sectionIncomplete);
            cv.put(GOOGLE_PATH, googlePath);
            return database.update(TABLE_CURRENT_PATH, cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Setting a non-zero value takes the row out of the upload query, which selects acknowledged=0
     * only.
     */
    public int updateCurrentPathItemAcknowledged(long id, int acknowledged) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ACKNOWLEDGED, acknowledged);
            return database.update(TABLE_CURRENT_PATH, cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int updateCurrentPathItemAcknowledgedForArray(ArrayList<Long> ids, int acknowledged) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ACKNOWLEDGED, acknowledged);
            // ArrayList.toString gives "[4, 7, 9]"; stripping the brackets builds "id in(4, 7,
            // 9)", so one statement updates every listed row and returns how many matched.
            int rowsAffected = database.update(TABLE_CURRENT_PATH, cv, "id in(" + ids.toString().substring(1, ids.toString().length() - 1) + ")", null);
            Log.e("rowsAffected", "=" + rowsAffected);
            return rowsAffected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns the stored sections whether acknowledged or not, built by the same walker as the
     * upload query, so its filtering and stop rules apply here too.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsSaved() {
        ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();
        try {

            Cursor cursor;

            String table = TABLE_CURRENT_PATH;

            String[] columns = new String[]{ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE, COL_BATTERY_LEVEL, COL_BEARING};

            String selection = null;

            String[] selectionArgs = null;

            String groupBy = null;

            String having = null;

            String orderBy = null;

            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor));
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPathItems;
    }

    /**
     * Selects only unacknowledged rows and returns at most 900 items built from them.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
        ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();
        try {

            Cursor cursor;

            String table = TABLE_CURRENT_PATH;

            String[] columns = new String[]{ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE, COL_BATTERY_LEVEL, COL_BEARING};

            String selection = ACKNOWLEDGED + "=0";

            String[] selectionArgs = null;

            String groupBy = null;

            String having = null;

            String orderBy = null;

            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor));

            // Upload at most 900 items at a time
            if (currentPathItems.size() > 900)
            {
                // Walks the cursor again from its first row and keeps only the first 900 items of
                // the rebuilt list; for example, 1200 items become items 0 to 899.
                currentPathItems.clear();
                currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor).subList(0,900));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPathItems;
    }

    /**
     * Builds items in the order the query returns rows. Top-level rows (parentId -1) are added
     * when reached, and a row with googlePath 1 is followed by its children, found by scanning
     * forward for rows whose parentId equals its id. Example: rows 1(-1), 2(-1, google), 3(parent
     * 2), 4(parent 2), 5(-1, incomplete) give 1, 2, 3, 4; rows 3 and 4 are not added again when
     * the outer loop reaches them, and row 5 ends the walk.
     */
    private ArrayList<CurrentPathItem> getCurrentPathItemsFromCursor(Cursor cursor) {
        ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();
        try {

            if (cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndex(ID);
                int parentIdIndex = cursor.getColumnIndex(PARENT_ID);
                int slatIndex = cursor.getColumnIndex(SLAT);
                int slngIndex = cursor.getColumnIndex(SLNG);
                int dlatIndex = cursor.getColumnIndex(DLAT);
                int dlngIndex = cursor.getColumnIndex(DLNG);
                int dispIndex = cursor.getColumnIndex(DISP);
                int sectionIncompleteIndex = cursor.getColumnIndex(SECTION_INCOMPLETE);
                int googlePathIndex = cursor.getColumnIndex(GOOGLE_PATH);
                int acknowledgedIndex = cursor.getColumnIndex(ACKNOWLEDGED);
                int timestampIndex = cursor.getColumnIndex(COL_TIMESTAMP);
                int isMockIndex = cursor.getColumnIndex(COL_IS_MOCK);
                int accuracyIndex = cursor.getColumnIndex(COL_ACCURACY);
                int isHighAccuracyIndex = cursor.getColumnIndex(COL_IS_HIGH_ACCURACY);
                int speedIndex = cursor.getColumnIndex(COL_SPEED);
                int altitudeIndex = cursor.getColumnIndex(COL_ALTITUDE);
                int isInternetIndex = cursor.getColumnIndex(COL_INTERNET_AVAILABLE);
                int batteryLevelIndex = cursor.getColumnIndex(COL_BATTERY_LEVEL);
                int bearingIndex = cursor.getColumnIndex(COL_BEARING);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    try {
                        // The first row with a non-zero section_incomplete ends the whole walk, so
                        // no later row is returned, even a complete one.
                        if (cursor.getInt(sectionIncompleteIndex) != 0)
                            break;

                        long id = cursor.getLong(idIndex), parentId = cursor.getLong(parentIdIndex);
                        double slat = cursor.getDouble(slatIndex), slng = cursor.getDouble(slngIndex), dlat = cursor.getDouble(dlatIndex), dlng = cursor.getDouble(dlngIndex), disp = cursor.getDouble(dispIndex);
                        int sectionIncomplete = cursor.getInt(sectionIncompleteIndex), googlePath = cursor.getInt(googlePathIndex), acknowledged = cursor.getInt(acknowledgedIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        int isMock = cursor.getInt(isMockIndex);
                        double accuracy = cursor.getDouble(accuracyIndex);
                        int isHighAccuracy = cursor.getInt(isHighAccuracyIndex);
                        double speed = cursor.getDouble(speedIndex);
                        double altitude = cursor.getDouble(altitudeIndex);
                        int isInternet = cursor.getInt(isInternetIndex);
                        int batteryLevel = cursor.getInt(batteryLevelIndex);
                        float bearing = cursor.getFloat(bearingIndex);

                        CurrentPathItem pathItem = new CurrentPathItem(id, parentId, slat, slng, dlat, dlng, disp, sectionIncomplete, googlePath, acknowledged, timestamp, isMock, accuracy, isHighAccuracy, speed, altitude, isInternet, batteryLevel, bearing);
                        // Only top-level rows are added here; a child row is added only by the
                        // scan under its google path parent.
                        if (-1 == pathItem.parentId) {
                            currentPathItems.add(pathItem);
                        }
                        // Collect the child items of a google path item, then return to its position
                        if (1 == pathItem.googlePath) {
                            long clickedparentId = pathItem.id;
                            CurrentPathItem pathItem2;
                            // The inner scan moves the same cursor, so the parent's position is
                            // saved and restored after the scan, and the outer loop then continues
                            // from the parent row.
                            int pos = cursor.getPosition();
                            // The scan starts at the parent row itself and runs to the end or to
                            // the first incomplete row, so only children that come after their
                            // parent in the result order are found.
                            for (cursor.moveToPosition(pos); !cursor.isAfterLast(); cursor.moveToNext()) {
                                try {
                                    if (cursor.getInt(sectionIncompleteIndex) != 0)
                                        break;

                                    long id2 = cursor.getLong(idIndex), parentId2 = cursor.getLong(parentIdIndex);
                                    double slat2 = cursor.getDouble(slatIndex), slng2 = cursor.getDouble(slngIndex), dlat2 = cursor.getDouble(dlatIndex), dlng2 = cursor.getDouble(dlngIndex), disp2 = cursor.getDouble(dispIndex);
                                    int sectionIncomplete2 = cursor.getInt(sectionIncompleteIndex), googlePath2 = cursor.getInt(googlePathIndex), acknowledged2 = cursor.getInt(acknowledgedIndex);
                                    long timestamp2 = cursor.getLong(timestampIndex);
                                    int isMock2 = cursor.getInt(isMockIndex);
                                    double accuracy2 = cursor.getDouble(accuracyIndex);
                                    int isHighAccuracy2 = cursor.getInt(isHighAccuracyIndex);
                                    double speed2 = cursor.getDouble(speedIndex);
                                    double altitude2 = cursor.getDouble(altitudeIndex);
                                    int isInternet2 = cursor.getInt(isInternetIndex);
                                    int batteryLevel2 = cursor.getInt(batteryLevelIndex);
                                    float bearing2 = cursor.getFloat(bearingIndex);

                                    pathItem2 = new CurrentPathItem(id2, parentId2, slat2, slng2, dlat2, dlng2, disp2, sectionIncomplete2, googlePath2, acknowledged2, timestamp2, isMock2, accuracy2, isHighAccuracy2, speed2, altitude2, isInternet2, batteryLevel2, bearing2);
                                    if (clickedparentId == pathItem2.parentId) {
                                        currentPathItems.add(pathItem2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            cursor.moveToPosition(pos);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPathItems;
    }

    public void deleteAllCurrentPathItems() {
        try {
            // Wipes the table only when nothing is pending or at least 800 items are pending; with
            // 1 to 799 pending the method returns early and keeps all rows. The count is of items
            // the upload walker returns, capped at 900, not of raw rows.
            if (getCurrentPathItemsToUpload().size() < 800 && !getCurrentPathItemsToUpload().isEmpty())
                return;

            database.delete(TABLE_CURRENT_PATH, null, null);
            // After all rows are deleted, the table is dropped and created again, empty, with the
            // current column set.
            database.execSQL("DROP TABLE " + TABLE_CURRENT_PATH);
            createAllTables(database);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or creates the database file by name and version; both of its callbacks just run
     * createAllTables.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade only creates missing tables; existing tables and their rows stay as they
            // are.
            onCreate(db);
        }
    }

}
