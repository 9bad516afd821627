/*
 * Stores and reads the positions recorded for an engagement in the tb_accept_latlng table through
 * Room. Inserts go through an insertion adapter that replaces on conflict. The two deletes reuse
 * shared prepared statements that are acquired, bound and released on each call, and the read maps
 * each cursor row back into an AcceptLatLng. Each write runs in its own transaction, and every DAO
 * method first asserts it is not inside a suspending transaction.
 */
package product.clicklabs.jugnoo.driver.room.dao;

import android.database.Cursor;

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

import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonRoomDao_Impl implements CommonRoomDao {
  private final RoomDatabase __db;

  // Binds an AcceptLatLng's five values in column order for the INSERT OR REPLACE below.
  private final EntityInsertionAdapter<AcceptLatLng> __insertionAdapterOfAcceptLatLng;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAcceptLatLng;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAcceptLatLngOld;

  public CommonRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAcceptLatLng = new EntityInsertionAdapter<AcceptLatLng>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when the id is 0, so such an entity inserts with a NULL id
        // instead of replacing a row whose id is 0. A non-zero id that already exists replaces
        // that row.
        return "INSERT OR REPLACE INTO `tb_accept_latlng` (`engagementId`,`lat`,`lng`,`timeStamp`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AcceptLatLng value) {
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getTimeStamp());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAcceptLatLng = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_accept_latlng WHERE engagementId = ?";
        return _query;
      }
    };
    // Deletes rows whose timeStamp is strictly less than the bound value, so with a cutoff of 1000
    // a row stamped exactly 1000 survives.
    this.__preparedStmtOfDeleteAcceptLatLngOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_accept_latlng WHERE timeStamp < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAcceptLatLng(final AcceptLatLng acceptLatLng) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Insert and commit share one transaction. If insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the insert back.
      __insertionAdapterOfAcceptLatLng.insert(acceptLatLng);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAcceptLatLng(final long engagementId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so the next
    // call can reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAcceptLatLng.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAcceptLatLng.release(_stmt);
    }
  }

  @Override
  public void deleteAcceptLatLngOld(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, execute and release steps as deleteAcceptLatLng, with the
    // cutoff timestamp as the only argument.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAcceptLatLngOld.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAcceptLatLngOld.release(_stmt);
    }
  }

  @Override
  public List<AcceptLatLng> getAcceptLatLng(final long engagementId) {
    final String _sql = "SELECT * FROM tb_accept_latlng WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Column indexes are looked up once before the loop. The list is presized to the row count,
      // and when no rows match the method returns an empty list, not null.
      final List<AcceptLatLng> _result = new ArrayList<AcceptLatLng>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AcceptLatLng _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        // The constructor takes only four columns, so id is read separately and applied with
        // setId.
        _item = new AcceptLatLng(_tmpEngagementId,_tmpLat,_tmpLng,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps to a plain long or double.
    return Collections.emptyList();
  }
}
