/*
 * Defines the Room database over three tables, tb_path, tb_point and tb_accept_latlng, plus a
 * concrete subclass that supplies what RoomDatabase asks of an implementation. That subclass
 * creates the tables from literal SQL and opens them through RoomOpenHelper with a fixed identity
 * hash. It registers the table names with the invalidation tracker and hands out one lazily built
 * DAO of each kind. The table names, the CREATE statements, the entity classes and IDENTITY_HASH
 * must all agree.
 */
package product.clicklabs.jugnoo.driver.room.database

import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao
import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao_Impl
import product.clicklabs.jugnoo.driver.directions.room.model.Path
import product.clicklabs.jugnoo.driver.directions.room.model.Point
import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao
import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao_Impl
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng

/**
 * The app's Room database: cached directions paths and the accept locations. No Room annotation
 * processor runs in this build (the DAO implementations are the committed *_Impl classes), so
 * [AppDatabase_Impl], which Room.databaseBuilder loads by name, is written here.
 */
@Database(entities = [Path::class, Point::class, AcceptLatLng::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun directionsPathDao(): DirectionsPathDao
    abstract fun commonRoomDao(): CommonRoomDao
}

class AppDatabase_Impl : AppDatabase() {

    /**
     * Each DAO is built on first request and then reused, so every caller of directionsPathDao()
     * or commonRoomDao() shares one instance.
     */
    private val directionsPathDao by lazy { DirectionsPathDao_Impl(this) }
    private val commonRoomDao by lazy { CommonRoomDao_Impl(this) }

    override fun directionsPathDao(): DirectionsPathDao = directionsPathDao
    override fun commonRoomDao(): CommonRoomDao = commonRoomDao

    /**
     * RoomDatabase calls this while the builder initialises the database. The returned helper
     * opens the file named in config.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Version 1 here must match the @Database version. The same identity hash is passed as
        // both the identity hash and the legacy hash.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            // Runs only when the database file is first created. CREATE TABLE IF NOT EXISTS keeps
            // a rerun harmless.
            override fun createAllTables(db: SupportSQLiteDatabase) {
                CREATE_TABLES.forEach { db.execSQL(it) }
            }

            // Room uses this when it recreates the schema destructively. It drops exactly the
            // tables named in TABLES.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Sets mDatabase for RoomDatabase and starts change tracking on this connection, so
            // both are in place before DAOs use it.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build()
        )
    }

    /**
     * The tracker is given the same three table names that the CREATE statements make.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLES)

    /**
     * Deletes every row of the three tables in one transaction. Either all are emptied or, if a
     * statement throws, none is.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        beginTransaction()
        try {
            // DELETE leaves SQLite's AUTOINCREMENT counters in place: if tb_path last used id 42,
            // the next inserted path gets 43, not 1.
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        /**
         * RoomOpenHelper records this string when it creates the database and compares it on every
         * later open. A mismatch stops the open, so the string must change together with the
         * schema and the version.
         */
        const val IDENTITY_HASH = "tb_path,tb_point,tb_accept_latlng:1"
        /**
         * Each name must match a table that CREATE_TABLES makes, since dropping, clearing and
         * change tracking all go by this array.
         */
        val TABLES = arrayOf("tb_path", "tb_point", "tb_accept_latlng")
        /**
         * The columns mirror the entity fields, with id as the autoincrement primary key of each
         * table. Every column is NOT NULL, in line with primitive fields.
         */
        val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `tb_path` (`engagementId` INTEGER NOT NULL, `pLat` REAL NOT NULL, `pLng` REAL NOT NULL, `dLat` REAL NOT NULL, `dLng` REAL NOT NULL, `distance` REAL NOT NULL, `time` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `tb_point` (`pathId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `tb_accept_latlng` (`engagementId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
        )
    }
}
