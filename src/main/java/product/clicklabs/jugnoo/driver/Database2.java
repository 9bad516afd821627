/*
 * Stores the driver app's background state as text values in one two-column table, keyed by name.
 * A single shared helper, built on the application context, serves every caller; the private get
 * and put do all reads and writes, and the public methods map each piece of state to its key and
 * default. Values are strings, so numbers are turned to text when saved and parsed back when read.
 */
package product.clicklabs.jugnoo.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

/**
 * The driver app's own small database: what the background parts (metering, location updates)
 * need to know when no screen is open, kept as named values.
 */
public class Database2 extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "driver_database2";
	private static final int DATABASE_VERSION = 1;
	/**
	 * One row per key; KEY is the primary key, so each key has at most one value.
	 */
	private static final String TABLE = "driver_state";
	private static final String KEY = "state_key";
	private static final String VALUE = "state_value";

	private static final String METERING_STATE = "metering_state";
	private static final String DRIVER_SERVICE_FAST = "driver_service_fast";
	private static final String CURRENT_LATITUDE = "current_latitude";
	private static final String CURRENT_LONGITUDE = "current_longitude";

	private static Database2 instance;

	private Database2(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper; the first caller's
	 * context supplies the application context used from then on.
	 */
	public static synchronized Database2 getInstance(Context context) {
		if (instance == null) {
			instance = new Database2(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String get(String key, String defValue) {
		try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{VALUE}, KEY + " = ?",
				new String[]{key}, null, null, null)) {
			// With no row for the key, defValue is returned; the try block closes the cursor
			// either way.
			return cursor.moveToFirst() ? cursor.getString(0) : defValue;
		}
	}

	private void put(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(KEY, key);
		values.put(VALUE, value);
		// CONFLICT_REPLACE makes the insert an upsert: an existing row for the key is replaced, so
		// repeated updates keep a single row.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** "on" while a ride is being metered, else "off". */
	public String getMetringState() {
		return get(METERING_STATE, "off");
	}

	public void updateMetringState(String state) {
		put(METERING_STATE, state);
	}

	/** "yes" while a screen wants the driver's location sent at the fast rate. */
	public void updateDriverServiceFast(String choice) {
		put(DRIVER_SERVICE_FAST, choice);
	}

	/** The driver's last known location, or null before any was saved. */
	public Location getDriverCurrentLocation(Context context) {
		String latitude = get(CURRENT_LATITUDE, null);
		String longitude = get(CURRENT_LONGITUDE, null);
		// Both halves must be present; they are stored as two separate rows, written one after the
		// other.
		if (latitude == null || longitude == null) {
			return null;
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Values were written with String.valueOf, e.g. "28.6139", which parseDouble reads back to
		// the same double.
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		return location;
	}

	public void updateDriverCurrentLocation(Location location) {
		put(CURRENT_LATITUDE, String.valueOf(location.getLatitude()));
		put(CURRENT_LONGITUDE, String.valueOf(location.getLongitude()));
	}
}
