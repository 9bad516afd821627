/*
 * Caches route data in two SQLite tables through Room: `tb_path` rows hold an engagementId, pickup
 * and drop coordinates, distance, time and a timestamp, and `tb_point` rows hang off a path
 * through pathId. The constructor builds the insert adapters and the fixed delete statements once
 * against the shared RoomDatabase, and later calls reuse them. Every write runs in its own
 * transaction. Each query binds its arguments into a pooled RoomSQLiteQuery and maps every cursor
 * row into a Point or Path, setting the id after construction. deleteAllPath and deleteOldPaths
 * hand their work to DirectionsPathDao.DefaultImpls inside a transaction on the same database.
 */
package product.clicklabs.jugnoo.driver.directions.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import product.clicklabs.jugnoo.driver.directions.room.model.Path;
import product.clicklabs.jugnoo.driver.directions.room.model.Point;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class DirectionsPathDao_Impl implements DirectionsPathDao {
  // Database every adapter and statement below is bound to; all transactions here begin and end on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Point> __insertionAdapterOfPoint;

  private final EntityInsertionAdapter<Path> __insertionAdapterOfPath;

  private final SharedSQLiteStatement __preparedStmtOfDeletePathPoints;

  private final SharedSQLiteStatement __preparedStmtOfDeletePath;

  private final SharedSQLiteStatement __preparedStmtOfDeletePathsOld;

  public DirectionsPathDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The parameter order must match the column list in the query: pathId, lat, lng, then id last.
    // With `INSERT OR REPLACE`, a point whose id matches an existing row overwrites that row
    // instead of failing.
    this.__insertionAdapterOfPoint = new EntityInsertionAdapter<Point>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so a fresh Point with the default id 0 is
        // stored without an explicit key and the table can assign one.
        return "INSERT OR REPLACE INTO `tb_point` (`pathId`,`lat`,`lng`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Point entity) {
        statement.bindLong(1, entity.getPathId());
        statement.bindDouble(2, entity.getLat());
        statement.bindDouble(3, entity.getLng());
        // The id is bound last to fill the fourth placeholder, the one wrapped in nullif.
        statement.bindLong(4, entity.getId());
      }
    };
    // Same scheme as the point adapter, but for paths: eight data columns in declaration order,
    // then the id through nullif as the ninth parameter.
    this.__insertionAdapterOfPath = new EntityInsertionAdapter<Path>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_path` (`engagementId`,`pLat`,`pLng`,`dLat`,`dLng`,`distance`,`time`,`timeStamp`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Path entity) {
        // Index i here must line up with the i-th column in createQuery; for example, index 2
        // carries getPlat into pLat and index 8 carries getTimeStamp into timeStamp.
        statement.bindLong(1, entity.getEngagementId());
        statement.bindDouble(2, entity.getPlat());
        statement.bindDouble(3, entity.getPLng());
        statement.bindDouble(4, entity.getDLat());
        statement.bindDouble(5, entity.getDLng());
        statement.bindDouble(6, entity.getDistance());
        statement.bindDouble(7, entity.getTime());
        statement.bindLong(8, entity.getTimeStamp());
        statement.bindLong(9, entity.getId());
      }
    };
    // Shared statement for a fixed delete: acquire hands out one cached compiled statement, and
    // release must return it, or later calls compile a new one each time.
    this.__preparedStmtOfDeletePathPoints = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tb_point WHERE pathId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tb_path WHERE engagementId = ?";
        return _query;
      }
    };
    // Deletes paths strictly older than the bound cutoff; a row whose timeStamp equals the cutoff
    // stays.
    this.__preparedStmtOfDeletePathsOld = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tb_path WHERE timeStamp < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPathPoints(final List<Point> points) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted within one transaction, so either all points are stored or, if
      // one insert throws, none are committed. An empty list commits nothing.
      __insertionAdapterOfPoint.insert(points);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only if setTransactionSuccessful was reached; otherwise
      // the transaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertPath(final Path path) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPath.insert(path);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPath(final long engagementId) {
    __db.beginTransaction();
    try {
      // The interface's default body runs here; wrapping it in a transaction means every statement
      // it issues on this DAO commits or rolls back as one unit.
      DirectionsPathDao.DefaultImpls.deleteAllPath(DirectionsPathDao_Impl.this, engagementId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldPaths(final long timeStamp) {
    __db.beginTransaction();
    try {
      // As with deleteAllPath, the default implementation runs inside a single transaction on this
      // database.
      DirectionsPathDao.DefaultImpls.deleteOldPaths(DirectionsPathDao_Impl.this, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePathPoints(final long pathId) {
    __db.assertNotSuspendingTransaction();
    // The pathId is bound before the transaction opens, and the statement is released only after
    // the transaction ends, in the finally block, so the shared statement is returned even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePathPoints.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pathId);
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is discarded; deleting a pathId
      // that has no points is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePathPoints.release(_stmt);
    }
  }

  @Override
  public void deletePath(final long engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePath.acquire();
    int _argIndex = 1;
    // Removes every tb_path row for this engagement. Points in tb_point that refer to those paths
    // are left to the separate deletePathPoints call.
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePath.release(_stmt);
    }
  }

  @Override
  public void deletePathsOld(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePathsOld.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePathsOld.release(_stmt);
    }
  }

  @Override
  public List<Point> getPathPoints(final long pathId) {
    final String _sql = "SELECT * FROM tb_point WHERE pathId = ?";
    // Takes a query object from Room's pool sized for one argument; the release call in finally
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pathId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column named here.
      final int _cursorIndexOfPathId = CursorUtil.getColumnIndexOrThrow(_cursor, "pathId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the row count; when no rows match, an empty list is returned, never
      // null.
      final List<Point> _result = new ArrayList<Point>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Point _item;
        final long _tmpPathId;
        _tmpPathId = _cursor.getLong(_cursorIndexOfPathId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        // The Point constructor takes no id, so the stored id is read separately and applied with
        // setId; without it, a loaded point would carry the default id and a later insert would
        // add a new row instead of replacing it.
        _item = new Point(_tmpPathId,_tmpLat,_tmpLng);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Path> getPath(final long engagementId, final double pLat, final double pLng,
      final double dLat, final double dLng, final long timeStamp) {
    // Coordinates are compared with exact equality on the bound doubles, so a row stored with lat
    // 30.7333 does not match a lookup with 30.73330001. The timestamp condition keeps only rows
    // stored at or after the given cutoff.
    final String _sql = "SELECT * FROM tb_path WHERE engagementId = ? AND pLat = ? AND pLng = ? AND dLat = ? AND dLng = ? AND timeStamp >= ?";
    // Six placeholders, bound below in SQL order: one long, four doubles, then one long.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, pLat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, pLng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, dLat);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, dLng);
    _argIndex = 6;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPlat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPlat;
        _tmpPlat = _cursor.getDouble(_cursorIndexOfPlat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        // As with points, the id is not a constructor argument and is set on the next lines.
        _item = new Path(_tmpEngagementId,_tmpPlat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Path> getPath(final long engagementId) {
    // Returns every cached path for the engagement, regardless of coordinates or age.
    final String _sql = "SELECT * FROM tb_path WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPlat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPlat;
        _tmpPlat = _cursor.getDouble(_cursorIndexOfPlat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new Path(_tmpEngagementId,_tmpPlat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Path> getOldPaths(final long timeStamp) {
    // Same cutoff rule as deletePathsOld (strictly less than), so this returns exactly the rows
    // that call would remove, as long as no write happens in between.
    final String _sql = "SELECT * FROM tb_path WHERE timeStamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPlat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPlat;
        _tmpPlat = _cursor.getDouble(_cursorIndexOfPlat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new Path(_tmpEngagementId,_tmpPlat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
